// Stand-in for Minecraft's NarrationElementOutput (not the real game): only what Vyvern calls.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
