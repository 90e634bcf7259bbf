package no.lanleren.vyvern.bridge.hub;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * A Vyvern feature that publishes a slice of state into the shared
 * {@link no.lanleren.vyvern.bridge.net.HubStatePayload hub state packet}, written
 * under its own {@link #featureId()} key.
 *
 * <p>Registration happens server-side ({@link HubContributors#register}).
 */
public interface HubContributor {

    /** Stable feature key written into the hub state. */
    String featureId();

    /** Whether this feature is enabled/available for the player. */
    boolean available(ServerPlayer player);

    /**
     * Writes this feature's data into {@code out} (a sub-tag under
     * {@link #featureId()}). Called server-side on each state assembly.
     */
    void contribute(ServerPlayer player, CompoundTag out);
}
