/*
 * Persists the player position store as saved data kept with the overworld's data storage. get
 * fetches or creates it: with no saved file the factory makes an empty store, otherwise load
 * rebuilds one from the "players" list. Changes must go through mutate, which marks the data dirty
 * so the next save writes the store's entries.
 */
package no.lanleren.vyvern.teams.server;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists where every player was last seen, so the dashboard can show where players were, not
 * just where they are now. Stored with the overworld's saved data.
 */
public final class PlayerPositionsData extends SavedData {

    private static final String FILE_ID = "vyvern_player_positions";

    private final PlayerPositionStore store;

    public PlayerPositionsData() {
        this.store = new PlayerPositionStore();
    }

    private PlayerPositionsData(PlayerPositionStore store) {
        this.store = store;
    }

    public static PlayerPositionsData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(PlayerPositionsData::new, PlayerPositionsData::load), FILE_ID);
    }

    /** Mutating access. Marks the data dirty. */
    public PlayerPositionStore mutate() {
        // The flag is raised when the store is handed out, so changes made through read() alone
        // stay unsaved unless something else marks the data dirty.
        setDirty();
        return store;
    }

    /** Read-only access. */
    public PlayerPositionStore read() {
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag players = new ListTag();
        // all() copies the map's values unordered, so the saved list is not sorted by ts.
        for (PlayerPositionStore.LastSeen entry : store.all()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("uuid", entry.uuid());
            t.putString("name", entry.name());
            t.putString("dim", entry.dim());
            t.putInt("x", entry.x());
            t.putInt("z", entry.z());
            t.putLong("ts", entry.ts());
            players.add(t);
        }
        tag.put("players", players);
        return tag;
    }

    private static PlayerPositionsData load(CompoundTag tag, HolderLookup.Provider provider) {
        PlayerPositionStore store = new PlayerPositionStore();
        // If "players" is missing or holds another tag type, this yields an empty list and the
        // store loads empty.
        ListTag players = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag t = players.getCompound(i);
            // load overwrites by UUID, so a duplicated uuid in the list keeps its later entry.
            store.load(new PlayerPositionStore.LastSeen(
                    t.getUUID("uuid"),
                    t.getString("name"),
                    t.getString("dim"),
                    t.getInt("x"),
                    t.getInt("z"),
                    t.getLong("ts")));
        }
        return new PlayerPositionsData(store);
    }

}
