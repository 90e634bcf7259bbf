package no.lanleren.vyvern.mine;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.mine.core.Cell;
import no.lanleren.vyvern.mine.core.VeinBudget;
import no.lanleren.vyvern.mine.core.VeinSelector;
import no.lanleren.vyvern.mine.net.VeinConfigPayload;

/**
 * The vein-mine engine. Runs on the server as a {@link BlockEvent.BreakEvent}
 * hook: when a player breaks a block while vein mining is active, the
 * connected vein around it is selected ({@link VeinSelector}), its blocks are
 * broken via {@code ServerPlayerGameMode#destroyBlock} (stopping when the
 * tool breaks), and drops/XP are gathered at the player.
 *
 * <p>Re-entrancy: breaking a vein fires further {@code BreakEvent}s from
 * inside this handler; {@link VeinMineState#isBusy()} (checked first) lets
 * those nested events pass through untouched, so extra vein blocks never
 * recursively expand a vein of their own.
 */
@EventBusSubscriber(modid = VyvernMine.MOD_ID)
public final class VeinMineService {

    /** Live server reference, for pushing config to all clients on change. */
    private static volatile MinecraftServer server;

    private VeinMineService() {}

    static {
        // This runs once at class load. Until a server has started, syncConfigToAll does nothing,
        // because server is null.
        VyvernConfig.onChange(VeinMineService::syncConfigToAll);
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        server = event.getServer();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Cleared so that config changes made after shutdown send nothing.
        server = null;
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (VeinMineState.isBusy()) {
            return; // a vein-mine destroy nested inside this one
        }
        if (!VyvernConfig.get().enabled("veinmine")) {
            return; // module runtime-disabled
        }
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (!VeinMineState.isActive(player.getUUID())) {
            return; // vein-mining not toggled on
        }
        // Only a server-side Level goes on. Client-side break events never start a vein.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) {
            return;
        }

        BlockState originState = event.getState();
        ItemStack tool = player.getMainHandItem();

        // Without the correct tool the handler returns, and the origin block breaks as a normal
        // single break.
        if (VyvernConfig.get().bool("veinmine", "requireCorrectTool", true)
                && originState.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(originState)) {
            return;
        }

        int max = VeinBudget.extraBlocks(
                VyvernConfig.get().intValue("veinmine", "maxBlocks", 64),
                remainingDurability(player, tool),
                isStarving(player));
        // A budget of zero or less leaves only the ordinary break of the origin block. The event
        // itself is never cancelled here.
        if (max <= 0) {
            return;
        }
        boolean diagonals = VyvernConfig.get().bool("veinmine", "allowDiagonals", true);
        BlockPos origin = event.getPos();
        Predicate<Cell> matcher = BlockMatchers.veinMatcher(level, originState);
        List<Cell> vein = VeinSelector.select(
                new Cell(origin.getX(), origin.getY(), origin.getZ()),
                matcher, max, diagonals);
        if (vein.isEmpty()) {
            return;
        }

        double exhaustion = VyvernConfig.get().doubleValue("veinmine", "exhaustionPerBlock", 0.5);
        boolean damageable = tool.isDamageableItem();
        // Order matters. Busy and miner must be set before the first destroyBlock, so nested break
        // events pass through and onEntityJoin can pull drops to this player. The XP reset stops a
        // previous vein's total from carrying over.
        VeinMineState.setBusy(true);
        VeinMineState.setMiner(player);
        VeinMineState.resetXp();
        try {
            for (Cell c : vein) {
                // A damageable tool turns empty when it breaks, so this is checked before every
                // block, not once.
                if (damageable && tool.isEmpty()) {
                    break; // tool broke — stop cleanly; remaining blocks stay intact
                }
                boolean broken = player.gameMode.destroyBlock(new BlockPos(c.x(), c.y(), c.z()));
                // Hunger is charged only for blocks actually destroyed.
                if (broken && exhaustion > 0) {
                    player.causeFoodExhaustion((float) exhaustion);
                }
            }
        } finally {
            // The finally block always clears busy, even if a destroy throws. Otherwise every
            // later break would be skipped as nested. The batched orb is spawned after busy is
            // cleared, so onEntityJoin does not fold it back in and cancel it.
            int xp = VeinMineState.pendingXp();
            VeinMineState.setMiner(null);
            VeinMineState.setBusy(false);
            if (xp > 0 && level instanceof ServerLevel serverLevel) {
                serverLevel.addFreshEntity(
                        new ExperienceOrb(serverLevel, player.getX(), player.getY() + 0.1, player.getZ(), xp));
            }
        }
    }

    /**
     * While a vein-mine destroy is in progress: pull every dropped item to
     * the miner's feet (so the vein's drops are picked up in one place) and
     * fold dropped XP orbs into one batch instead of letting them scatter
     * over every block individually. All other entities pass through
     * untouched.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!VeinMineState.isBusy() || event.getLevel().isClientSide()) {
            return;
        }
        ServerPlayer miner = VeinMineState.miner();
        if (miner == null) {
            return;
        }
        if (event.getEntity() instanceof ItemEntity item) {
            // Motion is zeroed so the item stays at the miner's feet and does not scatter from the
            // new position.
            item.setDeltaMovement(Vec3.ZERO);
            item.setPos(miner.getX(), miner.getY() + 0.1, miner.getZ());
        } else if (event.getEntity() instanceof ExperienceOrb orb) {
            VeinMineState.addXp(orb.getValue());
            // Cancelling stops this orb from spawning. Its value comes back as the single orb
            // spawned in onBreak.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.connection.hasChannel(VeinConfigPayload.TYPE)) {
            // Sending this on login lets the client preview use the server's limits instead of its
            // own defaults.
            PacketDistributor.sendToPlayer(player, currentConfigPayload());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        VeinMineState.clear(event.getEntity().getUUID());
    }

    public static VeinConfigPayload currentConfigPayload() {
        // The defaults (64, true, true) must match the ones used in onBreak and ClientVeinConfig,
        // or the preview and the real break disagree.
        return new VeinConfigPayload(
                VyvernConfig.get().intValue("veinmine", "maxBlocks", 64),
                VyvernConfig.get().bool("veinmine", "requireCorrectTool", true),
                VyvernConfig.get().bool("veinmine", "allowDiagonals", true));
    }

    private static void syncConfigToAll() {
        // Copied to a local so the null check and the use see the same reference, even if the
        // server stops in between.
        MinecraftServer s = server;
        if (s == null) {
            return;
        }
        // Broadcast on the server thread.
        s.execute(() -> {
            // The payload is built inside the task, so it reflects the config at send time.
            VeinConfigPayload payload = currentConfigPayload();
            for (ServerPlayer player : s.getPlayerList().getPlayers()) {
                if (player.connection.hasChannel(VeinConfigPayload.TYPE)) {
                    PacketDistributor.sendToPlayer(player, payload);
                }
            }
        });
    }

    /** Durability left on the tool; {@code -1} = not limited by durability. */
    static int remainingDurability(Player player, ItemStack tool) {
        // -1 covers creative and tools without durability. Callers treat it as no durability cap.
        if (player.getAbilities().instabuild || !tool.isDamageableItem()) {
            return -1;
        }
        // For example, max damage 250 with damage 240 leaves 10.
        return tool.getMaxDamage() - tool.getDamageValue();
    }

    static boolean isStarving(Player player) {
        // Creative players never count as starving, whatever their food level.
        return !player.getAbilities().instabuild && player.getFoodData().getFoodLevel() <= 0;
    }
}
