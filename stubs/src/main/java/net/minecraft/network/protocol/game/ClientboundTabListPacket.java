// Stand-in for Minecraft's ClientboundTabListPacket (not the real game): only what Vyvern calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundTabListPacket(Component header, Component footer) implements Packet<Object> {
    @Override public String describe() {
        return "tab list header=\"" + header.getString() + "\" footer=\"" + footer.getString() + "\"";
    }
}
