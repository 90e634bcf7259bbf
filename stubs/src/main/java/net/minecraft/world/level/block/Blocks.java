// Stand-in for Minecraft's Blocks (not the real game): a small block set with registry ids and tags.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;

/**
 * Experience and drops are fixed per block here, where the game takes them from random ranges and
 * loot tables.
 */
public final class Blocks {
    public static final Registry<Block> REGISTRY = new Registry<>();

    public static final Block AIR = reg("air", null, 0, false, false, MapColor.NONE, Fluid.EMPTY, 0, null);
    public static final Block STONE = reg("stone", "pickaxe", 0, true, true, MapColor.STONE, Fluid.EMPTY, 0, "minecraft:cobblestone");
    public static final Block COBBLESTONE = reg("cobblestone", "pickaxe", 0, true, true, MapColor.STONE, Fluid.EMPTY, 0, "");
    /**
     * Drops itself here; the game's deepslate drops cobbled deepslate.
     */
    public static final Block DEEPSLATE = reg("deepslate", "pickaxe", 0, true, true, MapColor.DEEPSLATE, Fluid.EMPTY, 0, "");
    public static final Block BEDROCK = reg("bedrock", null, 99, true, true, MapColor.STONE, Fluid.EMPTY, 0, null);
    public static final Block GRASS_BLOCK = reg("grass_block", "shovel", 0, false, true, MapColor.GRASS, Fluid.EMPTY, 0, "minecraft:dirt");
    public static final Block DIRT = reg("dirt", "shovel", 0, false, true, MapColor.DIRT, Fluid.EMPTY, 0, "");
    public static final Block SAND = reg("sand", "shovel", 0, false, true, MapColor.SAND, Fluid.EMPTY, 0, "");
    public static final Block NETHERRACK = reg("netherrack", "pickaxe", 0, true, true, MapColor.NETHER, Fluid.EMPTY, 0, "");
    public static final Block END_STONE = reg("end_stone", "pickaxe", 0, true, true, MapColor.SAND, Fluid.EMPTY, 0, "");
    public static final Block OAK_LOG = reg("oak_log", "axe", 0, false, true, MapColor.WOOD, Fluid.EMPTY, 0, "", "minecraft:logs");
    public static final Block BIRCH_LOG = reg("birch_log", "axe", 0, false, true, MapColor.SAND, Fluid.EMPTY, 0, "", "minecraft:logs");
    public static final Block SPRUCE_LOG = reg("spruce_log", "axe", 0, false, true, MapColor.WOOD, Fluid.EMPTY, 0, "", "minecraft:logs");
    public static final Block OAK_PLANKS = reg("oak_planks", "axe", 0, false, true, MapColor.WOOD, Fluid.EMPTY, 0, "");
    /**
     * No tool and no drop here; the game's leaves mine fastest with a hoe and can drop saplings
     * and sticks.
     */
    public static final Block OAK_LEAVES = reg("oak_leaves", null, 0, false, true, MapColor.PLANT, Fluid.EMPTY, 0, null);
    /**
     * Always 1 here; the game's coal ore gives 0 to 2.
     */
    public static final Block COAL_ORE = reg("coal_ore", "pickaxe", 0, true, true, MapColor.STONE, Fluid.EMPTY, 1, "minecraft:coal", "c:ores/coal");
    public static final Block IRON_ORE = reg("iron_ore", "pickaxe", 1, true, true, MapColor.STONE, Fluid.EMPTY, 0, "minecraft:raw_iron", "c:ores/iron");
    public static final Block DEEPSLATE_IRON_ORE = reg("deepslate_iron_ore", "pickaxe", 1, true, true, MapColor.DEEPSLATE, Fluid.EMPTY, 0, "minecraft:raw_iron", "c:ores/iron");
    public static final Block COPPER_ORE = reg("copper_ore", "pickaxe", 1, true, true, MapColor.STONE, Fluid.EMPTY, 0, "minecraft:raw_copper", "c:ores/copper");
    public static final Block GOLD_ORE = reg("gold_ore", "pickaxe", 2, true, true, MapColor.STONE, Fluid.EMPTY, 0, "minecraft:raw_gold", "c:ores/gold");
    /**
     * Always 3 here; the game's diamond ore gives 3 to 7.
     */
    public static final Block DIAMOND_ORE = reg("diamond_ore", "pickaxe", 2, true, true, MapColor.STONE, Fluid.EMPTY, 3, "minecraft:diamond", "c:ores/diamond");
    public static final Block WATER = reg("water", null, 0, false, false, MapColor.WATER, Fluid.WATER, 0, null);
    public static final Block LAVA = reg("lava", null, 0, false, false, MapColor.FIRE, Fluid.LAVA, 0, null);
    public static final Block FIRE = reg("fire", null, 0, false, false, MapColor.FIRE, Fluid.EMPTY, 0, null);
    public static final Block SOUL_FIRE = reg("soul_fire", null, 0, false, false, MapColor.FIRE, Fluid.EMPTY, 0, null);
    public static final Block MAGMA_BLOCK = reg("magma_block", "pickaxe", 0, true, true, MapColor.NETHER, Fluid.EMPTY, 0, "");
    /**
     * Drops itself here; the game's campfire drops charcoal.
     */
    public static final Block CAMPFIRE = reg("campfire", "axe", 0, false, true, MapColor.WOOD, Fluid.EMPTY, 0, "");
    public static final Block SOUL_CAMPFIRE = reg("soul_campfire", "axe", 0, false, true, MapColor.WOOD, Fluid.EMPTY, 0, "");
    public static final Block CACTUS = reg("cactus", null, 0, false, true, MapColor.PLANT, Fluid.EMPTY, 0, "");
    public static final Block SWEET_BERRY_BUSH = reg("sweet_berry_bush", null, 0, false, false, MapColor.PLANT, Fluid.EMPTY, 0, null);
    public static final Block WITHER_ROSE = reg("wither_rose", null, 0, false, false, MapColor.PLANT, Fluid.EMPTY, 0, "");
    public static final Block POWDER_SNOW = reg("powder_snow", "shovel", 0, false, false, MapColor.SNOW, Fluid.EMPTY, 0, null);
    public static final Block TORCH = reg("torch", null, 0, false, false, MapColor.NONE, Fluid.EMPTY, 0, "");
    public static final Block CHEST = reg("chest", "axe", 0, false, true, MapColor.WOOD, Fluid.EMPTY, 0, "");

    private Blocks() {}

    /** drop: null = nothing, "" = the block itself, else an item id. */
    private static Block reg(String name, String tool, int tier, boolean requiresTool, boolean solid, MapColor color,
                             Fluid fluid, int xp, String drop, String... tagIds) {
        Set<TagKey<Block>> tags = new HashSet<>();
        for (String t : tagIds) tags.add(BlockTags.create(t));
        if ("pickaxe".equals(tool)) tags.add(BlockTags.MINEABLE_WITH_PICKAXE);
        if ("axe".equals(tool)) tags.add(BlockTags.MINEABLE_WITH_AXE);
        if ("shovel".equals(tool)) tags.add(BlockTags.MINEABLE_WITH_SHOVEL);
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Block b = REGISTRY.register(id, new Block(tool, tier, requiresTool, solid, color, fluid, xp,
                "".equals(drop) ? id.toString() : drop, Set.copyOf(tags)));
        // Fire, soul fire, sweet berry bush and powder snow get items here, though the game has no
        // item for them.
        if (b != null && !name.equals("air") && fluid == Fluid.EMPTY) Items.REGISTRY.register(id, new Item(id, 0, null, 0));
        return b;
    }
}
