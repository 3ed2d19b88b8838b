package de.selrivik.structuralsafety;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The NeoForge and Forge starts; the client setup has nothing to run on a dedicated server. */
class StartTest {
    @TempDir
    Path folder;

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void loaderStartsTheModAndEachBreakReachesTheShimsOnce(String loader) {
        Server server = Server.run(loader, folder,
                "place structure minecraft:desert_pyramid 0 60 0 10 66 10",
                "join Steve",
                "setblock 5 64 5 minecraft:cobweb",
                "Steve hold minecraft:diamond_sword",
                "Steve break 5 64 5",
                "Steve break 5 63 5",
                "Steve break 20 63 20",
                "/structuralsafety diagnostics",
                "/structuralsafety",
                "stop");
        String config = Server.read(folder.resolve("config/structuralsafety.json"));
        // The written config has the test mode off and desert pyramids protected, though the
        // session never set either value.
        assertTrue(config.contains("\"technical_test_mode\": false") && config.contains("\"minecraft:desert_pyramid\": true"), config);
        server.has("[Steve] broke minecraft:cobweb at 5 64 5", "[Steve actionbar] Protected area", "[Steve] broke minecraft:stone at 20 63 20",
                "allowed breaks: 1 |", "[Server] [Structural Safety] » » info");
        server.lacks("broke minecraft:stone at 5 63 5");
        // Audit lines read event, player, dimension, x y z and block; the cobweb inside the area
        // is logged as an allowed break.
        assertTrue(Server.read(folder.resolve("config/structuralsafety-audit.log")).contains("BREAK_ALLOWED Steve minecraft:overworld 5 64 5 minecraft:cobweb"));
    }
}
