package no.lanleren.vyvern.qol.essentials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Per-player named homes. Pure Java, no Minecraft or persistence imports; {@link HomesData}
 * wraps it in saved data to persist across restarts.
 */
public final class HomeStore {

    /** Limit used by the no-arg constructor and as the fallback for the {@code maxHomes} setting. */
    public static final int DEFAULT_MAX_HOMES = 3;

    /**
     * A player's inner map is created on the first setHome and kept even after their last home is
     * deleted.
     */
    private final Map<UUID, Map<String, HomeLocation>> homes = new HashMap<>();
    private final int maxHomes;

    /** Default limit ({@link #DEFAULT_MAX_HOMES}). */
    public HomeStore() {
        this(DEFAULT_MAX_HOMES);
    }

    /**
     * @param maxHomes how many homes a player may hold at once. Clamped up to at least 1, so a
     *                 zero or negative limit can't make homes unreachable.
     */
    public HomeStore(int maxHomes) {
        // For example, maxHomes 0 or -2 becomes 1.
        this.maxHomes = Math.max(1, maxHomes);
    }

    /** What {@link #setHome} did: stored, or rejected for an already-full roster. Replacing an
     *  existing name never hits the limit. */
    public enum SetResult { OK, LIMIT_REACHED }

    /** Set (or overwrite) a named home for a player, unless that adds a home past the limit. */
    public SetResult setHome(UUID player, String name, HomeLocation location) {
        Map<String, HomeLocation> playerHomes = homes.computeIfAbsent(player, k -> new HashMap<>());
        // Overwriting an existing name is allowed at the limit. With a limit of 3 and homes a, b,
        // c, setting "a" is OK but "d" is LIMIT_REACHED.
        if (!playerHomes.containsKey(name) && playerHomes.size() >= maxHomes) {
            return SetResult.LIMIT_REACHED;
        }
        playerHomes.put(name, location);
        return SetResult.OK;
    }

    /** The named home for a player, or null if they have no such home. */
    public HomeLocation getHome(UUID player, String name) {
        Map<String, HomeLocation> playerHomes = homes.get(player);
        return playerHomes == null ? null : playerHomes.get(name);
    }

    /** Remove a named home. @return whether it existed. */
    public boolean removeHome(UUID player, String name) {
        Map<String, HomeLocation> playerHomes = homes.get(player);
        // A player with no map short-circuits to false without creating one.
        return playerHomes != null && playerHomes.remove(name) != null;
    }

    /** A player's home names, alphabetised. Empty if they have none. */
    public List<String> listHomes(UUID player) {
        Map<String, HomeLocation> playerHomes = homes.get(player);
        if (playerHomes == null) {
            return List.of();
        }
        // The names are copied so sorting doesn't touch the store. An empty result is immutable, a
        // non-empty one mutable.
        List<String> names = new ArrayList<>(playerHomes.keySet());
        Collections.sort(names);
        return names;
    }

    public int maxHomes() {
        return maxHomes;
    }

    /** Live view of the store, for {@link HomesData} to serialise. */
    public Map<UUID, Map<String, HomeLocation>> raw() {
        // Writes through this map bypass the maxHomes check and don't mark the data dirty.
        return homes;
    }
}
