package de.selrivik.structuralsafety;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world protection woven in by the mixins, and the feature regions. */
class WorldProtectionTest {
    private static final String PYRAMID = "place structure minecraft:desert_pyramid 0 60 0 10 66 10";

    @TempDir
    Path folder;

    @Test
    void explosionsSpareProtectedBlocksButTrapsStillWork() {
        Server server = Server.run(folder, PYRAMID, "join Alex en_us 3", "explode 5 63 5", "/structuralsafety admin protection traps false",
                "explode 5 63 5 tnt", "/structuralsafety admin protection traps true", "explode 5 62 5 tnt", "explode 2 61 8 minecart", "explode 11 63 5",
                "Alex look 10 63 5", "Alex /structuralsafety inspect", "Alex move 12 63 5", "Alex look 12 70 5", "Alex /structuralsafety inspect", "stop");
        // Before traps are switched off, a plain blast at the pyramid's centre destroys nothing.
        server.until("Traps       » [ OFF ]").has("The explosion at 5 63 5 destroyed 0 blocks");
        // With traps off, a TNT blast at the same spot is also stopped.
        server.after("Traps       » [ OFF ]").until("Traps       » [ ON ]").has("The explosion at 5 63 5 destroyed 0 blocks");
        // With traps on again, TNT inside the area destroys 101 blocks, and 10 63 5, inside the
        // area beside the blast at 11 63 5 just outside it, is still stone.
        server.has("The explosion at 5 62 5 destroyed 101 blocks", "Position: 10, 63, 5 | Block: minecraft:stone", "Position: 12, 63, 5 | Block: minecraft:air");
        // A minecart blast in the area must destroy something; only an exact count of 0 fails this
        // check.
        assertFalse(server.line("The explosion at 2 61 8").endsWith(" 0 blocks"));
    }

    @Test
    void fireLavaAndMonsterSpawning() {
        Server server = Server.run(folder, PYRAMID, "setblock 5 64 5 minecraft:fire", "setblock 30 64 30 minecraft:fire",
                "setblock 4 64 11 minecraft:lava", "lava 4 64 11", "/structuralsafety admin protection lava false",
                "setblock 8 64 11 minecraft:lava", "lava 8 64 11", "spawncheck 5 64 5", "spawncheck 30 64 30", "spawncheck 30 50 30", "stop");
        // Fire inside the pyramid goes out while fire outside stays, and lava fills 3 blocks with
        // lava protection on and 4 with it off.
        server.has("The block at 5 64 5 is now minecraft:air", "The block at 30 64 30 is now minecraft:fire",
                "Lava at 4 64 11 flowed into 3 blocks", "Lava at 8 64 11 flowed into 4 blocks",
                "Monsters can spawn at 5 64 5 by light", "Monsters cannot spawn at 30 64 30 by light", "Monsters can spawn at 30 50 30 by light");
    }

    @Test
    void placedFeaturesAreProtectedAcrossRestarts() {
        Server first = Server.run(folder, "join Steve", "place feature minecraft:monster_room 40 50 40", "place feature minecraft:desert_well 60 50 60",
                "Steve break 44 50 44", "Steve break 45 50 44", "Steve break 61 50 60", "stop");
        first.has("Placed feature minecraft:monster_room at 40 50 40", "[Steve actionbar] Protected area", "[Steve] broke minecraft:stone at 45 50 44",
                "[Steve] broke minecraft:stone at 61 50 60");
        first.lacks("broke minecraft:stone at 44 50 44");
        // The second run places nothing, so refusing 44 51 44 shows the region was kept. After the
        // type is unprotected, 44 52 44 breaks and diagnostics still count the region.
        Server second = Server.run(folder, "join Steve", "Steve break 44 51 44", "/structuralsafety admin feature unprotect minecraft:monster_room",
                "Steve break 44 52 44", "/structuralsafety diagnostics", "stop");
        second.has("Feature regions: 1 |", "[Steve] broke minecraft:stone at 44 52 44");
        second.lacks("broke minecraft:stone at 44 51 44");
    }

    @Test
    void monsterRoomsAreFoundOnChunkLoadAndByRescan() {
        Server server = Server.run(folder, "join Alex en_us 4",
                "fill 164 39 164 172 39 172 minecraft:cobblestone", "fill 165 40 165 171 43 171 minecraft:air", "setblock 168 40 168 minecraft:spawner",
                "fill 197 40 197 203 43 203 minecraft:air", "setblock 200 40 200 minecraft:spawner",
                "place structure minecraft:mineshaft 228 30 228 240 50 240",
                "fill 228 39 228 236 39 236 minecraft:cobblestone", "fill 229 40 229 235 43 235 minecraft:air", "setblock 232 40 232 minecraft:spawner",
                "load 10 10", "load 12 12", "load 14 14", "/structuralsafety diagnostics",
                "fill 4 39 4 12 39 12 minecraft:mossy_cobblestone", "fill 5 40 5 11 43 11 minecraft:air", "setblock 8 40 8 minecraft:spawner",
                "Alex /structuralsafety admin feature rescan", "Alex /structuralsafety admin feature rescan", "/structuralsafety diagnostics", "stop");
        // Spawners at 168, 200 and 232 sit in chunks 10, 12 and 14, which are the loaded ones, yet
        // only one room counts. The first rescan adds the mossy room in chunk 0, and the second
        // adds nothing.
        server.has("Feature regions: 1 |", "Chunk scan complete: 1 new monster-room region(s).", "Chunk scan complete: 0 new monster-room region(s).",
                "Feature regions: 2 |");
    }
}
