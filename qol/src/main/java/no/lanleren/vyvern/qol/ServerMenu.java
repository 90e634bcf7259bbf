/*
 * Answers /vyvern by picking a server menu that fits the player's client, and /vyvern help by
 * listing the commands that are switched on. Clients that report the mod through VyvernNet get a
 * native screen: an op panel for ops, the vote screen for everyone else. Other players get a chat
 * message built from the live restart ballot, with a clickable vote button. The help text is
 * rebuilt on each call from VyvernConfig, so it follows the sections that are enabled at that
 * moment.
 */
package no.lanleren.vyvern.qol;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.qol.net.OpSettings;
import no.lanleren.vyvern.qol.net.VyvernNet;

@EventBusSubscriber(modid = VyvernQol.MOD_ID)
public final class ServerMenu {

    private ServerMenu() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The tree is registered with no config check, so /vyvern and /vyvern help exist even when
        // every optional section is off. A non-player source, such as the console, makes
        // getPlayerOrException throw, and brigadier reports that as a failed command.
        event.getDispatcher().register(Commands.literal("vyvern")
                .then(Commands.literal("help")
                        .executes(ctx -> {
                            ctx.getSource().getPlayerOrException().sendSystemMessage(buildHelp());
                            return 1;
                        }))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    MinecraftServer server = player.getServer();
                    // Returning 0 tells brigadier the command did nothing, so a player with no
                    // server gets no menu and no error text.
                    if (server == null) {
                        return 0;
                    }
                    // Clients with the mod get the native GUI; everyone
                    // else gets the clickable-text fallback.
                    if (VyvernNet.clientHasMod(player)) {
                        // The op check only decides which packet is sent, and only clients with
                        // the mod reach this branch.
                        if (OpSettings.isOp(player)) {
                            VyvernNet.sendOpPanel(player);
                        } else {
                            VyvernNet.sendVoteScreen(player);
                        }
                    } else {
                        player.sendSystemMessage(buildMenu(server));
                    }
                    return 1;
                }));
    }

    private static MutableComponent buildMenu(MinecraftServer server) {
        int online = server.getPlayerCount();
        // The count uses the configured restart percentage. With 5 online at the default 50%,
        // ceil(2.5) gives 3, so the button reads "(current/3)". The numbers are a snapshot taken
        // when the menu is built and do not update in chat.
        int needed = VoteRestart.votesNeeded(online);
        int current = VoteRestart.voteCount();

        MutableComponent m = Component.literal("=== Vyvern · Server ===\n")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD);
        m.append(Component.literal(String.format("%d online%n", online))
                .withStyle(ChatFormatting.GRAY));

        // Colour and hover text follow whether the bus is enabled, but the click runs /voterestart
        // either way. castVote itself refuses and tells the player when the bus is off.
        MutableComponent voteBtn = Component.literal(String.format("[ Vote to Restart (%d/%d) ]", current, needed))
                .withStyle(s -> s
                        .withColor(VyvernBus.get().isEnabled() ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/voterestart"))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                Component.literal(VyvernBus.get().isEnabled()
                                        ? "Click to vote for a server restart"
                                        : "Restart voting requires this server to be managed by Vyvern"))));
        m.append(voteBtn);
        return m;
    }

    /**
     * /vyvern, /vyvern help and /tps are listed every time, while each later block is added only
     * when its config section is enabled. The "votes" section covers both the restart ballot and
     * the day, night and clear ballots.
     */
    private static MutableComponent buildHelp() {
        VyvernConfig cfg = VyvernConfig.get();
        MutableComponent m = Component.literal("=== Vyvern Mods — Commands ===\n")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD);
        m.append(line("/vyvern", "Open the in-game server menu"));
        m.append(line("/vyvern help", "Show this command list"));
        m.append(line("/tps", "Live TPS + MSPT readout"));
        if (cfg.enabled("votes")) {
            m.append(line("/voterestart", "Vote to restart the server"));
            m.append(line("/voteday, /votenight, /voteclear", "Vote to change time or clear weather"));
        }
        if (cfg.enabled("homes")) {
            m.append(line("/sethome [name], /home [name], /delhome <name>, /homes", "Personal homes"));
        }
        if (cfg.enabled("spawn")) {
            m.append(line("/spawn, /setspawn", "Server spawn (setspawn is op-only)"));
        }
        if (cfg.enabled("warps")) {
            m.append(line("/warp <name>, /warps, /setwarp, /delwarp", "Named warps (set/del are op-only)"));
        }
        if (cfg.enabled("back")) {
            m.append(line("/back", "Return to your previous location"));
        }
        if (cfg.enabled("tpa")) {
            m.append(line("/tpa <player>, /tpaccept, /tpdeny", "Teleport requests"));
        }
        return m;
    }

    /**
     * Every entry ends in a newline so appended entries stack as separate chat lines, with the
     * command in yellow and the description in gray.
     */
    private static MutableComponent line(String command, String description) {
        return Component.literal(command).withStyle(ChatFormatting.YELLOW)
                .append(Component.literal(" — " + description + "\n").withStyle(ChatFormatting.GRAY));
    }
}
