/*
 * Checks the technical test mode over console sessions. Without a config, Alex's test commands are
 * refused and the console status reads OFF. With technical_test_mode written as true before the
 * start, the self-test, a temporary test area and the manual scenario run. Each test gets its own
 * temporary folder, so its config starts from nothing.
 */
package de.selrivik.structuralsafety;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The technical test mode. */
class TechnicalTestModeTest {
    @TempDir
    Path folder;

    @Test
    void testCommandsAreRefusedWhileTheModeIsOff() {
        Server server = Server.run(folder, "join Alex en_us 3", "Alex /structuralsafety test run", "Alex /structuralsafety test area feature",
                "Alex /structuralsafety test scenario", "/structuralsafety test", "stop");
        server.has("[Alex] [Structural Safety] » Technical test mode is disabled. Set technical_test_mode to true and restart.",
                "[Alex] [Structural Safety] » Technical test mode is disabled. Set technical_test_mode to true in the config and restart.",
                "[Server] [Structural Safety] » Technical test mode: OFF | environment: production | areas: 0");
        server.lacks("Temporary technical test area created", "Manual Scenario");
    }

    @Test
    void selfTestAndTestAreasWhileTheModeIsOn() {
        // Written before the start, because the refusal text asks for a restart after the flag is
        // set.
        Server.config(folder, "{\"technical_test_mode\": true}");
        Server server = Server.run(folder, "/structuralsafety test status", "join Alex en_us 3", "Alex /structuralsafety test run",
                "Alex /structuralsafety test area structure 4", "Alex /structuralsafety info", "Alex /structuralsafety test area remove",
                "Alex /structuralsafety test area remove", "Alex /structuralsafety admin test area feature", "leave Alex", "join Alex en_us 3",
                "/structuralsafety test status", "Alex /structuralsafety test scenario", "Alex break 1 63 1", "stop");
        // Removing the area twice shows both outcomes: the first call removes it, and the second
        // reports that Alex has none.
        server.has("[Server] [Structural Safety] » Last self-test: PASS", "[Alex] [Structural Safety] » Self-test complete:",
                "[Alex] [Structural Safety] » Temporary technical test area created. Structure, radius 4.",
                "[Alex] [Structural Safety] » Structure: Technical Test Structure (structuralsafety)",
                "[Alex] [Structural Safety] » Technical test area removed.", "[Alex] [Structural Safety] » You do not have a technical test area.",
                "=== Structural Safety Manual Scenario ===", "[Alex particles] minecraft:electric_spark", "[Alex actionbar] Protected area");
        // Alex opened a feature area through the admin command just before leaving, yet the status
        // after he leaves counts 0 areas.
        server.after("Alex left the game").has("Technical test mode: ON | environment: production | areas: 0");
        // No self-test line may report 0 passed or a failure.
        server.lacks("0 passed", "FAIL: ");
    }
}
