// Stand-in for Minecraft's Fluid (not the real game): only what Vyvern calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/**
 * Only three fluids, without the game's flowing variants.
 */
public final class Fluid {
    public static final Fluid EMPTY = new Fluid(null);
    public static final Fluid WATER = new Fluid(net.minecraft.tags.FluidTags.WATER);
    public static final Fluid LAVA = new Fluid(net.minecraft.tags.FluidTags.LAVA);

    private final TagKey<Fluid> tag;
    private final FluidState defaultState = new FluidState(this);

    private Fluid(TagKey<Fluid> tag) { this.tag = tag; }

    public FluidState defaultFluidState() { return defaultState; }

    boolean is(TagKey<Fluid> t) { return tag != null && tag.equals(t); }
}
