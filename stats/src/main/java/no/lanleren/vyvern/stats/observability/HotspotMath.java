package no.lanleren.vyvern.stats.observability;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure (Minecraft-free) ranker — pick top-N chunks by raw entity count.
 * Given a flattened list of (dimension, x, z, count) tuples, return the
 * N with the highest count in descending order.
 *
 * <p>Scoring is deterministic (tie-break by insertion order)
 * so repeated scans produce stable output.
 */
public final class HotspotMath {

    private HotspotMath() {}

    /**
     * Top-N hotspots by entity count. Ties broken by the earlier entry in
     * {@code all}. An {@code n <= 0} returns an empty list; an {@code n}
     * larger than {@code all.size()} returns every entry.
     */
    public static List<Hotspot> topN(List<Hotspot> all, int n) {
        List<Hotspot> sorted = new ArrayList<>(all);
        // The comparator puts higher counts first. List.sort is stable, so equal counts keep their
        // order in `all`.
        sorted.sort((a, b) -> Integer.compare(b.count(), a.count()));
        // n is clamped to 0..size: n=-3 gives none, and n=10 over 4 entries gives 4. The slice is
        // copied so callers do not hold a view of `sorted`.
        return new ArrayList<>(sorted.subList(0, Math.min(Math.max(0, n), sorted.size())));
    }
}
