package no.lanleren.vyvern.qol.essentials;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import no.lanleren.vyvern.bridge.command.CommandRegistrar;
import no.lanleren.vyvern.bridge.config.VyvernConfig;

/**
 * `/back` — return to the last recorded location: where you were before a teleport, or where you
 * died. In-memory only, so it vanishes on restart.
 */
@EventBusSubscriber(modid = "vyvern_qol")
public final class Back {
    /**
     * One entry per player. A later record or death overwrites the earlier one, so /back goes back
     * only one step.
     */
    private static final Map<UUID, HomeLocation> last = new ConcurrentHashMap<>();

    private Back() {}

    /**
     * Stash where a player was just before a teleport; {@link Teleports#teleport} calls it on every
     * move, and /back then puts its own entry back.
     */
    public static void record(UUID playerId, HomeLocation location) {
        last.put(playerId, location);
    }

    /** Death counts too — `/back` after dying returns you to where you fell. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only player deaths are recorded. Other entities are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            last.put(player.getUUID(), Teleports.currentLocation(player));
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // This only skips the command. Deaths and teleports still record locations.
        if (!VyvernConfig.get().enabled("back")) return;

        CommandRegistrar.register(event.getDispatcher(), "back", Commands.literal("back")
                .executes(Back::back));
    }

    private static int back(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The entry is kept after use, so /back can be repeated to the same spot.
        HomeLocation loc = last.get(player.getUUID());
        if (loc == null) {
            player.sendSystemMessage(Component.literal("Nowhere to go back to."));
            return 0;
        }
        // Return to a safe spot near the recorded location, e.g. not back into the lava that killed them.
        MinecraftServer server = player.getServer();
        // A null server is reported the same way as an unloaded dimension.
        ServerLevel level = server == null ? null : Teleports.levelOf(server, loc.dimension());
        if (level == null) {
            player.sendSystemMessage(Component.literal("That location's world isn't loaded."));
            return 0;
        }
        HomeLocation safe = SafeSpot.find(level, loc);
        if (!Teleports.teleport(player, safe)) {
            player.sendSystemMessage(Component.literal("That location's world isn't loaded."));
            return 0;
        }
        last.put(player.getUUID(), loc);
        // SafeSpot returns the same instance when the original spot was already safe.
        boolean moved = safe != loc;
        player.sendSystemMessage(Component.literal(moved
                ? "Returned to a safe spot near your previous location."
                : "Returned to your previous location."));
        // Commands return 1 on success and 0 on failure.
        return 1;
    }
}
