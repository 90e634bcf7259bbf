package no.lanleren.vyvern.qol.afk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Pure AFK state machine, independent of Minecraft.
 * Feed it {@code active(uuid, now)} when a player moves/acts and {@code idleTick(uuid, now)}
 * on a poll; it returns when a player should transition into or out of AFK, or be kicked.
 */
public final class AfkTracker {

    /**
     * NONE means no change of state to act on.
     */
    public enum Transition {
        NONE, BECAME_AFK, RETURNED, SHOULD_KICK
    }

    private static final class State {
        long lastActive;
        boolean afk;
    }

    /**
     * A plain HashMap is not thread-safe, so every call must come from one thread.
     */
    private final Map<UUID, State> states = new HashMap<>();
    private final long afkAfterMs;
    private final long kickAfterMs; // <= 0 disables auto-kick

    public AfkTracker(long afkAfterMs, long kickAfterMs) {
        this.afkAfterMs = afkAfterMs;
        this.kickAfterMs = kickAfterMs;
    }

    /** Records activity. Returns RETURNED if the player was AFK, else NONE. */
    public Transition active(UUID id, long now) {
        // A player not seen before starts out active now and not AFK.
        State s = states.computeIfAbsent(id, k -> fresh(now));
        boolean wasAfk = s.afk;
        s.lastActive = now;
        s.afk = false;
        return wasAfk ? Transition.RETURNED : Transition.NONE;
    }

    /** Poll while a player is idle. Returns BECAME_AFK, SHOULD_KICK, or NONE. */
    public Transition idleTick(UUID id, long now) {
        State s = states.computeIfAbsent(id, k -> fresh(now));
        long idle = now - s.lastActive;
        // The kick check runs first, so a kick threshold shorter than the AFK threshold kicks
        // without ever flagging AFK.
        if (kickAfterMs > 0 && idle >= kickAfterMs) {
            return Transition.SHOULD_KICK;
        }
        // BECAME_AFK is reported once. The flag then stays set until active() is called. With
        // afkAfterMs 300,000, an idle time of exactly 300,000 ms already triggers it.
        if (!s.afk && idle >= afkAfterMs) {
            s.afk = true;
            return Transition.BECAME_AFK;
        }
        return Transition.NONE;
    }

    public boolean isAfk(UUID id) {
        State s = states.get(id);
        return s != null && s.afk;
    }

    public void remove(UUID id) {
        states.remove(id);
    }

    private static State fresh(long now) {
        State s = new State();
        s.lastActive = now;
        return s;
    }
}
