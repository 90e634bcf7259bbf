package no.lanleren.vyvern.mine.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Picks the connected vein around an origin cell, purely from a matcher over
 * cells: a breadth-first walk, so nearer cells come first and a capped vein
 * keeps the blocks closest to the origin.
 */
public final class VeinSelector {
    private VeinSelector() {}

    /**
     * The cells connected to {@code origin} through cells the matcher accepts,
     * nearest first, each at most once and never the origin itself.
     *
     * @param max at most this many cells; none when zero or less
     * @param diagonals true to step to all 26 surrounding cells, false for the 6 face neighbours
     */
    public static List<Cell> select(Cell origin, Predicate<Cell> matcher, int max, boolean diagonals) {
        List<Cell> vein = new ArrayList<>();
        if (max <= 0) {
            return vein;
        }
        // Every cell tested goes into seen, accepted or not, so the matcher runs once per cell.
        Set<Cell> seen = new HashSet<>();
        seen.add(origin);
        Deque<Cell> queue = new ArrayDeque<>();
        queue.add(origin);
        while (!queue.isEmpty()) {
            Cell c = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // Without diagonals only steps along one axis count, e.g. (1, 0, 0).
                        int axes = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                        if (axes == 0 || (!diagonals && axes > 1)) {
                            continue;
                        }
                        Cell next = new Cell(c.x() + dx, c.y() + dy, c.z() + dz);
                        if (!seen.add(next) || !matcher.test(next)) {
                            continue;
                        }
                        vein.add(next);
                        if (vein.size() >= max) {
                            return vein;
                        }
                        queue.add(next);
                    }
                }
            }
        }
        return vein;
    }
}
