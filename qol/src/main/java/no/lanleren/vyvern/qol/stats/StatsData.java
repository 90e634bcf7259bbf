/*
 * Persists the player stats ledger as world saved data so the totals survive server restarts. get
 * returns the single instance from the overworld's data storage, creating it empty or loading it
 * from disk on first use. save and load translate between the StatsStore map and an NBT list
 * holding one compound per player. Changes reach disk only after mutate has marked the data dirty.
 */
package no.lanleren.vyvern.qol.stats;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * {@link SavedData} wrapper around {@link StatsStore}. Lives in the overworld
 * data storage, reached through {@link MinecraftServer#overworld()}.
 */
public final class StatsData extends SavedData {

    /**
     * Name under which the data is stored in the world's data folder.
     */
    private static final String FILE_ID = "vyvern_playerstats";

    private final StatsStore store;

    public StatsData() {
        this.store = new StatsStore();
    }

    private StatsData(StatsStore store) {
        this.store = store;
    }

    public static StatsData get(MinecraftServer server) {
        // The Factory pairs the no-argument constructor for a world without saved data with load
        // for existing data; later calls return the cached instance.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(StatsData::new, StatsData::load),
                FILE_ID);
    }

    /** Mutable store; marks dirty so the change is written out. */
    public StatsStore mutate() {
        // The dirty mark is set before the store is handed out, so any change made through it is
        // saved; changes made through read are not.
        setDirty();
        return store;
    }

    /** Store for reading (no dirty mark). */
    public StatsStore read() {
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag entries = new ListTag();
        for (var e : store.raw().entrySet()) {
            StatsStore.Entry v = e.getValue();
            CompoundTag t = new CompoundTag();
            t.putUUID("uuid", e.getKey());
            t.putString("name", v.name());
            t.putLong("firstJoin", v.firstJoin());
            t.putLong("lastSeen", v.lastSeen());
            t.putLong("playtime", v.playtimeMs());
            entries.add(t);
        }
        tag.put("players", entries);
        return tag;
    }

    private static StatsData load(CompoundTag tag, HolderLookup.Provider provider) {
        StatsStore store = new StatsStore();
        // getList yields an empty list when "players" is absent, so a blank tag loads as an empty
        // store.
        ListTag entries = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag t = entries.getCompound(i);
            // Keys must match those written in save; put also rebuilds the lowercased name index.
            store.put(t.getUUID("uuid"), new StatsStore.Entry(
                    t.getString("name"),
                    t.getLong("firstJoin"),
                    t.getLong("lastSeen"),
                    t.getLong("playtime")));
        }
        return new StatsData(store);
    }
}
