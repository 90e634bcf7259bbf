/*
 * Turns lists of online and offline player records into one JSON object with a timestamp and two
 * arrays. Online entries carry a facing yaw and offline entries a lastSeen value taken from the
 * stored position. Both kinds always include a team key.
 */
package no.lanleren.vyvern.teams.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import no.lanleren.vyvern.teams.server.PlayerPositionStore;

/** Pure JSON assembly for the players payload. */
public final class MapPlayers {
    public record Online(String name, UUID uuid, String dim, int x, int z, int yaw, UUID team) {}

    public record Offline(String name, UUID uuid, String dim, int x, int z, long lastSeen, UUID team) {}

    private MapPlayers() {
    }

    /** Normalize a facing yaw to an integer in [0,360). */
    public static int normalizeYaw(float yaw) {
        // Java's % keeps the sign, so negative yaws need the +360: -90.4 rounds to -90, stays -90
        // after % 360 and becomes 270, while 725.0 gives 5.
        int deg = Math.round(yaw) % 360;
        return deg < 0 ? deg + 360 : deg;
    }

    /**
     * Both arrays keep the order of the input lists, and ts is written unchanged as the top-level
     * ts field.
     */
    public static JsonObject build(long ts, List<Online> online, List<Offline> offline) {
        JsonArray onlineArray = new JsonArray();
        for (Online p : online) {
            JsonObject o = new JsonObject();
            o.addProperty("name", p.name());
            o.addProperty("uuid", p.uuid().toString());
            o.addProperty("dim", p.dim());
            o.addProperty("x", p.x());
            o.addProperty("z", p.z());
            o.addProperty("yaw", p.yaw());
            addTeam(o, p.team());
            onlineArray.add(o);
        }
        JsonArray offlineArray = new JsonArray();
        for (Offline p : offline) {
            JsonObject o = new JsonObject();
            o.addProperty("name", p.name());
            o.addProperty("uuid", p.uuid().toString());
            o.addProperty("dim", p.dim());
            o.addProperty("x", p.x());
            o.addProperty("z", p.z());
            o.addProperty("lastSeen", p.lastSeen());
            addTeam(o, p.team());
            offlineArray.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("ts", ts);
        payload.add("online", onlineArray);
        payload.add("offline", offlineArray);
        return payload;
    }

    /** Build an offline record from a stored last-position entry. */
    public static Offline offlineOf(PlayerPositionStore.LastSeen entry, UUID team) {
        // lastSeen is copied from the stored entry's ts field.
        return new Offline(entry.name(), entry.uuid(), entry.dim(), entry.x(), entry.z(), entry.ts(), team);
    }

    /**
     * A teamless player gets an explicit JSON null rather than a missing key, so readers can rely
     * on team always being present.
     */
    private static void addTeam(JsonObject o, UUID team) {
        if (team != null) o.addProperty("team", team.toString());
        else o.add("team", JsonNull.INSTANCE);
    }
}
