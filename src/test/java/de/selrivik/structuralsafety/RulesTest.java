package de.selrivik.structuralsafety;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: the structure tag, and the break and use decisions as inspect explains them. */
class RulesTest {
    @TempDir
    Path folder;

    @Test
    void taggedStructuresStayProtectedWhenTheConfigLeavesThemOff() {
        Server server = Server.run(folder, "place structure minecraft:igloo 0 60 0 6 66 6", "place structure minecraft:swamp_hut 20 60 20 26 66 26",
                "/structuralsafety admin structure unprotectall", "join Steve", "Steve break 3 63 3", "Steve break 23 63 23", "stop");
        server.has("[Steve actionbar] Protected area", "[Steve] broke minecraft:stone at 23 63 23");
        server.lacks("broke minecraft:stone at 3 63 3");
    }

    @Test
    void breakDecisions() {
        Server server = Server.run(folder, "place structure minecraft:desert_pyramid 0 60 0 10 66 10", "join Alex en_us 3",
                "setblock 5 64 5 minecraft:cobweb", "Alex look 5 64 5", "Alex /structuralsafety inspect", "Alex hold minecraft:diamond_sword",
                "Alex /structuralsafety inspect", "/structuralsafety admin allow break add minecraft:stone", "Alex look 5 63 5",
                "Alex /structuralsafety inspect", "/structuralsafety admin tools preset apply anti_grief confirm", "Alex look 5 64 5",
                "Alex /structuralsafety inspect",
                "Alex look 30 63 30", "Alex /structuralsafety inspect", "gamemode creative Alex", "Alex look 5 63 5", "Alex /structuralsafety inspect", "stop");
        server.has("DENIED: the held tool is not suitable", "ALLOWED: allowed by area break rule", "DENIED: sneaking is required",
                "This position is outside a protected area.", "ALLOWED: bypass");
        server.until("Breakable block added").lacks("DENIED: block is not in the effective break rule");
        server.after("Breakable block added: minecraft:stone").until("Preset applied").has("DENIED: the held tool is not suitable");
    }

    @Test
    void useDecisions() {
        Server server = Server.run(folder, "place structure minecraft:desert_pyramid 0 60 0 10 66 10", "join Alex en_us 3",
                "setblock 5 64 5 minecraft:oak_door", "setblock 6 64 6 minecraft:crafting_table", "Alex hold minecraft:stone",
                "Alex look 5 64 5", "Alex /structuralsafety inspect", "Alex look 6 64 6", "Alex /structuralsafety inspect",
                "Alex sneak true", "Alex /structuralsafety inspect", "Alex hold minecraft:torch", "Alex /structuralsafety inspect",
                "Alex hold minecraft:ladder", "Alex /structuralsafety inspect", "Alex hold minecraft:paper", "Alex /structuralsafety inspect",
                "Alex hold minecraft:diamond_axe", "Alex /structuralsafety inspect", "stop");
        server.has("Use/place: ALLOWED - safe block interaction", "Use/place: DENIED - held item would modify the protected world",
                "Use/place: ALLOWED - temporary placement allow-list", "Use/place: ALLOWED - permanent placement allow-list",
                "Use/place: ALLOWED - non-mutating item use");
        server.until("held item would modify").has("Use/place: ALLOWED - safe block interaction");
        server.until("temporary placement allow-list").has("Use/place: DENIED - held item would modify the protected world");
        server.after("non-mutating item use").has("Use/place: DENIED - held item would modify the protected world");
    }
}
