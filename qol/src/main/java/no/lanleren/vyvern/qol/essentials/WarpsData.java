/*
 * Keeps the server spawn and named warps as one SavedData in the overworld's data storage,
 * wrapping a WarpStore that callers reach through get. On first use, get loads the stored tag
 * through load or builds an empty store, and afterwards it returns the same cached instance. save
 * turns the store back into a tag when the data has been marked dirty.
 */
package no.lanleren.vyvern.qol.essentials;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists {@link WarpStore} (the server spawn + named warps) in the overworld's
 * data storage. Thin adapter around the store.
 */
public final class WarpsData extends SavedData {

    /**
     * Name of the saved-data file inside the overworld's data folder.
     */
    private static final String FILE_ID = "vyvern_warps";

    private final WarpStore store;

    public WarpsData() {
        this.store = new WarpStore();
    }

    private WarpsData(WarpStore store) {
        this.store = store;
    }

    public static WarpsData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WarpsData::new, WarpsData::load), FILE_ID);
    }

    /** Read/write access; marks the data dirty for the autosave. */
    public WarpStore mutate() {
        // Dirtiness is set before the caller changes anything, so it covers whatever change
        // follows.
        setDirty();
        return store;
    }

    /** Read-only access — does NOT mark dirty. */
    public WarpStore read() {
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Spawn is written only when set, so load's contains check leaves it unset again after a
        // reload.
        if (store.getSpawn() != null) {
            tag.put("spawn", writeLoc(store.getSpawn()));
        }
        ListTag warps = new ListTag();
        for (var e : store.rawWarps().entrySet()) {
            CompoundTag t = writeLoc(e.getValue());
            // The name is kept inside each warp's own compound rather than as a map key, so the
            // list is a flat sequence of location tags.
            t.putString("name", e.getKey());
            warps.add(t);
        }
        tag.put("warps", warps);
        return tag;
    }

    private static WarpsData load(CompoundTag tag, HolderLookup.Provider registries) {
        WarpStore s = new WarpStore();
        if (tag.contains("spawn", Tag.TAG_COMPOUND)) s.setSpawn(readLoc(tag.getCompound("spawn")));
        // getList with TAG_COMPOUND yields an empty list when the key is missing, so a tag without
        // warps loads as a store with none.
        ListTag warps = tag.getList("warps", Tag.TAG_COMPOUND);
        for (int i = 0; i < warps.size(); i++) {
            CompoundTag t = warps.getCompound(i);
            s.setWarp(t.getString("name"), readLoc(t));
        }
        return new WarpsData(s);
    }

    private static CompoundTag writeLoc(HomeLocation loc) {
        CompoundTag t = new CompoundTag();
        t.putString("dim", loc.dimension());
        t.putDouble("x", loc.x());
        t.putDouble("y", loc.y());
        t.putDouble("z", loc.z());
        t.putFloat("yaw", loc.yaw());
        t.putFloat("pitch", loc.pitch());
        return t;
    }

    private static HomeLocation readLoc(CompoundTag t) {
        return new HomeLocation(t.getString("dim"), t.getDouble("x"), t.getDouble("y"),
                t.getDouble("z"), t.getFloat("yaw"), t.getFloat("pitch"));
    }
}
