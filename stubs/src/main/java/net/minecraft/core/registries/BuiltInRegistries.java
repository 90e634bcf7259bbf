// Stand-in for Minecraft's BuiltInRegistries (not the real game): only what Vyvern calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = Blocks.REGISTRY;
    public static final Registry<Item> ITEM = Items.REGISTRY;

    private BuiltInRegistries() {}
}
