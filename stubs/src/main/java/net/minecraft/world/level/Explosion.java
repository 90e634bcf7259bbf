// Stand-in for Minecraft's Explosion (not the real game): centre, radius and the blocks it will destroy.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Vec3 center;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, double x, double y, double z, float radius) {
        this.level = level;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        // Marks every block in a sphere except air, fluids and bedrock; the game instead casts
        // rays that blast resistance cuts short.
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos p = BlockPos.containing(x + dx, y + dy, z + dz);
                    var s = level.getBlockState(p);
                    if (!s.isAir() && s.getFluidState().isEmpty() && s.getBlock() != net.minecraft.world.level.block.Blocks.BEDROCK) toBlow.add(p);
                }
    }

    public Level level() { return level; }

    public Vec3 center() { return center; }

    public float radius() { return radius; }

    public List<BlockPos> getToBlow() { return toBlow; }
}
