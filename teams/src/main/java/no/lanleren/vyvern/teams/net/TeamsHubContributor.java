package no.lanleren.vyvern.teams.net;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import no.lanleren.vyvern.bridge.hub.HubContributor;

/** Registers the teams tile with the launcher hub. Available to every player while the feature is enabled. */
public final class TeamsHubContributor implements HubContributor {

    @Override
    public String featureId() {
        return TeamHubKeys.FEATURE;
    }

    @Override
    public boolean available(ServerPlayer player) {
        // There is no permission check here. Operator-only content is gated inside
        // TeamHub.contribute, which adds ALL_TEAMS only at level 2.
        return TeamHub.available();
    }

    @Override
    public void contribute(ServerPlayer player, CompoundTag out) {
        TeamHub.contribute(player, out);
    }
}
