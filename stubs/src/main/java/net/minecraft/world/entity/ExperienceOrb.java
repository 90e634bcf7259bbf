// Stand-in for Minecraft's ExperienceOrb (not the real game): only what Vyvern calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() { return value; }

    @Override public String getEncodeId() { return "minecraft:experience_orb"; }
}
