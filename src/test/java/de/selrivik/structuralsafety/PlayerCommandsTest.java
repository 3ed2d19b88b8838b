/*
 * Checks the commands every player has and how their output depends on level, locale and position.
 * It covers the main menu, info, escape with its cooldown, and the chest menu with its slot
 * layout.
 */
package de.selrivik.structuralsafety;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The commands every player has. */
class PlayerCommandsTest {
    private static final String PYRAMID = "place structure minecraft:desert_pyramid 0 60 0 10 66 10";

    @TempDir
    Path folder;

    /**
     * Steve has no level and sees only player entries, while Alex at level 3 also sees inspect,
     * diagnostics and the admin section with its tools entry.
     */
    @Test
    void mainMenuShowsOnlyWhatThePlayerMayUse() {
        Server server = Server.run(folder, "join Steve", "join Alex en_us 3",
                "Steve /structuralsafety", "Alex /structuralsafety help", "stop");
        server.has("[Steve] [Structural Safety] » » menu – Opens the graphical menu [click: /structuralsafety menu]",
                "[Steve] [Structural Safety] » » escape – Teleports you to safety [click: /structuralsafety escape]",
                "[Alex] [Structural Safety] » » inspect – Explains the targeted protected area [click: /structuralsafety inspect]",
                "[Alex] [Structural Safety] » » diagnostics", "[Alex] ─── Admin ───",
                "[Alex] [Structural Safety] » » tools – Reload, presets, permissions, scans and feedback [click: /structuralsafety admin tools]");
        server.lacks("[Steve] [Structural Safety] » » inspect", "[Steve] [Structural Safety] » » diagnostics", "[Steve] ─── Admin ───");
    }

    @Test
    void infoShowsSettingsListsAndTheRulesOfTheCurrentArea() {
        // Steve is checked after moving to 30 64 30, outside the box. Hans joins with de_de and
        // stays where he joined, so his info names the pyramid, with German labels and units but
        // English structure and block names.
        Server server = Server.run(folder, PYRAMID, "join Steve", "Steve move 30 64 30", "Steve /structuralsafety info",
                "join Hans de_de", "Hans /structuralsafety info", "stop");
        server.has("[Steve] [Structural Safety] » You are currently outside a protected area.",
                "[Steve] [Structural Safety] » Escape Cooldown: 5 min.", "[Steve] [Structural Safety] » Breakable Blocks: Cobweb, Decorated Pot",
                "[Steve] [Structural Safety] » Temporary Items: Torch, Cobblestone",
                "[Hans] [Structural Safety] » Struktur: Desert Pyramid", "[Hans] [Structural Safety] » Abbauregel: gemeinsame Liste",
                "[Hans] [Structural Safety] » Hier abbaubar: Cobweb, Decorated Pot", "[Hans] [Structural Safety] » Escape Cooldown: 5 Min.");
    }

    @Test
    void escapeLeavesTheAreaThenWaitsForTheCooldownOutside() {
        // The first escape from 5 64 5 succeeds and starts the default 5-minute cooldown, so the
        // second waits a bit over four minutes. Back inside the area, the cooldown does not stop
        // the attempt. The mansion box, spanning -200..200 across and -64..300 in height, then
        // leaves no safe position in loaded chunks.
        Server server = Server.run(folder, PYRAMID, "join Steve", "Steve move 5 64 5",
                "Steve /structuralsafety escape", "Steve /structuralsafety info", "Steve /structuralsafety escape",
                "place structure minecraft:mansion -200 -64 -200 200 300 200", "Steve move 5 64 5", "Steve /structuralsafety escape", "stop");
        server.has("[Steve sound] minecraft:entity.enderman.teleport", "[Steve] [Structural Safety] » Safe now!",
                "[Steve] [Structural Safety] » You are currently outside a protected area.", "[Steve] [Structural Safety] » Wait 4m 5",
                "[Steve] [Structural Safety] » No safe position was found in loaded chunks. Move a little or contact an admin.");
    }

    @Test
    void menuOffersPlayersEscapeAndAdminsEveryPage() {
        // Click numbers are chest slots, with an optional mouse button. Steve gets only the player
        // page with escape at slot 22, while Alex walks the admin pages, and each checked slot
        // text shows the state after its click. The console is refused the menu.
        Server server = Server.run(folder, PYRAMID, "join Steve", "join Alex en_us 4",
                "Steve move 5 64 5", "Steve /structuralsafety menu", "Steve click 22",
                "Alex /structuralsafety menu", "Alex click 10", "Alex click 3", "Alex click 3 right", "Alex click 22",
                "Alex click 49", "Alex click 49", "Alex click 12", "Alex click 48", "Alex click 49",
                "Alex click 14", "Alex click 30", "Alex click 49", "Alex click 16", "Alex click 22",
                "Alex /structuralsafety menu", "Alex click 22", "Alex click 39", "Alex click 49", "Alex click 28", "Alex click 49",
                "/structuralsafety menu", "stop");
        server.has("  slot 13: Structural Safety | Structures and features are protected server-side.",
                "  slot 22: Escape | Click to find a safe position.", "[Steve] [Structural Safety] » Safe now!",
                "  slot 10: Structures | 20 / 20 enabled", "  slot 3: Desert Pyramid | minecraft:desert_pyramid | Disabled — click to enable",
                "  slot 4: Desert Pyramid | minecraft:desert_pyramid", "  slot 22: Break mode: Extend",
                "[Alex] [Structural Safety] » Monster-room scan complete: 0 new region(s).", "  slot 29: Escape cooldown: 6 min",
                "[Alex] [Structural Safety] » Edit lists with /structuralsafety admin allow ...", "  slot 39: Sounds | DISABLED",
                "  slot 28: Explosions | DISABLED", "[Alex menu] closed",
                "[Server] [Structural Safety] » This menu can only be opened by a player.");
        // Admin slots such as 10 and 44 must not appear in Steve's menu output between opening and
        // closing.
        server.after("[Steve menu] Structural Safety").until("[Steve menu] closed").lacks("slot 10:", "slot 44:");
    }
}
