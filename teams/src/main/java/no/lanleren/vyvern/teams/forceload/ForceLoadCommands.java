/*
 * Registers three player-only commands that force-load, release and report force-loaded chunks for
 * the caller's team. Each command takes the player's team, dimension id and packed chunk key, then
 * asks the ForceLoadStore held by ForceLoadData for a decision. The engine flag is changed through
 * ForceLoads.apply only when the store answers OK, so the store and the engine stay in step. Store
 * changes go through mutate() so they are saved, and the report uses read(). Each command returns
 * 1 on success and 0 otherwise.
 */
package no.lanleren.vyvern.teams.forceload;

import java.util.UUID;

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
import no.lanleren.vyvern.teams.claim.Claims;
import no.lanleren.vyvern.teams.claim.ClaimsData;
import no.lanleren.vyvern.teams.forceload.ForceLoadStore.ForceResult;
import no.lanleren.vyvern.teams.forceload.ForceLoadStore.ReleaseResult;
import no.lanleren.vyvern.teams.team.Team;

/**
 * {@code /chunkload}, {@code /chunkunload} and {@code /chunkloads}.
 *
 * <p>Registered only when the teams module is enabled.
 */
@EventBusSubscriber(modid = "vyvern_teams")
public final class ForceLoadCommands {
    private ForceLoadCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The config is checked each time commands are registered, so a disabled module registers
        // none of the three commands.
        if (!VyvernConfig.get().enabled("teams")) {
            return;
        }
        CommandRegistrar.register(event.getDispatcher(), "chunkload", Commands.literal("chunkload")
                .executes(ForceLoadCommands::chunkLoad));
        CommandRegistrar.register(event.getDispatcher(), "chunkunload", Commands.literal("chunkunload")
                .executes(ForceLoadCommands::chunkUnload));
        CommandRegistrar.register(event.getDispatcher(), "chunkloads", Commands.literal("chunkloads")
                .executes(ForceLoadCommands::chunkLoads));
    }

    private static int chunkLoad(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws a CommandSyntaxException when the source is not a player, such as the console, so
        // every command here needs a player.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        MinecraftServer server = player.getServer();
        Team team = Claims.ensureTeam(server, player);

        String dim = Claims.dimOf(player.level());
        // Packs chunk x and z into one long, the same key the store uses and ForceLoads.apply
        // unpacks with ChunkPos.getX and getZ.
        long chunk = player.chunkPosition().toLong();

        // Only chunks claimed by the player's own team can be force-loaded.
        UUID claimer = ClaimsData.get(server).read().owner(dim, chunk);
        // The owner may be null for an unclaimed chunk; equals(null) is false, so unclaimed chunks
        // and chunks claimed by other teams both get this message.
        if (!team.id().equals(claimer)) {
            msg(player, "Claim this chunk first (/claim).");
            return 0;
        }

        // This is the team's override if one is set, otherwise the configured default (16 when
        // unset).
        int max = ForceLoads.maxForceLoad(team);
        // The store checks already-forced, then the team limit, then the global cap, and the first
        // failure wins; a team at 16 of 16 standing in a forced chunk sees ALREADY_FORCED. On OK
        // the time passed in also becomes the team's last-online time.
        ForceResult result = ForceLoadData.get(server).mutate()
                .force(dim, chunk, team.id(), max, ForceLoads.globalCap(), System.currentTimeMillis());

        switch (result) {
            case OK -> {
                // The engine flag is set only after the store has accepted the chunk.
                ForceLoads.apply(server, dim, chunk, true);
                msg(player, "Chunk force-loaded.");
            }
            case ALREADY_FORCED -> msg(player, "This chunk is already force-loaded.");
            case LIMIT_REACHED -> msg(player, "Force-load limit reached (" + max + ").");
            case GLOBAL_CAP_REACHED ->
                msg(player, "The server's force-load cap (" + ForceLoads.globalCap() + ") is full.");
        }
        return result == ForceResult.OK ? 1 : 0;
    }

    private static int chunkUnload(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        MinecraftServer server = player.getServer();
        Team team = Claims.ensureTeam(server, player);

        String dim = Claims.dimOf(player.level());
        long chunk = player.chunkPosition().toLong();

        // NOT_FORCED is checked before ownership, so a chunk nobody forced never reports
        // NOT_YOURS.
        ReleaseResult result = ForceLoadData.get(server).mutate().release(dim, chunk, team.id());
        switch (result) {
            case OK -> {
                ForceLoads.apply(server, dim, chunk, false);
                msg(player, "Chunk no longer force-loaded.");
            }
            case NOT_FORCED -> msg(player, "This chunk is not force-loaded.");
            case NOT_YOURS -> msg(player, "Another team force-loaded this chunk.");
        }
        return result == ReleaseResult.OK ? 1 : 0;
    }

    private static int chunkLoads(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        MinecraftServer server = player.getServer();
        Team team = Claims.ensureTeam(server, player);

        // Only reads the count, so read() is used and the data is not marked dirty.
        int used = ForceLoadData.get(server).read().countFor(team.id());
        msg(player, "Force-loaded: " + used + " / " + ForceLoads.maxForceLoad(team) + " (" + team.name() + ").");
        return 1;
    }

    private static void msg(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text));
    }
}
