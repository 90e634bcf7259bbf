/*
 * Mod entry point: the constructor logs startup along with the dev-mode flag, registers a
 * QolHubContributor with the hub, and adds VyvernNet's registration as a listener on the mod event
 * bus.
 */
package no.lanleren.vyvern.qol;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import no.lanleren.vyvern.bridge.dev.VyvernLogger;
import no.lanleren.vyvern.bridge.hub.HubContributors;
import no.lanleren.vyvern.qol.net.QolHubContributor;
import no.lanleren.vyvern.qol.net.VyvernNet;

/**
 * Entry point for {@code vyvern_qol}.
 */
@Mod("vyvern_qol")
public final class VyvernQol {

    public static final String MOD_ID = "vyvern_qol";

    private static final VyvernLogger LOG = VyvernLogger.forMod(MOD_ID);

    public VyvernQol(IEventBus modBus) {
        LOG.info("Vyvern QOL initialising (dev-mode: %s)", LOG.isDev());

        // Register this mod's hub contributor.
        HubContributors.register(new QolHubContributor());

        // Networking.
        modBus.addListener(VyvernNet::register);
    }
}
