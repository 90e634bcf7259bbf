// Stand-in for Minecraft's Arrow (not the real game): the stand-in host's projectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

public class Arrow extends Projectile {
    public Arrow(Level level, double x, double y, double z) {
        super(level);
        setPos(x, y, z);
    }

    @Override public String getEncodeId() { return "minecraft:arrow"; }
}
