package no.lanleren.vyvern.qol.essentials;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Pending teleport requests, keyed by the target. A request from A to B
 * expires after {@code ttlMs}; {@code accept}/{@code deny} consume it.
 * Mod-free — UUIDs and time are passed in by the facade.
 */
public final class TpaRequests {

    /**
     * at is the millisecond timestamp given to add, used for the expiry check.
     */
    public record Pending(UUID requester, long at) {}

    private final long ttlMs;
    /**
     * At most one pending request per target; add overwrites.
     */
    private final Map<UUID, Pending> byTarget = new HashMap<>();

    public TpaRequests(long ttlMs) {
        this.ttlMs = ttlMs;
    }

    /** Records (or replaces) a request from {@code requester} to {@code target}. */
    public void add(UUID requester, UUID target, long now) {
        byTarget.put(target, new Pending(requester, now));
    }

    /** Consumes {@code target}'s pending request and returns the requester, or null if none/expired. */
    public UUID accept(UUID target, long now) {
        Pending p = byTarget.remove(target);
        // Removed before the expiry check, so an expired entry is also cleared. The limit is
        // inclusive: with at = 1000 and ttl 60 000, now = 61 000 still succeeds and 61 001 does
        // not.
        if (p == null || now - p.at() > ttlMs) return null;
        return p.requester();
    }

    /** Drops {@code target}'s pending request. Returns true if one existed. */
    public boolean deny(UUID target) {
        // Ignores expiry, so a stale entry that is still stored reports true.
        return byTarget.remove(target) != null;
    }

    /** Returns the requester of {@code target}'s pending request without consuming it. */
    public UUID peek(UUID target, long now) {
        Pending p = byTarget.get(target);
        // Leaves expired entries in place; only accept, deny and hasPending remove them.
        if (p == null || now - p.at() > ttlMs) return null;
        return p.requester();
    }

    /**
     * Unlike peek, this drops an expired entry as a side effect.
     */
    public boolean hasPending(UUID target, long now) {
        Pending p = byTarget.get(target);
        if (p == null) return false;
        if (now - p.at() > ttlMs) {
            byTarget.remove(target);
            return false;
        }
        return true;
    }
}
