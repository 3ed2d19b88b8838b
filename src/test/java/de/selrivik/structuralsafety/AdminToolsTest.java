/*
 * Checks the admin tools: config reload, validation and repair, presets, permission grants, the
 * background monster-room scan and feedback toggles. Script lines starting with @config rewrite
 * the config file between commands of the same run, so one run can feed several files in order.
 * Server.config writes the file before a run starts.
 */
package de.selrivik.structuralsafety;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The admin tools. */
class AdminToolsTest {
    private static final String TOOLS = "/structuralsafety admin tools ";

    @TempDir
    Path folder;

    /**
     * Reload fails at two stages. Unparsable JSON or a wrongly typed key is rejected before
     * anything changes. A parsable but invalid file (temp_minutes 0) is applied, fails validation
     * and is rolled back, so the escape cooldown stays 5 rather than 9. An unregistered block id
     * only warns, so cooldown 7 goes live.
     */
    @Test
    void reloadChecksTheFileAndRollsBackInvalidContent() {
        Server server = Server.run(folder, TOOLS.trim(),
                "@config {not json", TOOLS + "reload",
                "@config {\"temp_minutes\": \"ten\"}", TOOLS + "reload",
                "@config {\"temp_minutes\": 0, \"cooldown_minutes\": 9}", TOOLS + "reload", "/structuralsafety admin time",
                "@config {\"cooldown_minutes\": 7, \"weak_block_ids\": [\"othermod:thing\"]}", TOOLS + "reload", "/structuralsafety admin time",
                TOOLS + "validate", "stop");
        server.has("=== Structural Safety Admin Tools ===", "Reload rejected before applying changes; the live configuration is untouched.",
                "The config file is not valid JSON", "The key 'temp_minutes' has the wrong type.",
                "The reloaded configuration is invalid; the previous live configuration was restored.",
                "The temporary block lifetime must be at least one minute: 0", "Configuration reloaded. 1 warning(s).",
                "WARN: Unregistered breakable block (missing mod content?): othermod:thing", "» escape (7)",
                "Config validation: 0 error(s), 1 warning(s).");
        server.lacks("» escape (9)");
    }

    @Test
    void repairMendsTheLiveConfigAndKeepsMissingModContent() {
        // The file mixes a duplicate torch, a malformed id, an id from an absent mod, a zero
        // lifetime, an oversized radius with inverted Y offsets, and a break rule whose mode is
        // null.
        Server.config(folder, "{\"temp_place_items\": [\"minecraft:torch\", \"minecraft:torch\", \"Bad Id\", \"othermod:lamp\"], \"temp_minutes\": 0,"
                + " \"feature_settings\": {\"minecraft:monster_room\": {\"enabled\": true, \"radius_x\": 500, \"min_y_offset\": 3, \"max_y_offset\": 1}},"
                + " \"structure_break_rules\": {\"minecraft:igloo\": {\"mode\": null}}}");
        // Repair without confirm only asks for confirmation. After the confirmed repair,
        // validation finds no errors, and the othermod:lamp warning remains because missing mod
        // content is kept.
        Server server = Server.run(folder, TOOLS + "validate", TOOLS + "repair", TOOLS + "repair confirm", TOOLS + "validate", "stop");
        server.has("Config validation: 4 error(s), 1 warning(s).", "Invalid temporary item id: Bad Id", "Feature bounds are out of range for minecraft:monster_room",
                "Incomplete structure break rule: minecraft:igloo", "Confirmation required: /structuralsafety admin tools repair confirm",
                "Safe repair complete: 5 entry/entries changed.", "Config validation: 0 error(s), 1 warning(s).",
                "Unregistered temporary item (missing mod content?): othermod:lamp");
    }

    /**
     * Apply without confirm changes nothing, so Steve's info still lists Torch and Cobblestone up
     * to the strict preset. Strict leaves only Torch and no permanent items. Anti_grief then
     * requires sneaking to break and allows cobweb and decorated pot, and an unknown preset name
     * is refused.
     */
    @Test
    void presetsNeedConfirmation() {
        Server server = Server.run(folder, "join Steve", TOOLS + "preset", TOOLS + "preset apply strict", "Steve /structuralsafety info",
                TOOLS + "preset apply strict confirm", "Steve /structuralsafety info", TOOLS + "preset apply anti_grief confirm", "Steve /structuralsafety info",
                TOOLS + "preset apply chaos confirm", "stop");
        server.has("Available presets: vanilla_friendly, anti_grief, strict, adventure_map",
                "Preset preview: strict - no structure block mining, only temporary lights, no permanent placement",
                "Confirmation required: /structuralsafety admin tools preset apply strict confirm",
                "Preset applied: strict. Protected structure/feature selections were not changed.", "Unknown preset: chaos");
        server.until("Preset applied: strict").has("Temporary Items: Torch, Cobblestone");
        server.after("Preset applied: strict").until("Preset applied: anti_grief").has("Temporary Items: Torch", "Permanent Items: ");
        server.after("Preset applied: anti_grief").has("Breaking: Sneak + normal left-click", "Breakable Blocks: Cobweb, Decorated Pot");
    }

    /**
     * Steve cannot use inspect until the node is granted, and a second identical grant reports
     * that nothing changed. The wildcard node opens even the admin menu to him.
     */
    @Test
    void permissionGrantsOpenCommandsToNonOperators() {
        Server server = Server.run(folder, "join Steve", "Steve /structuralsafety inspect", TOOLS + "permission",
                TOOLS + "permission grant Steve structuralsafety.inspect", TOOLS + "permission grant Steve structuralsafety.inspect",
                "Steve /structuralsafety inspect", TOOLS + "permission list Steve", TOOLS + "permission revoke Steve structuralsafety.inspect",
                TOOLS + "permission grant Steve structuralsafety.*", "Steve /structuralsafety admin", TOOLS + "permission grant nobody structuralsafety.fly",
                "stop");
        server.has("Nodes: ", "[Server] [Structural Safety] » Granted structuralsafety.inspect to ",
                "[Server] [Structural Safety] » Permission was not changed. Check subject, node and current state.",
                "=== Structural Safety Inspect ===", ": structuralsafety.inspect", "Granted structuralsafety.* to ", "Revoked structuralsafety.inspect from ",
                "[Steve] \n=== Structural Safety » Admin ===");
        server.until("Granted structuralsafety.inspect").has("[Steve] Unknown or incomplete command");
    }

    /**
     * Builds a monster room by hand: a cobblestone floor at y 39, air from y 40 to 43 and a
     * spawner at 8 40 8. Scan start 2 covers a 5 by 5 square of chunk positions, hence 25. After
     * ten ticks the scan reports the room. Scan status is player-only, and diagnostics then count
     * one feature region.
     */
    @Test
    void backgroundScanFindsMonsterRooms() {
        Server server = Server.run(folder, "join Alex en_us 4",
                "fill 4 39 4 12 39 12 minecraft:cobblestone", "fill 5 40 5 11 43 11 minecraft:air", "setblock 8 40 8 minecraft:spawner",
                "Alex " + TOOLS + "scan start 2", "Alex " + TOOLS + "scan status", "tick 10", "Alex " + TOOLS + "scan status",
                "Alex " + TOOLS + "scan start", "Alex " + TOOLS + "scan cancel", TOOLS + "scan", "/structuralsafety diagnostics", "stop");
        server.has("Background scan started: 25 loaded chunk positions will be checked.", "Scan: 4/25",
                "Scan complete: 25 loaded chunks, 1 new monster rooms, 0 unloaded skipped.", "No background scan is running.",
                "Background scan cancelled.", "Scan status can only be used by a player.", "Feature regions: 1 |");
    }

    /**
     * With area feedback off, no actionbar line reaches Steve on joining, but the chat info hint
     * still arrives. Feedback sounds without a value only reports the current state.
     */
    @Test
    void feedbackToggles() {
        Server server = Server.run(folder, "place structure minecraft:desert_pyramid 0 60 0 10 66 10", TOOLS + "feedback",
                TOOLS + "feedback area false", TOOLS + "feedback sounds", "join Steve", "stop");
        server.has("area=ON info_hint=ON denied=ON sounds=ON escape_hint=ON temp_timer=ON", "area set to OFF", "sounds: ON",
                "[Steve] [Structural Safety] » Use /structuralsafety info to see what you may do in this area.");
        server.lacks("[Steve actionbar]");
    }
}
