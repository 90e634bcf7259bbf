package no.lanleren.vyvern.teams;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.dev.VyvernLogger;
import no.lanleren.vyvern.bridge.hub.HubContributors;
import no.lanleren.vyvern.teams.net.PregenHubContributor;
import no.lanleren.vyvern.teams.net.TeamsHubContributor;
import no.lanleren.vyvern.teams.net.TeamsNet;

/**
 * Vyvern Teams and Claims.
 *
 * <p>On boot this class identifies itself, declares the capabilities it contributes to the shared
 * hub, registers its hub status contributors and hooks up its network packets.</p>
 *
 * <p>Capabilities registered here:</p>
 * <pre>
 *   teams
 *   map
 *   pregen
 * </pre>
 */
@Mod(VyvernTeams.MOD_ID)
public final class VyvernTeams {

    public static final String MOD_ID = "vyvern_teams";

    private static final VyvernLogger LOG = VyvernLogger.forMod(MOD_ID);

    /**
     * Called once by the mod loader with the mod event bus. Capabilities and hub contributors are
     * registered right away. Packet registration waits for the mod-bus event that
     * TeamsNet::register listens for.
     */
    public VyvernTeams(IEventBus modBus) {
        LOG.info("Vyvern Teams initialising (dev-mode: %s)", LOG.isDev());

        VyvernBus bus = VyvernBus.get();

        // ---- Announce capabilities to the hub ----
        bus.registerCapability("teams");
        // Capability names are plain strings. TeamsAdmin registers its command handler under the
        // same "teams" key, so the two must match.
        bus.registerCapability("map");
        bus.registerCapability("pregen");

        // Contribute to the hub status report.
        HubContributors.register(new TeamsHubContributor());
        HubContributors.register(new PregenHubContributor());

        // ---- Vyvern network packets ----
        modBus.addListener(TeamsNet::register);
    }

}
