// Stand-in for Minecraft's BlockState (not the real game): one state per block.
package net.minecraft.world.level.block.state;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Each block has one state without properties, and any solid block collides as a full cube, unlike
 * the game's per-block shapes.
 */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public boolean is(Block b) { return block == b; }

    public boolean is(TagKey<Block> tag) { return block.tags().contains(tag); }

    public boolean isAir() { return block == Blocks.AIR; }

    public Stream<TagKey<Block>> getTags() { return block.tags().stream(); }

    public boolean requiresCorrectToolForDrops() { return block.requiresTool(); }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return block.isSolid() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    public FluidState getFluidState() { return block.fluid().defaultFluidState(); }

    public MapColor getMapColor(Level level, BlockPos pos) { return block.mapColor(); }

    @Override public String toString() { return BuiltInRegistries.BLOCK.getKey(block).toString(); }
}
