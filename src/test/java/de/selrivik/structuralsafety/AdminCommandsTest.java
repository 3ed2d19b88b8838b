/*
 * Drives a scripted server through the /structuralsafety admin subcommands and checks the chat,
 * actionbar and config output each one produces. Each test gets its own temporary folder, and the
 * script lines run in order. Later checks depend on that order, such as a break that must fail
 * before a rule changes and succeed after it. PYRAMID places a desert pyramid whose box spans
 * 0,60,0 to 10,66,10, the protected area most tests break inside.
 */
package de.selrivik.structuralsafety;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The admin commands for protection, timers, lists, structures and features. */
class AdminCommandsTest {
    /**
     * Stone at 5 63 5 and its neighbours lies inside this box, so breaks there are denied unless a
     * rule lets them through.
     */
    private static final String PYRAMID = "place structure minecraft:desert_pyramid 0 60 0 10 66 10";
    /**
     * Ends in a space so subcommands can be appended directly; ADMIN.trim() gives the bare menu
     * command.
     */
    private static final String ADMIN = "/structuralsafety admin ";

    @TempDir
    Path folder;

    /**
     * Steve, joined without a level, gets the unknown-command reply for the admin menu, while the
     * console gets the menu with its clickable protection entry.
     */
    @Test
    void adminMenuOnlyForManagers() {
        Server server = Server.run(folder, "join Steve", "Steve " + ADMIN.trim(), "/structuralsafety admin", "stop");
        server.has("[Steve] Unknown or incomplete command", "=== Structural Safety » Admin ===",
                "[Server] [Structural Safety] » » protection – Explosion/fire/lava protection [click: /structuralsafety admin protection]");
    }

    /**
     * Alex is denied at 5 63 5 while op-bypass is off and breaks 5 63 4 once it is on. The final
     * bare opbypass still reports ON, so without a value it shows the state rather than flipping
     * it.
     */
    @Test
    void opBypassLetsOperatorsBreak() {
        Server server = Server.run(folder, PYRAMID, "join Alex en_us 3", "Alex break 5 63 5", ADMIN + "opbypass true",
                "Alex break 5 63 4", ADMIN + "opbypass", "stop");
        server.has("Op-Bypass: ON (Ops bypass protection)", "[Alex] broke minecraft:stone at 5 63 4", "[Server] [Structural Safety] » Op-Bypass: ON");
        server.lacks("broke minecraft:stone at 5 63 5");
    }

    /**
     * Each toggle answers with its panel row, whose click command offers the opposite value. With
     * explosions off, the blast at 5 62 5 inside the pyramid must destroy something, hence the
     * check against "destroyed 0 blocks"; with fire OFF, fire can be set at 5 64 5.
     */
    @Test
    void protectionPanelAndToggles() {
        Server server = Server.run(folder, PYRAMID, ADMIN + "protection", ADMIN + "protection explosions false", "explode 5 62 5",
                ADMIN + "protection fire", "setblock 5 64 5 minecraft:fire", ADMIN + "protection lava false", ADMIN + "protection traps false", "stop");
        server.has("[Server] [Structural Safety] » Explosions  » [ ON ] [click: /structuralsafety admin protection explosions false]",
                "[Server] [Structural Safety] » Explosions  » [ OFF ] [click: /structuralsafety admin protection explosions true]",
                "The explosion at 5 62 5 destroyed", "[Server] [Structural Safety] » Fire        » [ OFF ]",
                "The block at 5 64 5 is now minecraft:fire", "[Server] [Structural Safety] » Lava        » [ OFF ]",
                "[Server] [Structural Safety] » Traps       » [ OFF ]");
        server.lacks("destroyed 0 blocks");
    }

    /**
     * Sets the escape cooldown to 2 and the temp-block lifetime to 3 minutes. The value 0 fails
     * the argument's lower bound of 1, so the saved file still holds temp_minutes 3.
     */
    @Test
    void timers() {
        Server server = Server.run(folder, ADMIN + "time", ADMIN + "time escape 2", ADMIN + "time temp 3", ADMIN + "time temp 0", "stop");
        server.has("[Server] [Structural Safety] » » escape (5) – /escape cooldown in minutes [click: /structuralsafety admin time escape ]",
                "Escape time set: 2 min.", "Temp block time set: 3 min.", "Integer must be between 1 and");
        String config = Server.read(folder.resolve("config/structuralsafety.json"));
        assertTrue(config.contains("\"cooldown_minutes\": 2") && config.contains("\"temp_minutes\": 3"), config);
    }

    /**
     * Allow-list edits accept only ids the registries know. A second add or remove of stone warns
     * instead of changing the list, and unknown block or item ids are refused by name. Asking for
     * page 2 of a one-page list still answers with Page 1/1.
     */
    @Test
    void allowListsAcceptOnlyRegisteredIds() {
        Server server = Server.run(folder, "join Alex en_us 4", ADMIN + "allow", ADMIN + "allow break add minecraft:stone",
                ADMIN + "allow break add minecraft:stone", "Alex " + ADMIN + "allow break list", ADMIN + "allow break remove minecraft:stone",
                ADMIN + "allow break remove minecraft:stone", ADMIN + "allow interact add minecraft:oak_door", ADMIN + "allow break add minecraft:no_such_block",
                ADMIN + "allow place temp add minecraft:ladder", ADMIN + "allow place perm remove minecraft:ladder", "Alex " + ADMIN + "allow place perm list 2",
                ADMIN + "allow place temp add minecraft:no_such_item", "stop");
        server.has("» break – Blocks players may break [click: /structuralsafety admin allow break list]",
                "Breakable block added: minecraft:stone", "⚠ Block already in list.", "--- Structural Safety Breakable Blocks (Page 1/1) ---",
                "[Alex] - Stone [REMOVE] [click: /structuralsafety admin allow break remove minecraft:stone]", "Block removed: minecraft:stone",
                "⚠ Block not in list.", "Interactive block added: minecraft:oak_door", "Unknown block type 'minecraft:no_such_block'",
                "Temporary item added: minecraft:ladder", "Item removed: minecraft:ladder", "--- Structural Safety Permanent Items/Blocks (Page 1/1) ---",
                "Unknown item 'minecraft:no_such_item'");
    }

    /**
     * Structures can be named by display name or by id. Unprotecting the pyramid lets Steve break
     * 5 63 5, and protecting it again blocks 5 63 4. After unprotectall, page 2 lists Village
     * Plains as INACTIVE, and Castle is not found.
     */
    @Test
    void structureListAndProtection() {
        Server server = Server.run(folder, PYRAMID, "join Alex en_us 4", "Alex " + ADMIN + "structure", ADMIN + "structure unprotect Desert Pyramid",
                "join Steve", "Steve break 5 63 5", ADMIN + "structure protect minecraft:desert_pyramid", "Steve break 5 63 4",
                ADMIN + "structure unprotectall", "Alex " + ADMIN + "structure list 2", ADMIN + "structure protectall", ADMIN + "structure protect Castle", "stop");
        server.has("--- Structural Safety Structures (Page 1/2) ---",
                "[Alex] Ancient City - [ACTIVE] [click: /structuralsafety admin structure unprotect minecraft:ancient_city]",
                "Desert Pyramid is now UNPROTECTED (OFF)", "[Steve] broke minecraft:stone at 5 63 5", "Desert Pyramid is now PROTECTED (ON)",
                "All structures have been DISABLED!", "[Alex] Village Plains - [INACTIVE]", "All structures have been ENABLED!", "Structure not found.");
        server.lacks("broke minecraft:stone at 5 63 4");
    }

    /**
     * The village is placed as two pieces, 0..4 and 20..24 on X and Z. 10 63 10 lies between them,
     * so with per-piece boxes Steve breaks it. Once the structure is sprawling, the overall box
     * 0..24 covers 12 63 12 and that break fails. After removal, 14 63 14 breaks again, and each
     * duplicate add or remove warns.
     */
    @Test
    void sprawlingStructuresProtectTheirWholeBox() {
        Server server = Server.run(folder, "place structure minecraft:village_plains 0 60 0 4 66 4 20 60 20 24 66 24", "join Alex en_us 4", "join Steve",
                "Steve break 10 63 10", ADMIN + "structure sprawling add Village Plains", ADMIN + "structure sprawling add minecraft:village_plains",
                "Steve break 12 63 12", "Alex " + ADMIN + "structure sprawling list", ADMIN + "structure sprawling remove Village Plains",
                "Steve break 14 63 14", ADMIN + "structure sprawling remove Village Plains", "stop");
        server.has("[Steve] broke minecraft:stone at 10 63 10", "Village Plains now uses overall area (sprawling)", "⚠ Already in sprawling list.",
                "[Alex] - Village Plains [REMOVE] [click: /structuralsafety admin structure sprawling remove minecraft:village_plains]",
                "Village Plains now uses per-piece boxes", "[Steve] broke minecraft:stone at 14 63 14", "⚠ Not in sprawling list.");
        server.lacks("broke minecraft:stone at 12 63 12");
    }

    /**
     * The pyramid box starts at y 60, so 5 50 5 is outside it and breakable. Deep protection
     * reaches 15 blocks down to y 45, so 5 46 5 is refused while 5 44 5 still breaks. The output
     * is split at the removal message, so 5 46 5 may break only after that message.
     */
    @Test
    void deepStructuresReach15BlocksDown() {
        Server server = Server.run(folder, PYRAMID, "join Alex en_us 4", "join Steve", "Steve break 5 50 5", ADMIN + "structure deep add Desert Pyramid",
                "Steve break 5 46 5", "Steve break 5 44 5", "Alex " + ADMIN + "structure deep list", ADMIN + "structure deep remove Desert Pyramid",
                "Steve break 5 46 5", ADMIN + "structure deep remove Desert Pyramid", "stop");
        server.has("[Steve] broke minecraft:stone at 5 50 5", "Desert Pyramid now also protected 15 blocks deep", "[Steve] broke minecraft:stone at 5 44 5",
                "[Alex] - Desert Pyramid (depth 15) [REMOVE]", "Desert Pyramid no longer gets deep protection", "⚠ Not in deep list.");
        server.after("no longer gets deep protection").has("[Steve] broke minecraft:stone at 5 46 5");
        server.until("no longer gets deep protection").lacks("broke minecraft:stone at 5 46 5");
    }

    /**
     * The pyramid's default inherit rule uses the shared list of cobweb and decorated pot.
     * Switching to replace with stone makes only stone breakable, and removing stone leaves
     * nothing, so 5 63 4 stays. An unknown mode lists the four valid ones, an unregistered
     * structure is not found, and an id ending in '!' is invalid.
     */
    @Test
    void breakRulesPerStructureAndFeature() {
        Server server = Server.run(folder, PYRAMID, "join Steve", "Steve hold minecraft:iron_pickaxe",
                ADMIN + "structure break minecraft:desert_pyramid list", ADMIN + "structure break minecraft:desert_pyramid mode replace",
                ADMIN + "structure break minecraft:desert_pyramid add minecraft:stone", "Steve break 5 63 5",
                ADMIN + "structure break minecraft:desert_pyramid remove minecraft:stone", "Steve break 5 63 4",
                ADMIN + "structure break minecraft:desert_pyramid mode sideways", ADMIN + "structure break minecraft:castle list",
                ADMIN + "structure break minecraft:desert_pyramid! list", ADMIN + "structure break minecraft:desert_pyramid reset",
                ADMIN + "feature break minecraft:monster_room mode none", "stop");
        server.has("Mode: inherit", "Effectively breakable: minecraft:cobweb, minecraft:decorated_pot", "Mode: replace",
                "Custom blocks: minecraft:stone", "Effectively breakable: minecraft:stone", "[Steve] broke minecraft:stone at 5 63 5",
                "Effectively breakable: nothing", "Mode: inherit, extend, replace, none", "Structure not found.", "Invalid ID: ", "Monster Room · Break rule ---", "Mode: none");
        server.lacks("broke minecraft:stone at 5 63 4");
    }

    /**
     * Bounds take X radius, Z radius, then min and max Y offset. -1..5 is saved, 5..1 fails
     * because max is below min, and 200 is outside 0..128. The file keeps max_y_offset 5, so
     * rejected calls write nothing. Rescans need a player position, so the console rescan is
     * refused.
     */
    @Test
    void featureListProtectionBoundsAndRescan() {
        Server server = Server.run(folder, "join Alex en_us 4", "Alex " + ADMIN + "feature", ADMIN + "feature unprotect Monster Room",
                ADMIN + "feature protect minecraft:desert_well", ADMIN + "feature bounds minecraft:desert_well 2 3 -1 5",
                ADMIN + "feature bounds minecraft:desert_well 2 3 5 1", ADMIN + "feature bounds minecraft:desert_well 200 3 0 1",
                ADMIN + "feature protect minecraft:nothing", "Alex " + ADMIN + "feature rescan", ADMIN + "feature rescan", "stop");
        server.has("--- Structural Safety Features (Page 1/1) ---",
                "[Alex] Monster Room [ACTIVE] [click: /structuralsafety admin feature unprotect minecraft:monster_room]",
                "Monster Room is now UNPROTECTED", "Desert Well is now PROTECTED", "Feature bounds saved: minecraft:desert_well (X=2, Z=3, Y=-1..5)",
                "The maximum Y offset must be at least the minimum.", "Integer must be between 0 and 128", "Configured feature not found.",
                "[Alex] [Structural Safety] » Chunk scan complete: 0 new monster-room region(s).", "Feature rescans require a player position.");
        String config = Server.read(folder.resolve("config/structuralsafety.json"));
        assertTrue(config.contains("\"radius_z\": 3") && config.contains("\"max_y_offset\": 5"), config);
    }
}
