package no.lanleren.vyvern.mine.net;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.bridge.hub.HubContributor;

/**
 * Announces vein mine to the Vyvern hub. It contributes nothing but the
 * feature id.
 */
public final class MineHubContributor implements HubContributor {
    /**
     * This is the same id VeinPanel.featureId() returns, "veinmine".
     */
    @Override
    public String featureId() {
        return MineHubKeys.FEATURE;
    }

    /**
     * Depends only on the config switch. The player argument is not consulted.
     */
    @Override
    public boolean available(ServerPlayer player) {
        return VyvernConfig.get().enabled(MineHubKeys.FEATURE);
    }

    @Override
    public void contribute(ServerPlayer player, CompoundTag out) {
        // Vein mine sends no extra hub state.
    }
}
