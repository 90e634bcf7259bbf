/*
 * Keeps the pre-generation queue in the overworld's saved-data storage under FILE_ID, so there is
 * one record per save for tasks in every dimension. get returns the cached instance, or loads it,
 * or creates an empty one. mutate marks it dirty so the next world save calls save, while read
 * leaves the dirty flag alone. save writes each task and the two switches, and load rebuilds a
 * store in the same list order so the same head task stays active.
 */
package no.lanleren.vyvern.teams.pregen;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The pre-generation queue, persisted per save in the overworld data storage. */
public final class PregenData extends SavedData {

    private static final String FILE_ID = "vyvern_pregen";

    private final PregenStore store;

    public PregenData() {
        this.store = new PregenStore();
    }

    /**
     * Only used by load, to wrap a store rebuilt from disk.
     */
    private PregenData(PregenStore store) {
        this.store = store;
    }

    public static PregenData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PregenData::new, PregenData::load), FILE_ID);
    }

    /** The store for mutation; marks the data dirty for the next save. */
    public PregenStore mutate() {
        setDirty();
        return store;
    }

    /**
     * Changes made through this reference are saved only if something else marks the data dirty.
     * PregenService calls mutate() before counting progress for this reason.
     */
    public PregenStore read() {
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag tasks = new ListTag();
        for (PregenTask task : store.tasks()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("id", task.id());
            entry.putString("dim", task.dim());
            entry.putInt("cx", task.centerX());
            entry.putInt("cz", task.centerZ());
            entry.putInt("radius", task.radius());
            // Progress is persisted so that after a restart the spiral resumes at this index
            // instead of starting over.
            entry.putInt("done", task.done());
            tasks.add(entry);
        }
        tag.put("tasks", tasks);
        tag.putBoolean("paused", store.paused());
        tag.putBoolean("onlyWhenEmpty", store.onlyWhenEmpty());
        return tag;
    }

    private static PregenData load(CompoundTag tag, HolderLookup.Provider registries) {
        PregenStore store = new PregenStore();
        // A missing "tasks" key yields an empty list, so an empty save loads as an idle queue.
        ListTag tasks = tag.getList("tasks", Tag.TAG_COMPOUND);
        for (int i = 0; i < tasks.size(); i++) {
            CompoundTag entry = tasks.getCompound(i);
            // The PregenTask constructor clamps the loaded done count to the range 0 through
            // total.
            store.load(new PregenTask(entry.getUUID("id"), entry.getString("dim"),
                    entry.getInt("cx"), entry.getInt("cz"), entry.getInt("radius"), entry.getInt("done")));
        }
        // Missing flags read as false, meaning not paused and not waiting for an empty server.
        store.loadPaused(tag.getBoolean("paused"));
        store.loadOnlyWhenEmpty(tag.getBoolean("onlyWhenEmpty"));
        return new PregenData(store);
    }
}
