package no.lanleren.vyvern.qol.stats;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Pure in-memory player-stats ledger (vyvern_qol) — no Minecraft types. Keyed
 * by {@link UUID}, with a secondary lowercased-name index.
 *
 * Tracks, per player: first join, last seen, cumulative playtime (ms).
 * Timestamps are epoch-millis; durations are millis. Time arithmetic is done
 * by the caller and passed in.
 */
public final class StatsStore {

    public record Entry(String name, long firstJoin, long lastSeen, long playtimeMs) {}

    private final Map<UUID, Entry> byId = new HashMap<>();
    /**
     * The last put wins, so one name maps to the most recently stored id.
     */
    private final Map<String, UUID> byName = new HashMap<>(); // lowercased name -> id

    /** Records a join: sets first-join (only if new), updates last-seen + name. */
    public void onJoin(UUID id, String name, long now) {
        Entry existing = byId.get(id);
        // A rejoin keeps firstJoin and playtime, and only the name and last-seen change.
        long firstJoin = existing == null ? now : existing.firstJoin();
        long playtime = existing == null ? 0 : existing.playtimeMs();
        put(id, new Entry(name, firstJoin, now, playtime));
    }

    /**
     * Adds the just-closed session to the running playtime total and stamps
     * last-seen. {@code sessionMs} is the signed elapsed session length;
     * negative values are clamped to zero. Unknown players are ignored.
     */
    public void onLeave(UUID id, long sessionMs, long now) {
        Entry e = byId.get(id);
        if (e == null) return;
        // Clamping means a negative session never lowers the total.
        put(id, new Entry(e.name(), e.firstJoin(), now, e.playtimeMs() + Math.max(0, sessionMs)));
    }

    public Entry get(UUID id) { return byId.get(id); }

    /** Case-insensitive name lookup. */
    public Entry getByName(String name) {
        UUID id = byName.get(name.toLowerCase());
        return id == null ? null : byId.get(id);
    }

    public void put(UUID id, Entry entry) { // also used by persistence load
        byId.put(id, entry);
        byName.put(entry.name().toLowerCase(), id);
    }

    /** Backing map of every tracked player, for persistence. */
    public Map<UUID, Entry> raw() {
        // This returns the live map, not a copy, and writes to it bypass the name index.
        return byId;
    }
}
