// Stand-in for Minecraft's ClientLevel (not the real game): reads the integrated server's level the local player is in.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final ServerPlayer viewer;

    public ClientLevel(ServerPlayer viewer) {
        super(viewer.level().dimension(), true);
        this.viewer = viewer;
    }

    private Level server() { return viewer.level(); }

    @Override public ResourceKey<Level> dimension() { return server().dimension(); }
    @Override public BlockState getBlockState(BlockPos pos) { return server().getBlockState(pos); }
    @Override public int getHeight(Heightmap.Types type, int x, int z) { return server().getHeight(type, x, z); }
    @Override public boolean hasChunk(int chunkX, int chunkZ) { return server().hasChunk(chunkX, chunkZ); }

    /** The players in the same level; the local player appears as Minecraft.getInstance().player. */
    @Override
    public List<? extends Player> players() {
        Player local = Minecraft.getInstance().player;
        List<Player> out = new ArrayList<>();
        for (Player p : server().players()) out.add(p == viewer && local != null ? local : p);
        return out;
    }
}
