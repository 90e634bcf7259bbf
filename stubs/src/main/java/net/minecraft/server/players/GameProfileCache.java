// Stand-in for Minecraft's GameProfileCache (not the real game): known profiles by name and UUID, kept in usercache.json.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private final Path file;
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        if (file != null && Files.exists(file)) {
            try {
                for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    add(new GameProfile(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString()));
                }
            } catch (IOException | RuntimeException ignored) {
                // an unreadable cache starts empty, as the game does
            }
        }
    }

    public void add(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        byId.put(profile.getId(), profile);
    }

    /**
     * A name that is not cached gives empty here; the game's cache also tries an online profile
     * lookup before giving up.
     */
    public Optional<GameProfile> get(String name) { return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT))); }

    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(byId.get(id)); }

    public void save() {
        if (file == null) return;
        JsonArray arr = new JsonArray();
        for (GameProfile p : byId.values()) {
            JsonObject o = new JsonObject();
            // Each entry is written with name and uuid only; the game's usercache.json also stores
            // an expiry date per entry.
            o.addProperty("name", p.getName());
            o.addProperty("uuid", p.getId().toString());
            arr.add(o);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, arr.toString());
        } catch (IOException ignored) {
            // best effort, like the game
        }
    }
}
