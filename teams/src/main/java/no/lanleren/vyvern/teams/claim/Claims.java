package no.lanleren.vyvern.teams.claim;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.teams.team.Role;
import no.lanleren.vyvern.teams.team.Team;
import no.lanleren.vyvern.teams.team.TeamsData;

/**
 * Small helpers shared by the claim commands and protection handler.
 */
public final class Claims {

    /** Default per-team claim cap; overridden by the teams config key {@code defaultMaxClaims}. */
    private static final int DEFAULT_MAX_CLAIMS = 64;

    private Claims() {}

    /** Namespaced dimension id, e.g. {@code minecraft:overworld} — a stable claim-index key. */
    public static String dimOf(Level level) {
        return level.dimension().location().toString();
    }

    /** Resolve (or lazily create) the team of a player, so claims always have an owner. */
    public static Team ensureTeam(MinecraftServer server, ServerPlayer player) {
        // The candidate id, creation time, player name and grey colour are passed on every call.
        // They describe the solo team to create when the player has none.
        return TeamsData.get(server).mutate().ensureTeam(
                player.getUUID(),
                UUID.randomUUID(),
                System.currentTimeMillis(),
                player.getGameProfile().getName(),
                0x808080 // grey — default colour for a newly created solo team
        );
    }

    /** A team's effective claim cap: its per-team override, else the config default. */
    public static int maxClaims(Team team) {
        Integer override = team.maxClaimsOverride();
        // A per-team override wins even when it is 0. The config default is read again on each
        // call.
        return override != null ? override : VyvernConfig.get().intValue("teams", "defaultMaxClaims", DEFAULT_MAX_CLAIMS);
    }

    /**
     * Is this player allowed to act at the given chunk position right now? Unclaimed chunks
     * are open to everyone; owned chunks require team-membership. The caller
     * already resolved the dimension and player.
     */
    public static boolean allowed(MinecraftServer server, String dim, long chunk, UUID actor) {
        UUID owner = ClaimsData.get(server).read().owner(dim, chunk);
        if (owner == null) return true;
        Team team = TeamsData.get(server).read().team(owner);
        Role role = team == null ? null : team.role(actor);
        // If the owner id no longer resolves to a team, the chunk is treated as unowned, and
        // anyone may modify it.
        return ClaimProtection.canModify(team == null ? null : owner, role);
    }
}
