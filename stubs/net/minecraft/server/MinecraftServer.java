// Stand-in for Minecraft's MinecraftServer: levels, players, registries, commands, ticks and tasks; the loader's part is behind Hooks.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;

public class MinecraftServer {
    private final Consumer<String> output;
    private final Hooks hooks;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public MinecraftServer(Hooks hooks, Consumer<String> output) {
        this.hooks = hooks;
        this.output = output;
    }

    /** What the mod loader does at the server's events; each method returns true when the loader cancelled the action. */
    public interface Hooks {
        void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context);

        void serverStarted(MinecraftServer server);

        void serverStopped(MinecraftServer server);

        void tickEnd(MinecraftServer server);

        void chunkLoad(ServerLevel level, LevelChunk chunk);

        void login(ServerPlayer player);

        void logout(ServerPlayer player);

        boolean leftClick(ServerPlayer player, BlockPos pos, Direction face);

        boolean rightClick(ServerPlayer player, BlockHitResult hit);

        boolean breakBlock(ServerPlayer player, BlockPos pos, BlockState state);
    }

    public Hooks hooks() {
        return hooks;
    }

    public void print(String line) {
        output.accept(line);
    }

    /** A component as plain text, followed by the command behind each clickable part. */
    public static String render(Component component) {
        StringBuilder clicks = new StringBuilder();
        collectClicks(component, clicks);
        return component.getString().replaceAll("§.", "") + clicks;
    }

    private static void collectClicks(Component component, StringBuilder clicks) {
        if (component.getStyle().clickEvent() != null) {
            clicks.append(" [click: ").append(component.getStyle().clickEvent().command()).append(']');
        }
        component.getSiblings().forEach(sibling -> collectClicks(sibling, clicks));
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public boolean isSingleplayerOwner(NameAndId player) {
        return false;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void execute(Runnable task) {
        // Always queues the task for the next tick, whereas Minecraft's server runs it at once
        // when execute is called on the server thread.
        tasks.add(task);
    }

    /** Runs the tasks handed over before this tick, then the end-of-tick event. */
    public void tick() {
        // Counts the tick, runs the queued tasks and fires the end hook, and nothing else;
        // Minecraft's tick also advances every level and the player list.
        tickCount++;
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.removeAll(due);
        due.forEach(Runnable::run);
        hooks.tickEnd(this);
    }
}
