package no.lanleren.vyvern.stats;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.dev.VyvernLogger;

/**
 * Vyvern Stats — performance & server-health monitoring mod.
 *
 * <p>Entry point: registers the {@code tps} and {@code mspt} capabilities on the
 * Vyvern bus. Sampling, publishing and {@code /tps} live in the event subscribers.
 */
@Mod(VyvernStats.MOD_ID)
public final class VyvernStats {

    public static final String MOD_ID = "vyvern_stats";

    private static final VyvernLogger LOG = VyvernLogger.forMod(MOD_ID);

    public VyvernStats(IEventBus modBus) {
        LOG.info("Vyvern Stats initialising (dev-mode: %s)", LOG.isDev());
        // Both capability names are registered once, at mod construction, before any tick
        // subscriber runs.
        VyvernBus.get().registerCapability("tps");
        VyvernBus.get().registerCapability("mspt");
    }
}
