/*
 * Builds the JSON map snapshot for a square window of chunks in one dimension. For each cell it
 * records a state code and an index into a team table that grows as owners are met, and it adds
 * the terrain samples packed as Base64 RGBA bytes. The claim, force-load and team stores are only
 * read, and chunk keys use the same packing as ChunkPos.asLong.
 */
package no.lanleren.vyvern.teams.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import no.lanleren.vyvern.teams.claim.ClaimStore;
import no.lanleren.vyvern.teams.forceload.ForceLoadStore;
import no.lanleren.vyvern.teams.team.Team;
import no.lanleren.vyvern.teams.team.TeamStore;

/** Pure JSON assembly for the map snapshot payload. */
public final class MapSnapshot {
    private static final int FALLBACK_COLOR = 0x888888;
    private static final String FALLBACK_NAME = "Unknown team";

    private MapSnapshot() {
    }

    /** Long key for a chunk: x in the low 32 bits, z in the high 32 bits. */
    private static long chunkKey(int x, int z) {
        // Masking before the shift keeps a negative x from filling the high half with sign bits;
        // for x = -1, z = 2 the key is 0x00000002FFFFFFFF.
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    /** Pack a 0xRRGGBB color as 0xAARRGGBB, alpha fully opaque. */
    public static int packColor(int rgb) {
        // For 0x3366CC the result is 0xFF3366CC, which as a signed int is -13408564, so JSON
        // readers see a negative number.
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    /** Base64-encode an ARGB int array as R, G, B, A bytes per entry. */
    public static String encodeTerrain(int[] terrain) {
        byte[] bytes = new byte[terrain.length * 4];
        for (int i = 0; i < terrain.length; i++) {
            int argb = terrain[i];
            int o = i * 4;
            // Each entry becomes four bytes in R, G, B, A order; 0xFF3366CC turns into 0x33, 0x66,
            // 0xCC, 0xFF.
            bytes[o] = (byte) (argb >> 16);
            bytes[o + 1] = (byte) (argb >> 8);
            bytes[o + 2] = (byte) argb;
            bytes[o + 3] = (byte) (argb >>> 24);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static JsonObject build(String dim, int centerX, int centerZ, int radius, int samplesPerChunk,
                                   int[] terrain, ClaimStore claims, ForceLoadStore forced, TeamStore teams) {
        JsonArray cells = new JsonArray();
        JsonArray owners = new JsonArray();
        Map<UUID, Integer> teamIndex = new LinkedHashMap<>();
        JsonArray teamList = new JsonArray();
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                long key = chunkKey(centerX + dx, centerZ + dz);
                UUID owner = claims.owner(dim, key);
                boolean isForced = forced.isForced(dim, key);
                // Passing the owner itself as the viewing team when the chunk is forced makes the
                // codes the same for every viewer. Unclaimed gives UNCLAIMED, claimed and forced
                // gives MINE_FORCED, and claimed but not forced gives OTHER, never MINE.
                cells.add(ChunkCell.state(owner, isForced, isForced ? owner : null));
                if (owner == null) {
                    owners.add(-1);
                    continue;
                }
                Integer idx = teamIndex.get(owner);
                if (idx == null) {
                    // Indices follow first appearance in the scan and so match the position of the
                    // entry appended to teamList; unowned cells get -1 in owners instead.
                    idx = teamIndex.size();
                    teamIndex.put(owner, idx);
                    Team team = teams.team(owner);
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", owner.toString());
                    entry.addProperty("name", team != null ? team.name() : FALLBACK_NAME);
                    entry.addProperty("color", packColor(team != null ? team.color() : FALLBACK_COLOR));
                    teamList.add(entry);
                }
                owners.add(idx);
            }
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("dim", dim);
        payload.addProperty("centerX", centerX);
        payload.addProperty("centerZ", centerZ);
        payload.addProperty("radius", radius);
        payload.addProperty("samplesPerChunk", samplesPerChunk);
        payload.addProperty("terrain", encodeTerrain(terrain != null ? terrain : new int[0]));
        payload.add("cells", cells);
        payload.add("owners", owners);
        payload.add("teams", teamList);
        return payload;
    }
}
