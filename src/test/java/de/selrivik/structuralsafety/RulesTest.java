package de.selrivik.structuralsafety;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules behind the protection: the structure tag, and the break and use decisions as inspect explains them. */
class RulesTest {
    @TempDir
    Path folder;

    @Test
    void taggedStructuresStayProtectedWhenTheConfigLeavesThemOff() {
        // unprotectall turns every structure off in the config, yet the break in the igloo at 3 63
        // 3 is refused while the one in the swamp hut at 23 63 23 goes through.
        Server server = Server.run(folder, "place structure minecraft:igloo 0 60 0 6 66 6", "place structure minecraft:swamp_hut 20 60 20 26 66 26",
                "/structuralsafety admin structure unprotectall", "join Steve", "Steve break 3 63 3", "Steve break 23 63 23", "stop");
        server.has("[Steve actionbar] Protected area", "[Steve] broke minecraft:stone at 23 63 23");
        server.lacks("broke minecraft:stone at 3 63 3");
    }

    /** Blocks that need a tool (GameplayTest covers cobwebs, sneaking and bypass): only a pickaxe is suitable. */
    @Test
    void blocksThatNeedAToolNeedAPickaxe() {
        Server server = Server.run(folder, "place structure minecraft:desert_pyramid 0 60 0 10 66 10", "join Alex en_us 3",
                "/structuralsafety admin allow break add minecraft:stone", "Alex look 5 63 5", "Alex hold minecraft:diamond_sword",
                "Alex /structuralsafety inspect", "Alex hold minecraft:iron_pickaxe", "Alex /structuralsafety inspect", "stop");
        // until keeps only the lines before the first allowed line, so the sword's denial must be
        // printed before the pickaxe is inspected.
        server.until("ALLOWED: allowed by area break rule").has("DENIED: the held tool is not suitable");
    }

    /** Use branches GameplayTest does not reach: the interaction allow list, sneaking, and item tags. */
    @Test
    void useDecisions() {
        Server server = Server.run(folder, "place structure minecraft:desert_pyramid 0 60 0 10 66 10", "join Alex en_us 3",
                "setblock 6 64 6 minecraft:crafting_table", "Alex hold minecraft:stone", "Alex look 6 64 6", "Alex /structuralsafety inspect",
                "Alex sneak true", "Alex /structuralsafety inspect", "Alex sneak false", "Alex hold minecraft:diamond_axe",
                "Alex look 5 63 5", "Alex /structuralsafety inspect", "stop");
        server.until("held item would modify").has("Use/place: ALLOWED - safe block interaction");
        // This requires a second denial after the first one; the until above puts the crafting
        // table's allowance before both.
        server.after("Use/place: DENIED - held item would modify the protected world").has("Use/place: DENIED - held item would modify the protected world");
    }
}
