/*
 * Puts the pregen tile in the launcher hub under the id "pregen", and passes availability and tile
 * contents on to PregenHub.
 */
package no.lanleren.vyvern.teams.net;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import no.lanleren.vyvern.bridge.hub.HubContributor;

/** Registers the pregen tile with the launcher hub. Operator-only. */
public final class PregenHubContributor implements HubContributor {

    @Override
    public String featureId() {
        return "pregen";
    }

    @Override
    public boolean available(ServerPlayer player) {
        // The player needs both the enabled feature and permission level 2; anyone below level 2
        // never gets the tile.
        return PregenHub.available() && player.hasPermissions(2);
    }

    @Override
    public void contribute(ServerPlayer player, CompoundTag out) {
        PregenHub.contribute(player, out);
    }
}
