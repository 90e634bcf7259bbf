/*
 * Tracks each player's connected time by pairing login and logout events, and answers two
 * player-only chat commands from that record. Both event handlers fetch the overworld-held
 * StatsData and change its StatsStore through mutate, so every join or leave is queued for saving,
 * while the commands only read the store. The static sessionStart map is the one piece of state
 * shared by the handlers and the playtime command, and a login must record a start time before the
 * matching logout can credit any session length.
 */
package no.lanleren.vyvern.qol.stats;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import no.lanleren.vyvern.bridge.command.CommandRegistrar;

/**
 * Player stats (vyvern_qol): records first join / last seen / total playtime
 * per player and provides {@code /playtime} and {@code /seen <name>} commands.
 *
 * Session tracking is purely in-memory (UUID → join-time): a join starts a
 * session, a leave closes it and folds the elapsed session time into the
 * persisted totals. Live playtime shown by {@code /playtime} includes the
 * still-open session. {@code /seen <name>} looks the name up in the persisted
 * store case-insensitively and reports "online now" if that player is on the
 * vanilla player list.
 */
@EventBusSubscriber(modid = "vyvern_qol")
public final class PlayerStats {

    /**
     * Written by onLogin and removed by onLogout; playtime reads it without removing, so an online
     * player's open session is counted live.
     */
    private static final Map<UUID, Long> sessionStart = new ConcurrentHashMap<>();

    private PlayerStats() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are tracked; any other entity the event carries changes
        // nothing.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // One timestamp serves as both the stored last-seen value and the session start, so the
        // two always agree.
        long now = System.currentTimeMillis();
        StatsData.get(player.getServer()).mutate().onJoin(player.getUUID(), player.getGameProfile().getName(), now);
        sessionStart.put(player.getUUID(), now);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        long now = System.currentTimeMillis();
        // Using remove rather than get means a repeated logout finds no start and credits a
        // zero-length session instead of counting the same time twice.
        Long start = sessionStart.remove(player.getUUID());
        // With no recorded start, the session is 0, and onLeave only stamps last seen if the
        // player is already in the store.
        long session = start == null ? 0 : now - start;
        StatsData.get(player.getServer()).mutate().onLeave(player.getUUID(), session, now);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();

        CommandRegistrar.register(dispatcher, "playtime",
                Commands.literal("playtime")
                        .executes(PlayerStats::playtime));

        // word() accepts a single unquoted token, so the name argument cannot contain spaces.
        CommandRegistrar.register(dispatcher, "seen",
                Commands.literal("seen")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> seen(ctx, StringArgumentType.getString(ctx, "name")))));
    }

    private static int playtime(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws a CommandSyntaxException when run by the console or a command block, because
        // there is no player to report on.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        StatsStore.Entry entry = StatsData.get(player.getServer()).read().get(player.getUUID());
        long total = entry == null ? 0 : entry.playtimeMs();
        Long start = sessionStart.get(player.getUUID());
        // Adds the still-open session, e.g. 2h stored plus 15 minutes since login is shown as
        // "Playtime: 2h 15m".
        if (start != null) total += System.currentTimeMillis() - start;
        player.sendSystemMessage(Component.literal("Playtime: " + formatDuration(total)));
        return 1;
    }

    private static int seen(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer caller = ctx.getSource().getPlayerOrException();
        MinecraftServer server = caller.getServer();
        // Lookup is case-insensitive, so "steve" finds an entry stored as "Steve".
        StatsStore.Entry entry = StatsData.get(server).read().getByName(name);
        if (entry == null) {
            caller.sendSystemMessage(Component.literal("Never seen '" + name + "'."));
            // Returning 0 marks the command as unsuccessful when the name is unknown.
            return 0;
        }
        // Presence is checked with the stored spelling of the name, not the typed argument.
        boolean online = server.getPlayerList().getPlayerByName(entry.name()) != null;
        String when = online ? "online now" : formatDuration(System.currentTimeMillis() - entry.lastSeen()) + " ago";
        caller.sendSystemMessage(Component.literal(
                entry.name() + " — " + when + ", playtime " + formatDuration(entry.playtimeMs())));
        return 1;
    }

    private static String formatDuration(long ms) {
        // Integer division drops fractions: 5,430,000 ms is 5430 s, giving 1 hour and (5430 %
        // 3600) / 60 = 30 minutes, so "1h 30m"; seconds are never shown and hours never roll over
        // into days.
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        return hours + "h " + minutes + "m";
    }
}
