// Stand-in for NeoForge's PacketDistributor (not the real loader): sends go through standin.host.Net.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.host.Host;
import standin.host.Net;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Net.sendToPlayer(player, payload);
        for (CustomPacketPayload p : payloads) Net.sendToPlayer(player, p);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Net.sendToServer(payload);
        for (CustomPacketPayload p : payloads) Net.sendToServer(p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        var server = Host.server();
        // With no server this stub returns quietly, where NeoForge's sendToAllPlayers throws.
        if (server == null) return;
        for (ServerPlayer p : new java.util.ArrayList<>(server.getPlayerList().getPlayers())) sendToPlayer(p, payload, payloads);
    }
}
