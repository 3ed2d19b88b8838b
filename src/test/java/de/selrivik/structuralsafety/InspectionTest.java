/*
 * Checks the operator inspection commands against one desert pyramid box from 0,60,0 to 10,66,10.
 * It covers inspect's report on a targeted block, preview's particle outline, and the diagnostics
 * counters with their reset.
 */
package de.selrivik.structuralsafety;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Inspect, preview and diagnostics. */
class InspectionTest {
    @TempDir
    Path folder;

    /**
     * Alex targets stone inside the box, then a point far outside at 40 63 40, then toward 0 70 0.
     * The last inspect reports 0 64 0, an air block still inside the box and still typed as the
     * pyramid.
     */
    @Test
    void inspectExplainsTheTargetedBlock() {
        Server server = Server.run(folder, "place structure minecraft:desert_pyramid 0 60 0 10 66 10", "join Alex en_us 3",
                "Alex look 5 63 5", "Alex /structuralsafety inspect", "Alex look 40 63 40", "Alex /structuralsafety inspect",
                "Alex look 0 70 0", "Alex /structuralsafety inspect", "stop");
        server.has("[Alex] [Structural Safety] » Position: 5, 63, 5 | Block: minecraft:stone",
                "[Alex] [Structural Safety] » Type: structure | ID: minecraft:desert_pyramid",
                "[Alex] [Structural Safety] » Bounds: 0,60,0 → 10,66,10",
                "[Alex] [Structural Safety] » Break rule: inherit | effective blocks: 2",
                "[Alex] [Structural Safety] » DENIED: block is not in the effective break rule",
                "[Alex] [Structural Safety] » Use/place: ALLOWED - empty-hand interaction",
                "[Alex] [Structural Safety] » Temporary block: no",
                "[Alex] [Structural Safety] » This position is outside a protected area.");
        server.after("outside a protected area").has("Position: 0, 64, 0 | Block: minecraft:air", "Type: structure | ID: minecraft:desert_pyramid");
    }

    /**
     * Preview outlines the targeted pyramid with electric spark particles and reports no area when
     * aiming at 40 63 40.
     */
    @Test
    void previewOutlinesTheTargetedArea() {
        Server server = Server.run(folder, "place structure minecraft:desert_pyramid 0 60 0 10 66 10", "join Alex en_us 3",
                "Alex look 5 63 5", "Alex /structuralsafety preview", "Alex look 40 63 40", "Alex /structuralsafety preview", "stop");
        server.has("[Alex] [Structural Safety] » Protection boundary shown to you with particles: minecraft:desert_pyramid",
                "[Alex particles] minecraft:electric_spark x", "[Alex] [Structural Safety] » No protected area was found at the target.");
    }

    /**
     * Steve's single refused break shows as Denied: 1. After the reset, lookups, hits and denials
     * read 0 even though Steve has left.
     */
    @Test
    void diagnosticsReportAndReset() {
        Server server = Server.run(folder, "place structure minecraft:desert_pyramid 0 60 0 10 66 10", "join Steve", "Steve break 5 63 5",
                "/structuralsafety diagnostics", "/structuralsafety diagnostics reset", "leave Steve", "/structuralsafety diagnostics", "stop");
        server.has("[Server] [Structural Safety] » Denied: 1 | allowed breaks: 0 | placements: 0 | escapes: 0",
                "[Server] [Structural Safety] » Feature regions: 0 | temporary blocks: 0 | scan jobs: 0",
                "[Server] [Structural Safety] » Audit: running | pending/written/failures: 0/0/0",
                "[Server] [Structural Safety] » Config: valid | errors/warnings: 0/0",
                "[Server] [Structural Safety] » Diagnostic counters reset.");
        server.after("Diagnostic counters reset.").has("Lookups: 0 | hits: 0", "Denied: 0 |");
    }
}
