package no.lanleren.vyvern.bridge.observability;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;

/**
 * Server-side census of entities, grouped by the chunk they sit in. We walk the live entity lists
 * and bucket by {@link ChunkPos}.
 *
 * <p>Only three kinds are cullable (item / orb / projectile); everything else is classified as
 * {@code UNCULLABLE} by {@link #classify}.
 */
public final class EntityCensus {
    /** The cullable kinds we map. */
    public enum Cullable {
        ITEM,
        ORB,
        PROJECTILE,
        /** Anything else (mobs, players, vehicles…) — never a cull candidate. */
        UNCULLABLE
    }

    private EntityCensus() {
    }

    /** Buckets an entity into its cullable kind, or {@code UNCULLABLE}. Only depends on
     *  instanceof, so it is safe to call from any entity-list walk. */
    public static Cullable classify(final Entity entity) {
        // The first matching check wins, so reordering these changes which kind an entity lands
        // in.
        if (entity instanceof ItemEntity) return Cullable.ITEM;
        if (entity instanceof ExperienceOrb) return Cullable.ORB;
        if (entity instanceof Projectile) return Cullable.PROJECTILE;
        return Cullable.UNCULLABLE;
    }

    /**
     * Per-chunk totals of all entities across every level, keyed by
     * {@code dimension -> chunkKey -> count}. {@code chunkKey} is {@link ChunkPos#asLong} of the
     * entity's current chunk.
     */
    public static Map<String, Map<Long, Integer>> perChunkTotals(final MinecraftServer server) {
        final Map<String, Map<Long, Integer>> out = new HashMap<>();
        for (final ServerLevel level : server.getAllLevels()) {
            final String dim = level.dimension().location().toString();
            // A dimension is added before its entities are walked, so a level with no entities
            // still appears with an empty chunk map.
            final Map<Long, Integer> perChunk = out.computeIfAbsent(dim, k -> new HashMap<>());
            for (final Entity entity : level.getAllEntities()) {
                final ChunkPos cp = entity.chunkPosition();
                // The key packs x and z into one long, the same form ChunkPos#asLong produces, so
                // keys from both census maps line up.
                CensusMath.tallyTotal(perChunk, ChunkPos.asLong(cp.x, cp.z));
            }
        }
        return out;
    }

    /**
     * Per-chunk breakdown of cullable entities {@code dimension -> chunkKey -> kind -> count}.
     */
    public static Map<String, Map<Long, Map<Cullable, Integer>>> perChunkByKind(final MinecraftServer server) {
        final Map<String, Map<Long, Map<Cullable, Integer>>> out = new HashMap<>();
        for (final ServerLevel level : server.getAllLevels()) {
            final String dim = level.dimension().location().toString();
            // Chunks holding only uncullable entities never get a key here, so a missing chunk or
            // kind means zero.
            final Map<Long, Map<Cullable, Integer>> perChunk = out.computeIfAbsent(dim, k -> new HashMap<>());
            for (final Entity entity : level.getAllEntities()) {
                final Cullable kind = classify(entity);
                if (kind == Cullable.UNCULLABLE) continue;
                final ChunkPos cp = entity.chunkPosition();
                CensusMath.tallyKind(perChunk, ChunkPos.asLong(cp.x, cp.z), kind);
            }
        }
        return out;
    }

    /**
     * The live entities of the given {@code kind} currently located in {@code chunk} of
     * {@code level}. Sorted oldest-first ({@code tickCount} descending).
     */
    public static List<Entity> cullablesInChunk(final ServerLevel level, final ChunkPos chunk,
                                                final Cullable kind) {
        final List<Entity> matches = new ArrayList<>();
        // This walks every entity in the level, so the cost grows with the level's entity count
        // rather than the chunk's.
        for (final Entity entity : level.getAllEntities()) {
            if (classify(entity) != kind) continue;
            final ChunkPos cp = entity.chunkPosition();
            // Coordinates are compared field by field against the entity's current chunk.
            if (cp.x == chunk.x && cp.z == chunk.z) matches.add(entity);
        }
        // Descending tickCount puts the oldest first; List.sort is stable, so ties keep the walk
        // order.
        matches.sort((a, b) -> Integer.compare(b.tickCount, a.tickCount));
        return matches;
    }

    /** Pure tallying helpers. */
    public static final class CensusMath {
        private CensusMath() {
        }

        /** Increments the total count for {@code chunkKey}. */
        public static void tallyTotal(final Map<Long, Integer> perChunk, final long chunkKey) {
            perChunk.merge(chunkKey, 1, Integer::sum);
        }

        /** Increments the per-kind count for {@code chunkKey} (within one dimension map). */
        public static void tallyKind(final Map<Long, Map<Cullable, Integer>> perChunk,
                                     final long chunkKey, final Cullable kind) {
            // The EnumMap holds only kinds actually seen; an absent kind counts as zero.
            perChunk.computeIfAbsent(chunkKey, k -> new EnumMap<>(Cullable.class))
                    .merge(kind, 1, Integer::sum);
        }

        /**
         * How far {@code count} exceeds {@code cap}. Never negative.
         */
        public static int overflow(final int count, final int cap) {
            // For example, count 5 with cap 3 gives 2, and count 2 with cap 3 gives 0.
            return Math.max(0, count - cap);
        }
    }
}
