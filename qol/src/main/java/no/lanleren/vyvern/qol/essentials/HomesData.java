/*
 * Keeps one HomeStore per server as vanilla saved data in the overworld's data storage. get()
 * loads it from disk or creates an empty one, and returns the cached instance on later calls. save
 * flattens the nested player→name→location maps into a list of player compounds, each holding a
 * list of home compounds. load rebuilds the same maps from that list. Callers change the store
 * through mutate() so it gets written, and use read() otherwise.
 */
package no.lanleren.vyvern.qol.essentials;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import no.lanleren.vyvern.bridge.config.VyvernConfig;

/**
 * Persists {@link HomeStore} per server so homes survive restarts, via vanilla saved data.
 * Obtain it with {@link #get(MinecraftServer)}.
 */
public final class HomesData extends SavedData {
    /**
     * Saved-data key; renaming it means existing home files are no longer found.
     */
    private static final String FILE_ID = "vyvern_homes";

    private final HomeStore store;

    /**
     * Used by the factory when no saved file exists yet.
     */
    public HomesData() {
        store = new HomeStore(configMaxHomes());
    }

    /**
     * Used by load to wrap a store rebuilt from disk.
     */
    private HomesData(HomeStore store) {
        this.store = store;
    }

    private static int configMaxHomes() {
        return VyvernConfig.get().intValue("homes", "maxHomes", HomeStore.DEFAULT_MAX_HOMES);
    }

    /**
     * The (lazily created or loaded) home store for this server. The homes-count limit is read
     * from the config whenever the store is created or loaded.
     */
    public static HomesData get(MinecraftServer server) {
        // Always the overworld's storage, so homes in every dimension share one store.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(HomesData::new, HomesData::load), FILE_ID);
    }

    /** Marks the data dirty so it's written to disk, and returns the store to mutate. */
    public HomeStore mutate() {
        // Dirty is set before the caller changes anything; the write happens on a later save, so
        // the order is harmless.
        setDirty();
        return store;
    }

    /** Read-only access (list/get) without marking dirty. */
    public HomeStore read() {
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag players = new ListTag();
        // Iterates the live HashMaps, so player and home order on disk is unspecified.
        for (Map.Entry<UUID, Map<String, HomeLocation>> entry : store.raw().entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID("uuid", entry.getKey());
            ListTag homes = new ListTag();
            for (Map.Entry<String, HomeLocation> home : entry.getValue().entrySet()) {
                HomeLocation loc = home.getValue();
                CompoundTag homeTag = new CompoundTag();
                homeTag.putString("name", home.getKey());
                homeTag.putString("dim", loc.dimension());
                homeTag.putDouble("x", loc.x());
                homeTag.putDouble("y", loc.y());
                homeTag.putDouble("z", loc.z());
                homeTag.putFloat("yaw", loc.yaw());
                homeTag.putFloat("pitch", loc.pitch());
                homes.add(homeTag);
            }
            playerTag.put("homes", homes);
            players.add(playerTag);
        }
        tag.put("players", players);
        return tag;
    }

    private static HomesData load(CompoundTag tag, HolderLookup.Provider provider) {
        // Entries go straight into raw(), bypassing setHome's limit. A player saved with 5 homes
        // under a now-lowered limit of 3 keeps all 5, but cannot add a new name until deleting
        // down to 2.
        HomeStore store = new HomeStore(configMaxHomes());
        // A missing or mistyped "players" entry yields an empty list, so an empty tag loads as an
        // empty store.
        ListTag players = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerTag = players.getCompound(i);
            UUID uuid = playerTag.getUUID("uuid");
            ListTag homes = playerTag.getList("homes", Tag.TAG_COMPOUND);
            for (int j = 0; j < homes.size(); j++) {
                CompoundTag homeTag = homes.getCompound(j);
                // If one player's list repeats a name, the later entry wins.
                store.raw()
                        .computeIfAbsent(uuid, k -> new HashMap<>())
                        .put(homeTag.getString("name"), new HomeLocation(
                                homeTag.getString("dim"),
                                homeTag.getDouble("x"),
                                homeTag.getDouble("y"),
                                homeTag.getDouble("z"),
                                homeTag.getFloat("yaw"),
                                homeTag.getFloat("pitch")));
            }
        }
        return new HomesData(store);
    }
}
