/*
 * Plays scripted sessions to check what players meet in protected areas: break and use rules,
 * temporary blocks and their expiry, and entry and exit messages. It also checks what the mod
 * keeps on disk, such as game-mode migration and the config file's life cycle. Several tests read
 * the config or audit file from the test folder after the run.
 */
package de.selrivik.structuralsafety;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What players meet while they play, and the files the mod keeps. */
class GameplayTest {
    private static final String PYRAMID = "place structure minecraft:desert_pyramid 0 60 0 10 66 10";

    @TempDir
    Path folder;

    /**
     * Steve's first stone break shows the denial and the escape hint. A cobweb breaks only once he
     * holds shears, and under anti_grief only while sneaking; in creative mode the protected stone
     * breaks. The until checks forbid any success before its enabling step.
     */
    @Test
    void breakingNeedsTheAreaRuleTheToolAndSneakingWhenConfigured() {
        Server server = Server.run(folder, PYRAMID, "join Steve", "Steve break 5 63 5", "Steve break 5 63 4", "Steve break 5 63 3",
                "setblock 6 64 6 minecraft:cobweb", "Steve break 6 64 6", "Steve hold minecraft:shears", "Steve break 6 64 6",
                "/structuralsafety admin tools preset apply anti_grief confirm", "setblock 6 64 7 minecraft:cobweb", "Steve break 6 64 7",
                "Steve sneak true", "Steve break 6 64 7", "gamemode creative Steve", "Steve break 5 63 5", "stop");
        server.has("[Steve actionbar] Protected area — This change is not allowed",
                "[Steve] [Structural Safety] » Stuck? Use /structuralsafety escape to leave the area safely.",
                "[Steve] broke minecraft:cobweb at 6 64 6", "[Steve] broke minecraft:cobweb at 6 64 7", "[Steve] broke minecraft:stone at 5 63 5");
        server.until("Steve] broke minecraft:cobweb at 6 64 6").lacks("[Steve] broke");
        server.until("Steve] broke minecraft:cobweb at 6 64 7").lacks("broke minecraft:stone");
        server.until("Preset applied").has("Steve actionbar");
    }

    /** The allowed placements are written to the audit log (breaks: the temporary-block test and StartTest). */
    @Test
    void useAndPlacementInsideProtectedAreas() {
        // Lava, stone and placement against the spawner are refused, while the door, chest and
        // crafting table may be used. The torch is placed temporarily with the default 10-minute
        // timer, and the ladder permanently. The cobblestone set by command at 8 65 8 cannot be
        // broken.
        Server server = Server.run(folder, PYRAMID, "join Steve", "setblock 7 64 7 minecraft:oak_door", "setblock 8 64 8 minecraft:chest",
                "setblock 3 64 3 minecraft:spawner", "setblock 8 65 8 minecraft:cobblestone",
                "Steve hold minecraft:lava_bucket", "Steve use 5 63 5", "Steve hold minecraft:stone", "Steve use 5 63 6", "Steve use 3 64 3",
                "setblock 9 64 9 minecraft:crafting_table", "Steve use 9 64 9",
                "Steve use 7 64 7", "Steve use 8 64 8", "Steve hold minecraft:paper", "Steve use 5 63 6",
                "Steve hold minecraft:torch", "Steve use 5 63 5", "Steve hold minecraft:ladder", "Steve use 5 63 4",
                "Steve hold minecraft:cobblestone", "Steve use 8 64 8", "Steve break 8 65 8", "stop");
        server.has("[Steve actionbar] Protected area", "[Steve] used the minecraft:oak_door at 7 64 7", "[Steve] used the minecraft:chest at 8 64 8",
                "[Steve] used the minecraft:crafting_table at 9 64 9", "[Steve] used minecraft:torch; the block at 5 64 5 is now minecraft:torch",
                "[Steve] [Structural Safety] » Temporary block will be removed in 10 min.",
                "[Steve] used minecraft:ladder; the block at 5 64 4 is now minecraft:ladder");
        server.lacks("used minecraft:lava_bucket", "used minecraft:stone", "broke minecraft:cobblestone");
        // The audit file records the torch as PLACE_TEMP and the ladder as PLACE_PERM, each with
        // player, dimension, position and block.
        String audit = Server.read(folder.resolve("config/structuralsafety-audit.log"));
        assertTrue(audit.contains("PLACE_TEMP Steve minecraft:overworld 5 64 5 minecraft:torch")
                && audit.contains("PLACE_PERM Steve minecraft:overworld 5 64 4 minecraft:ladder"), audit);
    }

    @Test
    void temporaryBlocksExpireInLoadedChunksAndAreUntrackedWhenBroken() throws Exception {
        // One legacy config entry and two saved world entries all carry time 0; the one at 500 64
        // 500 lies in a chunk the run never loads.
        Server.config(folder, "{\"legacy_temp_blocks\": [{\"world_id\": \"minecraft:overworld\", \"pos\": {\"x\": 3, \"y\": 64, \"z\": 3}, \"placement_time\": 0}]}");
        Path saved = folder.resolve("world/data/structuralsafety/temporary_blocks.json");
        Files.createDirectories(saved.getParent());
        Files.writeString(saved, "{\"blocks\": [{\"pos\": [4, 64, 4], \"time\": 0, \"block\": \"minecraft:torch\", \"owner\": \"\"},"
                + " {\"pos\": [500, 64, 500], \"time\": 0, \"block\": \"minecraft:torch\", \"owner\": \"\"}]}");
        // Diagnostics first count 3 tracked blocks. After 20 ticks only the unloaded one remains,
        // and inspect shows 4 64 4 as air. Steve's torch raises the count to 2, and breaking it
        // brings it back to 1 and writes a BREAK_TEMP audit line.
        Server server = Server.run(folder, PYRAMID, "setblock 3 64 3 minecraft:torch", "setblock 4 64 4 minecraft:torch", "/structuralsafety diagnostics",
                "tick 20", "/structuralsafety diagnostics", "join Alex en_us 3", "Alex move 4 64 4", "Alex look 4 70 4", "Alex /structuralsafety inspect",
                "join Steve", "Steve hold minecraft:torch", "Steve use 5 63 5", "/structuralsafety diagnostics", "Steve break 5 64 5",
                "/structuralsafety diagnostics", "stop");
        server.has("temporary blocks: 3 |", "Position: 4, 64, 4 | Block: minecraft:air");
        server.after("temporary blocks: 3 |").has("temporary blocks: 1 |");
        server.after("[Steve] broke minecraft:torch at 5 64 5").has("temporary blocks: 1 |");
        server.until("[Steve] broke minecraft:torch").has("temporary blocks: 2 |");
        // The legacy list is emptied once its entry has been taken into tracking.
        assertTrue(Server.read(folder.resolve("config/structuralsafety.json")).contains("\"legacy_temp_blocks\": []"));
        assertTrue(Server.read(folder.resolve("config/structuralsafety-audit.log")).contains("BREAK_TEMP Steve minecraft:overworld 5 64 5 minecraft:torch"));
    }

    /**
     * Entering the pyramid gives an actionbar naming it, the chat hint and a bass note, and
     * leaving gives the chime. Unprotecting the structure while Steve stands inside also counts as
     * leaving.
     */
    @Test
    void enteringAndLeavingProtectedAreas() {
        Server server = Server.run(folder, PYRAMID, "join Steve", "Steve move 30 64 30", "tick 5", "Steve move 5 64 5", "tick 5", "Steve move 30 64 30",
                "tick 5", "Steve move 5 64 5", "tick 5", "/structuralsafety admin structure unprotect Desert Pyramid", "tick 5", "stop");
        server.has("[Steve actionbar] ⚠ Protected structure — Desert Pyramid", "[Steve] [Structural Safety] » Use /structuralsafety info",
                "[Steve sound] minecraft:block.note_block.bass", "[Steve actionbar] ✓ Protected area left", "[Steve sound] minecraft:block.note_block.chime");
        server.after("is now UNPROTECTED").has("[Steve actionbar] ✓ Protected area left");
    }

    @Test
    void legacyGameModeIsRestoredOnJoin() {
        // Offline-mode UUIDs are derived from the name this way, so the config key matches the id
        // Steve joins with.
        String steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();
        Server.config(folder, "{\"legacy_gamemodes\": {\"" + steve + "\": \"creative\"}}");
        Server server = Server.run(folder, "join Steve", "join Alex", "stop");
        server.has("[Steve] game mode: creative");
        server.lacks("[Alex] game mode");
        // The restored entry is dropped from the file, and Alex, who has none, gets no game-mode
        // change.
        assertFalse(Server.read(folder.resolve("config/structuralsafety.json")).contains(steve));
    }

    /**
     * The first run writes defaults, and the second run reads the edited cooldown. The save
     * triggered by the temp command keeps the hand-edited igloo value.
     */
    @Test
    void configIsCreatedReadAndWritten() {
        Server first = Server.run(folder, "stop");
        String created = Server.read(folder.resolve("config/structuralsafety.json"));
        assertTrue(created.contains("\"protect_explosions\": true") && created.contains("\"minecraft:village_plains\": true")
                && created.contains("\"legacy_detector\": true"), created);
        Server.config(folder, created.replace("\"cooldown_minutes\": 5", "\"cooldown_minutes\": 8").replace("\"minecraft:igloo\": true", "\"minecraft:igloo\": false"));
        Server second = Server.run(folder, "join Steve", "Steve /structuralsafety info", "/structuralsafety admin time temp 4", "stop");
        second.has("Escape Cooldown: 8 min.");
        String written = Server.read(folder.resolve("config/structuralsafety.json"));
        assertTrue(written.contains("\"temp_minutes\": 4") && written.contains("\"minecraft:igloo\": false"), written);
        first.has("[Server] Done");
        // A file that can't be read leaves every default in place, not the keys before the bad one.
        Server.config(folder, "{\"cooldown_minutes\": 9, \"temp_minutes\": \"ten\"}");
        Server.run(folder, "join Steve", "Steve /structuralsafety info", "stop").has("Escape Cooldown: 5 min.");
    }
}
