// Stand-in for Minecraft's ServerPlayerGameMode (not the real game): block breaking by a player.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private boolean lastCancelled;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /**
     * Posts BreakEvent; unless cancelled removes the block, drops its item and XP when the tool is
     * right, wears the tool by one and adds mining exhaustion.
     */
    public boolean destroyBlock(BlockPos pos) {
        lastCancelled = false;
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getBlock() == Blocks.BEDROCK || !state.getFluidState().isEmpty()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            lastCancelled = true;
            return false;
        }
        ItemStack tool = player.getMainHandItem();
        boolean harvest = !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
        level.destroyBlock(pos, harvest && !player.getAbilities().instabuild);
        if (harvest && !player.getAbilities().instabuild && state.getBlock().getExpDrop() > 0) {
            level.addFreshEntity(new ExperienceOrb(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, state.getBlock().getExpDrop()));
        }
        if (!player.getAbilities().instabuild) {
            tool.hurt(1);
            player.causeFoodExhaustion(0.005f);
        }
        return true;
    }

    public boolean lastCancelled() { return lastCancelled; }
}
