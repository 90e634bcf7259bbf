// Stand-in for Minecraft's RenderType (not the real game): only what Vyvern calls.
package net.minecraft.client.renderer;

public final class RenderType {
    private static final RenderType LINES = new RenderType("lines");
    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType lines() { return LINES; }

    @Override
    public String toString() { return name; }
}
