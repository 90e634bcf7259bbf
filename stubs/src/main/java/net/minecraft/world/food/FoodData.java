// Stand-in for Minecraft's FoodData (not the real game): food level and exhaustion.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5f;
    private float exhaustion;

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int level) { this.foodLevel = Math.max(0, Math.min(20, level)); }

    public float getSaturationLevel() { return saturation; }

    public float getExhaustionLevel() { return exhaustion; }

    /** Every 4 points of exhaustion take one saturation point, then one food point. */
    public void addExhaustion(float amount) {
        exhaustion = Math.min(exhaustion + amount, 40f);
        while (exhaustion >= 4f) {
            exhaustion -= 4f;
            if (saturation > 0) saturation = Math.max(0, saturation - 1);
            else foodLevel = Math.max(0, foodLevel - 1);
        }
    }
}
