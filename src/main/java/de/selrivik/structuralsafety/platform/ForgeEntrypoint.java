/*
 * Forge mod entry point that bridges Forge events to the mod's own callback events. The
 * constructor initialises StructuralSafety first and then subscribes a handler for each Forge
 * event it uses. Each handler unwraps the Forge event and calls every listener registered on the
 * matching callback event. Where the callback signature has extra parameters that Forge does not
 * supply, null is passed. The click handlers stop at the first listener that returns something
 * other than PASS.
 */
package de.selrivik.structuralsafety.platform;

import de.selrivik.structuralsafety.StructuralSafety;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("structuralsafety")
public final class ForgeEntrypoint {
	public ForgeEntrypoint(FMLJavaModLoadingContext context) {
		// Initialisation runs before any Forge listener is added, so listeners registered during
		// onInitialize are in place before the first bridged event arrives.
		new StructuralSafety().onInitialize();
		ServerStartedEvent.BUS.addListener(this::onServerStarted);
		ServerStoppedEvent.BUS.addListener(this::onServerStopped);
		TickEvent.ServerTickEvent.Post.BUS.addListener(this::onServerTick);
		ChunkEvent.Load.BUS.addListener(this::onChunkLoad);
		PlayerEvent.PlayerLoggedInEvent.BUS.addListener(this::onPlayerLogin);
		PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(this::onPlayerLogout);
		RegisterCommandsEvent.BUS.addListener(this::onRegisterCommands);
		PlayerInteractEvent.LeftClickBlock.BUS.addListener(this::onLeftClick);
		PlayerInteractEvent.RightClickBlock.BUS.addListener(this::onRightClick);
	}

	public void onServerStarted(ServerStartedEvent event) {
		// Started and stopped events hand only the MinecraftServer to each Consumer.
		ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(callback -> callback.accept(event.getServer()));
	}

	public void onServerStopped(ServerStoppedEvent event) {
		ServerLifecycleEvents.SERVER_STOPPED.listeners().forEach(callback -> callback.accept(event.getServer()));
	}

	public void onServerTick(TickEvent.ServerTickEvent.Post event) {
		// Only the Post phase of the server tick is subscribed, so END_SERVER_TICK listeners run
		// once per tick after the tick's work.
		ServerTickEvents.END_SERVER_TICK.listeners().forEach(callback -> callback.accept(event.server()));
	}

	public void onChunkLoad(ChunkEvent.Load event) {
		// Chunk loads from non-server levels, and chunks that are not full LevelChunks, are
		// ignored.
		if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
			// Forge supplies no separate vanilla chunk, so null is passed in that position and
			// listeners must accept it.
			ServerChunkEvents.CHUNK_LOAD.listeners().forEach(callback -> callback.onChunkLoad(level, chunk, null));
		}
	}

	public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// The packet sender argument is always null here, and the server is taken from the
			// player's level.
			ServerPlayConnectionEvents.JOIN.listeners().forEach(callback ->
				callback.onPlayReady(player.connection, null, player.level().getServer()));
		}
	}

	public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(callback ->
				callback.onDisconnect(player.connection, player.level().getServer()));
		}
	}

	public void onRegisterCommands(RegisterCommandsEvent event) {
		CommandRegistrationCallback.EVENT.listeners().forEach(callback ->
			callback.register(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection()));
	}

	/**
	 * Returns true as soon as one listener gives a result other than PASS, skipping the rest.
	 * Returns false if all pass or none are registered. The boolean goes back to the Forge event
	 * bus.
	 */
	public boolean onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
		for (AttackBlockCallback.Listener callback : AttackBlockCallback.EVENT.listeners()) {
			InteractionResult result = callback.interact(event.getEntity(), event.getLevel(), event.getHand(), event.getPos(), event.getFace());
			if (result != InteractionResult.PASS) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same rule as onLeftClick, but the listener receives the click's hit result instead of a
	 * position and face.
	 */
	public boolean onRightClick(PlayerInteractEvent.RightClickBlock event) {
		for (UseBlockCallback.Listener callback : UseBlockCallback.EVENT.listeners()) {
			InteractionResult result = callback.interact(event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
			if (result != InteractionResult.PASS) {
				return true;
			}
		}

		return false;
	}
}
