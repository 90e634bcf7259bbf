/*
 * Applies a companion-app patch to one config section through VyvernConfig.mergeSection, which
 * swaps the live snapshot and runs its listeners. It then writes the full merged config under the
 * "config" key of vyvern-companion.json and publishes config.changed carrying only the patched
 * section. apply is synchronized, so concurrent patches are merged, persisted and announced one at
 * a time in call order. Persist failures are only logged and never thrown, so the live config and
 * the event still go ahead when the file cannot be written.
 */
package no.lanleren.vyvern.bridge.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;

import net.neoforged.fml.loading.FMLPaths;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.dev.VyvernLogger;

/**
 * Persists a companion-app config change to {@code vyvern-companion.json}'s
 * {@code config} section and publishes {@code config.changed} so features
 * react live.
 */
public final class CompanionConfigStore {

    private static final VyvernLogger LOG = VyvernLogger.forMod("vyvern_bridge");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private CompanionConfigStore() {}

    public static synchronized void apply(String section, JsonObject patch) {
        JsonObject full = VyvernConfig.mergeSection(section, patch);
        persistToConfigFile(full);
        JsonObject config = new JsonObject();
        // The event carries a copy of just the patch, not the merged section. For example,
        // patching "hud" with {"scale":2} publishes {"config":{"hud":{"scale":2}}}.
        config.add(section, patch.deepCopy());
        JsonObject payload = new JsonObject();
        payload.add("config", config);
        VyvernBus.get().publish("config.changed", payload);
    }

    /** Writes the merged config into vyvern-companion.json, preserving the file's other keys. */
    private static void persistToConfigFile(JsonObject fullConfig) {
        try {
            Path path = FMLPaths.CONFIGDIR.get().resolve("vyvern-companion.json");
            JsonObject file;
            if (Files.exists(path)) {
                try {
                    file = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
                } catch (Exception e) {
                    LOG.warn("not persisting config: companion config file unreadable: %s", e);
                    return; // never overwrite a file we couldn't read
                }
            } else {
                file = new JsonObject();
            }
            file.add("config", fullConfig);

            // Writing to a sibling .tmp file and then moving it with ATOMIC_MOVE means a reader
            // sees either the old file or the complete new one, never a half-written file.
            Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(file) + "\n");
            // Permissions are narrowed on the temp file before the move, so the final file never
            // exists with wider access.
            restrictPermissions(tmp);
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            LOG.warn("could not persist companion config change: %s", e.toString());
        }
    }

    private static void restrictPermissions(Path file) {
        try {
            Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException | IOException ignored) {
            // Non-POSIX (Windows): best-effort.
        }
    }
}
