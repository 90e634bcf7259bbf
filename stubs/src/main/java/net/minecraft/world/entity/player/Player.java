// Stand-in for Minecraft's Player (not the real game): profile, inventory, food and abilities.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected final GameProfile gameProfile;
    protected Inventory inventory = new Inventory();
    protected FoodData foodData = new FoodData();
    protected Abilities abilities = new Abilities();

    public Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override public Component getName() { return Component.literal(getGameProfile().getName()); }

    public String getScoreboardName() { return getGameProfile().getName(); }

    public Component getDisplayName() { return getName(); }

    public Inventory getInventory() { return inventory; }

    public ItemStack getMainHandItem() { return getInventory().getSelected(); }

    public FoodData getFoodData() { return foodData; }

    public Abilities getAbilities() { return abilities; }

    /**
     * Reads the instabuild flag; the game asks the player's game mode.
     */
    public boolean isCreative() { return getAbilities().instabuild; }

    public void causeFoodExhaustion(float amount) {
        if (!getAbilities().invulnerable) getFoodData().addExhaustion(amount);
    }

    /**
     * Always false in this stub; in the game the answer comes from the player's permission level,
     * so ops pass.
     */
    public boolean hasPermissions(int level) { return false; }

    /** Chat (false) or action bar (true) message to this player. */
    public void displayClientMessage(Component message, boolean actionBar) {}

    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    @Override public String getEncodeId() { return "minecraft:player"; }
}
