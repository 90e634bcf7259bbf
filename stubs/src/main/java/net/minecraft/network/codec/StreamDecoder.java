// Stand-in for Minecraft's StreamDecoder (not the real game): only what Vyvern calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
