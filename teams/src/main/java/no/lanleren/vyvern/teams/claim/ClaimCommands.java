/*
 * Player chunk-claim commands. Each command resolves the executing player and makes sure the
 * player has a team, creating a solo team if needed. It then keys the chunk by namespaced
 * dimension plus packed ChunkPos and queries or changes the claim index in ClaimsData. Results go
 * back as chat messages, and the command returns 1 only when it did what was asked.
 */
package no.lanleren.vyvern.teams.claim;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import no.lanleren.vyvern.bridge.command.CommandRegistrar;
import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.teams.VyvernTeams;
import no.lanleren.vyvern.teams.team.Team;

/**
 * Chunk-claim commands: {@code claim}, {@code claim auto}, {@code unclaim},
 * {@code claims} (count). Each claim belongs to the player's team, the count/limit is
 * team-scoped, and only the owning team can unclaim.
 */
@EventBusSubscriber(modid = VyvernTeams.MOD_ID)
public final class ClaimCommands {

    private ClaimCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The config is read when commands are registered, so changing it affects these commands
        // only at the next registration.
        if (!VyvernConfig.get().enabled("teams")) return;
        // "auto" is a sub-literal of /claim, so a plain /claim and /claim auto share one
        // registration.
        CommandRegistrar.register(event.getDispatcher(), "claim", Commands.literal("claim")
                .executes(ClaimCommands::claim)
                .then(Commands.literal("auto").executes(ClaimCommands::auto)));
        CommandRegistrar.register(event.getDispatcher(), "unclaim", Commands.literal("unclaim").executes(ClaimCommands::unclaim));
        CommandRegistrar.register(event.getDispatcher(), "claims", Commands.literal("claims").executes(ClaimCommands::claims));
    }

    /** /claim — claim the chunk you stand in for your team. */
    private static int claim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws for non-player sources such as the console, so every command here is player-only.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        MinecraftServer server = player.getServer();
        // ensureTeam may create a team, so even a failed claim can leave the player in a new grey
        // solo team.
        Team team = Claims.ensureTeam(server, player);
        String dim = Claims.dimOf(player.level());
        long chunk = player.chunkPosition().toLong();
        // The team's override if it has one, else the config default (64 when unset).
        int max = Claims.maxClaims(team);
        // mutate() marks the save dirty whatever the result.
        ClaimStore.ClaimResult result = ClaimsData.get(server).mutate().claim(dim, chunk, team.id(), max);
        switch (result) {
            case OK -> msg(player, "Chunk claimed for " + team.name() + ".");
            case ALREADY_YOURS -> msg(player, "Your team already owns this chunk.");
            case CLAIMED_BY_OTHER -> msg(player, "This chunk is claimed by another team.");
            case LIMIT_REACHED -> msg(player, "Claim limit reached (" + max + ").");
        }
        // A command result of 1 only for OK. ALREADY_YOURS, CLAIMED_BY_OTHER and LIMIT_REACHED all
        // return 0.
        return result == ClaimStore.ClaimResult.OK ? 1 : 0;
    }

    /** /claim auto — toggle auto-claim of chunks you enter. */
    private static int auto(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Switching on claims the current chunk at once. toggle records no last chunk, so the next
        // AutoClaim tick tries that chunk again and gets a quiet ALREADY_YOURS. If the immediate
        // claim hit the limit, that tick hits it too and turns auto-claim back off.
        boolean on = AutoClaim.toggle(player.getUUID());
        msg(player, on ? "Auto-claim ON — chunks you enter will be claimed." : "Auto-claim OFF.");
        // Also claim the chunk you're standing in right now when switching on.
        if (on) claim(ctx);
        // Returns 1 even when the immediate claim fails.
        return 1;
    }

    /** /unclaim — release the chunk you stand in (must belong to your team). */
    private static int unclaim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        MinecraftServer server = player.getServer();
        Team team = Claims.ensureTeam(server, player);
        String dim = Claims.dimOf(player.level());
        long chunk = player.chunkPosition().toLong();
        // Only the owning team's request frees the chunk, and only that OK path notifies unclaim
        // listeners.
        ClaimStore.UnclaimResult result = ClaimsData.get(server).mutate().unclaim(dim, chunk, team.id());
        switch (result) {
            case OK -> msg(player, "Chunk released.");
            case NOT_CLAIMED -> msg(player, "This chunk is not claimed.");
            case NOT_YOURS -> msg(player, "This chunk belongs to another team.");
        }
        return result == ClaimStore.UnclaimResult.OK ? 1 : 0;
    }

    /** /claims — show claim count and limit. */
    private static int claims(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        MinecraftServer server = player.getServer();
        Team team = Claims.ensureTeam(server, player);
        // read() leaves the data clean. A team with no claims counts as 0.
        int used = ClaimsData.get(server).read().countFor(team.id());
        int max = Claims.maxClaims(team);
        // For example, "Claims: 3 / 64 (Red)." for a team at the default cap.
        msg(player, "Claims: " + used + " / " + max + " (" + team.name() + ").");
        return 1;
    }

    private static void msg(ServerPlayer player, String text) {
        // This goes to chat, unlike AutoClaim's "Chunk claimed." notice, which goes to the action
        // bar.
        player.sendSystemMessage(Component.literal(text));
    }
}
