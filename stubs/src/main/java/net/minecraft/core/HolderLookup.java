// Stand-in for Minecraft's HolderLookup (not the real game): only what Vyvern calls.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
