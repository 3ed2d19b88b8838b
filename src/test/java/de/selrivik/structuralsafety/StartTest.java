package de.selrivik.structuralsafety;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Jobs 1 and 2: the NeoForge and Forge starts. */
class StartTest {
    @TempDir
    Path folder;

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void loaderStartsTheModAndItProtectsAStructure(String loader) throws Exception {
        Server server = Server.run(loader, folder,
                "place structure minecraft:desert_pyramid 0 60 0 10 66 10",
                "join Steve",
                "Steve break 5 63 5",
                "Steve break 20 63 20",
                "/structuralsafety",
                "stop");
        String config = Files.readString(folder.resolve("config/structuralsafety.json"));
        assertTrue(config.contains("\"technical_test_mode\": false") && config.contains("\"minecraft:desert_pyramid\": true"), config);
        server.has("[Steve actionbar] Protected area", "[Steve] broke minecraft:stone at 20 63 20", "[Server] [Structural Safety] » » info");
        server.lacks("broke minecraft:stone at 5 63 5");
    }
}
