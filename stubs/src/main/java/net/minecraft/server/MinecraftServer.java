// Stand-in for Minecraft's MinecraftServer (not the real game): the integrated server the console drives.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private final GameRules gameRules = new GameRules();
    private final WorldData worldData = new WorldData();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final long[] tickTimesNanos = new long[100];
    private boolean pvp = true;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.profileCache = new GameProfileCache(worldDir.getParent() == null ? null : worldDir.getParent().resolve("usercache.json"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new DimensionDataStorage(dimDir(Level.OVERWORLD).resolve("data"))));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new DimensionDataStorage(dimDir(Level.NETHER).resolve("data"))));
        levels.put(Level.END, new ServerLevel(this, Level.END, new DimensionDataStorage(dimDir(Level.END).resolve("data"))));
        load();
    }

    private Path dimDir(ResourceKey<Level> dim) {
        if (dim.equals(Level.NETHER)) return worldDir.resolve("DIM-1");
        if (dim.equals(Level.END)) return worldDir.resolve("DIM1");
        return worldDir;
    }

    public Path getWorldPath() { return worldDir; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public java.util.Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    /** The level with this id ("minecraft:overworld", "the_nether", …), or null. */
    public ServerLevel levelById(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        for (ServerLevel l : levels.values()) if (l.dimension().location().equals(rl)) return l;
        return null;
    }

    public PlayerList getPlayerList() { return playerList; }

    public int getPlayerCount() { return playerList.getPlayerCount(); }

    public int getMaxPlayers() { return playerList.getMaxPlayers(); }

    public GameProfileCache getProfileCache() { return profileCache; }

    public Commands getCommands() { return commands; }

    public GameRules getGameRules() { return gameRules; }

    public WorldData getWorldData() { return worldData; }

    /**
     * The forced flag is ignored and only the stored difficulty changes, whereas the game skips a
     * locked difficulty unless forced and then updates its levels and players.
     */
    public void setDifficulty(Difficulty difficulty, boolean forced) { worldData.setDifficulty(difficulty); }

    public boolean isPvpAllowed() { return pvp; }

    public void setPvpAllowed(boolean pvp) { this.pvp = pvp; }

    public int getTickCount() { return tickCount; }

    /** The last 100 tick durations in nanoseconds (a ring indexed by tick count). */
    public long[] getTickTimesNanos() { return tickTimesNanos; }

    public boolean isRunning() { return running; }

    public boolean isDedicatedServer() { return false; }

    /**
     * Always true in this stub; the game compares the calling thread with the server thread.
     */
    public boolean isSameThread() { return true; }

    /** Permission level of a profile: its op level if opped, else 0. */
    public int getProfilePermissions(GameProfile profile) { return playerList.opLevel(profile); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null); }

    /** Queues work for the server thread (thread-safe); run by Host.pump() and every tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public boolean runQueuedTasks() {
        boolean ran = false;
        Runnable r;
        while ((r = tasks.poll()) != null) {
            ran = true;
            r.run();
        }
        return ran;
    }

    /** One server tick: Pre event, queued tasks, levels, Post event; its length is recorded as the given nanos (or measured when negative). */
    public void tick(long recordNanos) {
        long start = System.nanoTime();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        runQueuedTasks();
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        tickTimesNanos[tickCount % 100] = recordNanos >= 0 ? recordNanos : System.nanoTime() - start;
    }

    public void halt() { running = false; }

    // ---- saving: SavedData, world settings, changed blocks, forced chunks ----

    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            CompoundTag tag = new CompoundTag();
            tag.putLong("dayTime", level.getDayTime());
            tag.putLong("gameTime", level.getGameTime());
            tag.putBoolean("raining", level.isRaining());
            tag.putBoolean("thundering", level.isThundering());
            ListTag blocks = new ListTag();
            for (Map.Entry<BlockPos, BlockState> e : level.changedBlocks().entrySet()) {
                CompoundTag b = new CompoundTag();
                b.putInt("x", e.getKey().getX());
                b.putInt("y", e.getKey().getY());
                b.putInt("z", e.getKey().getZ());
                b.putString("block", e.getValue().toString());
                blocks.add(b);
            }
            tag.put("blocks", blocks);
            ListTag forced = new ListTag();
            for (long c : level.getForcedChunks()) {
                CompoundTag f = new CompoundTag();
                f.putLong("chunk", c);
                forced.add(f);
            }
            tag.put("forced", forced);
            write(dimDir(level.dimension()).resolve("standin_level.dat"), tag);
        }
        CompoundTag world = new CompoundTag();
        world.putInt("difficulty", worldData.getDifficulty().getId());
        world.putBoolean("pvp", pvp);
        world.putInt("viewDistance", playerList.getViewDistance());
        CompoundTag rules = new CompoundTag();
        gameRules.all().forEach((k, v) -> rules.putBoolean(k.getId(), v.get()));
        world.put("gameRules", rules);
        write(worldDir.resolve("level.dat"), world);
        profileCache.save();
    }

    private static void write(Path file, CompoundTag tag) {
        try {
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger(MinecraftServer.class).error("Could not save {}", file, e);
        }
    }

    private static CompoundTag read(Path file) {
        if (!Files.exists(file)) return null;
        try {
            return NbtIo.readCompressed(file);
        } catch (IOException e) {
            return null;
        }
    }

    private void load() {
        CompoundTag world = read(worldDir.resolve("level.dat"));
        if (world != null) {
            worldData.setDifficulty(Difficulty.byId(world.getInt("difficulty")));
            pvp = world.getBoolean("pvp");
            if (world.getInt("viewDistance") > 0) playerList.setViewDistance(world.getInt("viewDistance"));
            CompoundTag rules = world.getCompound("gameRules");
            gameRules.all().forEach((k, v) -> {
                if (rules.contains(k.getId())) v.set(rules.getBoolean(k.getId()), this);
            });
        }
        for (ServerLevel level : levels.values()) {
            CompoundTag tag = read(dimDir(level.dimension()).resolve("standin_level.dat"));
            if (tag == null) continue;
            level.setDayTime(tag.getLong("dayTime"));
            level.setWeatherParameters(0, 0, tag.getBoolean("raining"), tag.getBoolean("thundering"));
            ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag b = blocks.getCompound(i);
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(b.getString("block")));
                if (block != null) level.setBlock(new BlockPos(b.getInt("x"), b.getInt("y"), b.getInt("z")), block.defaultBlockState(), 3);
            }
            ListTag forced = tag.getList("forced", Tag.TAG_COMPOUND);
            for (int i = 0; i < forced.size(); i++) {
                long c = forced.getCompound(i).getLong("chunk");
                level.setChunkForced(ChunkPos.getX(c), ChunkPos.getZ(c), true);
            }
        }
    }

    public List<ServerLevel> levelList() { return new ArrayList<>(levels.values()); }
}
