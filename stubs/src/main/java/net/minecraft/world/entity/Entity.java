// Stand-in for Minecraft's Entity (not the real game): position, level, UUID and tick count.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public int tickCount;
    protected Level level;
    protected double x, y, z;
    protected float yRot, xRot;
    protected Vec3 deltaMovement = Vec3.ZERO;
    protected UUID uuid = UUID.randomUUID();
    private boolean removed;

    protected Entity(Level level) { this.level = level; }

    /** Type id such as "minecraft:zombie" (what the console prints). */
    public abstract String getEncodeId();

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 position() { return new Vec3(getX(), getY(), getZ()); }

    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }

    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    /**
     * Builds a literal from the path of the type id, so "minecraft:zombie" gives "zombie"; the
     * game gives the entity type's translated name.
     */
    public Component getName() { return Component.literal(getEncodeId().substring(getEncodeId().indexOf(':') + 1)); }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    /**
     * Only counts ticks here; the game's entity tick also handles movement, fire, fluids and
     * portals.
     */
    public void tick() { tickCount++; }

    public void discard() { remove(); }

    /**
     * Takes no removal reason, unlike the game's remove.
     */
    public void remove() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public boolean isRemoved() { return removed; }

    public boolean isAlive() { return !removed; }

    void setRemoved(boolean r) { removed = r; }
}
