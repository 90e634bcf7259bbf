// Stand-in for Minecraft's Item (not the real game): id, durability and tool kind.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    private final ResourceLocation id;
    private final int maxDamage;
    private final String toolKind;
    private final int tier;

    /**
     * Takes id, durability, tool kind and tier directly; the game's Item is built from
     * Item.Properties.
     */
    public Item(ResourceLocation id, int maxDamage, String toolKind, int tier) {
        this.id = id;
        this.maxDamage = maxDamage;
        this.toolKind = toolKind;
        this.tier = tier;
    }

    public ResourceLocation id() { return id; }

    public int getMaxDamage() { return maxDamage; }

    public String toolKind() { return toolKind; }

    public int tier() { return tier; }

    @Override public String toString() { return id.toString(); }
}
