/*
 * Queues one text line per audited change and appends the lines to structuralsafety-audit.log in
 * the config directory on a daemon thread. start launches that writer once. stop clears the
 * running flag and waits up to five seconds, and the writer keeps polling until the queue is
 * empty, so lines queued before stop are still written within that wait. status reports the flag,
 * the queue length and the counts of written and failed lines.
 */
package de.selrivik.structuralsafety.audit;

import de.selrivik.structuralsafety.StructuralSafety;
import de.selrivik.structuralsafety.platform.PlatformEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Audit trail of allowed changes inside protected areas. Lines are queued on the server thread
 * and appended to the audit file by a background writer while the server runs.
 */
public final class AuditLog {
    /**
     * Unbounded, so log never blocks or drops a line; drain is the only code that takes lines out.
     */
    private static final BlockingQueue<String> QUEUE = new LinkedBlockingQueue<>();
    private static final AtomicLong WRITTEN = new AtomicLong();
    private static final AtomicLong FAILURES = new AtomicLong();
    /**
     * Volatile so the writer thread sees the change made by stop without taking the class lock.
     */
    private static volatile boolean running;
    private static Thread writer;

    private AuditLog() {
    }

    public static synchronized void start() {
        // A second start while a writer exists does nothing, so at most one writer runs between
        // start and stop.
        if (writer != null) {
            return;
        }
        running = true;
        writer = new Thread(AuditLog::drain, "Structural Safety audit writer");
        // As a daemon, the writer does not keep the JVM alive if stop is never called.
        writer.setDaemon(true);
        writer.start();
    }

    /** Stops the writer after it has written every queued line. */
    public static synchronized void stop() {
        if (writer == null) {
            return;
        }
        running = false;
        try {
            writer.join(5_000L);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        writer = null;
    }

    public static void log(String action, ServerPlayer player, BlockPos pos, String id) {
        // Fields are separated by single spaces: timestamp, action, player name, dimension id, x,
        // y, z, then the id.
        QUEUE.add(Instant.now() + " " + action + " " + player.getName().getString() + " "
                + player.level().dimension().identifier() + " " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + id);
    }

    public static Status status() {
        return new Status(running, QUEUE.size(), WRITTEN.get(), FAILURES.get());
    }

    private static void drain() {
        // After running turns false, the loop still runs until the queue is empty.
        while (running || !QUEUE.isEmpty()) {
            try {
                // The 200 ms timeout lets the loop notice the cleared flag even when no lines
                // arrive.
                String line = QUEUE.poll(200L, TimeUnit.MILLISECONDS);
                if (line != null) {
                    write(line);
                }
            } catch (InterruptedException exception) {
                return;
            }
        }
    }

    private static void write(String line) {
        Path file = PlatformEnvironment.getConfigDir().resolve("structuralsafety-audit.log");
        try {
            Files.createDirectories(file.getParent());
            // Each line opens, appends to and closes the file, so a failed write loses only that
            // line and adds one to the failure count.
            Files.writeString(file, line + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            WRITTEN.incrementAndGet();
        } catch (IOException exception) {
            FAILURES.incrementAndGet();
            StructuralSafety.LOGGER.warn("Could not write the audit log {}", file, exception);
        }
    }

    public record Status(boolean running, int pending, long written, long failures) {
    }
}
