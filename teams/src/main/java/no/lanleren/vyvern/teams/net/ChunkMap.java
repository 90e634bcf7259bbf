/*
 * Serves the modded chunk-map screen: snapshot reads the claim and force-load stores to build a
 * square window of per-chunk states around a player, and handleAction toggles a claim or a
 * force-load for the clicked chunk and then answers with a fresh snapshot. Both resolve the
 * player's team through Claims.ensureTeam and key chunks by dimension string plus ChunkPos.asLong.
 * The keys the toggles write therefore match the keys the snapshot reads.
 */
package no.lanleren.vyvern.teams.net;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

import no.lanleren.vyvern.teams.claim.ClaimStore;
import no.lanleren.vyvern.teams.claim.Claims;
import no.lanleren.vyvern.teams.claim.ClaimsData;
import no.lanleren.vyvern.teams.forceload.ForceLoadData;
import no.lanleren.vyvern.teams.forceload.ForceLoadStore;
import no.lanleren.vyvern.teams.forceload.ForceLoads;
import no.lanleren.vyvern.teams.team.Team;
import no.lanleren.vyvern.teams.team.TeamsData;

/** The chunk map: snapshot modded clients and apply their clicks. */
public final class ChunkMap {
    /**
     * These are the same byte codes as ChunkCell; snapshot compares cellState results, which are
     * ChunkCell values, against OTHER here, so both sets must keep equal values.
     */
    public static final byte UNCLAIMED = 0;
    public static final byte MINE = 1;
    public static final byte MINE_FORCED = 2;
    public static final byte OTHER = 3;

    /** Cells on each side of the player's chunk in the payload window. */
    public static final int DEFAULT_RADIUS = 6;

    private ChunkMap() {
    }

    /** Per-cell state for the viewing player's team; writes nothing. */
    public static byte cellState(UUID owner, boolean forced, UUID myTeam) {
        return ChunkCell.state(owner, forced, myTeam);
    }

    /** Build the centered window of ownership states around {@code player}. */
    public static OpenChunkMapPayload snapshot(ServerPlayer player, int radius) {
        MinecraftServer server = player.getServer();
        Team team = Claims.ensureTeam(server, player);
        String dim = Claims.dimOf(player.level());
        ChunkPos center = player.chunkPosition();
        ClaimStore claims = ClaimsData.get(server).read();
        ForceLoadStore forced = ForceLoadData.get(server).read();

        // Cells are stored row by row, z outer and x inner, starting at the corner (-radius,
        // -radius). With DEFAULT_RADIUS 6 the side is 13, both arrays hold 169 entries, and cell
        // (dx, dz) sits at index (dz + 6) * 13 + (dx + 6).
        int side = 2 * radius + 1;
        byte[] states = new byte[side * side];
        int[] colors = new int[side * side];
        int i = 0;
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                long key = ChunkPos.asLong(center.x + dx, center.z + dz);
                UUID owner = claims.owner(dim, key);
                byte state = cellState(owner, forced.isForced(dim, key), team.id());
                states[i] = state;
                // Only cells owned by another team get a color; the viewer's own cells and
                // unclaimed cells keep 0, and an owner whose team record is missing falls back to
                // grey 0x888888.
                if (state == OTHER) {
                    Team ownerTeam = TeamsData.get(server).read().team(owner);
                    colors[i] = ownerTeam != null ? ownerTeam.color() : 0x888888;
                }
                i++;
            }
        }
        return new OpenChunkMapPayload(center.x, center.z, radius,
            claims.countFor(team.id()), Claims.maxClaims(team),
            forced.countFor(team.id()), ForceLoads.maxForceLoad(team),
            states, colors);
    }

    /** Handle a map-screen click from {@code player}; the server re-validates every rule. */
    public static void handleAction(ServerPlayer player, ChunkActionPayload action) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        Team team = Claims.ensureTeam(server, player);
        String dim = Claims.dimOf(player.level());
        long key = ChunkPos.asLong(action.chunkX(), action.chunkZ());

        if (action.action() == ChunkActionPayload.ACTION_FORCE) toggleForce(server, team, dim, key);
        else toggleClaim(server, team, dim, key);

        // The refreshed window goes back only to players that TeamsNet reports as having the
        // companion mod; other players get only the store change.
        if (TeamsNet.clientHasMod(player)) {
            PacketDistributor.sendToPlayer(player, snapshot(player, DEFAULT_RADIUS));
        }
    }

    /**
     * Clicking an own chunk releases it, and clicking an unclaimed one claims it under the team's
     * claim limit. A chunk owned by another team is left unchanged.
     */
    private static void toggleClaim(MinecraftServer server, Team team, String dim, long key) {
        ClaimStore claims = ClaimsData.get(server).mutate();
        UUID owner = claims.owner(dim, key);
        if (team.id().equals(owner)) {
            claims.unclaim(dim, key, team.id());
        } else if (owner == null) {
            claims.claim(dim, key, team.id(), Claims.maxClaims(team));
        }
    }

    /**
     * Only the claiming team may toggle force-loading. If the chunk is already forced, a release
     * is attempted and the world is unforced only when the store reports OK. Otherwise a new force
     * is recorded against the team and global caps with the current time, and it is applied to the
     * world only on OK, so store and world change together.
     */
    private static void toggleForce(MinecraftServer server, Team team, String dim, long key) {
        if (!team.id().equals(ClaimsData.get(server).read().owner(dim, key))) return;
        ForceLoadStore forced = ForceLoadData.get(server).mutate();
        if (forced.forcedBy(dim, key) != null) {
            if (forced.release(dim, key, team.id()) == ForceLoadStore.ReleaseResult.OK) {
                ForceLoads.apply(server, dim, key, false);
            }
            return;
        }
        ForceLoadStore.ForceResult result = forced.force(
            dim, key, team.id(), ForceLoads.maxForceLoad(team), ForceLoads.globalCap(),
            System.currentTimeMillis());
        if (result == ForceLoadStore.ForceResult.OK) ForceLoads.apply(server, dim, key, true);
    }
}
