package no.lanleren.vyvern.teams.pregen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The pre-generation model: a FIFO queue of spiral tasks plus the global
 * pause / only-when-empty switches. Pure logic, no Minecraft types.
 */
public final class PregenStore {

    /** Bounded queue size. */
    public static final int MAX_QUEUE = 16;
    /** Radius bounds in chunks. */
    public static final int MIN_RADIUS = 1;
    public static final int MAX_RADIUS = 200;

    public enum EnqueueResult { OK, QUEUE_FULL, INVALID }

    /**
     * FIFO order; the head is always the active task that the tick loop works.
     */
    private final List<PregenTask> queue = new ArrayList<>();
    private boolean paused;
    private boolean onlyWhenEmpty;

    /** The task the loop works on — the head of the queue, or null when idle. */
    public PregenTask active() {
        return queue.isEmpty() ? null : queue.get(0);
    }

    public List<PregenTask> tasks() {
        // A live read-only view: it reflects later changes, but callers cannot modify the queue
        // through it.
        return Collections.unmodifiableList(queue);
    }

    public boolean paused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean onlyWhenEmpty() {
        return onlyWhenEmpty;
    }

    public void setOnlyWhenEmpty(boolean enabled) {
        this.onlyWhenEmpty = enabled;
    }

    /** Whether the loop would be generating chunks, ignoring the only-when-empty hold. */
    public boolean generating() {
        return !paused && !queue.isEmpty();
    }

    /** Chunks across every queued task still to generate. */
    public long remainingChunks() {
        long sum = 0;
        for (PregenTask task : queue) sum += task.remaining();
        return sum;
    }

    public EnqueueResult enqueue(UUID id, String dim, int centerX, int centerZ, int radius) {
        // Validation runs before the capacity check, so a bad request reports INVALID even when
        // the queue is full.
        if (id == null || dim == null || dim.isBlank()
                || radius < MIN_RADIUS || radius > MAX_RADIUS) {
            return EnqueueResult.INVALID;
        }
        if (queue.size() >= MAX_QUEUE) return EnqueueResult.QUEUE_FULL;
        queue.add(new PregenTask(id, dim, centerX, centerZ, radius));
        return EnqueueResult.OK;
    }

    /** Drops a task by id; returns false when it was not queued. */
    public boolean remove(UUID taskId) {
        // Removes every entry with that id. Removing the head makes the next task active.
        return queue.removeIf(t -> t.id().equals(taskId));
    }

    /**
     * Also drops the active task; returns how many were removed.
     */
    public int clear() {
        int n = queue.size();
        queue.clear();
        return n;
    }

    /** SavedData load path — restores task records verbatim. */
    public void load(PregenTask task) {
        // Bypasses MAX_QUEUE and the radius checks, so saved data is restored as is.
        queue.add(task);
    }

    public void loadPaused(boolean value) {
        this.paused = value;
    }

    public void loadOnlyWhenEmpty(boolean value) {
        this.onlyWhenEmpty = value;
    }
}
