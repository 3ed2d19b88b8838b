package de.selrivik.structuralsafety;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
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
        Iterator<String> source = List.of(lines).iterator();
        // "@config <json>" rewrites the config file while the server runs, as an admin editing it would.
        Iterator<String> feed = new Iterator<>() {
            @Override
            public boolean hasNext() {
                return source.hasNext();
            }

            @Override
            public String next() {
                String line = source.next();
                // The file is written only when the server asks for this line, so it changes
                // between the commands before and after it. The server reads a comment in its
                // place.
                if (line.startsWith("@config ")) {
                    config(folder, line.substring("@config ".length()));
                    return "# config edited";
                }
                return line;
            }
        };
        try {
            Main.run(loader, folder, feed, output::add);
        } catch (Exception exception) {
            // Wrapping keeps the server's own exception as the cause of the failed test.
            throw new AssertionError("The server failed", exception);
        }
        return new Server(output);
    }

    /** Writes the config file (or part of it) before the server starts. */
    static void config(Path folder, String json) {
        try {
            Files.createDirectories(folder.resolve("config"));
            // writeString truncates an existing file, so each call replaces the whole config
            // rather than merging into it.
            Files.writeString(folder.resolve("config/structuralsafety.json"), json);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    static Server run(Path folder, String... lines) {
        return run("neoforge", folder, lines);
    }

    /** Asserts that a printed line contains the text; returns the first such line. */
    String line(String text) {
        // fail throws, so orElseGet never returns a value.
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
        // indexOf finds the first equal string, which is also the first line containing the text.
        int index = output.indexOf(line(text));
        // This is a view of the output, whose lines are complete once run has returned.
        return new Server(output.subList(index + 1, output.size()));
    }

    /** The lines before the first line that contains the text. */
    Server until(String text) {
        // The matching line itself is left out, so a match on the first line gives no lines.
        return new Server(output.subList(0, output.indexOf(line(text))));
    }
}
