/*
 * Builds a player's team dashboard into an NBT tag for the launcher tile and applies team actions
 * sent from the client. Both entry points first call ensureActorTeam, so the viewer's team always
 * exists before it is read or acted on. Actions go through TeamActions.apply with a Context tied
 * to the live server and the acting player. The text that apply returns is shown to the player as
 * a system message, and BridgeNet.sendState then pushes a fresh state. Claim and force-load counts
 * come from their own stores, which are only read, while the team store is taken through mutate()
 * because ensureActorTeam may add a team.
 */
package no.lanleren.vyvern.teams.net;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.bridge.net.BridgeNet;
import no.lanleren.vyvern.teams.claim.ClaimStore;
import no.lanleren.vyvern.teams.claim.Claims;
import no.lanleren.vyvern.teams.claim.ClaimsData;
import no.lanleren.vyvern.teams.forceload.ForceLoadData;
import no.lanleren.vyvern.teams.forceload.ForceLoadStore;
import no.lanleren.vyvern.teams.forceload.ForceLoads;
import no.lanleren.vyvern.teams.team.Role;
import no.lanleren.vyvern.teams.team.Team;
import no.lanleren.vyvern.teams.team.TeamActions;
import no.lanleren.vyvern.teams.team.TeamStore;
import no.lanleren.vyvern.teams.team.TeamsData;

/**
 * Server side of the teams launcher tile. Builds this player's team view (state) and applies their actions
 * through {@link TeamActions}, supplying a {@link TeamActions.Context} with the live server and the player.
 */
public final class TeamHub {

    private TeamHub() {}

    public static boolean available() {
        // The tile is off whenever the "teams" feature is disabled in the bridge config.
        return VyvernConfig.get().enabled(TeamHubKeys.FEATURE);
    }

    /** Fill the teams tile: this player's team (eager-created), its claims and force loads vs limit, members, invites, all teams for op. */
    public static void contribute(ServerPlayer player, CompoundTag out) {
        MinecraftServer server = player.getServer();
        if (server == null) return;

        // Taken through mutate() rather than read(), because ensureActorTeam may create and store
        // a solo team even while only building the view.
        TeamStore store = TeamsData.get(server).mutate();
        Team team = ensureActorTeam(player, store);
        // The role can be null; the writes below then send an empty role name and manager=false.
        Role role = team.role(player.getUUID());

        out.putString(TeamHubKeys.NAME, team.name());
        out.putBoolean(TeamHubKeys.NAMED, team.named());
        out.putInt(TeamHubKeys.COLOR, team.color());
        out.putString(TeamHubKeys.ROLE, role == null ? "" : role.name());
        out.putBoolean(TeamHubKeys.MANAGER, role != null && role.canManage());

        // Read-only views; used counts are paired with the limits from Claims and ForceLoads so
        // the client can show usage against the maximum.
        ClaimStore claims = ClaimsData.get(server).read();
        ForceLoadStore forced = ForceLoadData.get(server).read();
        out.putInt(TeamHubKeys.CLAIMS_USED, claims.countFor(team.id()));
        out.putInt(TeamHubKeys.CLAIMS_MAX, Claims.maxClaims(team));
        out.putInt(TeamHubKeys.FORCED_USED, forced.countFor(team.id()));
        out.putInt(TeamHubKeys.FORCED_MAX, ForceLoads.maxForceLoad(team));

        ListTag members = new ListTag();
        // Each member entry carries a display name from nameFor, the role name and the UUID string
        // the client sends back for actions.
        for (Map.Entry<UUID, Role> e : team.members().entrySet()) {
            CompoundTag m = new CompoundTag();
            m.putString(TeamHubKeys.ENTRY_NAME, nameFor(server, e.getKey()));
            m.putString(TeamHubKeys.ENTRY_ROLE, e.getValue().name());
            m.putString(TeamHubKeys.ENTRY_ID, e.getKey().toString());
            members.add(m);
        }
        out.put(TeamHubKeys.MEMBERS, members);

        ListTag invites = new ListTag();
        for (UUID teamId : store.pendingInvites(player.getUUID())) {
            // An invite whose team is no longer in the store is skipped, so a stale invite adds no
            // entry.
            Team t = store.team(teamId);
            if (t == null) continue;
            CompoundTag c = new CompoundTag();
            c.putString(TeamHubKeys.ENTRY_NAME, t.name());
            c.putString(TeamHubKeys.ENTRY_ID, teamId.toString());
            invites.add(c);
        }
        out.put(TeamHubKeys.INVITES, invites);

        // Below permission level 2, the ALL_TEAMS key is not written at all rather than written as
        // an empty list.
        if (player.hasPermissions(2)) {
            ListTag all = new ListTag();
            for (Team t : store.all()) {
                if (!t.named()) continue; // unnamed teams are left out of the operator list
                CompoundTag c = new CompoundTag();
                c.putString(TeamHubKeys.ENTRY_ID, t.id().toString());
                c.putString(TeamHubKeys.ENTRY_NAME, t.name());
                c.putInt(TeamHubKeys.ENTRY_MEMBERS, t.memberCount());
                c.putInt(TeamHubKeys.ENTRY_CLAIMS, claims.countFor(t.id()));
                // A null override means the team has none; it is sent as -1 because an NBT int
                // cannot be null.
                c.putInt(TeamHubKeys.ENTRY_MAX_CLAIMS, t.maxClaimsOverride() == null ? -1 : t.maxClaimsOverride());
                c.putInt(TeamHubKeys.ENTRY_MAX_FORCE, t.maxForceLoadOverride() == null ? -1 : t.maxForceLoadOverride());
                all.add(c);
            }
            out.put(TeamHubKeys.ALL_TEAMS, all);
        }
    }

    /** Apply a team action from the launcher tile; reply with the outcome and push a fresh hub snapshot. */
    public static void handleAction(ServerPlayer player, TeamActionPayload payload) {
        MinecraftServer server = player.getServer();
        // Without a server the action is dropped silently: no message and no state refresh.
        if (server == null) return;
        TeamStore store = TeamsData.get(server).mutate();
        ensureActorTeam(player, store); // make sure the actor has a team before the action runs

        String message = TeamActions.apply(store, player.getUUID(), payload.action(),
                payload.arg(), payload.num1(), payload.num2(), context(server, player));
        player.sendSystemMessage(Component.literal(message));
        BridgeNet.sendState(player); // refresh the tile
    }

    /**
     * A new Context is built per action: team ids are random UUIDs, time is wall-clock
     * milliseconds, and the op check is permission level 2 for this player.
     */
    private static TeamActions.Context context(MinecraftServer server, ServerPlayer player) {
        return new TeamActions.Context() {
            @Override public long now() {
                return System.currentTimeMillis();
            }

            @Override public UUID newTeamId() {
                return UUID.randomUUID();
            }

            @Override public int colorFor(String seed) {
                return defaultColor(seed);
            }

            @Override public UUID resolvePlayer(String name) {
                // Online players are looked up first, then the server's profile cache; null comes
                // back when neither knows the name.
                ServerPlayer online = server.getPlayerList().getPlayerByName(name);
                if (online != null) return online.getUUID();
                if (server.getProfileCache() == null) return null;
                return server.getProfileCache().get(name).map(GameProfile::getId).orElse(null);
            }

            @Override public UUID resolveTeamByName(String name) {
                // Only named teams match, case-insensitively; the first match in the store's
                // iteration order wins.
                for (Team t : TeamsData.get(server).read().all()) {
                    if (t.named() && t.name().equalsIgnoreCase(name)) return t.id();
                }
                return null;
            }

            @Override public boolean isOp() {
                return player.hasPermissions(2);
            }
        };
    }

    /** Ensure the actor has a team, creating a solo one named after the player if needed. */
    private static Team ensureActorTeam(ServerPlayer player, TeamStore store) {
        // The random id, timestamp, player name and name-derived color are what ensureTeam
        // receives for a new solo team; the same name always yields the same default color.
        return store.ensureTeam(player.getUUID(), UUID.randomUUID(), System.currentTimeMillis(),
                player.getGameProfile().getName(), defaultColor(player.getGameProfile().getName()));
    }

    private static String nameFor(MinecraftServer server, UUID playerId) {
        // Falls back from the online player to the cached profile name, then to the UUID string,
        // so an entry never lacks a name.
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) return online.getGameProfile().getName();
        return server.getProfileCache() != null
                ? server.getProfileCache().get(playerId).map(GameProfile::getName).orElse(playerId.toString())
                : playerId.toString();
    }

    private static int defaultColor(String seed) {
        // Example: if h & 0xBFBFBF is 0 the color is 0x404040; if h is -1 it is 0xFFFFFF. The mask
        // also drops the top byte, so the result stays a 24-bit RGB value.
        int h = seed.hashCode();
        return 0x404040 | (h & 0xBFBFBF); // every channel at least 0x40, so never near black
    }
}
