package no.lanleren.vyvern.teams.pregen;

import java.util.UUID;

/**
 * One queued pre-generation task: the square spiral around {@code (centerX,centerZ)}
 * of the given {@code radius} in chunks, in the given dimension. Only the
 * generated-chunk count is mutable — the parameters are fixed once queued.
 */
public final class PregenTask {

    private final UUID id;
    private final String dim;
    private final int centerX;
    private final int centerZ;
    private final int radius;
    private int done;

    public PregenTask(UUID id, String dim, int centerX, int centerZ, int radius) {
        this(id, dim, centerX, centerZ, radius, 0);
    }

    public PregenTask(UUID id, String dim, int centerX, int centerZ, int radius, int done) {
        this.id = id;
        this.dim = dim;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.radius = radius;
        // A stale or corrupt count is clamped to 0..total. For example, radius 1 turns a saved 20
        // into 9.
        this.done = Math.max(0, Math.min(done, Spiral.total(radius)));
    }

    public UUID id() {
        return id;
    }

    public String dim() {
        return dim;
    }

    public int centerX() {
        return centerX;
    }

    public int centerZ() {
        return centerZ;
    }

    public int radius() {
        return radius;
    }

    /** Chunks generated so far (persisted — a restart resumes the spiral). */
    public int done() {
        return done;
    }

    /** Chunks the whole spiral covers, {@code (2*radius+1)^2}. */
    public int total() {
        return Spiral.total(radius);
    }

    /** Chunks still to generate. */
    public int remaining() {
        // The clamp on done keeps this non-negative.
        return total() - done;
    }

    public boolean finished() {
        return done >= total();
    }

    /** Counts one chunk as generated; clamps at {@link #total()}. */
    public void oneDone() {
        // Completions beyond total are ignored.
        if (done < total()) done++;
    }
}
