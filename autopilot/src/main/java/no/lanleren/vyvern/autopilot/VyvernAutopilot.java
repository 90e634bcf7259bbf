package no.lanleren.vyvern.autopilot;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.dev.VyvernLogger;

/**
 * Mod entry point for the Vyvern autopilot; advertises the {@code autopilot}
 * capability on the bus.
 */
@Mod(VyvernAutopilot.MOD_ID)
public final class VyvernAutopilot {

    public static final String MOD_ID = "vyvern_autopilot";

    private static final VyvernLogger LOG = VyvernLogger.forMod(MOD_ID);

    public VyvernAutopilot(IEventBus modBus) {
        LOG.info("Vyvern Autopilot initialising (dev-mode: %s)", LOG.isDev());

        // This is advertised at mod construction, before the server starts. The command handler
        // itself is registered later, in AutopilotCommands.onServerStarted.
        VyvernBus.get().registerCapability("autopilot");
    }
}
