/*
 * Turns a named team action from a player into TeamStore calls and returns a message for that
 * player to read. apply routes the action string to one handler. Each handler checks its input,
 * resolves names through Context, calls the store and maps the store's result constant to text.
 * create and invite first give a teamless actor a solo team, and setBudget and disbandAny require
 * Context.isOp.
 */
package no.lanleren.vyvern.teams.team;

import java.util.List;
import java.util.UUID;

public final class TeamActions {

    private TeamActions() {
    }

    /**
     * Supplies what the handlers need from outside the store: the clock, fresh team ids, colors
     * derived from a name, name-to-UUID lookups for players and teams, and whether the actor is an
     * operator.
     */
    public interface Context {
        long now();

        UUID newTeamId();

        int colorFor(String name);

        UUID resolvePlayer(String name);

        UUID resolveTeamByName(String name);

        boolean isOp();
    }

    /**
     * num1 and num2 are read only by setBudget, and arg is ignored by leave and disband; any
     * action string not listed gives the unknown-action reply.
     */
    public static String apply(TeamStore store, UUID actor, String action, String arg,
                               int num1, int num2, Context ctx) {
        return switch (action) {
            case "create" -> create(store, actor, arg, ctx);
            case "rename" -> rename(store, actor, arg);
            case "leave" -> leave(store, actor);
            case "disband" -> disband(store, actor);
            case "invite" -> invite(store, actor, arg, Role.MEMBER, ctx);
            case "ally" -> invite(store, actor, arg, Role.ALLY, ctx);
            case "accept" -> accept(store, actor, arg, ctx);
            case "deny" -> deny(store, actor, arg, ctx);
            case "kick" -> kick(store, actor, arg, ctx);
            // promote sets MEMBER and demote sets ALLY, so an ally is promoted to member and a
            // member is demoted to ally.
            case "promote" -> setRole(store, actor, arg, Role.MEMBER, ctx);
            case "demote" -> setRole(store, actor, arg, Role.ALLY, ctx);
            case "setBudget" -> setBudget(store, arg, num1, num2, ctx);
            case "disbandAny" -> disbandAny(store, arg, ctx);
            default -> "Unknown action.";
        };
    }

    private static String create(TeamStore store, UUID actor, String name, Context ctx) {
        if (name == null || name.isBlank()) return "Enter a team name.";
        // Runs before createNamed, so the store is asked to create the named team only after a
        // teamless actor has been given a team.
        ensureSolo(store, actor, ctx);
        // The switch has no default, so adding a constant to the store's result enum without a
        // case here fails to compile.
        return switch (store.createNamed(actor, ctx.newTeamId(), ctx.now(), name, ctx.colorFor(name))) {
            case OK -> "Team '" + name + "' created.";
            case NAME_TAKEN -> "A team named '" + name + "' already exists.";
            case ALREADY_IN_NAMED_TEAM -> "Leave your current team first.";
        };
    }

    private static String rename(TeamStore store, UUID actor, String name) {
        if (name == null || name.isBlank()) return "Enter a new name.";
        return switch (store.rename(actor, name)) {
            case OK -> "Team renamed to '" + name + "'.";
            case NAME_TAKEN -> "A team named '" + name + "' already exists.";
            case NOT_NAMED -> "Create the team before renaming it.";
            case NOT_OWNER -> "Only the team owner can rename it.";
            case NO_TEAM -> "You are not in a team.";
        };
    }

    private static String leave(TeamStore store, UUID actor) {
        return switch (store.leave(actor)) {
            case OK -> "You left the team.";
            case OWNS_TEAM -> "You own this team — disband it instead.";
            case NO_TEAM -> "You are not in a team.";
        };
    }

    private static String disband(TeamStore store, UUID actor) {
        return switch (store.disband(actor)) {
            case OK -> "Team disbanded.";
            case NOT_OWNER -> "Only the team owner can disband it.";
            case NO_TEAM -> "You are not in a team.";
        };
    }

    private static String invite(TeamStore store, UUID actor, String name, Role role, Context ctx) {
        // Runs before the target lookup, so an actor with no team gets a solo team even when the
        // named player does not exist.
        ensureSolo(store, actor, ctx);
        final UUID target = ctx.resolvePlayer(name);
        if (target == null) return "No player named '" + name + "'.";
        // Only ALLY reads as ally in the reply; every other role reads as member.
        final String what = role == Role.ALLY ? "ally" : "member";
        return switch (store.invite(actor, target, role)) {
            case OK -> "Invited " + name + " as " + what + ".";
            case NOT_OWNER -> "Only the team owner can invite.";
            case ALREADY_MEMBER -> name + " is already in your team.";
            case NO_TEAM -> "You are not in a team.";
        };
    }

    private static String accept(TeamStore store, UUID actor, String teamName, Context ctx) {
        final UUID teamId = pickInvite(store, actor, teamName, ctx);
        // A blank name picks the only pending invite, so the message reports no invites or asks
        // for a team rather than naming one.
        if (teamId == null) return teamName == null || teamName.isBlank()
                ? (store.pendingInvites(actor).isEmpty() ? "You have no pending invites." : "You have multiple invites — pick a team.")
                : "No pending invite from '" + teamName + "'.";
        return switch (store.accept(actor, teamId)) {
            // nameOf falls back to the word team when the store no longer has the joined team.
            case OK -> "Joined " + nameOf(store, teamId) + ".";
            case OWNS_TEAM -> "Disband or hand over your own team first.";
            case NO_INVITE -> "That invite is no longer valid.";
        };
    }

    private static String deny(TeamStore store, UUID actor, String teamName, Context ctx) {
        final UUID teamId = pickInvite(store, actor, teamName, ctx);
        // An unmatched name and a refusal from the store give the same reply.
        if (teamId == null || !store.deny(actor, teamId)) return "No matching invite to deny.";
        return "Invite declined.";
    }

    private static String kick(TeamStore store, UUID actor, String name, Context ctx) {
        final UUID target = ctx.resolvePlayer(name);
        if (target == null) return "No player named '" + name + "'.";
        return switch (store.kick(actor, target)) {
            case OK -> "Removed " + name + " from the team.";
            case NOT_OWNER -> "Only the team owner can kick.";
            case CANNOT_KICK_SELF -> "Use Leave or Disband instead.";
            case NOT_MEMBER -> name + " is not in your team.";
            case NO_TEAM -> "You are not in a team.";
        };
    }

    private static String setRole(TeamStore store, UUID actor, String name, Role role, Context ctx) {
        final UUID target = ctx.resolvePlayer(name);
        if (target == null) return "No player named '" + name + "'.";
        return switch (store.setRole(actor, target, role)) {
            // Echoes the role in lower case, e.g. ALLY becomes ally.
            case OK -> name + " is now " + role.name().toLowerCase() + ".";
            case NOT_OWNER -> "Only the team owner can change roles.";
            case NOT_MEMBER -> name + " is not in your team.";
            case INVALID -> "That role change is not allowed.";
            case NO_TEAM -> "You are not in a team.";
        };
    }

    private static String setBudget(TeamStore store, String teamId, int num1, int num2, Context ctx) {
        // Checked before parsing, so a non-operator gets the same refusal whatever id is given.
        if (!ctx.isOp()) return "No permission.";
        final UUID id = parseUuid(teamId);
        // A negative number becomes null, e.g. num1 = -1 and num2 = 4 give maxClaims null and
        // maxForce 4.
        final Integer maxClaims = num1 < 0 ? null : num1;
        final Integer maxForce = num2 < 0 ? null : num2;
        // A malformed id and a team the store does not find both read as an unknown team.
        return id != null && store.setBudget(id, maxClaims, maxForce) ? "Budget updated." : "Unknown team.";
    }

    private static String disbandAny(TeamStore store, String teamId, Context ctx) {
        if (!ctx.isOp()) return "No permission.";
        final UUID id = parseUuid(teamId);
        return id != null && store.disbandById(id) ? "Team disbanded." : "Unknown team.";
    }

    private static void ensureSolo(TeamStore store, UUID actor, Context ctx) {
        // Only a player with no team gets one; the actor's UUID string is used as both the team
        // name and the input to colorFor.
        if (store.teamOf(actor) == null) {
            store.ensureTeam(actor, ctx.newTeamId(), ctx.now(), actor.toString(), ctx.colorFor(actor.toString()));
        }
    }

    /** A single pending invite is implied; otherwise a team name picks one. */
    private static UUID pickInvite(TeamStore store, UUID actor, String teamName, Context ctx) {
        final List<UUID> pending = store.pendingInvites(actor);
        // No invites gives null, which accept turns into the no-invites message.
        if (pending.isEmpty()) return null;
        if (teamName == null || teamName.isBlank()) {
            // With two or more invites and no name, nothing is picked; e.g. a pending list of size
            // 2 returns null.
            return pending.size() == 1 ? pending.get(0) : null;
        }
        final UUID byName = ctx.resolveTeamByName(teamName);
        // The named team must also be in the actor's pending list, so an existing team that has
        // not invited the actor gives null.
        return byName != null && pending.contains(byName) ? byName : null;
    }

    private static String nameOf(TeamStore store, UUID teamId) {
        final Team t = store.team(teamId);
        return t == null ? "team" : t.name();
    }

    private static UUID parseUuid(String s) {
        // UUID.fromString throws IllegalArgumentException for a malformed string and
        // NullPointerException for null, and both are caught here and returned as null.
        try {
            return UUID.fromString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
