package no.lanleren.vyvern.qol;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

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

/**
 * {@code /voteday}, {@code /votenight}, {@code /voteclear} — simple ballots that
 * change the world when they pass. There is no "no" vote: a yes is a yes.
 *
 * <p>Each ballot is tracked separately, so a daytime vote and a nighttime vote never
 * pool their ayes. A passed ballot clears. All ballots use the default
 * {@link VoteThreshold}.
 */
@EventBusSubscriber(modid = VyvernQol.MOD_ID)
public final class GameplayVotes {

    /**
     * Absolute values, not offsets: setDayTime replaces the world's day-time counter, so a passed
     * vote jumps straight to 1000 (morning) or 13000 (night).
     */
    private static final long DAY_TIME = 1000;
    private static final long NIGHT_TIME = 13000;
    /**
     * 6000 ticks of guaranteed clear weather, which is five minutes at 20 ticks per second.
     */
    private static final int CLEAR_WEATHER_TICKS = 6000;

    /** Ballot key → the players who have voted for it. */
    private static final Map<String, Set<UUID>> ballots = new ConcurrentHashMap<>();

    private GameplayVotes() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Checked only when commands are registered, so a changed "votes" setting applies at the
        // next registration, not to commands already in place.
        if (!VyvernConfig.get().enabled("votes")) {
            return;
        }
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        // The ballot key doubles as the command suffix in the "/vote%s" hint, so "day", "night"
        // and "clear" must match the literals.
        CommandRegistrar.register(d, "voteday", Commands.literal("voteday")
                .executes(ctx -> vote(ctx, "day", "set time to day",
                        s -> s.overworld().setDayTime(DAY_TIME))));

        CommandRegistrar.register(d, "votenight", Commands.literal("votenight")
                .executes(ctx -> vote(ctx, "night", "set time to night",
                        s -> s.overworld().setDayTime(NIGHT_TIME))));

        CommandRegistrar.register(d, "voteclear", Commands.literal("voteclear")
                .executes(ctx -> vote(ctx, "clear", "clear the weather",
                        s -> s.overworld().setWeatherParameters(CLEAR_WEATHER_TICKS, 0, false, false))));
    }

    private static int vote(CommandContext<CommandSourceStack> ctx, String type, String label,
                            Consumer<MinecraftServer> action)
            throws CommandSyntaxException {
        // Throws for non-player sources such as the console, so only players can vote.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        MinecraftServer server = player.getServer();
        if (server == null) {
            return 0;
        }
        // One voter set per ballot type, created on first use.
        Set<UUID> voters = ballots.computeIfAbsent(type, k -> ConcurrentHashMap.newKeySet());

        // The threshold is recomputed from the current online count on every vote, while voters
        // who have since left stay in the set until it is cleared.
        int online = server.getPlayerCount();
        int needed = VoteThreshold.votesNeeded(online);
        // The set makes a repeat vote by the same player a no-op for the count, though progress is
        // still broadcast.
        voters.add(player.getUUID());
        int current = voters.size();

        // Uses >= because the count can already exceed the threshold once players leave and the
        // threshold drops.
        if (current >= needed) {
            action.accept(server);
            broadcast(server, String.format("Vote passed: %s (%d/%d).", label, current, needed));
            // Clearing happens after the action, and only this ballot starts over; the other
            // ballot types keep their voters.
            voters.clear();
        } else {
            broadcast(server, String.format(
                    "%d/%d voted to %s. Use /vote%s to vote.", current, needed, label, type));
        }
        return 1;
    }

    private static void broadcast(MinecraftServer server, String message) {
        server.getPlayerList().broadcastSystemMessage(Component.literal(message), false);
    }
}
