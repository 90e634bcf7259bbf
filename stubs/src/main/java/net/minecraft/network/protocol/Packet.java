// Stand-in for Minecraft's Packet (not the real game): only what Vyvern calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
    /** How the stand-in host prints this packet when a player receives it. */
    String describe();
}
