// Stand-in for Minecraft's ServerGamePacketListenerImpl (not the real game): a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.host.Host;
import standin.host.Net;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final boolean modded;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, boolean modded) {
        this.server = server;
        this.player = player;
        this.modded = modded;
    }

    /** True only when the client has the mods and the channel is registered. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return modded && Net.isRegistered(type); }

    public boolean hasChannel(CustomPacketPayload payload) { return hasChannel(payload.type()); }

    public boolean isModded() { return modded; }

    public void send(Packet<?> packet) {
        if (!disconnected) Host.out().println("[" + player.getGameProfile().getName() + " packet] " + packet.describe());
    }

    /** Prints the disconnect and logs the player out after the current work. */
    public void disconnect(Component reason) {
        if (disconnected) return;
        disconnected = true;
        Host.out().println("[" + player.getGameProfile().getName() + " packet] disconnect: " + reason.getString());
        server.execute(() -> Host.logout(player));
    }

    public boolean isDisconnected() { return disconnected; }
}
