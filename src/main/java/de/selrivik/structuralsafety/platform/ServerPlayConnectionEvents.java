/*
 * Callback points for a player joining or leaving the game. ForgeEntrypoint fires them from the
 * Forge login and logout events with the player's connection and server.
 */
package de.selrivik.structuralsafety.platform;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
	public static final CallbackEvent<Join> JOIN = new CallbackEvent<>();
	public static final CallbackEvent<Disconnect> DISCONNECT = new CallbackEvent<>();

	private ServerPlayConnectionEvents() {
	}

	@FunctionalInterface
	public interface Join {
		/**
		 * When fired by ForgeEntrypoint, packetSender is always null, so listeners cannot rely on
		 * it.
		 */
		void onPlayReady(ServerGamePacketListenerImpl handler, Object packetSender, MinecraftServer server);
	}

	@FunctionalInterface
	public interface Disconnect {
		void onDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
	}
}
