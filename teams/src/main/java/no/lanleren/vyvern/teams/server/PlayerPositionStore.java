package no.lanleren.vyvern.teams.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The last known position of every player the server has seen, keyed by the player UUID (names
 * can change, the UUID can't). Pure java.util.
 *
 * <p>The store itself is unbounded; readers cap what they take via {@link #offline}.
 *
 * <p>The dimension is stored as a bare string.
 */
public final class PlayerPositionStore {

    /** A player's last recorded position. */
    public record LastSeen(UUID uuid, String name, String dim, int x, int z, long ts) {}

    /**
     * Holds one entry per UUID, so a player who changed name still maps to a single record. Access
     * is not synchronized.
     */
    private final Map<UUID, LastSeen> byPlayer = new HashMap<>();

    /** Upsert a player's position. {@code x}/{@code z} are block coordinates, {@code ts} epoch millis. */
    public void update(UUID uuid, String name, String dim, int x, int z, long ts) {
        // The whole record is replaced, which also refreshes the name.
        byPlayer.put(uuid, new LastSeen(uuid, name, dim, x, z, ts));
    }

    /** Insert/overwrite from a loaded snapshot. */
    public void load(LastSeen entry) {
        byPlayer.put(entry.uuid(), entry);
    }

    /** Unordered snapshot of every remembered player, for persistence. */
    public List<LastSeen> all() {
        // A copy, so the caller can iterate it while the map is being updated.
        return new ArrayList<>(byPlayer.values());
    }

    /**
     * The most recently seen players who are NOT currently online, capped at {@code limit}, freshest
     * first. {@code limit <= 0} returns none.
     */
    public List<LastSeen> offline(Set<UUID> online, int limit) {
        // Sorts every offline entry on each call. Math.max guards against a negative limit, since
        // Stream.limit throws on negative values. The returned list is unmodifiable.
        return byPlayer.values().stream()
                .filter(e -> !online.contains(e.uuid()))
                .sorted(Comparator.comparingLong(LastSeen::ts).reversed())
                .limit(Math.max(0, limit))
                .toList();
    }

    /** Number of remembered players (online and offline). */
    public int size() {
        return byPlayer.size();
    }
}
