/*
 * Registers server hooks that move temporary blocks from the config into each level's saved data
 * at startup, then every 20 ticks clear blocks whose lifetime has passed. track, untrack and
 * isTracked are the entry points for other code, and all of them reach storage through
 * data(level). The lifetime comes from ModConfig.tempMinutes and is measured in wall-clock
 * milliseconds.
 */
package de.selrivik.structuralsafety.tempblock;

import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.platform.ServerLifecycleEvents;
import de.selrivik.structuralsafety.platform.ServerTickEvents;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class TempBlockManager {
    private TempBlockManager() {
    }

    public static void register() {
        // Move temporary blocks still stored in the config into the per-level saved data
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            if (ModConfig.LEGACY_TEMP_BLOCKS.isEmpty()) {
                return;
            }
            // Iterates over a copy because matched entries are removed from the config list inside
            // the loop, and entries whose worldId matches no level stay there.
            for (ModConfig.TimedBlock legacy : new ArrayList<>(ModConfig.LEGACY_TEMP_BLOCKS)) {
                for (ServerLevel level : server.getAllLevels()) {
                    if (!level.dimension().identifier().equals(legacy.worldId)) {
                        continue;
                    }
                    // Migrated entries have no block id or owner, so expiry later matches them
                    // against TEMP_PLACE_ITEMS instead.
                    data(level).put(new TempBlockEntry(legacy.pos.immutable(), legacy.placementTime, "", ""));
                    ModConfig.LEGACY_TEMP_BLOCKS.remove(legacy);
                    break;
                }
            }
            // Saves the pruned config so migrated entries are not imported again on the next
            // start.
            ModConfig.save();
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Check for expired blocks once every 20 ticks
            if (server.getTickCount() % 20 != 0) {
                return;
            }
            // Uses real time, so blocks age even while the server is stopped, and a tempMinutes of
            // 5 gives a lifetime of 300000 ms.
            long now = System.currentTimeMillis();
            long lifetime = ModConfig.tempMinutes * 60_000L;
            for (ServerLevel level : server.getAllLevels()) {
                expireLoaded(level, now, lifetime);
            }
        });
    }

    public static TempBlockData data(ServerLevel level) {
        // Creates and attaches an empty TempBlockData on first access to a level.
        return level.getDataStorage().computeIfAbsent(TempBlockData.TYPE);
    }

    public static boolean isTracked(ServerLevel level, BlockPos pos) {
        return data(level).get(pos) != null;
    }

    public static void track(ServerLevel level, BlockPos pos, ServerPlayer owner) {
        // Reads whatever block is at pos now, so this is meant to run after placement, and it
        // replaces any earlier entry at the same position.
        String blockId = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString();
        data(level).put(new TempBlockEntry(pos.immutable(), System.currentTimeMillis(), blockId, owner.getStringUUID()));
    }

    public static boolean untrack(ServerLevel level, BlockPos pos) {
        return data(level).remove(pos) != null;
    }

    // Removes expired blocks, but only in chunks that are currently loaded
    private static void expireLoaded(ServerLevel level, long now, long lifetime) {
        TempBlockData data = data(level);
        // Copies the list because data.remove below changes it.
        for (TempBlockEntry entry : new ArrayList<>(data.entries())) {
            if (now - entry.placementTime() < lifetime) {
                continue;
            }
            // An arithmetic shift divides by 16 and rounds down, so x = -1 gives chunk -1, not 0.
            int chunkX = entry.pos().getX() >> 4;
            int chunkZ = entry.pos().getZ() >> 4;
            // getChunkNow returns null for an unloaded chunk without loading it, so the entry is
            // kept and checked again on a later pass.
            if (level.getChunkSource().getChunkNow(chunkX, chunkZ) == null) {
                continue;
            }
            BlockState state = level.getBlockState(entry.pos());
            String currentId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
            String currentItemId = BuiltInRegistries.ITEM.getKey(state.getBlock().asItem()).toString();
            // The block is only cleared if it still matches what was recorded, so a block that was
            // changed since placement is left alone.
            boolean expected = !entry.blockId().isEmpty() && entry.blockId().equals(currentId);
            boolean legacyMatch = entry.blockId().isEmpty() && (ModConfig.TEMP_PLACE_ITEMS.contains(currentId) || ModConfig.TEMP_PLACE_ITEMS.contains(currentItemId));
            if (expected || legacyMatch) {
                level.setBlockAndUpdate(entry.pos(), Blocks.AIR.defaultBlockState());
            }
            // The entry is dropped whether or not the block was cleared.
            data.remove(entry.pos());
        }
    }
}
