/*
 * Parses the QoL hub slice's NBT into final fields once, at construction. Missing booleans read as
 * false, missing numbers as 0, and a missing string as empty. The panels call read on each use, so
 * no view outlives the slice it came from.
 */
package no.lanleren.vyvern.qol.client.hub;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * The client read of QoL's hub slice. Anything absent reads as its zero value.
 */
public final class QolHubView {

    public final boolean homesEnabled;
    public final boolean warpsEnabled;
    public final boolean spawnEnabled;
    public final boolean tpaEnabled;
    public final boolean hasSpawn;
    public final int maxHomes;
    public final List<String> homes;
    public final List<String> warps;
    public final String tpaFrom;

    private QolHubView(CompoundTag t) {
        homesEnabled = t.getBoolean("homesEnabled");
        warpsEnabled = t.getBoolean("warpsEnabled");
        spawnEnabled = t.getBoolean("spawnEnabled");
        tpaEnabled = t.getBoolean("tpaEnabled");
        hasSpawn = t.getBoolean("hasSpawn");
        maxHomes = t.getInt("maxHomes");
        homes = readNames(t, "homes");
        warps = readNames(t, "warps");
        tpaFrom = t.getString("tpaFrom");
    }

    public static QolHubView read(CompoundTag slice) {
        return new QolHubView(slice);
    }

    /**
     * Reads a list of compound entries and keeps each entry's "name" string in order. A missing
     * key gives an empty list. An entry without a name gives "".
     */
    private static List<String> readNames(CompoundTag t, String key) {
        List<String> out = new ArrayList<>();
        ListTag list = t.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getCompound(i).getString("name"));
        }
        return out;
    }
}
