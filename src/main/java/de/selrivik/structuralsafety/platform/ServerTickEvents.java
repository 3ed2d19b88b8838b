/*
 * Callback point run at the end of every server tick, fed by the Forge post-tick event.
 */
package de.selrivik.structuralsafety.platform;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
	public static final CallbackEvent<Consumer<MinecraftServer>> END_SERVER_TICK = new CallbackEvent<>();

	private ServerTickEvents() {
	}
}
