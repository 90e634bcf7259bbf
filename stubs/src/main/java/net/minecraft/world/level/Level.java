// Stand-in for Minecraft's Level (not the real game): flat terrain plus changed blocks, entities, time, weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Blocks come from flat terrain plus a map of changed positions, not from loaded chunks as in the
 * game, and every dimension spans -64 to 320 here, whereas the game gives the Nether and the End 0
 * to 256.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    protected final ResourceKey<Level> dimension;
    protected final boolean clientSide;
    protected final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final Map<Long, Integer> columnTop = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long dayTime = 1000;
    protected long gameTime;
    protected boolean raining;
    protected boolean thundering;
    protected int clearWeatherTime;
    protected int rainTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override public boolean isClientSide() { return clientSide; }

    /**
     * Always null in this stub, while a server-side level in the game returns its server.
     */
    public MinecraftServer getServer() { return null; }

    public int getMinBuildHeight() { return MIN_Y; }

    public int getMaxBuildHeight() { return MAX_Y; }

    /** Flat terrain: the ground block up to y=62, its top block at 63, air above. */
    protected BlockState terrainAt(int y) {
        if (y < MIN_Y || y >= MAX_Y) return Blocks.AIR.defaultBlockState();
        if (dimension.equals(NETHER)) return y <= 63 ? Blocks.NETHERRACK.defaultBlockState() : Blocks.AIR.defaultBlockState();
        if (dimension.equals(END)) return y <= 63 ? Blocks.END_STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
        if (y <= 62) return Blocks.STONE.defaultBlockState();
        return y == 63 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = changed.get(pos);
        return s != null ? s : terrainAt(pos.getY());
    }

    /**
     * The flags are ignored and no neighbours are updated, and true comes back even for an
     * unchanged state, where the game returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < MIN_Y || pos.getY() >= MAX_Y) return false;
        BlockPos key = pos.immutable();
        if (state.equals(terrainAt(pos.getY()))) changed.remove(key);
        else changed.put(key, state);
        columnTop.merge(ChunkPos.asLong(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean removeBlock(BlockPos pos, boolean moved) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /** Removes the block; with drop, its item lands as an ItemEntity. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        // Bedrock is refused here and the block always becomes air, while the game destroys
        // bedrock too and leaves any fluid in place.
        if (state.isAir() || state.getBlock() == Blocks.BEDROCK) return false;
        setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (drop) dropResources(state, pos);
        return true;
    }

    protected void dropResources(BlockState state, BlockPos pos) {}

    /** Height of the first free block above the highest non-air block in the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(63, columnTop.getOrDefault(ChunkPos.asLong(x, z), MIN_Y));
        for (int y = Math.min(top, MAX_Y - 1); y >= MIN_Y; y--) {
            BlockState s = getBlockState(new BlockPos(x, y, z));
            if (!s.isAir() && (type != Heightmap.Types.MOTION_BLOCKING || s.getBlock().isSolid() || !s.getFluidState().isEmpty())) return y + 1;
        }
        return MIN_Y;
    }

    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Drops an entity from this level's list (called by Entity.remove). */
    public void removeEntity(Entity entity) { entities.remove(entity.getUUID()); }

    public Entity getEntity(UUID id) { return entities.get(id); }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public long getDayTime() { return dayTime; }

    public long getGameTime() { return gameTime; }

    public boolean isRaining() { return raining; }

    public boolean isThundering() { return thundering; }

    public boolean isDay() { return dayTime % 24000 < 12000; }

    /** Map of blocks changed from flat terrain (for the console and saving). */
    public Map<BlockPos, BlockState> changedBlocks() { return changed; }

    public static Block blockAt(Level level, int x, int y, int z) { return level.getBlockState(new BlockPos(x, y, z)).getBlock(); }
}
