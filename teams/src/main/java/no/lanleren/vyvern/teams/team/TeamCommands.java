/*
 * Registers the /vteam command tree when the config enables "teams", and turns each subcommand
 * into one call on the server's TeamStore. Each handler resolves the executing player, which
 * throws CommandSyntaxException for non-player sources. It then fetches the store through store()
 * and, for some commands, first gives the player a solo team through ensureActorTeam. It then
 * switches on the store's result enum to pick a system message for that player. Invites are
 * resolved by matching team names against the player's pending invite ids, and an invited target
 * who is online gets a notice.
 */
package no.lanleren.vyvern.teams.team;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import no.lanleren.vyvern.bridge.command.CommandRegistrar;
import no.lanleren.vyvern.bridge.config.VyvernConfig;

/**
 * The subscriber is bound to the vyvern_teams mod, so onRegisterCommands runs whenever the server
 * fires RegisterCommandsEvent.
 */
@EventBusSubscriber(modid = "vyvern_teams")
public final class TeamCommands {

    private TeamCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // With the teams feature disabled, nothing is registered at all, so /vteam is not an
        // available command on that server.
        if (!VyvernConfig.get().enabled("teams")) return;

        // promote grants MEMBER and demote grants ALLY through the same setRole path. The bare
        // accept and deny forms pass null, which means "the only pending invite". Team names are
        // StringArgumentType.word() values, so a name containing spaces cannot be typed here.
        CommandRegistrar.register(event.getDispatcher(), "vteam", Commands.literal("vteam")
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> create(ctx, StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("disband").executes(TeamCommands::disband))
                .then(Commands.literal("invite")
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .executes(ctx -> invite(ctx, Role.MEMBER))))
                .then(Commands.literal("ally")
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .executes(ctx -> invite(ctx, Role.ALLY))))
                .then(Commands.literal("accept")
                        .executes(ctx -> accept(ctx, null))
                        .then(Commands.argument("team", StringArgumentType.word())
                                .executes(ctx -> accept(ctx, StringArgumentType.getString(ctx, "team")))))
                .then(Commands.literal("deny")
                        .executes(ctx -> deny(ctx, null))
                        .then(Commands.argument("team", StringArgumentType.word())
                                .executes(ctx -> deny(ctx, StringArgumentType.getString(ctx, "team")))))
                .then(Commands.literal("leave").executes(TeamCommands::leave))
                .then(Commands.literal("kick")
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .executes(TeamCommands::kick)))
                .then(Commands.literal("promote")
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .executes(ctx -> setRole(ctx, Role.MEMBER))))
                .then(Commands.literal("demote")
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .executes(ctx -> setRole(ctx, Role.ALLY))))
                .then(Commands.literal("info").executes(TeamCommands::info))
                .then(Commands.literal("list").executes(TeamCommands::list)));
    }

    /**
     * Returns 1 only when the store reports OK; NAME_TAKEN and ALREADY_IN_NAMED_TEAM return 0.
     */
    private static int create(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        TeamStore store = store(player);
        // This runs before createNamed, so a player without a team first gets an unnamed solo
        // team, which createNamed then renames in place. That solo team remains even if the name
        // turns out to be taken.
        ensureActorTeam(player, store);
        TeamStore.CreateResult result = store.createNamed(player.getUUID(), UUID.randomUUID(), now(),
                name, defaultColor(name));
        switch (result) {
            case OK -> msg(player, "Team '" + name + "' created.");
            case NAME_TAKEN -> msg(player, "A team named '" + name + "' already exists.");
            case ALREADY_IN_NAMED_TEAM -> msg(player, "Leave your current team first.");
        }
        return result == TeamStore.CreateResult.OK ? 1 : 0;
    }

    private static int disband(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        TeamStore store = store(player);
        // Every outcome, including refusals, returns 1; only the message differs.
        switch (store.disband(player.getUUID())) {
            case OK -> msg(player, "Team disbanded.");
            case NOT_OWNER -> msg(player, "Only the team owner can disband it.");
            case NO_TEAM -> msg(player, "You are not in a team.");
        }
        return 1;
    }

    /**
     * Shared by the invite and ally subcommands; role is what the target receives on accepting.
     */
    private static int invite(CommandContext<CommandSourceStack> ctx, Role role) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        TeamStore store = store(player);
        // A player with no team gets a solo team here, so they can invite without running create
        // first.
        ensureActorTeam(player, store);
        GameProfile target = singleProfile(ctx);
        String what = role == Role.ALLY ? "ally" : "member";
        switch (store.invite(player.getUUID(), target.getId(), role)) {
            case OK -> {
                msg(player, "Invited " + target.getName() + " as " + what + ".");
                // Only the inviter is told the role; the target's notice is generic and is sent
                // only if they are online.
                notify(player.getServer(), target.getId(), "You have been invited to a team. Use /vteam accept.");
            }
            case NOT_OWNER -> msg(player, "Only the team owner can invite.");
            case ALREADY_MEMBER -> msg(player, target.getName() + " is already in your team.");
            case NO_TEAM -> msg(player, "You are not in a team.");
        }
        return 1;
    }

    private static int accept(CommandContext<CommandSourceStack> ctx, String teamName) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        TeamStore store = store(player);
        // Holds ids of every team holding an invite for this player. With none, the command stops
        // early and returns 0.
        List<UUID> pending = store.pendingInvites(player.getUUID());
        if (pending.isEmpty()) {
            msg(player, "You have no pending invites.");
            return 0;
        }
        UUID teamId;
        if (teamName == null) {
            // With no name and two or more invites, nothing is accepted and 0 is returned; exactly
            // one invite lets the bare form proceed.
            if (pending.size() > 1) {
                msg(player, "You have multiple invites — specify: /vteam accept <team>.");
                return 0;
            }
            teamId = pending.get(0);
        } else {
            // Compares case-insensitively against each team's current name and keeps the first
            // match. A solo team's name is its owner's player name as set by ensureTeam, so an
            // invite from a solo team matches that player's name.
            teamId = pending.stream()
                    .filter(id -> {
                        Team t = store.team(id);
                        return t != null && t.name().equalsIgnoreCase(teamName);
                    })
                    .findFirst()
                    .orElse(null);
            if (teamId == null) {
                msg(player, "No pending invite from '" + teamName + "'.");
                return 0;
            }
        }
        // The store can still refuse after a match, for example when the player owns a team with
        // other members.
        switch (store.accept(player.getUUID(), teamId)) {
            // After OK the player has just joined teamId, so the team exists and its name can be
            // read.
            case OK -> msg(player, "Joined " + store.team(teamId).name() + ".");
            case OWNS_TEAM -> msg(player, "Disband or hand over your own team first.");
            case NO_INVITE -> msg(player, "That invite is no longer valid.");
        }
        return 1;
    }

    private static int deny(CommandContext<CommandSourceStack> ctx, String teamName) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        TeamStore store = store(player);
        List<UUID> pending = store.pendingInvites(player.getUUID());
        // Same resolution as accept, but condensed: no name with zero or several invites yields
        // null. That null gives the same message as a name that matches nothing or an invite the
        // store no longer has.
        UUID teamId = teamName == null
                ? (pending.size() == 1 ? pending.get(0) : null)
                : pending.stream()
                        .filter(id -> { Team t = store.team(id); return t != null && t.name().equalsIgnoreCase(teamName); })
                        .findFirst().orElse(null);
        if (teamId == null || !store.deny(player.getUUID(), teamId)) {
            msg(player, "No matching invite to deny.");
            return 0;
        }
        msg(player, "Invite declined.");
        return 1;
    }

    private static int leave(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        TeamStore store = store(player);
        // An unnamed solo team is reported by the store as NO_TEAM, so solo players see "not in a
        // team" here.
        switch (store.leave(player.getUUID())) {
            case OK -> msg(player, "You left the team.");
            case OWNS_TEAM -> msg(player, "You own this team — disband it instead.");
            case NO_TEAM -> msg(player, "You are not in a team.");
        }
        return 1;
    }

    private static int kick(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        TeamStore store = store(player);
        // The target may be offline; only its profile id is needed to remove it.
        GameProfile target = singleProfile(ctx);
        switch (store.kick(player.getUUID(), target.getId())) {
            case OK -> msg(player, "Removed " + target.getName() + " from the team.");
            case NOT_OWNER -> msg(player, "Only the team owner can kick.");
            case CANNOT_KICK_SELF -> msg(player, "Use /vteam leave or /vteam disband instead.");
            case NOT_MEMBER -> msg(player, target.getName() + " is not in your team.");
            case NO_TEAM -> msg(player, "You are not in a team.");
        }
        return 1;
    }

    private static int setRole(CommandContext<CommandSourceStack> ctx, Role role) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        TeamStore store = store(player);
        GameProfile target = singleProfile(ctx);
        switch (store.setRole(player.getUUID(), target.getId(), role)) {
            // The role's enum name lowercased forms the message, e.g. ALLY becomes "ally".
            case OK -> msg(player, target.getName() + " is now " + role.name().toLowerCase() + ".");
            case NOT_OWNER -> msg(player, "Only the team owner can change roles.");
            case NOT_MEMBER -> msg(player, target.getName() + " is not in your team.");
            case INVALID -> msg(player, "That role change is not allowed.");
            case NO_TEAM -> msg(player, "You are not in a team.");
        }
        return 1;
    }

    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        TeamStore store = store(player);
        // Calling ensureActorTeam means info always has a team to show, creating a solo team for a
        // player who had none.
        Team team = ensureActorTeam(player, store);
        StringBuilder sb = new StringBuilder();
        sb.append("Team: ").append(team.name());
        // Solo teams are marked with " (solo)"; named teams get no suffix.
        sb.append(team.named() ? "" : " (solo)");
        sb.append("\nMembers (").append(team.memberCount()).append("):");
        // Lines follow the iteration order of the team's member map, one per member with the role
        // in lower case.
        for (var m : team.members().entrySet()) {
            sb.append("\n  ").append(nameFor(player.getServer(), m.getKey())).append(" — ")
                    .append(m.getValue().name().toLowerCase());
        }
        // A null override prints "default"; a set cap prints its number.
        sb.append("\nClaims cap: ").append(capText(team.maxClaimsOverride()));
        sb.append("\nForce-load cap: ").append(capText(team.maxForceLoadOverride()));
        msg(player, sb.toString());
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        TeamStore store = store(player);
        StringBuilder sb = new StringBuilder("Teams:");
        boolean any = false;
        for (Team team : store.all()) {
            // Solo teams are skipped, so "any" stays false when only solo teams exist and the
            // empty-list message is sent instead.
            if (!team.named()) continue;
            any = true;
            // The count picks the noun, e.g. 1 gives "(1 member)" and 3 gives "(3 members)".
            sb.append("\n  ").append(team.name()).append(" (").append(team.memberCount())
                    .append(team.memberCount() == 1 ? " member)" : " members)");
        }
        msg(player, any ? sb.toString() : "No teams have been created yet.");
        return 1;
    }

    /**
     * Every handler reaches the store through TeamsData.mutate() for the player's server instead
     * of holding a reference.
     */
    private static TeamStore store(ServerPlayer player) {
        return TeamsData.get(player.getServer()).mutate();
    }

    /** Gives the player an unnamed solo team if they are not in a team yet. */
    private static Team ensureActorTeam(ServerPlayer player, TeamStore store) {
        return store.ensureTeam(player.getUUID(), UUID.randomUUID(), now(),
                player.getGameProfile().getName(), defaultColor(player.getGameProfile().getName()));
    }

    private static GameProfile singleProfile(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The argument can match several profiles; only the first from the collection's iterator
        // is used.
        return GameProfileArgument.getGameProfiles(ctx, "player").iterator().next();
    }

    private static void notify(MinecraftServer server, UUID playerId, String text) {
        // Offline players receive nothing here; the invite itself is already stored.
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) {
            online.sendSystemMessage(Component.literal(text));
        }
    }

    private static String nameFor(MinecraftServer server, UUID playerId) {
        // Prefers the live name of an online player, then the server's profile cache, and finally
        // falls back to the raw UUID string.
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        return server.getProfileCache() != null
                ? server.getProfileCache().get(playerId).map(GameProfile::getName).orElse(playerId.toString())
                : playerId.toString();
    }

    private static String capText(Integer override) {
        return override == null ? "default" : override.toString();
    }

    private static void msg(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Default color derived from the name's hash; every channel is kept at least 0x40. */
    private static int defaultColor(String seed) {
        int h = seed.hashCode();
        return 0x404040 | (h & 0xBFBFBF);
    }
}
