/*
 * Persists a ForceLoadStore as SavedData in the overworld's data storage. get returns the stored
 * instance, built either as an empty store or by load from the saved tag. save writes two lists,
 * "dims" (a dim id with its chunk and team pairs) and "lastOnline" (team and timestamp pairs).
 * load reads them back into a fresh store through its package-private restore methods. Per-team
 * counts are not saved; they are rebuilt as each chunk is restored.
 */
package no.lanleren.vyvern.teams.forceload;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The force-load store persisted in the overworld data storage. Read freely
 * during gameplay; go through {@link #mutate()} to change (it marks the data
 * dirty so it is saved).
 */
public final class ForceLoadData extends SavedData {
    /**
     * Names the saved file; a different id would load as an empty store and leave the old data
     * unread.
     */
    private static final String FILE_ID = "vyvern_forceload";

    private final ForceLoadStore store;

    public ForceLoadData() {
        this.store = new ForceLoadStore();
    }

    private ForceLoadData(ForceLoadStore store) {
        this.store = store;
    }

    public static ForceLoadData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(ForceLoadData::new, ForceLoadData::load), FILE_ID);
    }

    /**
     * Marks the data dirty before returning the store, so changes made through read() are only
     * saved when something else marks it dirty.
     */
    public ForceLoadStore mutate() {
        setDirty();
        return store;
    }

    public ForceLoadStore read() {
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag dimsTag = new ListTag();
        for (Map.Entry<String, Map<Long, UUID>> dim : store.raw().entrySet()) {
            // A dimension map can be left empty after its last chunk is released, and such maps
            // are not written.
            if (dim.getValue().isEmpty()) {
                continue;
            }
            CompoundTag dimTag = new CompoundTag();
            dimTag.putString("dim", dim.getKey());
            ListTag forcedTag = new ListTag();
            for (Map.Entry<Long, UUID> forced : dim.getValue().entrySet()) {
                CompoundTag forcedEntry = new CompoundTag();
                forcedEntry.putLong("chunk", forced.getKey());
                forcedEntry.putUUID("team", forced.getValue());
                forcedTag.add(forcedEntry);
            }
            dimTag.put("forced", forcedTag);
            dimsTag.add(dimTag);
        }
        tag.put("dims", dimsTag);

        // Every last-online entry is written, including those of teams that currently force no
        // chunks.
        ListTag onlineTag = new ListTag();
        for (Map.Entry<UUID, Long> e : store.rawLastOnline().entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("team", e.getKey());
            entry.putLong("ts", e.getValue());
            onlineTag.add(entry);
        }
        tag.put("lastOnline", onlineTag);
        return tag;
    }

    private static ForceLoadData load(CompoundTag tag, HolderLookup.Provider provider) {
        ForceLoadStore store = new ForceLoadStore();
        // A missing or mismatched list reads as empty, so a bare
        // tag loads as an empty store.
        ListTag dimsTag = tag.getList("dims", Tag.TAG_COMPOUND);
        for (int i = 0; i < dimsTag.size(); i++) {
            CompoundTag dimTag = dimsTag.getCompound(i);
            String dim = dimTag.getString("dim");
            ListTag forcedTag = dimTag.getList("forced", Tag.TAG_COMPOUND);
            for (int j = 0; j < forcedTag.size(); j++) {
                CompoundTag forced = forcedTag.getCompound(j);
                // The store's load method skips both limits and increments the team count, so
                // lowering a cap never drops saved force-loads when the game starts.
                store.load(dim, forced.getLong("chunk"), forced.getUUID("team"));
            }
        }
        ListTag onlineTag = tag.getList("lastOnline", Tag.TAG_COMPOUND);
        for (int i = 0; i < onlineTag.size(); i++) {
            CompoundTag entry = onlineTag.getCompound(i);
            store.loadLastOnline(entry.getUUID("team"), entry.getLong("ts"));
        }
        return new ForceLoadData(store);
    }
}
