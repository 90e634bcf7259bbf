// Stand-in for Minecraft's Mob (not the real game): only what the stand-in host needs.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(Level level) { super(level); }
}
