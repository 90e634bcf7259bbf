// Stand-in for Minecraft's Items (not the real game): a few tools and drops; block items join from Blocks.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * A registry of its own; the game registers items in BuiltInRegistries.ITEM.
     */
    public static final Registry<Item> REGISTRY = new Registry<>();

    public static final Item AIR = reg("air", 0, null, 0);
    public static final Item WOODEN_PICKAXE = reg("wooden_pickaxe", 59, "pickaxe", 0);
    public static final Item STONE_PICKAXE = reg("stone_pickaxe", 131, "pickaxe", 1);
    public static final Item IRON_PICKAXE = reg("iron_pickaxe", 250, "pickaxe", 2);
    public static final Item DIAMOND_PICKAXE = reg("diamond_pickaxe", 1561, "pickaxe", 3);
    public static final Item NETHERITE_PICKAXE = reg("netherite_pickaxe", 2031, "pickaxe", 4);
    public static final Item WOODEN_AXE = reg("wooden_axe", 59, "axe", 0);
    public static final Item IRON_AXE = reg("iron_axe", 250, "axe", 2);
    public static final Item DIAMOND_AXE = reg("diamond_axe", 1561, "axe", 3);
    public static final Item IRON_SHOVEL = reg("iron_shovel", 250, "shovel", 2);
    public static final Item COAL = reg("coal", 0, null, 0);
    public static final Item RAW_IRON = reg("raw_iron", 0, null, 0);
    public static final Item RAW_COPPER = reg("raw_copper", 0, null, 0);
    public static final Item RAW_GOLD = reg("raw_gold", 0, null, 0);
    public static final Item DIAMOND = reg("diamond", 0, null, 0);
    public static final Item ARROW = reg("arrow", 0, null, 0);
    public static final Item BREAD = reg("bread", 0, null, 0);

    private Items() {}

    private static Item reg(String name, int maxDamage, String tool, int tier) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return REGISTRY.register(id, new Item(id, maxDamage, tool, tier));
    }
}
