package no.lanleren.vyvern.mine;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

import no.lanleren.vyvern.bridge.dev.VyvernLogger;
import no.lanleren.vyvern.bridge.hub.HubContributors;
import no.lanleren.vyvern.mine.client.VeinKeybind;
import no.lanleren.vyvern.mine.net.MineHubContributor;
import no.lanleren.vyvern.mine.net.VeinNet;

/**
 * Entry point for the Vyvern Mine module. Registers its hub contributor, its
 * network payloads and, on the client, its keybind.
 *
 * <p>Vein mining: while the vein-mine key is held (backtick by default) and
 * the player breaks a block, the connected vein is broken in one go via
 * {@link VeinMineService}.
 */
@Mod(VyvernMine.MOD_ID)
public final class VyvernMine {

    public static final String MOD_ID = "vyvern_mine";

    private static final VyvernLogger LOG = VyvernLogger.forMod(MOD_ID);

    /**
     * The mod bus is passed in by the loader. Listeners for registration events go on it.
     */
    public VyvernMine(IEventBus modBus) {
        LOG.info("Vyvern Mine initialising (dev-mode: %s)", LOG.isDev());
        HubContributors.register(new MineHubContributor());
        // Payload registration runs on both sides, so client and server know the same payloads.
        modBus.addListener(VeinNet::register);
        // Only the client registers the keybind, so a dedicated server never touches the
        // client-only KeyMapping code.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(VeinKeybind::registerKeys);
        }
    }
}
