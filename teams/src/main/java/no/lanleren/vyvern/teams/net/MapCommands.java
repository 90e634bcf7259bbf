/*
 * Registers the /map command while the teams feature is enabled in the config. Running it asks the
 * companion mod, through TeamsNet, to open its map screen, or tells players without the mod which
 * chat commands to use instead.
 */
package no.lanleren.vyvern.teams.net;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import no.lanleren.vyvern.bridge.command.CommandRegistrar;
import no.lanleren.vyvern.bridge.config.VyvernConfig;

/** {@code /map}: opens the full map screen on the companion mod. */
@EventBusSubscriber(modid = "vyvern_teams")
public final class MapCommands {

    private MapCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        if (!VyvernConfig.get().enabled("teams")) return;
        CommandRegistrar.register(event.getDispatcher(), "map",
            Commands.literal("map")
                .executes(MapCommands::openMap)
        );
    }

    private static int openMap(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws a CommandSyntaxException when the source is not a player, such as the console, so
        // the command fails before the mod check.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (TeamsNet.clientHasMod(player)) {
            TeamsNet.openMap(player);
        } else {
            player.sendSystemMessage(
                Component.literal("Install the Vyvern companion mod for the chunk map. "
                    + "Meanwhile use /claim, /unclaim and /claims."));
        }
        // Returns 1 in both branches, so a missing companion mod still counts as a successful run.
        return 1;
    }
}
