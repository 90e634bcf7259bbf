package no.lanleren.vyvern.teams.pregen;

/**
 * Square-spiral ordering for chunk pre-generation, centre first. {@link #offset(int)}
 * maps a 0-based index to a chunk offset from the spiral centre: index 0 is the
 * centre, then each successive ring around it, walked edge by edge. Over any index
 * range that starts at 0 and ends at {@link #total(int)} it covers a full square of
 * chunks centred on the requested point, so radius 20 → 41×41 = 1681 chunks.
 */
public final class Spiral {

    private Spiral() {}

    /** Chunks covered by a square spiral of the given radius, {@code (2*radius+1)^2}. */
    public static int total(int radius) {
        // At MAX_RADIUS 200 this is 401 × 401 = 160801, well within int range.
        int side = 2 * radius + 1;
        return side * side;
    }

    /**
     * The index-th chunk offset {@code {dx, dz}} of the square spiral; index 0 is
     * the centre {@code {0, 0}}. Indices at or beyond {@code (2r+1)^2} overflow onto
     * ever-wider rings rather than wrapping, but callers stop at {@link #total(int)}.
     */
    public static int[] offset(int index) {
        if (index <= 0) return new int[] { 0, 0 };
        // Ring layer r >= 1 holds every chunk with max(|dx|,|dz|) == r, a square
        // ring of 8r chunks entered after (2r-1)^2 chunks are already done.
        int layer = (int) Math.ceil((Math.sqrt(index + 1.0) - 1.0) / 2.0);
        // This is the index of the ring's first chunk, e.g. 9 for layer 2.
        int start = (2 * layer - 1) * (2 * layer - 1);
        int k = index - start;   // position within the ring, run in start order
        int side = 2 * layer;    // chunks per edge of the ring
        // A ring of 8 × layer chunks has four edges of side chunks, so k / side is 0..3. Index 1
        // gives k = 0 and offset {1, 0}.
        return switch (k / side) {
            case 0 -> new int[] { layer, -layer + 1 + (k % side) };     // +x edge, z rising
            case 1 -> new int[] { layer - 1 - (k % side), layer };      // +z edge, x falling
            case 2 -> new int[] { -layer, layer - 1 - (k % side) };     // -x edge, z falling
            default -> new int[] { -layer + 1 + (k % side), -layer };   // -z edge, x rising
        };
    }
}
