package no.lanleren.vyvern.qol.essentials;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Horizontal column offsets around a centre, nearest first, for {@link SafeSpot}'s search.
 * Pure Java.
 */
public final class RingOffsets {

    private RingOffsets() {}

    /**
     * Every {@code {dx, dz}} with {@code dx² + dz² <= radius²}, {@code {0, 0}} first, in
     * non-decreasing {@code dx² + dz²} (SafeSpot stops early on that order). Empty for a
     * negative radius.
     */
    public static List<int[]> within(int radius) {
        List<int[]> offsets = new ArrayList<>();
        long limit = (long) radius * radius;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if ((long) dx * dx + (long) dz * dz <= limit) offsets.add(new int[] {dx, dz});
            }
        }
        // The sort is stable, so offsets at the same distance keep the scan order above.
        offsets.sort(Comparator.comparingLong(o -> (long) o[0] * o[0] + (long) o[1] * o[1]));
        return offsets;
    }
}
