/*
 * Callback point for a full chunk loading in a server level. ForgeEntrypoint fills it from Forge
 * chunk load events.
 */
package de.selrivik.structuralsafety.platform;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
	public static final CallbackEvent<Load> CHUNK_LOAD = new CallbackEvent<>();

	private ServerChunkEvents() {
	}

	@FunctionalInterface
	public interface Load {
		/**
		 * ForgeEntrypoint always passes null as the third chunk argument.
		 */
		void onChunkLoad(ServerLevel world, LevelChunk chunk, LevelChunk vanillaChunk);
	}
}
