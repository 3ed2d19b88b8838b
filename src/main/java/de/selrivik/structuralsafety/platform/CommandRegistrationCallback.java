/*
 * Callback point for adding Brigadier commands. ForgeEntrypoint calls every listener with the
 * dispatcher, build context and command selection taken from the Forge command registration event.
 */
package de.selrivik.structuralsafety.platform;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class CommandRegistrationCallback {
	public static final CallbackEvent<Listener> EVENT = new CallbackEvent<>();

	private CommandRegistrationCallback() {
	}

	@FunctionalInterface
	public interface Listener {
		void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registry, Commands.CommandSelection environment);
	}
}
