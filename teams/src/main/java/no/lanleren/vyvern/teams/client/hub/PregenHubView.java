package no.lanleren.vyvern.teams.client.hub;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Client-side immutable view of the pre-generation tasks a hub session can see,
 * plus the pool's throttle state.
 */
final class PregenHubView {

    /** One scheduled or running task, as the panel lists it. */
    record TaskRow(String id, String dim, int centerX, int centerZ, int radius, int total, int done) {

        int percent() {
            // The multiply is done in long so done * 100 cannot overflow int. For done = 250 and
            // total = 1000 this gives 25. A zero or negative total gives 0.
            return total <= 0 ? 0 : (int) ((long) done * 100 / total);
        }
    }

    final boolean paused;

    final boolean onlyWhenEmpty;

    /** Held back by the only-when-empty setting. */
    final boolean waiting;

    /** Generation is running right now. */
    final boolean generating;

    final double chunksPerSec;

    /** Estimated seconds remaining. */
    final long etaSeconds;

    final List<TaskRow> tasks;

    private PregenHubView(boolean paused, boolean onlyWhenEmpty, boolean waiting, boolean generating,
                          double chunksPerSec, long etaSeconds, List<TaskRow> tasks) {
        this.paused = paused;
        this.onlyWhenEmpty = onlyWhenEmpty;
        this.waiting = waiting;
        this.generating = generating;
        this.chunksPerSec = chunksPerSec;
        this.etaSeconds = etaSeconds;
        this.tasks = tasks;
    }

    /** The task at the head of the list, or {@code null}. */
    TaskRow active() {
        // The first task in the list is treated as the active one.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /** Reads the view from its NBT tag. */
    static PregenHubView read(CompoundTag tag) {
        List<TaskRow> tasks = new ArrayList<>();
        // Missing keys read as 0, false or "", and a missing or mistyped "tasks" entry reads as an
        // empty list. A partial tag therefore still yields a view.
        ListTag list = tag.getList("tasks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            tasks.add(new TaskRow(t.getString("id"), t.getString("dim"),
                    t.getInt("centerX"), t.getInt("centerZ"),
                    t.getInt("radius"), t.getInt("total"), t.getInt("done")));
        }
        return new PregenHubView(tag.getBoolean("paused"), tag.getBoolean("onlyWhenEmpty"),
                tag.getBoolean("waiting"), tag.getBoolean("generating"),
                tag.getDouble("chunksPerSec"), tag.getLong("etaSeconds"), tasks);
    }
}
