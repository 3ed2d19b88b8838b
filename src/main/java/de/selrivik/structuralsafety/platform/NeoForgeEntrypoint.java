/*
 * Adapts NeoForge game events to the shim callback registries. The constructor runs the shared
 * StructuralSafety initializer, then subscribes this object to NeoForge.EVENT_BUS. Each handler
 * walks the matching registry's listeners and calls them with arguments taken from the event.
 * Lifecycle, tick, chunk, connection and command events go to every listener. Click and break
 * events stop at the first listener that objects, and the NeoForge event is cancelled.
 */
package de.selrivik.structuralsafety.platform;

import de.selrivik.structuralsafety.StructuralSafety;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Minimal NeoForge bridge that reuses the shared Fabric-style event shim registry.
 */
@Mod("structuralsafety")
public final class NeoForgeEntrypoint {
    /**
     * Initialization runs before bus registration, so the shared initializer has finished before
     * any handler here can be invoked.
     */
    public NeoForgeEntrypoint(IEventBus modEventBus) {
        new StructuralSafety().onInitialize();
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.accept(event.getServer()));
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        ServerLifecycleEvents.SERVER_STOPPED.listeners().forEach(listener -> listener.accept(event.getServer()));
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Subscribes to the Post phase, so listeners run at the end of each server tick, matching
        // END_SERVER_TICK.
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.accept(event.getServer()));
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Only server-side loads of full LevelChunk instances are forwarded; client levels and
        // other chunk types are skipped. The third listener argument is always passed as null.
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            ServerChunkEvents.CHUNK_LOAD.listeners().forEach(listener -> listener.onChunkLoad(level, chunk, null));
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The second listener argument is passed as null, and the server is taken from the
            // player's current level.
            ServerPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(player.connection, null, player.level().getServer()));
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onDisconnect(player.connection, player.level().getServer()));
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection()));
    }

    @SubscribeEvent
    public void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        // Listeners run in registry order, and the first non-PASS result cancels the left click
        // without calling the remaining listeners. If every listener returns PASS, the event is
        // left untouched.
        for (AttackBlockCallback.Listener listener : AttackBlockCallback.EVENT.listeners()) {
            InteractionResult result = listener.interact(event.getEntity(), event.getLevel(), event.getHand(), event.getPos(), event.getFace());
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                return;
            }
        }
    }

    @SubscribeEvent
    public void onBreak(BreakBlockEvent event) {
        // Only breaks by a ServerPlayer in a ServerLevel reach the listeners; anything else
        // returns without touching the event.
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // The block entity is read before any listener runs, while the block is still in place.
        // The same reference is handed to both the before and the after listeners.
        BlockEntity blockEntity = level.getBlockEntity(event.getPos());
        for (PlayerBlockBreakEvents.Before listener : PlayerBlockBreakEvents.BEFORE.listeners()) {
            // A listener returning false cancels the break and skips the remaining before
            // listeners as well as all after listeners.
            if (!listener.beforeBlockBreak(level, player, event.getPos(), event.getState(), blockEntity)) {
                event.setCanceled(true);
                return;
            }
        }

        // After listeners are deferred to a task queued on the server, so they run once this event
        // dispatch is over. They fire only if the event is still not cancelled when the task runs.
        level.getServer().execute(() -> {
            if (!event.isCanceled()) PlayerBlockBreakEvents.AFTER.listeners().forEach(afterListener -> afterListener.afterBlockBreak(level, player, event.getPos(), event.getState(), blockEntity));
        });
    }

    @SubscribeEvent
    public void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Uses the same first-non-PASS rule as left clicks, but passes the hit result instead of
        // the position and face.
        for (UseBlockCallback.Listener listener : UseBlockCallback.EVENT.listeners()) {
            InteractionResult result = listener.interact(event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                return;
            }
        }
    }
}
