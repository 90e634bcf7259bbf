/*
 * Keeps all teams in memory, indexes each player to the team holding them, and stores pending
 * invites per team with the role each would grant. Mutating operations find the actor's team via
 * teamOf, check authority via isManager, and return a result enum rather than throwing.
 * playerIndex has to mirror every team's member map, so each add or remove of a member updates
 * both. A team that is disbanded, or that loses its last member through leaveInternal, is removed
 * together with its invites and reported to the onDisband listeners.
 */
package no.lanleren.vyvern.teams.team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Players belong to teams. Invites carry a role to grant on acceptance.
 */
public final class TeamStore {

    /**
     * Team id to team; the only owner of Team objects in this store.
     */
    private final Map<UUID, Team> teams = new HashMap<>();
    /**
     * Player id to the id of their single current team; a player absent here has no team.
     */
    private final Map<UUID, UUID> playerIndex = new HashMap<>();
    /** teamId -> (invitedPlayer -> role to grant). */
    private final Map<UUID, Map<UUID, Role>> invites = new HashMap<>();

    /**
     * Called with a team id after that team is gone from teams.
     */
    private final List<Consumer<UUID>> disbandListeners = new ArrayList<>();

    public Team teamOf(UUID player) {
        UUID id = playerIndex.get(player);
        // Returns null both for an unindexed player and for an id missing from teams.
        return id == null ? null : teams.get(id);
    }

    public Team team(UUID id) {
        return teams.get(id);
    }

    public Collection<Team> all() {
        // HashMap.values() is a live view, so callers see later changes and get no particular
        // order.
        return teams.values();
    }

    /** Is a {@link Team#named() named} team already using this name (case-insensitive)? */
    public boolean nameTaken(String name) {
        for (Team t : teams.values()) {
            // Only named teams reserve names, so a solo team carrying a player's name never blocks
            // create.
            if (t.named() && t.name().equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /** Returns the player's team, creating an unnamed solo team if they have none. */
    public Team ensureTeam(UUID player, UUID newTeamId, long now, String soloName, int color) {
        Team existing = teamOf(player);
        // An existing team is returned unchanged; the given id, name and color are then ignored.
        if (existing != null) return existing;
        Team team = new Team(newTeamId, soloName, color, false, player, now);
        teams.put(newTeamId, team);
        playerIndex.put(player, newTeamId);
        return team;
    }

    public enum CreateResult { OK, ALREADY_IN_NAMED_TEAM, NAME_TAKEN }

    /**
     * Create a named team. An unnamed team with at most one member is turned into the
     * named team in place; any other current team is refused.
     */
    public CreateResult createNamed(UUID owner, UUID newTeamId, long now, String name, int color) {
        // The name check comes first and covers every named team, including the caller's own.
        if (nameTaken(name)) return CreateResult.NAME_TAKEN;
        Team existing = teamOf(owner);
        if (existing != null) {
            // An unnamed team with at most one member is promoted in place, keeping its id and
            // owner. An unnamed team with more members, or any named team, gets
            // ALREADY_IN_NAMED_TEAM.
            if (!existing.named() && existing.memberCount() <= 1) {
                existing.setName(name);
                existing.setColor(color);
                existing.setNamed(true);
                return CreateResult.OK;
            }
            return CreateResult.ALREADY_IN_NAMED_TEAM;
        }
        Team team = new Team(newTeamId, name, color, true, owner, now);
        teams.put(newTeamId, team);
        playerIndex.put(owner, newTeamId);
        return CreateResult.OK;
    }

    public enum RenameResult { OK, NOT_OWNER, NO_TEAM, NOT_NAMED, NAME_TAKEN }

    public RenameResult rename(UUID actor, String newName) {
        Team team = teamOf(actor);
        if (team == null) return RenameResult.NO_TEAM;
        if (!isManager(team, actor)) return RenameResult.NOT_OWNER;
        if (!team.named()) return RenameResult.NOT_NAMED;
        // Since nameTaken includes this team, renaming to the current name in different case
        // returns NAME_TAKEN.
        if (nameTaken(newName)) return RenameResult.NAME_TAKEN;
        team.setName(newName);
        return RenameResult.OK;
    }

    public enum DisbandResult { OK, NOT_OWNER, NO_TEAM }

    public DisbandResult disband(UUID actor) {
        Team team = teamOf(actor);
        if (team == null) return DisbandResult.NO_TEAM;
        // NOT_OWNER means the actor's role cannot manage, as judged by Role.canManage.
        if (!isManager(team, actor)) return DisbandResult.NOT_OWNER;
        disbandTeam(team.id());
        return DisbandResult.OK;
    }

    /** Disband by id without a permission check. */
    public boolean disbandById(UUID teamId) {
        if (!teams.containsKey(teamId)) return false;
        disbandTeam(teamId);
        return true;
    }

    private void disbandTeam(UUID teamId) {
        // Removing first makes a second call for the same id a no-op.
        Team team = teams.remove(teamId);
        if (team == null) return;
        // Walks a snapshot of member ids and clears only their index entries; the removed Team
        // object keeps its member map.
        for (UUID member : new ArrayList<>(team.members().keySet())) {
            playerIndex.remove(member);
        }
        invites.remove(teamId);
        // Listeners run after the team, index entries and invites are gone, so they observe the
        // post-disband state.
        fireDisband(teamId);
    }

    public enum InviteResult { OK, NOT_OWNER, NO_TEAM, ALREADY_MEMBER }

    /**
     * Invite a player into the inviter's team with the given role to grant; any role
     * other than {@link Role#ALLY} is stored as {@link Role#MEMBER}.
     */
    public InviteResult invite(UUID actor, UUID target, Role role) {
        Team team = teamOf(actor);
        if (team == null) return InviteResult.NO_TEAM;
        if (!isManager(team, actor)) return InviteResult.NOT_OWNER;
        if (team.hasMember(target)) return InviteResult.ALREADY_MEMBER;
        // Inviting the same player again overwrites the stored role. LinkedHashMap keeps each
        // team's invites in the order they were made.
        invites.computeIfAbsent(team.id(), k -> new LinkedHashMap<>())
                .put(target, role == Role.ALLY ? Role.ALLY : Role.MEMBER);
        return InviteResult.OK;
    }

    public enum AcceptResult { OK, NO_INVITE, OWNS_TEAM }

    public AcceptResult accept(UUID player, UUID teamId) {
        Map<UUID, Role> teamInvites = invites.get(teamId);
        if (teamInvites == null || !teamInvites.containsKey(player)) return AcceptResult.NO_INVITE;
        // An owner with other members on their team cannot move elsewhere.
        if (ownsMultiMemberTeam(player)) return AcceptResult.OWNS_TEAM;
        Role role = teamInvites.remove(player);
        // Drops the player from their previous team. If that team becomes empty (e.g. a one-member
        // solo team), it is removed and disband listeners fire.
        leaveInternal(player);
        // The team exists here because disbanding a team also removes its invite map.
        Team team = teams.get(teamId);
        team.putMember(player, role);
        playerIndex.put(player, teamId);
        return AcceptResult.OK;
    }

    public boolean deny(UUID player, UUID teamId) {
        Map<UUID, Role> teamInvites = invites.get(teamId);
        // True only when an invite existed and was removed; an unknown team or player gives false.
        return teamInvites != null && teamInvites.remove(player) != null;
    }

    public List<UUID> pendingInvites(UUID player) {
        List<UUID> out = new ArrayList<>();
        // Scans every team's invites, so the result order follows HashMap iteration.
        for (Map.Entry<UUID, Map<UUID, Role>> e : invites.entrySet()) {
            if (e.getValue().containsKey(player)) out.add(e.getKey());
        }
        return out;
    }

    public enum LeaveResult { OK, NO_TEAM, OWNS_TEAM }

    public LeaveResult leave(UUID player) {
        Team team = teamOf(player);
        // Solo teams count as NO_TEAM, so a player cannot leave their own unnamed team.
        if (team == null || !team.named()) return LeaveResult.NO_TEAM;
        // An owner alone in a named team passes this check; leaving then empties the team, which
        // leaveInternal deletes.
        if (ownsMultiMemberTeam(player)) return LeaveResult.OWNS_TEAM;
        leaveInternal(player);
        return LeaveResult.OK;
    }

    public enum KickResult { OK, NOT_OWNER, NO_TEAM, NOT_MEMBER, CANNOT_KICK_SELF }

    public KickResult kick(UUID actor, UUID target) {
        Team team = teamOf(actor);
        if (team == null) return KickResult.NO_TEAM;
        if (!isManager(team, actor)) return KickResult.NOT_OWNER;
        // Self-kick is rejected before membership is checked, so it returns CANNOT_KICK_SELF even
        // though the actor is a member.
        if (actor.equals(target)) return KickResult.CANNOT_KICK_SELF;
        if (!team.hasMember(target)) return KickResult.NOT_MEMBER;
        team.removeMember(target);
        // The kicked player ends up with no team until something calls ensureTeam or they accept
        // an invite.
        playerIndex.remove(target);
        return KickResult.OK;
    }

    public enum RoleResult { OK, NOT_OWNER, NO_TEAM, NOT_MEMBER, INVALID }

    /**
     * Change another member's role. Granting {@link Role#OWNER} or changing the owner's
     * own role is not allowed.
     */
    public RoleResult setRole(UUID actor, UUID target, Role role) {
        Team team = teamOf(actor);
        if (team == null) return RoleResult.NO_TEAM;
        if (!isManager(team, actor)) return RoleResult.NOT_OWNER;
        // Rejects granting OWNER and any change to the owner, before checking that the target
        // belongs to the team.
        if (role == Role.OWNER || target.equals(team.owner())) return RoleResult.INVALID;
        if (!team.hasMember(target)) return RoleResult.NOT_MEMBER;
        // putMember replaces the target's previous role.
        team.putMember(target, role);
        return RoleResult.OK;
    }

    /** Set or clear (null) a team's claims/force-load cap overrides. */
    public boolean setBudget(UUID teamId, Integer maxClaims, Integer maxForceLoad) {
        Team team = teams.get(teamId);
        if (team == null) return false;
        // Both values are written together, so passing null for one clears that cap even when only
        // the other should change.
        team.setMaxClaimsOverride(maxClaims);
        team.setMaxForceLoadOverride(maxForceLoad);
        return true;
    }

    public void onDisband(Consumer<UUID> listener) {
        disbandListeners.add(listener);
    }

    private void fireDisband(UUID teamId) {
        // Listeners run synchronously in registration order.
        for (Consumer<UUID> listener : disbandListeners) listener.accept(teamId);
    }

    private static boolean isManager(Team team, UUID player) {
        Role role = team.role(player);
        // A player who is not in the team has a null role and never counts as a manager.
        return role != null && role.canManage();
    }

    /** Whether the player currently occupies a multi-member team they own. */
    private boolean ownsMultiMemberTeam(UUID player) {
        Team team = teamOf(player);
        return team != null && player.equals(team.owner()) && team.memberCount() > 1;
    }

    private void leaveInternal(UUID player) {
        // The index entry is removed first, so the player is teamless even if the team lookup
        // below finds nothing.
        UUID teamId = playerIndex.remove(player);
        if (teamId == null) return;
        Team team = teams.get(teamId);
        if (team == null) return;
        team.removeMember(player);
        // A team left with zero members is deleted along with its invites, exactly as disbandTeam
        // does, and listeners are fired.
        if (team.memberCount() == 0) {
            teams.remove(teamId);
            invites.remove(teamId);
            fireDisband(teamId);
        }
    }

    // --- persistence hooks -------------------------------------------------------

    void loadTeam(Team team) {
        // Rebuilds the index from stored members; if two loaded teams list the same player, the
        // later one wins.
        teams.put(team.id(), team);
        for (UUID member : team.members().keySet()) {
            playerIndex.put(member, team.id());
        }
    }

    void loadInvite(UUID teamId, UUID player, Role role) {
        // The loaded role is stored as given, without the ALLY/MEMBER normalization that invite
        // applies.
        invites.computeIfAbsent(teamId, k -> new LinkedHashMap<>()).put(player, role);
    }

    Map<UUID, Map<UUID, Role>> rawInvites() {
        // Returns the live map, so changes made through it alter the store's invites directly.
        return invites;
    }
}
