// Stand-in for Minecraft's Options (not the real game): only what Vyvern calls.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
