// Stand-in for Minecraft's Direction (not the real game): only what Vyvern calls.
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
