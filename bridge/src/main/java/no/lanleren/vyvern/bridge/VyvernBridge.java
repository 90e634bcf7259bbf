package no.lanleren.vyvern.bridge;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.bridge.dev.VyvernLogger;
import no.lanleren.vyvern.bridge.net.BridgeNet;

/**
 * Vyvern Bridge — the library mod the other Vyvern mods build on.
 *
 * <p>Entry point: loads the companion file's {@code config} section into {@link VyvernConfig},
 * hands its {@code bus} settings to the {@link VyvernBus} and hooks up the bridge's payloads.
 */
@Mod(VyvernBridge.MOD_ID)
public final class VyvernBridge {

    public static final String MOD_ID = "vyvern_bridge";

    private static final VyvernLogger LOG = VyvernLogger.forMod(MOD_ID);

    public VyvernBridge(IEventBus modBus) {
        LOG.info("Vyvern Bridge initialising (dev-mode: %s)", LOG.isDev());
        Path path = FMLPaths.CONFIGDIR.get().resolve("vyvern-companion.json");
        if (Files.exists(path)) {
            try {
                JsonObject file = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
                if (file.has("config") && file.get("config").isJsonObject()) {
                    VyvernConfig.set(file.getAsJsonObject("config"));
                }
                if (file.has("bus") && file.get("bus").isJsonObject()) {
                    VyvernBus.get().configure(file.getAsJsonObject("bus"));
                }
            } catch (Exception e) {
                LOG.warn("companion config file unreadable: %s", e.toString());
            }
        }
        modBus.addListener(BridgeNet::register);
    }
}
