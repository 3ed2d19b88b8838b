// Stand-in for Forge's loader on a dedicated server: constructs the mod and posts Forge's events on its per-event buses.
package net.minecraftforge.fml.loading;

import com.mojang.brigadier.CommandDispatcher;

import de.selrivik.structuralsafety.platform.ForgeEntrypoint;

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
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ForgeLoader implements MinecraftServer.Hooks {
    public ForgeLoader() {
        new ForgeEntrypoint(new FMLJavaModLoadingContext());
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher, Commands.CommandSelection.DEDICATED, context));
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        ServerStartedEvent.BUS.post(new ServerStartedEvent(server));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(server));
    }

    @Override
    public void tickEnd(MinecraftServer server) {
        TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(server));
    }

    @Override
    public void chunkLoad(ServerLevel level, LevelChunk chunk) {
        ChunkEvent.Load.BUS.post(new ChunkEvent.Load(level, chunk));
    }

    @Override
    public void login(ServerPlayer player) {
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void logout(ServerPlayer player) {
        PlayerEvent.PlayerLoggedOutEvent.BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public boolean leftClick(ServerPlayer player, BlockPos pos, Direction face) {
        return PlayerInteractEvent.LeftClickBlock.BUS.post(new PlayerInteractEvent.LeftClickBlock(player, player.level(), InteractionHand.MAIN_HAND, pos, face));
    }

    @Override
    public boolean rightClick(ServerPlayer player, BlockHitResult hit) {
        // Only the main hand is tried, whereas Minecraft tries the main hand and then the off
        // hand, posting an event for each.
        return PlayerInteractEvent.RightClickBlock.BUS.post(new PlayerInteractEvent.RightClickBlock(player, player.level(), InteractionHand.MAIN_HAND, hit));
    }

    /** Forge's break event is not one the mod listens to; ServerPlayerGameModeMixin reports breaks instead. */
    @Override
    public boolean breakBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        // No event is posted, so a break is never cancelled here, whereas Forge posts its
        // cancellable BlockEvent.BreakEvent before the block is removed.
        return false;
    }
}
