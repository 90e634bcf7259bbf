// Stand-in for Minecraft's LivingEntity (not the real game): health and death.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected float health = 20f;

    protected LivingEntity(Level level) { super(level); }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = health; }

    public boolean isDeadOrDying() { return health <= 0; }
}
