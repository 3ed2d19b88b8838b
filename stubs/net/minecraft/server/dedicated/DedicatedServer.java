// Stand-in dedicated server: one flat overworld with its spawn chunks loaded, driven by console lines
// (commands, player actions and the vanilla commands that set a scene); everything sent is printed.
package net.minecraft.server.dedicated;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.ForgeLoader;
import net.neoforged.fml.loading.NeoForgeLoader;

/**
 * Runs one world from console lines, unlike Minecraft's DedicatedServer, which reads
 * server.properties and loads or generates its saved worlds.
 */
public final class DedicatedServer extends MinecraftServer {
    private static final String[] STRUCTURES = {"ancient_city", "bastion_remnant", "buried_treasure", "desert_pyramid", "end_city",
            "fortress", "igloo", "jungle_pyramid", "mansion", "mineshaft", "monument", "ocean_ruin_cold", "pillager_outpost",
            "ruined_portal", "shipwreck", "stronghold", "swamp_hut", "trail_ruins", "trial_chambers", "village_plains"};
    private static final int SPAWN_CHUNK_RADIUS = 6;

    private final CommandSourceStack console = new CommandSourceStack(this, null, PermissionSet.ALL_PERMISSIONS);
    private final RandomSource random = RandomSource.create();
    private boolean stopping;

    private DedicatedServer(Hooks hooks, Consumer<String> output, Path runFolder) {
        super(hooks, output);
        Registry<Structure> structures = registryAccess().add(Registries.STRUCTURE, new Registry<>(Registries.STRUCTURE, null, null));
        for (String id : STRUCTURES) {
            structures.register(Identifier.withDefaultNamespace(id), new Structure());
        }
        Registry<ConfiguredFeature<?, ?>> features = registryAccess().add(Registries.CONFIGURED_FEATURE, new Registry<>(Registries.CONFIGURED_FEATURE, null, null));
        features.register(Identifier.withDefaultNamespace("monster_room"), new ConfiguredFeature<>(Blocks.SPAWNER));
        features.register(Identifier.withDefaultNamespace("desert_well"), new ConfiguredFeature<>(Blocks.COBBLESTONE));
        features.register(Identifier.withDefaultNamespace("fossil_coal"), new ConfiguredFeature<>(Blocks.STONE));
        addLevel(new ServerLevel(this, Level.OVERWORLD, runFolder.resolve("world").resolve("data"), 29_999_984));
    }

    /** Loads the mod as the named loader (neoforge or forge) does, starts the server and runs the lines until stop. */
    public static void run(String loaderName, Path runFolder, Iterator<String> lines, Consumer<String> output) throws IOException {
        FMLPaths.setGameDir(runFolder);
        Hooks hooks = switch (loaderName) {
            case "neoforge" -> new NeoForgeLoader();
            case "forge" -> new ForgeLoader();
            default -> throw new IllegalArgumentException("Unknown loader '" + loaderName + "': use neoforge or forge");
        };
        DedicatedServer server = new DedicatedServer(hooks, output, runFolder);
        hooks.registerCommands(server.getCommands().getDispatcher(), new CommandBuildContext());
        for (int x = -SPAWN_CHUNK_RADIUS; x <= SPAWN_CHUNK_RADIUS; x++) {
            for (int z = -SPAWN_CHUNK_RADIUS; z <= SPAWN_CHUNK_RADIUS; z++) {
                server.overworld().loadChunk(x, z);
            }
        }
        hooks.serverStarted(server);
        server.print("[Server] Done (" + loaderName + "). Type stop to stop the server.");
        while (!server.stopping && lines.hasNext()) {
            server.handle(lines.next());
        }
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            server.leave(player);
        }
        server.overworld().getDataStorage().save();
        hooks.serverStopped(server);
        server.print("[Server] Stopped.");
    }

    private void handle(String line) {
        String[] words = line.trim().split(" +");
        if (line.isBlank() || words[0].startsWith("#")) {
            return;
        }
        try {
            ServerPlayer player = getPlayerList().getPlayerByName(words[0]);
            if (words[0].startsWith("/")) {
                getCommands().performCommand(console, line.trim().substring(1));
            } else if (player != null && words.length > 1) {
                playerAction(player, words, line.trim().substring(words[0].length()).trim());
            } else {
                serverCommand(words);
            }
        } catch (RuntimeException exception) {
            print("[Server] Cannot run '" + line.trim() + "': " + exception);
        }
        tick();
        getPlayerList().getPlayers().forEach(ServerPlayer::flushParticles);
    }

    private void playerAction(ServerPlayer player, String[] words, String action) {
        String name = player.getName().getString();
        switch (words[1]) {
            case "break" -> {
                BlockPos pos = pos(words, 2);
                BlockState state = player.level().getBlockState(pos);
                if (!hooks().leftClick(player, pos, Direction.UP) && player.gameMode.destroyBlock(pos)) {
                    print("[" + name + "] broke " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos);
                }
            }
            case "use" -> use(player, pos(words, 2), words.length > 5 ? Direction.valueOf(words[5].toUpperCase(Locale.ROOT)) : Direction.UP);
            case "click" -> {
                if (player.containerMenu != null) {
                    player.containerMenu.clicked(Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right") ? 1 : 0, ContainerInput.PICKUP, player);
                    player.printMenu();
                }
            }
            case "hold" -> hold(player, words[2]);
            case "sneak" -> player.setShiftKeyDown(Boolean.parseBoolean(words[2]));
            case "look" -> player.lookAt(new BlockHitResult(pos(words, 2), words.length > 5 ? Direction.valueOf(words[5].toUpperCase(Locale.ROOT)) : Direction.UP));
            case "move" -> player.setPos(Integer.parseInt(words[2]) + 0.5, Integer.parseInt(words[3]), Integer.parseInt(words[4]) + 0.5);
            default -> {
                if (!action.startsWith("/")) {
                    throw new IllegalArgumentException("unknown player action " + words[1]);
                }
                getCommands().performCommand(player.createCommandSourceStack(), action.substring(1));
            }
        }
    }

    private void serverCommand(String[] words) {
        ServerLevel level = overworld();
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 ? words[2] : "en_us", words.length > 3 ? Integer.parseInt(words[3]) : 0);
            case "leave" -> leave(player(words[1]));
            case "setblock" -> {
                BlockPos pos = pos(words, 1);
                level.setBlockAndUpdate(pos, block(words[4]).defaultBlockState());
                print("[Server] The block at " + pos + " is now " + BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()));
            }
            case "fill" -> {
                BlockPos from = pos(words, 1);
                BlockPos to = pos(words, 4);
                Block block = block(words[7]);
                // Fills any volume with no block-count limit, whereas Minecraft's /fill refuses
                // volumes above its modification limit, 32768 blocks by default.
                for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
                    for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                        for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                            level.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
                        }
                    }
                }
                print("[Server] Filled " + from + " to " + to + " with " + words[7]);
            }
            case "tp" -> player(words[1]).setPos(Integer.parseInt(words[2]) + 0.5, Integer.parseInt(words[3]), Integer.parseInt(words[4]) + 0.5);
            case "gamemode" -> player(words[2]).setGameMode(GameType.valueOf(words[1].toUpperCase(Locale.ROOT)));
            // Replaces the selected slot with a single item, where Minecraft's /give adds the
            // items to the inventory and takes an optional count.
            case "give" -> hold(player(words[1]), words[2]);
            // A second word sets the level in this stub, while Minecraft's /op takes only names
            // and grants the op-permission-level from server.properties, 4 by default.
            case "op" -> player(words[1]).setPermissionLevel(words.length > 2 ? Integer.parseInt(words[2]) : 4);
            case "deop" -> player(words[1]).setPermissionLevel(0);
            case "place" -> {
                if (words[1].equals("structure")) {
                    placeStructure(words);
                } else {
                    ConfiguredFeature<?, ?> feature = registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE).getValue(Identifier.parse(words[2]));
                    if (feature == null) {
                        throw new IllegalArgumentException("unknown feature " + words[2]);
                    }
                    // The position is required here, so leaving it out throws; Minecraft's /place
                    // feature falls back to the source's position instead.
                    boolean placed = feature.place(level, new ChunkGenerator(), random, pos(words, 3));
                    print("[Server] " + (placed ? "Placed feature " : "Could not place feature ") + words[2] + " at " + pos(words, 3));
                }
            }
            case "explode" -> {
                String source = words.length > 4 ? words[4] : "none";
                Entity entity = source.equals("tnt") ? new PrimedTnt(level) : source.equals("minecart") ? new MinecartTNT(level) : null;
                BlockPos pos = pos(words, 1);
                int destroyed = new ServerExplosion(level, entity, new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), 3).explode();
                print("[Server] The explosion at " + pos + " destroyed " + destroyed + " blocks");
            }
            case "lava" -> {
                BlockPos pos = pos(words, 1);
                BlockState state = level.getBlockState(pos);
                if (!(state.getFluidState().getType() instanceof FlowingFluid fluid)) {
                    throw new IllegalArgumentException("no lava at " + pos);
                }
                print("[Server] Lava at " + pos + " flowed into " + fluid.spread(level, pos, state) + " blocks");
            }
            case "spawncheck" -> print("[Server] Monsters " + (Monster.isDarkEnoughToSpawn(level, pos(words, 1), random) ? "can" : "cannot")
                    + " spawn at " + pos(words, 1) + " by light");
            case "tick" -> {
                // Not Minecraft's /tick, which takes subcommands such as step or sprint; here a
                // bare count n runs n ticks in all, the last one coming from handle.
                for (int i = 1; i < (words.length > 1 ? Integer.parseInt(words[1]) : 1); i++) {
                    tick();
                }
            }
            case "load" -> level.loadChunk(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "unload" -> level.unloadChunk(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "stop" -> stopping = true;
            default -> throw new IllegalArgumentException("unknown command");
        }
    }

    private void join(String name, String language, int operatorLevel) {
        ServerPlayer player = new ServerPlayer(overworld(), name, language);
        player.setPos(0.5, 64, 0.5);
        player.setPermissionLevel(operatorLevel);
        getPlayerList().getPlayers().add(player);
        print("[Server] " + name + " joined the game");
        hooks().login(player);
    }

    private void leave(ServerPlayer player) {
        hooks().logout(player);
        getPlayerList().getPlayers().remove(player);
        player.disconnect();
        print("[Server] " + player.getName().getString() + " left the game");
    }

    // What using the held item on a block face does once the loader let it through: usable blocks are used, items place their block.
    private void use(ServerPlayer player, BlockPos pos, Direction face) {
        if (hooks().rightClick(player, new BlockHitResult(pos, face))) {
            return;
        }
        ServerLevel level = player.level();
        Block target = level.getBlockState(pos).getBlock();
        // Sneaking always skips using the block here, whereas in Minecraft it does so only while a
        // hand holds an item.
        if (!player.isShiftKeyDown() && (target instanceof DoorBlock || target instanceof TrapDoorBlock || target instanceof FenceGateBlock
                || target instanceof ButtonBlock || target instanceof LeverBlock || target == Blocks.CRAFTING_TABLE
                || level.getBlockState(pos).getMenuProvider(level, pos) != null)) {
            print("[" + player.getName().getString() + "] used the " + BuiltInRegistries.BLOCK.getKey(target) + " at " + pos);
            return;
        }
        BlockPos place = level.getBlockState(pos).canBeReplaced() ? pos : pos.relative(face);
        Item item = player.getMainHandItem().getItem();
        Block block = item instanceof BlockItem blockItem ? blockItem.getBlock()
                : item instanceof FlintAndSteelItem ? Blocks.FIRE : item instanceof BucketItem ? Blocks.LAVA : null;
        if (block != null && level.getBlockState(place).canBeReplaced()) {
            level.setBlockAndUpdate(place, block.defaultBlockState());
            print("[" + player.getName().getString() + "] used " + BuiltInRegistries.ITEM.getKey(item) + "; the block at " + place
                    + " is now " + BuiltInRegistries.BLOCK.getKey(level.getBlockState(place).getBlock()));
        }
    }

    private void hold(ServerPlayer player, String itemId) {
        Identifier id = Identifier.parse(itemId);
        if (!BuiltInRegistries.ITEM.keySet().contains(id)) {
            throw new IllegalArgumentException("unknown item " + itemId);
        }
        player.getInventory().setSelectedItem(new ItemStack(BuiltInRegistries.ITEM.getValue(id)));
    }

    private void placeStructure(String[] words) {
        Registry<Structure> registry = registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Identifier id = Identifier.parse(words[2]);
        // Takes the piece boxes from the line rather than generating them, whereas Minecraft's
        // /place structure takes an id and an optional position and generates the pieces.
        if (!registry.keySet().contains(id) || words.length < 9) {
            throw new IllegalArgumentException("usage: place structure <registered id> <x1 y1 z1 x2 y2 z2>...");
        }
        List<StructurePiece> pieces = new ArrayList<>();
        for (int i = 3; i + 5 < words.length; i += 6) {
            BlockPos a = pos(words, i);
            BlockPos b = pos(words, i + 3);
            pieces.add(new StructurePiece(new BoundingBox(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                    Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()))));
        }
        BoundingBox first = pieces.get(0).getBoundingBox();
        overworld().structureManager().addStart(new StructureStart(registry.getValue(id), first.minX() >> 4, first.minZ() >> 4, pieces));
        print("[Server] Placed structure " + id + " with " + pieces.size() + " piece(s)");
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private static Block block(String blockId) {
        Identifier id = Identifier.parse(blockId);
        if (!BuiltInRegistries.BLOCK.keySet().contains(id)) {
            throw new IllegalArgumentException("unknown block " + blockId);
        }
        return BuiltInRegistries.BLOCK.getValue(id);
    }

    private static BlockPos pos(String[] words, int start) {
        return new BlockPos(Integer.parseInt(words[start]), Integer.parseInt(words[start + 1]), Integer.parseInt(words[start + 2]));
    }
}
