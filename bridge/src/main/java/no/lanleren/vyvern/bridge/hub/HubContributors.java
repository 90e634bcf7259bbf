package no.lanleren.vyvern.bridge.hub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import no.lanleren.vyvern.bridge.net.HubStatePayload;

/**
 * Registry of {@link HubContributor}s and the assembler for the shared
 * {@link HubStatePayload} packet. Only contributors whose feature is available
 * contribute.
 */
public final class HubContributors {

    /**
     * Copy-on-write so assemble can iterate while another thread registers. Iteration follows
     * registration order, and a replaced contributor moves to the end.
     */
    private static final List<HubContributor> CONTRIBUTORS = new CopyOnWriteArrayList<>();

    private HubContributors() {}

    /** Registers a feature contributor. Re-registering the same id replaces it. */
    public static void register(HubContributor contributor) {
        CONTRIBUTORS.removeIf(c -> c.featureId().equals(contributor.featureId()));
        CONTRIBUTORS.add(contributor);
    }

    /** Assembles the current state packet for a player (server-authoritative op flag). */
    public static HubStatePayload assemble(ServerPlayer player) {
        return assemble(player, true);
    }

    /**
     * @param open true for a state push on open, false for a refresh
     */
    public static HubStatePayload assemble(ServerPlayer player, boolean open) {
        // Computed on the server for every assembly, so the op flag never comes from the client.
        boolean isOp = player.hasPermissions(2);
        List<String> features = new ArrayList<>();
        CompoundTag data = new CompoundTag();
        for (HubContributor c : CONTRIBUTORS) {
            // An unavailable feature is left out of both features and data, so the client sees no
            // key for it.
            if (!c.available(player)) continue;
            features.add(c.featureId());
            // Each contributor fills a fresh tag stored under its own id, so one contributor
            // cannot overwrite another's keys.
            CompoundTag slice = new CompoundTag();
            c.contribute(player, slice);
            data.put(c.featureId(), slice);
        }
        return new HubStatePayload(isOp, features, data, open);
    }
}
