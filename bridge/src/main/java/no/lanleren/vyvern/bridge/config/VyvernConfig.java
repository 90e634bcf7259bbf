package no.lanleren.vyvern.bridge.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread-safe, reactive access to the consolidated Vyvern configuration.
 * Features read values per section; replacing the snapshot notifies the
 * registered change listeners.
 */
public final class VyvernConfig {

    /**
     * Volatile so every thread sees each newly published snapshot. This class never edits a
     * published root; changes build a new instance.
     */
    private static volatile VyvernConfig instance = new VyvernConfig(new JsonObject());
    private static final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    private final JsonObject root;

    private VyvernConfig(JsonObject root) {
        this.root = root;
    }

    public static VyvernConfig get() {
        return instance;
    }

    /** Replace the live config with a new snapshot and notify listeners. */
    public static void set(JsonObject config) {
        // A null config becomes an empty object, so every lookup falls back to its default.
        instance = new VyvernConfig(config == null ? new JsonObject() : config);
        // Listeners run synchronously on the calling thread after the swap, so get() inside a
        // listener already returns the new values.
        for (Runnable l : listeners) {
            try {
                l.run();
            } catch (RuntimeException ignored) {
                // Never let one feature's listener break the others.
            }
        }
    }

    /** Registers a listener invoked whenever the config snapshot changes. */
    public static void onChange(Runnable listener) {
        if (listener != null) listeners.add(listener);
    }

    /**
     * Merges a patch into one section of the live snapshot, notifies listeners and
     * returns a copy of the full updated config object (what to persist).
     */
    public static synchronized JsonObject mergeSection(String section, JsonObject patch) {
        JsonObject next = instance.root.deepCopy();
        // A missing section, or a non-object value under that name, is replaced by a fresh object.
        JsonObject target = next.has(section) && next.get(section).isJsonObject()
                ? next.getAsJsonObject(section) : new JsonObject();
        // Shallow merge: each patch key replaces the whole value, and nested objects are not
        // merged. Example: {"a":1,"b":2} patched with {"b":3} gives {"a":1,"b":3}.
        for (Map.Entry<String, JsonElement> entry : patch.entrySet()) {
            target.add(entry.getKey(), entry.getValue().deepCopy());
        }
        next.add(section, target);
        set(next);
        // A copy is returned so a caller writing it to disk cannot alter the live snapshot.
        return next.deepCopy();
    }

    /** Whether a section's master toggle is on (absent = on). */
    public boolean enabled(String section) {
        return bool(section, "enabled", true);
    }

    public boolean bool(String section, String key, boolean def) {
        JsonObject s = section(section);
        // Missing section, missing key and JSON null all give def. Gson parses a non-boolean
        // primitive as a string, so "true" reads true and anything else, including 1, reads false.
        if (s == null || !s.has(key) || s.get(key).isJsonNull()) return def;
        try { return s.get(key).getAsBoolean(); } catch (RuntimeException e) { return def; }
    }

    public int intValue(String section, String key, int def) {
        JsonObject s = section(section);
        if (s == null || !s.has(key) || s.get(key).isJsonNull()) return def;
        // A JSON number is truncated, so 2.7 gives 2; a non-numeric string throws and gives def.
        try { return s.get(key).getAsInt(); } catch (RuntimeException e) { return def; }
    }

    public double doubleValue(String section, String key, double def) {
        JsonObject s = section(section);
        if (s == null || !s.has(key) || s.get(key).isJsonNull()) return def;
        try { return s.get(key).getAsDouble(); } catch (RuntimeException e) { return def; }
    }

    private JsonObject section(String name) {
        return root.has(name) && root.get(name).isJsonObject() ? root.getAsJsonObject(name) : null;
    }
}
