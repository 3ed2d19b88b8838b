// Stand-in for NeoForge's loader on a dedicated server: constructs the mod with its mod bus and posts NeoForge's events.
package net.neoforged.fml.loading;

import com.mojang.brigadier.CommandDispatcher;

import de.selrivik.structuralsafety.platform.NeoForgeEntrypoint;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class NeoForgeLoader implements MinecraftServer.Hooks {
    public NeoForgeLoader() {
        new NeoForgeEntrypoint(BusBuilder.builder().build());
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, Commands.CommandSelection.DEDICATED, context));
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    @Override
    public void tickEnd(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    public void chunkLoad(ServerLevel level, LevelChunk chunk) {
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, chunk));
    }

    @Override
    public void login(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public boolean leftClick(ServerPlayer player, BlockPos pos, Direction face) {
        // One event is posted per click with no action, whereas NeoForge's LeftClickBlock carries
        // a start, stop or abort action and can fire several times per break.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face)).isCanceled();
    }

    @Override
    public boolean rightClick(ServerPlayer player, BlockHitResult hit) {
        // Only the main hand is tried, whereas Minecraft tries the main hand and then the off
        // hand, posting an event for each.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, hit)).isCanceled();
    }

    @Override
    public boolean breakBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        return NeoForge.EVENT_BUS.post(new BreakBlockEvent(player.level(), pos, state, player)).isCanceled();
    }
}
