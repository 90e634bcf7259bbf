// Stand-in for Minecraft's CommandSourceStack (not the real game): who runs a command, and where replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import standin.host.Host;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** A player's source, or the server console's when player is null (permission level 4). */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() { return server; }

    public ServerPlayer getPlayer() { return player; }

    public boolean isPlayer() { return player != null; }

    public Entity getEntity() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerLevel getLevel() { return player != null ? player.serverLevel() : server.overworld(); }

    /**
     * The console source sits at a fixed (0, 64, 0) here, while the game places it at the
     * overworld spawn.
     */
    public Vec3 getPosition() { return player != null ? player.position() : new Vec3(0, 64, 0); }

    public String getTextName() { return player != null ? player.getGameProfile().getName() : "Server"; }

    public Component getDisplayName() { return Component.literal(getTextName()); }

    public boolean hasPermission(int level) { return (player == null ? 4 : player.getPermissionLevel()) >= level; }

    /**
     * allowLogging is ignored; in the game, true also echoes the message to operators and the log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { sendSystemMessage(message.get()); }

    public void sendFailure(Component message) { sendSystemMessage(message); }

    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else Host.print("Server", message);
    }
}
