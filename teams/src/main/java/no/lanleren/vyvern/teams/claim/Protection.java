package no.lanleren.vyvern.teams.claim;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.teams.VyvernTeams;

/**
 * Claim protection: block mutation in chunks owned by a team you're not a member of.
 * Unowned chunks are free.
 *
 * <ul>
 *   <li>Permission lives in {@link ClaimProtection} (pure, testable).</li>
 *   <li>Explosions: affected blocks in owned chunks are removed from the blast.</li>
 * </ul>
 *
 * <p>Server-authoritative everywhere.</p>
 */
@EventBusSubscriber(modid = VyvernTeams.MOD_ID)
public final class Protection {

    private Protection() {}

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // Breaks not caused by a player are left alone.
        if (player == null || !enabled()) return;
        if (!playerAllowed(player, event.getPos())) {
            event.setCanceled(true);
            deny(player);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only placements by players are checked; placements by other entities pass.
        if (!(event.getEntity() instanceof Player player) || !enabled()) return;
        if (!playerAllowed(player, event.getPos())) {
            event.setCanceled(true);
            deny(player);
        }
    }

    /** Block opening containers/doors etc. too. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (!enabled()) return;
        if (!playerAllowed(player, event.getPos())) {
            event.setCanceled(true);
            deny(player);
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!enabled()) return;
        Level level = event.getLevel();
        MinecraftServer server = level.getServer();
        // Only server-side levels have claim data; elsewhere the blast is left unchanged.
        if (server == null) return;
        String dim = Claims.dimOf(level);
        ClaimStore claims = ClaimsData.get(server).read();
        // Removes every block in any claimed chunk from the blast, whoever caused it, including
        // the owning team's own explosions.
        event.getAffectedBlocks().removeIf(pos -> claims.isClaimed(dim, new ChunkPos(pos).toLong()));
    }

    private static boolean enabled() {
        return VyvernConfig.get().enabled("teams");
    }

    /** Admin exemption: ops (permission level 2+) are never locked out. */
    private static boolean playerAllowed(Player player, BlockPos pos) {
        MinecraftServer server = player.getServer();
        // Without a server (client side) nothing is blocked, so the decision rests with the
        // server.
        if (server == null) return true;
        if (player.hasPermissions(2)) return true; // OP bypass
        // Must produce the same string as Claims.dimOf, or the lookup misses the claim index key.
        String dim = player.level().dimension().location().toString();
        long chunk = new ChunkPos(pos).toLong();
        return Claims.allowed(server, dim, chunk, player.getUUID());
    }

    private static void deny(Player player) {
        // Actionbar — no chat spam.
        player.displayClientMessage(Component.literal("This chunk is claimed."), true);
    }
}
