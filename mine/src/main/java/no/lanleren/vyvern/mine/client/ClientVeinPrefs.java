package no.lanleren.vyvern.mine.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Local vein-mine preferences, client side: the preview outline colour.
 * Persisted to {@code config/vyvern-mine-client.json}, never sent to the
 * server (pure local cosmetics).
 */
public final class ClientVeinPrefs {

    /** Default preview colour, 0x34D399. */
    private static final int DEFAULT_COLOR = 0x34D399;

    /**
     * Volatile because the getter returns it outside the lock. The loaded flag is only touched
     * inside synchronized methods.
     */
    private static volatile int previewColor = DEFAULT_COLOR;
    private static boolean loaded;

    private ClientVeinPrefs() {}

    public static int previewColor() {
        ensureLoaded();
        return previewColor;
    }

    public static void setPreviewColor(int rgb) {
        ensureLoaded();
        // Only the low 24 bits are kept, so 0xFF34D399 becomes 0x34D399.
        previewColor = rgb & 0xFFFFFF;
        // The file is rewritten after every change.
        save();
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("vyvern-mine-client.json");
    }

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        // Set before reading, so a failed or corrupt read is not retried on each call and the
        // default stays.
        loaded = true;
        try {
            Path path = file();
            if (Files.exists(path)) {
                JsonObject obj = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
                // A missing or null key keeps the default colour.
                if (obj.has("previewColor") && !obj.get("previewColor").isJsonNull()) {
                    previewColor = obj.get("previewColor").getAsInt() & 0xFFFFFF;
                }
            }
        } catch (Exception e) {
            // Corrupt/unreadable file — keep defaults.
        }
    }

    private static synchronized void save() {
        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("previewColor", previewColor);
            // The whole file is replaced, and it holds only previewColor.
            Files.writeString(file(), obj.toString());
        } catch (Exception e) {
            // Non-critical — the colour still applies this session.
        }
    }
}
