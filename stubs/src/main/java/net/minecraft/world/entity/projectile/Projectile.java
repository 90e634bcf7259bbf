// Stand-in for Minecraft's Projectile (not the real game): only what Vyvern calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    protected Projectile(Level level) { super(level); }
}
