package de.selrivik.structuralsafety;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Main;

/** Runs the stand-in server with console lines in a fresh class loader and collects what it printed. */
final class Server {
    private final List<String> output;

    private Server(List<String> output) {
        this.output = output;
    }

    static Server run(String loader, Path folder, String... lines) {
        List<String> output = new ArrayList<>();
        try {
            Main.run(loader, folder, List.of(lines).iterator(), output::add);
        } catch (Exception exception) {
            throw new AssertionError("The server failed", exception);
        }
        return new Server(output);
    }

    static Server run(Path folder, String... lines) {
        return run("neoforge", folder, lines);
    }

    /** Asserts that a printed line contains the text; returns the first such line. */
    String line(String text) {
        return output.stream().filter(line -> line.contains(text)).findFirst()
                .orElseGet(() -> fail("No line contains '" + text + "' in:\n" + String.join("\n", output)));
    }

    void has(String... texts) {
        for (String text : texts) {
            line(text);
        }
    }

    void lacks(String... texts) {
        for (String text : texts) {
            assertTrue(output.stream().noneMatch(line -> line.contains(text)),
                    "A line contains '" + text + "' in:\n" + String.join("\n", output));
        }
    }

    /** The lines after the first line that contains the text. */
    Server after(String text) {
        int index = output.indexOf(line(text));
        return new Server(output.subList(index + 1, output.size()));
    }

    List<String> lines() {
        return output;
    }
}
