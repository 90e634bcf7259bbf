package no.lanleren.vyvern.bridge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-to-server sends for every Vyvern panel and key. Every channel is optional, so a payload
 * is only sent over a connection whose server has registered its channel.
 */
public final class ClientNet {

    private ClientNet() {}

    public static void sendToServer(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null && connection.hasChannel(payload.type())) {
            PacketDistributor.sendToServer(payload);
        }
    }
}
