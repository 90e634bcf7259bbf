// Stand-in for Minecraft's ServerChunkCache (not the real game): loaded chunks = around players, forced, spawn and recent requests.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
    /** Chunks a getChunkFuture call loaded, kept loaded for this many ticks. */
    private static final int TEMP_TICKS = 20;

    private final ServerLevel level;
    private final Map<Long, Long> temporary = new HashMap<>();
    private final Set<Long> generated = new HashSet<>();

    ServerChunkCache(ServerLevel level) { this.level = level; }

    public Set<Long> loadedChunks() {
        Set<Long> out = new HashSet<>(level.getForcedChunks());
        out.addAll(temporary.keySet());
        if (level.dimension().equals(Level.OVERWORLD)) addSquare(out, 0, 0, 2);
        int view = level.getServer().getPlayerList().getViewDistance();
        for (ServerPlayer p : level.players()) {
            ChunkPos c = p.chunkPosition();
            addSquare(out, c.x, c.z, view);
        }
        generated.addAll(out);
        return out;
    }

    private static void addSquare(Set<Long> out, int cx, int cz, int r) {
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) out.add(ChunkPos.asLong(cx + dx, cz + dz));
    }

    public int getLoadedChunksCount() { return loadedChunks().size(); }

    public boolean hasChunk(int x, int z) { return loadedChunks().contains(ChunkPos.asLong(x, z)); }

    /** Generates (if needed) and loads the chunk at once; the future is already complete. */
    public CompletableFuture<ChunkPos> getChunkFuture(int x, int z, ChunkStatus status, boolean load) {
        long key = ChunkPos.asLong(x, z);
        generated.add(key);
        if (load) temporary.put(key, level.getGameTime() + TEMP_TICKS);
        return CompletableFuture.completedFuture(new ChunkPos(x, z));
    }

    public int generatedCount() { return generated.size(); }

    void tick() { temporary.values().removeIf(expiry -> expiry <= level.getGameTime()); }
}
