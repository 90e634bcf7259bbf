// Stand-in for Minecraft's Zombie (not the real game): the stand-in host's one mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Zombie extends Mob {
    public Zombie(Level level) { super(level); }

    @Override public String getEncodeId() { return "minecraft:zombie"; }
}
