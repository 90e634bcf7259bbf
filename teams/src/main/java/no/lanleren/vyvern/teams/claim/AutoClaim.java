package no.lanleren.vyvern.teams.claim;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import no.lanleren.vyvern.teams.VyvernTeams;
import no.lanleren.vyvern.teams.team.Team;

/**
 * Auto-claim toggle: while on, entering a new chunk claims it for your team.
 */
@EventBusSubscriber(modid = VyvernTeams.MOD_ID)
public final class AutoClaim {

    /**
     * Concurrent sets are needed because attemptClaim removes players from active while onTick is
     * iterating it. A plain HashSet would throw ConcurrentModificationException there.
     */
    private static final Set<UUID> active = ConcurrentHashMap.newKeySet();
    /** Last chunk (per player) we attempted, so we only act on transitions, not every tick. */
    private static final Map<UUID, Long> lastChunk = new ConcurrentHashMap<>();

    private AutoClaim() {}

    /** Flip auto-claim; returns the new state. */
    public static boolean toggle(UUID player) {
        if (active.remove(player)) {
            // Forgetting the last chunk makes the next switch-on act on the current chunk at the
            // next tick, even if the player has not moved.
            lastChunk.remove(player);
            return false;
        }
        active.add(player);
        return true;
    }

    public static boolean isActive(UUID player) {
        return active.contains(player);
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        if (active.isEmpty()) return; // fast path
        MinecraftServer server = event.getServer();
        for (UUID id : active) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // An offline player keeps both their toggle and their lastChunk entry.
            if (player == null) continue; // offline; stays toggled for next login
            long chunk = player.chunkPosition().toLong();
            Long previous = lastChunk.get(id);
            if (previous != null && previous == chunk) continue; // same chunk as last attempt
            // The chunk is recorded before the attempt, so a failed or refused claim is not
            // retried every tick while the player stays put.
            lastChunk.put(id, chunk);
            attemptClaim(server, player, chunk);
        }
    }

    private static void attemptClaim(MinecraftServer server, ServerPlayer player, long chunk) {
        Team team = Claims.ensureTeam(server, player);
        String dim = Claims.dimOf(player.level());
        int max = Claims.maxClaims(team);
        ClaimStore.ClaimResult result = ClaimsData.get(server).mutate().claim(dim, chunk, team.id(), max);

        if (result == ClaimStore.ClaimResult.LIMIT_REACHED) {
            // Hitting the cap switches auto-claim off entirely; it does not just skip this chunk.
            active.remove(player.getUUID()); // turn it off
            lastChunk.remove(player.getUUID());
            player.sendSystemMessage(Component.literal("Claim limit reached (" + max + ") — auto-claim off."));
        } else if (result == ClaimStore.ClaimResult.OK) {
            player.displayClientMessage(Component.literal("Chunk claimed."), true);
        }
        // ALREADY_YOURS / CLAIMED_BY_OTHER: quiet no-op (don't spam).
    }
}
