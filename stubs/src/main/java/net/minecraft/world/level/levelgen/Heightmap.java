// Stand-in for Minecraft's Heightmap (not the real game): only what Vyvern calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { WORLD_SURFACE, WORLD_SURFACE_WG, MOTION_BLOCKING, OCEAN_FLOOR }
}
