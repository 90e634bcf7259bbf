/*
 * Exposes admin actions for teams through the bridge bus. Once the server has started, a handler
 * for the "teams" capability is registered that takes an action name and JSON args. Every action
 * first needs a parseable teamId, then works on that server's saved team, claim or force-load data
 * and returns success or a failure with a reason.
 */
package no.lanleren.vyvern.teams.admin;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import no.lanleren.vyvern.bridge.bus.CommandResult;
import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.teams.VyvernTeams;
import no.lanleren.vyvern.teams.claim.ClaimsData;
import no.lanleren.vyvern.teams.forceload.ForceLoadData;
import no.lanleren.vyvern.teams.forceload.ForceLoads;
import no.lanleren.vyvern.teams.forceload.ForcedChunk;
import no.lanleren.vyvern.teams.team.TeamsData;

/**
 * Admin command handler for the teams capability, registered with the bridge once the server has
 * started, dispatching each action to the live managers.
 *
 * <ul>
 *   <li>{@code disband} — args {@code {teamId}}.</li>
 *   <li>{@code setBudget} — args {@code {teamId, maxClaims?, maxForceLoad?}}; null clears an override.</li>
 *   <li>{@code unclaim} — args {@code {teamId}}: releases ALL chunk claims and clears ALL force-loads
 *       of the team.</li>
 * </ul>
 */
@EventBusSubscriber(modid = VyvernTeams.MOD_ID)
public final class TeamsAdmin {

    private TeamsAdmin() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // The lambda captures the started server, which every data lookup below needs.
        VyvernBus.get().registerCommandHandler("teams", (action, args) -> handle(server, action, args));
    }

    private static CommandResult handle(MinecraftServer server, String action, JsonObject args) {
        UUID teamId = uuid(args, "teamId");
        // The teamId is checked before the action, so a request with an unknown action and no
        // teamId reports the missing teamId.
        if (teamId == null) return CommandResult.fail("missing or invalid teamId");
        // A null action becomes the empty string and falls to default, whose message then reads
        // "unknown action: null".
        return switch (action == null ? "" : action) {
            case "disband" -> disband(server, teamId);
            case "setBudget" -> setBudget(server, teamId, args);
            case "unclaim" -> unclaimAll(server, teamId);
            default -> CommandResult.fail("unknown action: " + action);
        };
    }

    private static CommandResult disband(MinecraftServer server, UUID teamId) {
        boolean ok = TeamsData.get(server).mutate().disbandById(teamId);
        return ok ? CommandResult.success() : CommandResult.fail("no such team");
    }

    private static CommandResult setBudget(MinecraftServer server, UUID teamId, JsonObject args) {
        // intOrNull gives null both for an absent key and for JSON null, so a key that is left out
        // counts as null. For example, args {teamId, maxClaims: 10} sets the claim cap to 10 and
        // passes null for maxForceLoad.
        Integer maxClaims = intOrNull(args, "maxClaims");
        Integer maxForceLoad = intOrNull(args, "maxForceLoad");
        boolean ok = TeamsData.get(server).mutate().setBudget(teamId, maxClaims, maxForceLoad);
        return ok ? CommandResult.success() : CommandResult.fail("no such team");
    }

    /**
     * Claims are removed in bulk, which does not fire ClaimStore unclaim listeners. Each removed
     * force-load record is then released in the world. This returns success even when the team had
     * nothing to remove.
     */
    private static CommandResult unclaimAll(MinecraftServer server, UUID teamId) {
        ClaimsData.get(server).mutate().removeAllFor(teamId);
        for (ForcedChunk fc : ForceLoadData.get(server).mutate().removeAllFor(teamId)) {
            ForceLoads.apply(server, fc.dim(), fc.chunk(), false); // unpin in the world
        }
        return CommandResult.success();
    }

    /**
     * Returns null for an absent key, for JSON null, or for any value that cannot be read as a
     * valid UUID string, because the catch turns those errors into null.
     */
    private static UUID uuid(JsonObject args, String key) {
        try {
            return args.has(key) && !args.get(key).isJsonNull() ? UUID.fromString(args.get(key).getAsString()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Integer intOrNull(JsonObject args, String key) {
        return args.has(key) && !args.get(key).isJsonNull() ? args.get(key).getAsInt() : null;
    }
}
