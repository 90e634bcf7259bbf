// Stand-in for Minecraft's StreamEncoder (not the real game): only what Vyvern calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
