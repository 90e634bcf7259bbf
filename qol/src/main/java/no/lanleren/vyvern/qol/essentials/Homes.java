/*
 * Registers four player commands, only when the "homes" feature is enabled. Each handler resolves
 * the calling player and fetches the server's HomesData. /sethome and /delhome change the store
 * through mutate(), so the change is saved. /home and /homes only look things up through read(). A
 * handler returns 1 on success and 0 when nothing was set, found or teleported to, except /homes,
 * which always returns 1.
 */
package no.lanleren.vyvern.qol.essentials;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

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
 * Registers the {@code /sethome}, {@code /home}, {@code /delhome}, and {@code /homes} commands.
 * Each player can hold up to the configured {@code maxHomes} named homes (default
 * {@link HomeStore#DEFAULT_MAX_HOMES}). Homes persist via {@link HomesData}, so they survive restarts.
 */
@EventBusSubscriber(modid = "vyvern_qol")
public final class Homes {
    /**
     * Name used when /sethome or /home is run bare, so both commands agree on the same entry.
     */
    private static final String DEFAULT = "home";

    private Homes() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Checked only when commands are registered; if the feature is disabled, none of the four
        // commands exist at all.
        if (!VyvernConfig.get().enabled("homes")) return;

        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // StringArgumentType.word() takes a single unquoted word, so home names cannot contain
        // spaces.
        CommandRegistrar.register(dispatcher, "sethome", Commands.literal("sethome")
                .executes(ctx -> setHome(ctx, DEFAULT))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> setHome(ctx, StringArgumentType.getString(ctx, "name")))));

        CommandRegistrar.register(dispatcher, "home", Commands.literal("home")
                .executes(ctx -> home(ctx, DEFAULT))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> home(ctx, StringArgumentType.getString(ctx, "name")))));

        // There is no bare executes here, so /delhome without a name is a syntax error rather than
        // deleting the default home.
        CommandRegistrar.register(dispatcher, "delhome", Commands.literal("delhome")
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> delHome(ctx, StringArgumentType.getString(ctx, "name")))));

        CommandRegistrar.register(dispatcher, "homes", Commands.literal("homes")
                .executes(Homes::listHomes));
    }

    private static int setHome(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        HomeLocation loc = Teleports.currentLocation(player);
        HomesData data = HomesData.get(player.getServer());
        // Setting a new name fails once the player already holds maxHomes homes, but re-setting an
        // existing name overwrites it; e.g. with a limit of 3 and homes a, b, c, "d" is rejected
        // while "b" is moved. mutate() marks the data dirty even when the set is rejected.
        if (data.mutate().setHome(player.getUUID(), name, loc) == HomeStore.SetResult.LIMIT_REACHED) {
            player.sendSystemMessage(Component.literal(
                    "Home limit reached (" + data.read().maxHomes() + ")."));
            return 0;
        }
        player.sendSystemMessage(Component.literal("Home '" + name + "' set."));
        return 1;
    }

    private static int home(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        MinecraftServer server = player.getServer();
        // Null covers both a player with no homes and an unknown name.
        HomeLocation loc = HomesData.get(server).read().getHome(player.getUUID(), name);
        if (loc == null) {
            player.sendSystemMessage(Component.literal("No home named '" + name + "'."));
            return 0;
        }
        // On failure the home stays stored; only this teleport attempt is abandoned.
        if (!Teleports.teleport(player, loc)) {
            player.sendSystemMessage(Component.literal("That home's world isn't loaded."));
            return 0;
        }
        player.sendSystemMessage(Component.literal("Teleported to '" + name + "'."));
        return 1;
    }

    private static int delHome(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // mutate() marks the data dirty even when no home was removed.
        boolean removed = HomesData.get(player.getServer()).mutate().removeHome(player.getUUID(), name);
        player.sendSystemMessage(Component.literal(
                removed ? "Home '" + name + "' deleted." : "No home named '" + name + "'."));
        return removed ? 1 : 0;
    }

    private static int listHomes(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        List<String> names = HomesData.get(player.getServer()).read().listHomes(player.getUUID());
        player.sendSystemMessage(Component.literal(names.isEmpty()
                ? "You have no homes."
                : "Homes: " + String.join(", ", names)));
        // Succeeds even with an empty list, unlike the other handlers.
        return 1;
    }
}
