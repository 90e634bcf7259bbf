// Stand-in for Minecraft's ServerLevel (not the real game): one dimension of the integrated server.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final Set<Long> forced = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override public MinecraftServer getServer() { return server; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override public boolean hasChunk(int x, int z) { return chunkSource.hasChunk(x, z); }

    /** Returns true if the forced state changed. */
    public boolean setChunkForced(int x, int z, boolean add) {
        long key = ChunkPos.asLong(x, z);
        // Only this set changes here; the game also adds or removes a chunk ticket and records the
        // chunk in its saved forced-chunk data.
        return add ? forced.add(key) : forced.remove(key);
    }

    public Set<Long> getForcedChunks() { return forced; }

    /** A snapshot of all entities (safe to discard while walking it). */
    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** Posts EntityJoinLevelEvent; a cancelled entity never joins. */
    @Override public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Adds a player (no event here; the host posts the login events). */
    public void addPlayer(ServerPlayer player) {
        player.setLevel(this);
        entities.put(player.getUUID(), player);
    }

    @Override protected void dropResources(BlockState state, BlockPos pos) {
        Item drop = state.getBlock().getDropItem();
        if (drop != null) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(drop)));
        }
    }

    public void setDayTime(long time) { this.dayTime = time; }

    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public int getClearWeatherTime() { return clearWeatherTime; }

    /** One game tick: time, weather timers, entity tick counts, temporary chunk tickets. */
    public void tick() {
        gameTime++;
        if (server.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        if (clearWeatherTime > 0) clearWeatherTime--;
        // Rain and thunder only ever stop when this timer runs out here; the game flips rain on
        // and off with new random timers and holds the weather clear while the clear timer runs.
        if (rainTime > 0 && --rainTime == 0) {
            raining = false;
            thundering = false;
        }
        for (Entity e : new ArrayList<>(entities.values())) if (!e.isRemoved()) e.tick();
        chunkSource.tick();
    }

    @Override public String toString() { return "ServerLevel[" + dimension.location() + "]"; }
}
