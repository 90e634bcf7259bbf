// Stand-in for Minecraft's BlockTags (not the real game): the block tags the stand-in world uses.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final ResourceKey<?> BLOCK = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("block"));
    public static final TagKey<Block> LOGS = create("minecraft:logs");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("minecraft:mineable/pickaxe");
    public static final TagKey<Block> MINEABLE_WITH_AXE = create("minecraft:mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = create("minecraft:mineable/shovel");

    private BlockTags() {}

    /**
     * Parses a full id; the game's create is private and takes a bare minecraft path.
     */
    public static TagKey<Block> create(String id) { return TagKey.create(BLOCK, ResourceLocation.parse(id)); }
}
