package no.lanleren.vyvern.mine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import no.lanleren.vyvern.mine.BlockMatchers;
import no.lanleren.vyvern.mine.VyvernMine;
import no.lanleren.vyvern.mine.core.Cell;
import no.lanleren.vyvern.mine.core.VeinBudget;
import no.lanleren.vyvern.mine.core.VeinSelector;

/**
 * Client-side vein preview: while the vein-mine key is held and the crosshair
 * rests on a block this mine would actually follow, the connected vein's
 * blocks are outlined with thin lines.
 *
 * <p>The selection runs the same {@link VeinSelector} the server uses, against
 * a {@link BlockMatchers} predicate over the client's world, limited by the
 * {@code maxBlocks} the client learns from the server.
 */
@EventBusSubscriber(modid = VyvernMine.MOD_ID, value = Dist.CLIENT)
public final class VeinPreview {

    /** Snapshot of the preview state for {@link VeinHud}, set during client tick. */
    public record HudState(int blocks, boolean limitedByTool, boolean starving) {}

    /** Line alpha of the outlines. */
    private static final float ALPHA = 0.85f;

    /** Last re-selection inputs — re-selecting every tick is wasteful. */
    private static List<BlockPos> highlighted = List.of();
    private static BlockPos lastOrigin;
    /**
     * Reset to -1 on clear, so the next tick never matches the cache and always re-selects.
     */
    private static int lastBudget = -1; // -1 = no previous selection

    /** Null when there is nothing to tell; read by {@link VeinHud} each frame. */
    private static volatile HudState hudState;

    private VeinPreview() {}

    public static HudState hudState() {
        return hudState;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Any missing precondition drops the outline, the HUD and the cache together.
        if (player == null || mc.level == null || !VeinKeybind.KEY.isDown()) {
            clear();
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            clear();
            return;
        }

        ItemStack tool = player.getMainHandItem();
        boolean creative = player.getAbilities().instabuild;
        // This mirrors VeinMineService.isStarving and remainingDurability. They must stay in step,
        // or the preview differs from what the server breaks.
        boolean starving = !creative && player.getFoodData().getFoodLevel() <= 0;
        int remainingDurability = !creative && tool.isDamageableItem()
                ? tool.getMaxDamage() - tool.getDamageValue() : -1;
        int budget = VeinBudget.extraBlocks(ClientVeinConfig.maxBlocks(), remainingDurability, starving);

        // Stable inputs (same target block, same budget) skip re-selection entirely.
        BlockPos origin = hit.getBlockPos();
        // Only origin and budget are compared. Changes to nearby blocks, tool type or
        // allowDiagonals alone do not trigger a new selection.
        if (origin.equals(lastOrigin) && budget == lastBudget) {
            return;
        }
        lastOrigin = origin.immutable();
        lastBudget = budget;

        BlockState originState = mc.level.getBlockState(origin);
        // These are the same rejections the server applies: air, or a wrong tool when one is
        // required, gives no outline and no HUD line.
        if (originState.isAir()
                || (ClientVeinConfig.requireCorrectTool()
                        && originState.requiresCorrectToolForDrops()
                        && !tool.isCorrectToolForDrops(originState))) {
            highlighted = List.of();
            hudState = null;
            return;
        }
        // Starving players can't vein mine — the HUD says so instead of
        // outlining a vein that won't break.
        if (starving) {
            highlighted = List.of();
            hudState = new HudState(0, false, true);
            return;
        }

        boolean diagonals = ClientVeinConfig.allowDiagonals();
        Predicate<Cell> matcher = BlockMatchers.veinMatcher(mc.level, originState);
        // With no budget the selector is not run at all.
        List<Cell> vein = budget <= 0
                ? List.of()
                : VeinSelector.select(new Cell(origin.getX(), origin.getY(), origin.getZ()), matcher, budget, diagonals);
        if (vein.isEmpty()) {
            highlighted = List.of();
            // Durability leaves no extra blocks — the HUD still shows the
            // main block with the durability note.
            hudState = (budget <= 0 && remainingDurability >= 0) ? new HudState(1, true, false) : null;
            return;
        }

        List<BlockPos> next = new ArrayList<>(vein.size() + 1);
        // The origin is outlined and counted too, so the HUD total is the vein size plus one.
        next.add(origin.immutable());
        for (Cell c : vein) {
            next.add(new BlockPos(c.x(), c.y(), c.z()));
        }
        highlighted = next;
        // Durability binds when it's the smaller of the two caps and actually bit.
        boolean toolLimited = remainingDurability >= 0
                && budget < ClientVeinConfig.maxBlocks()
                && vein.size() >= budget;
        hudState = new HudState(next.size(), toolLimited, false);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // This event fires once per stage; outlines are drawn only after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || highlighted.isEmpty()) {
            return;
        }
        int rgb = ClientVeinPrefs.previewColor();
        // For example, 0x34D399 gives r≈0.20, g≈0.83 and b=0.60.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;

        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        pose.pushPose();
        // Translating by the negative camera position lets world-space boxes render relative to
        // the camera.
        pose.translate(-cam.x, -cam.y, -cam.z);
        for (BlockPos pos : highlighted) {
            // A hair of inflation keeps the box out of z-fighting with the block.
            AABB box = new AABB(pos).inflate(0.002);
            LevelRenderer.renderLineBox(pose, lines, box, r, g, b, ALPHA);
        }
        pose.popPose();
        // Flushing the lines now draws them in this stage, not at a later batch flush.
        buffers.endBatch(RenderType.lines());
    }

    private static void clear() {
        if (!highlighted.isEmpty()) {
            highlighted = List.of();
        }
        lastOrigin = null;
        lastBudget = -1;
        hudState = null;
    }
}
