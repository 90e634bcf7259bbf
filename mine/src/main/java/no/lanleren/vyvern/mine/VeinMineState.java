package no.lanleren.vyvern.mine;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side vein-mine state: which players hold the vein-mine key, and the
 * in-progress vein (busy flag, miner, gathered XP) that
 * {@link VeinMineService} keeps while it breaks one.
 */
public final class VeinMineState {

    /** Players whose client reported the key held. */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    /**
     * The vein fields are only touched on the server thread, inside a single
     * {@code onBreak}, so they need no locking.
     */
    private static boolean busy;
    private static ServerPlayer miner;
    private static int pendingXp;

    private VeinMineState() {}

    public static boolean isActive(UUID player) {
        return ACTIVE.contains(player);
    }

    /** Set from the vein-state payload whenever the client's key state changes. */
    public static void setActive(UUID player, boolean active) {
        if (active) {
            ACTIVE.add(player);
        } else {
            ACTIVE.remove(player);
        }
    }

    /** Forgets a player who logged out, so a key left held does not outlive the session. */
    static void clear(UUID player) {
        ACTIVE.remove(player);
    }

    static boolean isBusy() {
        return busy;
    }

    static void setBusy(boolean value) {
        busy = value;
    }

    /** The player whose vein is being broken, or null outside a vein. */
    static ServerPlayer miner() {
        return miner;
    }

    static void setMiner(ServerPlayer player) {
        miner = player;
    }

    static void resetXp() {
        pendingXp = 0;
    }

    static void addXp(int xp) {
        pendingXp += xp;
    }

    static int pendingXp() {
        return pendingXp;
    }
}
