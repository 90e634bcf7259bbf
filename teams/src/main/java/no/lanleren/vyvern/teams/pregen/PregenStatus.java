package no.lanleren.vyvern.teams.pregen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Builds the published pregen.status payload. Field names are the UI contract
 * the Vyvern-PC pre-generation tab renders. The ETA is derived from progress
 * and the chunks/sec rate.
 */
public final class PregenStatus {

    public static final String FEATURE = "pregen";

    /** Top-level status fields. */
    public static final String PAUSED = "paused";
    public static final String ONLY_WHEN_EMPTY = "onlyWhenEmpty";
    public static final String WAITING = "waiting";
    public static final String GENERATING = "generating";
    public static final String RATE = "chunksPerSec";
    public static final String ETA = "etaSeconds";
    /** Task object fields (spiral centre + radius + progress). */
    public static final String TASKS = "tasks";
    public static final String TASK_ID = "id";
    public static final String TASK_DIM = "dim";
    public static final String TASK_CX = "centerX";
    public static final String TASK_CZ = "centerZ";
    public static final String TASK_RADIUS = "radius";
    public static final String TASK_TOTAL = "total";
    public static final String TASK_DONE = "done";

    private PregenStatus() {}

    /**
     * Remaining-time estimate given the work left and the measured rate. Zero
     * remaining is 0 (a complete task renders as 0s); a zero rate with work
     * outstanding is -1 (unknown, so the UI shows no ETA); otherwise it's
     * chunks / (chunks per second).
     */
    public static long etaSeconds(long remainingChunks, double chunksPerSec) {
        // Negative remaining also yields -1. Example: 1681 chunks at 12.5/s gives round(134.48) =
        // 134.
        if (chunksPerSec <= 0 || remainingChunks <= 0) return remainingChunks == 0 ? 0L : -1L;
        return Math.round(remainingChunks / chunksPerSec);
    }

    /** The pregen.status envelope. */
    public static JsonObject buildJson(long ts, boolean paused, boolean onlyWhenEmpty, boolean waiting,
                                       List<PregenTask> queue, double chunksPerSec) {
        long remaining = 0;
        for (PregenTask task : queue) remaining += task.remaining();

        JsonObject json = new JsonObject();
        json.addProperty("ts", ts);
        json.addProperty(PAUSED, paused);
        json.addProperty(ONLY_WHEN_EMPTY, onlyWhenEmpty);
        json.addProperty(WAITING, waiting);
        // Unlike PregenStore.generating(), this also excludes the only-when-empty hold.
        json.addProperty(GENERATING, !paused && !waiting && !queue.isEmpty());
        // active: the tick loop works the head of the queue; null once it drains.
        json.add("active", queue.isEmpty() ? null : taskJson(queue.get(0)));
        JsonArray queued = new JsonArray();
        // Starts at 1 so the active task is not listed twice.
        for (int i = 1; i < queue.size(); i++) {
            queued.add(taskJson(queue.get(i)));
        }
        json.add("queue", queued);
        JsonObject totals = new JsonObject();
        totals.addProperty("tasks", queue.size());
        totals.addProperty("remainingChunks", remaining);
        json.add("totals", totals);
        // Only the published rate is rounded; the ETA uses the unrounded value.
        json.addProperty(RATE, round1(chunksPerSec));
        json.addProperty(ETA, etaSeconds(remaining, chunksPerSec));
        return json;
    }

    /** One decimal place, to keep the published rate stable. */
    public static double round1(double v) {
        // For example, 12.345 becomes 12.3.
        return Math.round(v * 10.0) / 10.0;
    }

    private static JsonObject taskJson(PregenTask task) {
        JsonObject taskJson = new JsonObject();
        taskJson.addProperty(TASK_ID, task.id().toString());
        taskJson.addProperty(TASK_DIM, task.dim());
        taskJson.addProperty(TASK_CX, task.centerX());
        taskJson.addProperty(TASK_CZ, task.centerZ());
        taskJson.addProperty(TASK_RADIUS, task.radius());
        taskJson.addProperty(TASK_TOTAL, task.total());
        taskJson.addProperty(TASK_DONE, task.done());
        return taskJson;
    }
}
