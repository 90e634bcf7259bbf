// Stand-in for Minecraft's ClientPacketListener (not the real game): only what Vyvern calls.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.host.Net;

public class ClientPacketListener {
    /** The local client always has the mods, so it speaks every channel the mods registered. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return Net.isRegistered(type); }
}
