// Stand-in for Minecraft's LocalPlayer (not the real game): mirrors the integrated server's ServerPlayer it plays as.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;

public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer mirror;

    public LocalPlayer(ClientLevel level, ServerPlayer mirror) {
        super(level, mirror.getGameProfile());
        this.mirror = mirror;
    }

    /**
     * Each getter reads the server-side player directly, so values never lag it, unlike the game's
     * client player, which packets update.
     */
    @Override public double getX() { return mirror.getX(); }
    @Override public double getY() { return mirror.getY(); }
    @Override public double getZ() { return mirror.getZ(); }
    @Override public float getYRot() { return mirror.getYRot(); }
    @Override public float getXRot() { return mirror.getXRot(); }
    @Override public UUID getUUID() { return mirror.getUUID(); }
    @Override public Inventory getInventory() { return mirror.getInventory(); }
    @Override public FoodData getFoodData() { return mirror.getFoodData(); }
    @Override public Abilities getAbilities() { return mirror.getAbilities(); }
    @Override public float getHealth() { return mirror.getHealth(); }
}
