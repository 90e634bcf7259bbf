// Stand-in for Minecraft's NarratedElementType (not the real game): only what Vyvern calls.
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE, USAGE }
