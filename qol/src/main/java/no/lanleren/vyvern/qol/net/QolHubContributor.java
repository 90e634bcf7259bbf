package no.lanleren.vyvern.qol.net;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import no.lanleren.vyvern.bridge.hub.HubContributor;

/**
 * Feeds the hub's QoL tab ({@link QolHub}) into the synced hub state, gated by
 * {@link #available} so an empty tab never clutters the snapshot.
 */
public final class QolHubContributor implements HubContributor {

    @Override
    public String featureId() {
        return QolHubKeys.FEATURE;
    }

    @Override
    public boolean available(ServerPlayer player) {
        // Ignores the player: the tab shows for everyone or no one, based on config alone.
        return QolHub.available();
    }

    @Override
    public void contribute(ServerPlayer player, CompoundTag out) {
        QolHub.contribute(player, out);
    }
}
