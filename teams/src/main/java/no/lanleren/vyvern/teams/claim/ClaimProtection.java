package no.lanleren.vyvern.teams.claim;

import no.lanleren.vyvern.teams.team.Role;

/**
 * Pure permission check: who may modify a chunk.
 *
 * <p>Unowned chunks are open to everyone; owned chunks are mutable only by members of the owning
 * team.</p>
 */
public final class ClaimProtection {

    private ClaimProtection() {}

    /**
     * Does a player with {@code actorRole} on the chunk's owning team ({@code ownerTeamId} null =
     * unowned) get to modify the chunk?
     */
    public static boolean canModify(Object ownerTeamId, Role actorRole) {
        if (ownerTeamId == null) return true; // unclaimed — free for all
        // Any non-null role counts, with no distinction between roles. Callers pass null for
        // non-members, and Claims.allowed also passes a null owner when the owning team no longer
        // exists.
        return actorRole != null; // owned — members only (any role)
    }
}
