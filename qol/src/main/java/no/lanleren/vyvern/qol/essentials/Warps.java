/*
 * Registers the spawn and named-warp commands and turns each one into a read or a write on the
 * WarpsData saved in the overworld. The setters record the player's current location through
 * Teleports.currentLocation and go through mutate so the change is saved. The spawn, warp and list
 * commands go through read and only move or inform the player. Each handler returns 1 on success
 * and 0 when no location is stored, the teleport fails or nothing was deleted.
 */
package no.lanleren.vyvern.qol.essentials;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import no.lanleren.vyvern.bridge.command.CommandRegistrar;
import no.lanleren.vyvern.bridge.config.VyvernConfig;

/**
 * Server warps: {@code /spawn}, {@code /setspawn}, and named warps
 * ({@code /warp <name>}, {@code /setwarp}, {@code /delwarp}, {@code /warps}).
 * Spawn commands are gated behind the {@code spawn} toggle, warps behind
 * the {@code warps} toggle.
 */
@EventBusSubscriber(modid = "vyvern_qol")
public final class Warps {

    /**
     * Passed to hasPermission, which passes when the source's permission level is at least this.
     * Only setspawn, setwarp and delwarp carry the check, so spawn, warp and warps are open to
     * every player.
     */
    private static final int ADMIN_LEVEL = 2;

    private Warps() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Spawn and warps are gated by separate toggles in VyvernConfig.
        var dispatcher = event.getDispatcher();
        // Each toggle is read once at registration: with spawn on and warps off, only /spawn and
        // /setspawn exist, and the reverse gives only the four warp commands.
        if (VyvernConfig.get().enabled("spawn")) {
            CommandRegistrar.register(dispatcher, "setspawn", Commands.literal("setspawn")
                    .requires(src -> src.hasPermission(ADMIN_LEVEL)).executes(Warps::setSpawn));
            CommandRegistrar.register(dispatcher, "spawn",
                    Commands.literal("spawn").executes(Warps::spawn));
        }
        if (VyvernConfig.get().enabled("warps")) {
            // word() accepts a single unquoted token, so a warp name cannot contain spaces. The
            // same argument type is used by all three named-warp commands, so any name that can be
            // set can also be typed back.
            CommandRegistrar.register(dispatcher, "setwarp",
                    Commands.literal("setwarp").requires(src -> src.hasPermission(ADMIN_LEVEL))
                            .then(Commands.argument("name", StringArgumentType.word())
                                    .executes(ctx -> setWarp(ctx,
                                            StringArgumentType.getString(ctx, "name")))));
            CommandRegistrar.register(dispatcher, "warp",
                    Commands.literal("warp")
                            .then(Commands.argument("name", StringArgumentType.word())
                                    .executes(ctx -> warp(ctx, StringArgumentType.getString(ctx, "name")))));
            CommandRegistrar.register(dispatcher, "delwarp",
                    Commands.literal("delwarp").requires(src -> src.hasPermission(ADMIN_LEVEL))
                            .then(Commands.argument("name", StringArgumentType.word())
                                    .executes(ctx -> delWarp(ctx,
                                            StringArgumentType.getString(ctx, "name")))));
            CommandRegistrar.register(dispatcher, "warps",
                    Commands.literal("warps").executes(Warps::listWarps));
        }
    }

    private static int setSpawn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // mutate marks the data dirty before the setter runs, so the new spawn is written at the
        // next save.
        WarpsData.get(p.getServer()).mutate().setSpawn(Teleports.currentLocation(p));
        p.sendSystemMessage(Component.literal("Server spawn set."));
        return 1;
    }

    private static int spawn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // read leaves the data clean because nothing changes here; null means no spawn is stored.
        HomeLocation loc = WarpsData.get(p.getServer()).read().getSpawn();
        if (loc == null) {
            p.sendSystemMessage(Component.literal("No spawn has been set."));
            return 0;
        }
        // Teleports.teleport returns false when it cannot move the player, and that case is
        // reported as the stored world not being loaded.
        if (!Teleports.teleport(p, loc)) {
            p.sendSystemMessage(Component.literal("The spawn world isn't loaded."));
            return 0;
        }
        p.sendSystemMessage(Component.literal("Teleported to spawn."));
        return 1;
    }

    private static int setWarp(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        WarpsData.get(p.getServer()).mutate().setWarp(name, Teleports.currentLocation(p));
        p.sendSystemMessage(Component.literal("Warp '" + name + "' set."));
        return 1;
    }

    private static int warp(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // Lookup uses the name exactly as typed; a null result means no warp is stored under it.
        HomeLocation loc = WarpsData.get(p.getServer()).read().getWarp(name);
        if (loc == null) {
            p.sendSystemMessage(Component.literal("No warp named '" + name + "'."));
            return 0;
        }
        if (!Teleports.teleport(p, loc)) {
            p.sendSystemMessage(Component.literal("That warp's world isn't loaded."));
            return 0;
        }
        p.sendSystemMessage(Component.literal("Teleported to '" + name + "'."));
        return 1;
    }

    private static int delWarp(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // mutate runs before it is known whether the warp exists, so the data is marked dirty even
        // when removeWarp finds nothing and returns false.
        boolean removed = WarpsData.get(p.getServer()).mutate().removeWarp(name);
        p.sendSystemMessage(Component.literal(
                removed ? "Warp '" + name + "' deleted." : "No warp named '" + name + "'."));
        return removed ? 1 : 0;
    }

    private static int listWarps(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        List<String> names = WarpsData.get(p.getServer()).read().listWarps();
        // An empty store gives a fixed message. Otherwise the names are joined in the order
        // listWarps returns them, so warps hub and mine give "Warps: hub, mine".
        p.sendSystemMessage(Component.literal(names.isEmpty()
                ? "No warps set."
                : "Warps: " + String.join(", ", names)));
        // Listing counts as success even when no warps exist.
        return 1;
    }
}
