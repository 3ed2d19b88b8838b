/*
 * Collects lookup and outcome counters for protection checks in static LongAdder and AtomicLong
 * fields, so callers can update them concurrently without locks. snapshot turns the totals into an
 * immutable record with timings in microseconds. reset zeroes everything.
 */
package de.selrivik.structuralsafety.diagnostics;

import de.selrivik.structuralsafety.protection.StructureProtection;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

public final class ProtectionMetrics {
    private static final LongAdder LOOKUPS = new LongAdder();
    private static final LongAdder HITS = new LongAdder();
    private static final LongAdder STRUCTURE_HITS = new LongAdder();
    private static final LongAdder FEATURE_HITS = new LongAdder();
    private static final LongAdder DENIED_ACTIONS = new LongAdder();
    private static final LongAdder ALLOWED_BREAKS = new LongAdder();
    private static final LongAdder ALLOWED_PLACEMENTS = new LongAdder();
    private static final LongAdder ESCAPES = new LongAdder();
    private static final LongAdder TOTAL_NANOS = new LongAdder();
    private static final AtomicLong MAX_NANOS = new AtomicLong();

    private ProtectionMetrics() {
    }

    /**
     * Every lookup counts toward the lookup total and the timing, including misses. The maximum is
     * raised with a compare-and-set loop. Any hit whose kind is not STRUCTURE is counted as a
     * feature hit.
     */
    public static void recordLookup(StructureProtection.ProtectionHit hit, long nanos) {
        LOOKUPS.increment();
        TOTAL_NANOS.add(nanos);
        MAX_NANOS.accumulateAndGet(nanos, Math::max);
        if (hit == null) return;
        HITS.increment();
        if (hit.kind() == StructureProtection.Kind.STRUCTURE) STRUCTURE_HITS.increment();
        else FEATURE_HITS.increment();
    }

    public static void deniedAction() { DENIED_ACTIONS.increment(); }
    public static void allowedBreak() { ALLOWED_BREAKS.increment(); }
    public static void allowedPlacement() { ALLOWED_PLACEMENTS.increment(); }
    public static void escape() { ESCAPES.increment(); }

    /**
     * Each counter is summed separately, so a snapshot taken during updates may mix slightly
     * different moments. The average is total nanos / 1000 / lookups: three lookups totalling 4500
     * ns give 1.5 µs. With zero lookups it reports 0.0 rather than NaN.
     */
    public static Snapshot snapshot() {
        long lookups = LOOKUPS.sum();
        return new Snapshot(lookups, HITS.sum(), STRUCTURE_HITS.sum(), FEATURE_HITS.sum(), DENIED_ACTIONS.sum(),
                ALLOWED_BREAKS.sum(), ALLOWED_PLACEMENTS.sum(), ESCAPES.sum(),
                lookups == 0L ? 0.0D : TOTAL_NANOS.sum() / 1000.0D / lookups, MAX_NANOS.get() / 1000.0D);
    }

    /**
     * Each counter is cleared on its own, so an update that runs during reset can survive in some
     * counters but not in others.
     */
    public static void reset() {
        LOOKUPS.reset(); HITS.reset(); STRUCTURE_HITS.reset(); FEATURE_HITS.reset();
        DENIED_ACTIONS.reset(); ALLOWED_BREAKS.reset(); ALLOWED_PLACEMENTS.reset();
        ESCAPES.reset(); TOTAL_NANOS.reset(); MAX_NANOS.set(0L);
    }

    public record Snapshot(long lookups, long hits, long structureHits, long featureHits,
                           long deniedActions, long allowedBreaks, long allowedPlacements, long escapes,
                           double averageMicros, double maxMicros) {}
}
