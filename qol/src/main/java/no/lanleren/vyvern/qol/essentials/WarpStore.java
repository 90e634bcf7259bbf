package no.lanleren.vyvern.qol.essentials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server spawn and its named warps. Pure Java, no Minecraft or persistence imports;
 * {@link WarpsData} wraps it in saved data to persist across restarts.
 */
public final class WarpStore {

    /** Null until an operator sets it; then /spawn goes here. */
    private HomeLocation spawn;
    private final Map<String, HomeLocation> warps = new HashMap<>();

    /** The server spawn, or null if none is set. */
    public HomeLocation getSpawn() {
        return spawn;
    }

    public void setSpawn(HomeLocation location) {
        spawn = location;
    }

    /** Set (or overwrite) a named warp. There is no limit on the count. */
    public void setWarp(String name, HomeLocation location) {
        warps.put(name, location);
    }

    /** The named warp, or null if there is no such warp. */
    public HomeLocation getWarp(String name) {
        return warps.get(name);
    }

    /** Remove a named warp. @return whether it existed. */
    public boolean removeWarp(String name) {
        return warps.remove(name) != null;
    }

    /** The warp names, alphabetised. */
    public List<String> listWarps() {
        // A copy, so sorting doesn't touch the store.
        List<String> names = new ArrayList<>(warps.keySet());
        Collections.sort(names);
        return names;
    }

    /** Live view of the warps (not the spawn), for {@link WarpsData} to serialise. */
    public Map<String, HomeLocation> rawWarps() {
        // Writes through this map don't mark the data dirty.
        return warps;
    }
}
