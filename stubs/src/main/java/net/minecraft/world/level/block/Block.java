// Stand-in for Minecraft's Block (not the real game): only what Vyvern calls.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;

public class Block {
    /** Tool kind that mines it ("pickaxe", "axe", "shovel" or null), minimum tool tier, and whether drops need it. */
    final String tool;
    final int tier;
    final boolean requiresTool;
    final boolean solid;
    final MapColor mapColor;
    final Fluid fluid;
    final int xp;
    final String drop;
    final Set<TagKey<Block>> tags;
    private final BlockState defaultState;

    Block(String tool, int tier, boolean requiresTool, boolean solid, MapColor mapColor, Fluid fluid, int xp,
          String drop, Set<TagKey<Block>> tags) {
        this.tool = tool;
        this.tier = tier;
        this.requiresTool = requiresTool;
        this.solid = solid;
        this.mapColor = mapColor;
        this.fluid = fluid;
        this.xp = xp;
        this.drop = drop;
        this.tags = tags;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public String getToolKind() { return tool; }

    public int getToolTier() { return tier; }

    public boolean requiresTool() { return requiresTool; }

    public boolean isSolid() { return solid; }

    public MapColor mapColor() { return mapColor; }

    public Fluid fluid() { return fluid; }

    public Set<TagKey<Block>> tags() { return tags; }

    /** Experience dropped when mined with a suitable tool. */
    public int getExpDrop() { return xp; }

    /** The item dropped when broken (null for none). */
    public Item getDropItem() {
        return drop == null ? null : BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(drop));
    }

    public Item asItem() { return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this)); }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
