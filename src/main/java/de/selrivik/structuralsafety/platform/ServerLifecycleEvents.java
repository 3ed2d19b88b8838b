/*
 * Callback points for server start and stop. ForgeEntrypoint forwards the Forge lifecycle events
 * and gives each Consumer the running MinecraftServer.
 */
package de.selrivik.structuralsafety.platform;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
	public static final CallbackEvent<Consumer<MinecraftServer>> SERVER_STARTED = new CallbackEvent<>();
	public static final CallbackEvent<Consumer<MinecraftServer>> SERVER_STOPPED = new CallbackEvent<>();

	private ServerLifecycleEvents() {
	}
}
