package no.lanleren.vyvern.qol.net;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.bridge.net.BridgeNet;
import no.lanleren.vyvern.qol.essentials.HomeLocation;
import no.lanleren.vyvern.qol.essentials.HomeStore;
import no.lanleren.vyvern.qol.essentials.HomesData;
import no.lanleren.vyvern.qol.essentials.Teleports;
import no.lanleren.vyvern.qol.essentials.Tpa;
import no.lanleren.vyvern.qol.essentials.WarpStore;
import no.lanleren.vyvern.qol.essentials.WarpsData;

/**
 * The hub's QoL-tab bridge — a GUI-facing seam over the essentials stores and
 * {@link Teleports}/{@link Tpa}.
 *
 * <p>Everything here is server-authoritative: the client only taps actions off the synced
 * {@link QolHubKeys} and sends {@link QolActionPayload}; the server re-checks each feature
 * toggle and, for the server-level ({@code setwarp}/{@code delwarp}/{@code setspawn})
 * actions, operator rights — never the pushed state.
 * A forged or stale action is either ignored or re-validated against the real store.
 */
public final class QolHub {

    /** Permission level required for the server-level warp/spawn management actions. */
    private static final int MANAGE_PERM = 2;

    private QolHub() {}

    /**
     * Whether the QoL tab should appear at all: any essentials feature enabled in the
     * operator's config. Individual features gate themselves server-side regardless, so
     * this only controls whether the tab is shown.
     */
    public static boolean available() {
        VyvernConfig cfg = VyvernConfig.get();
        return cfg.enabled("homes")
                || cfg.enabled("warps")
                || cfg.enabled("spawn")
                || cfg.enabled("tpa");
    }

    /**
     * Writes this player's QoL tab state into {@code out}. Tells the client which tabs to
     * show plus the names it needs to render labeled buttons (homes are the player's own;
     * warps are the public list).
     */
    public static void contribute(ServerPlayer player, CompoundTag out) {
        MinecraftServer server = player.getServer();
        // Without a server nothing is written, and out is left as it was passed in.
        if (server == null) return;
        VyvernConfig cfg = VyvernConfig.get();

        // The flags are written even when false, so the client can hide single sections.
        out.putBoolean(QolHubKeys.HOMES_ENABLED, cfg.enabled("homes"));
        out.putBoolean(QolHubKeys.WARPS_ENABLED, cfg.enabled("warps"));
        out.putBoolean(QolHubKeys.SPAWN_ENABLED, cfg.enabled("spawn"));
        out.putBoolean(QolHubKeys.TPA_ENABLED, cfg.enabled("tpa"));

        HomeStore homes = HomesData.get(server).read();
        out.putInt(QolHubKeys.MAX_HOMES, homes.maxHomes());
        // Only this player's homes are listed, so other players' home names never reach the
        // client.
        out.put(QolHubKeys.HOMES, names(homes.listHomes(player.getUUID())));

        WarpStore warps = WarpsData.get(server).read();
        out.put(QolHubKeys.WARPS, names(warps.listWarps()));
        // Only whether a spawn exists is sent; the spawn location itself stays on the server.
        out.putBoolean(QolHubKeys.HAS_SPAWN, warps.getSpawn() != null);

        String from = Tpa.pendingRequester(player);
        // NBT has no null string, so an empty string stands for "no pending request".
        out.putString(QolHubKeys.TPA_FROM, from == null ? "" : from);
    }

    /** A list of {@code {name}} entries — what the client labels its tap buttons with. */
    private static ListTag names(List<String> values) {
        // Each name is wrapped in a compound under ENTRY_NAME, which is the shape the client
        // reads. An empty input gives an empty list.
        ListTag list = new ListTag();
        for (String name : values) {
            CompoundTag e = new CompoundTag();
            e.putString(QolHubKeys.ENTRY_NAME, name);
            list.add(e);
        }
        return list;
    }

    /**
     * Executes one {@link QolActionPayload} from {@code player}, server-side. Each action
     * validates its feature toggle (and, for the server-level actions, OP) before doing
     * anything.
     */
    public static void handleAction(ServerPlayer player, QolActionPayload payload) {
        MinecraftServer server = player.getServer();
        if (server == null) return;

        // Teleporting actions return true on success and switch this off. Everything else
        // re-syncs, including a refused or unknown action.
        boolean refresh = true; // re-sync state unless the player was teleported away
        switch (payload.action()) {
            case "home" -> refresh = !goHome(player, payload.arg());
            case "sethome" -> setHome(player, payload.arg());
            case "delhome" -> delHome(player, payload.arg());
            case "warp" -> refresh = !goWarp(player, payload.arg());
            case "spawn" -> refresh = !goSpawn(player);
            case "setwarp" -> setWarp(player, payload.arg());
            case "delwarp" -> delWarp(player, payload.arg());
            case "setspawn" -> setSpawn(player);
            case "tpa" -> tpaRequest(player, payload.arg());
            case "tpaccept" -> tpAccept(player);
            case "tpdeny" -> tpDeny(player);
            default -> msg(player, "Unknown action.");
        }
        // Sends fresh hub state, so the client's lists reflect the store after a set or delete.
        if (refresh) BridgeNet.sendState(player);
    }

    // --- homes ------------------------------------------------------------------------

    /** @return true if the player was teleported (no state refresh is sent then). */
    private static boolean goHome(ServerPlayer player, String name) {
        if (!enabled(player, "homes")) return false;
        // The lookup is keyed by the player's own UUID, so any name sent can only reach that
        // player's homes.
        HomeLocation loc = HomesData.get(player.getServer()).read().getHome(player.getUUID(), name);
        if (loc == null) {
            msg(player, "No home named '" + name + "'.");
            return false;
        }
        // A false return is reported as the home's world not being loaded.
        if (!Teleports.teleport(player, loc)) {
            msg(player, "That home's world isn't loaded.");
            return false;
        }
        msg(player, "Teleported to '" + name + "'.");
        return true;
    }

    private static void setHome(ServerPlayer player, String name) {
        if (!enabled(player, "homes")) return;
        HomesData data = HomesData.get(player.getServer());
        HomeLocation loc = Teleports.currentLocation(player);
        // The home is the player's current location. Any result other than LIMIT_REACHED is
        // reported as success.
        if (data.mutate().setHome(player.getUUID(), name, loc) == HomeStore.SetResult.LIMIT_REACHED) {
            msg(player, "Home limit reached (" + data.read().maxHomes() + ").");
        } else {
            msg(player, "Home '" + name + "' set.");
        }
    }

    private static void delHome(ServerPlayer player, String name) {
        if (!enabled(player, "homes")) return;
        // A false return means no home had that name, and that is the only failure reported.
        boolean removed = HomesData.get(player.getServer()).mutate().removeHome(player.getUUID(), name);
        msg(player, removed ? "Home '" + name + "' deleted." : "No home named '" + name + "'.");
    }

    // --- warps + spawn ----------------------------------------------------------------

    private static boolean goWarp(ServerPlayer player, String name) {
        if (!enabled(player, "warps")) return false;
        // Warps are one shared list, not keyed by player.
        HomeLocation loc = WarpsData.get(player.getServer()).read().getWarp(name);
        if (loc == null) {
            msg(player, "No warp named '" + name + "'.");
            return false;
        }
        if (!Teleports.teleport(player, loc)) {
            msg(player, "That warp's world isn't loaded.");
            return false;
        }
        msg(player, "Teleported to '" + name + "'.");
        return true;
    }

    private static boolean goSpawn(ServerPlayer player) {
        if (!enabled(player, "spawn")) return false;
        HomeLocation loc = WarpsData.get(player.getServer()).read().getSpawn();
        if (loc == null) {
            msg(player, "No spawn has been set.");
            return false;
        }
        if (!Teleports.teleport(player, loc)) {
            msg(player, "The spawn world isn't loaded.");
            return false;
        }
        msg(player, "Teleported to spawn.");
        return true;
    }

    private static void setWarp(ServerPlayer player, String name) {
        // OP is checked first, so a non-operator hears "No permission." even when warps are off.
        // Each failed guard has already told the player why.
        if (!requireOp(player) || !enabled(player, "warps")) return;
        WarpsData.get(player.getServer()).mutate().setWarp(name, Teleports.currentLocation(player));
        msg(player, "Warp '" + name + "' set.");
    }

    private static void delWarp(ServerPlayer player, String name) {
        if (!requireOp(player) || !enabled(player, "warps")) return;
        boolean removed = WarpsData.get(player.getServer()).mutate().removeWarp(name);
        msg(player, removed ? "Warp '" + name + "' deleted." : "No warp named '" + name + "'.");
    }

    private static void setSpawn(ServerPlayer player) {
        if (!requireOp(player) || !enabled(player, "spawn")) return;
        WarpsData.get(player.getServer()).mutate().setSpawn(Teleports.currentLocation(player));
        msg(player, "Server spawn set.");
    }

    // --- /tpa -------------------------------------------------------------------------

    private static void tpaRequest(ServerPlayer player, String targetName) {
        if (!enabled(player, "tpa")) return;
        // The name comes from the client. Only an online player resolves, and anything else is
        // reported back.
        ServerPlayer target = player.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            msg(player, "Player '" + targetName + "' is not online.");
            return;
        }
        // A false return is reported as a request to oneself.
        if (!Tpa.request(player, target)) {
            msg(player, "You can't teleport to yourself.");
            return;
        }
        // Uses the server's profile name, not the text the client typed.
        msg(player, "Teleport request sent to " + target.getGameProfile().getName() + ".");
    }

    private static void tpAccept(ServerPlayer player) {
        if (!enabled(player, "tpa")) return;
        // Each outcome of Tpa.accept gets its own message.
        switch (Tpa.accept(player)) {
            case OK -> msg(player, "Accepted the teleport request.");
            case NONE -> msg(player, "No pending teleport request.");
            case OFFLINE -> msg(player, "That player is no longer online.");
            case FAILED -> msg(player, "Couldn't teleport — world not loaded.");
        }
    }

    private static void tpDeny(ServerPlayer player) {
        if (!enabled(player, "tpa")) return;
        msg(player, Tpa.deny(player) ? "Teleport request denied." : "No pending teleport request.");
    }

    // --- guards -----------------------------------------------------------------------

    private static boolean enabled(ServerPlayer player, String feature) {
        // The config is read on every action rather than cached here.
        if (VyvernConfig.get().enabled(feature)) return true;
        // This guard sends the refusal itself, so callers just return.
        msg(player, "That feature is disabled.");
        return false;
    }

    /** Server-level warp/spawn management needs operator rights, checked server-side. */
    private static boolean requireOp(ServerPlayer player) {
        // Level 2 here, while OpSettings requires 4.
        if (player.hasPermissions(MANAGE_PERM)) return true;
        msg(player, "No permission.");
        return false;
    }

    private static void msg(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text));
    }
}
