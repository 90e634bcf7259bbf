// Stand-in for Minecraft's ItemStack (not the real game): item, count and damage.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item i) { return getItem() == i; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void shrink(int n) { count -= n; }

    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }

    public int getMaxDamage() { return item.getMaxDamage(); }

    public int getDamageValue() { return damage; }

    public void setDamageValue(int damage) { this.damage = Math.max(0, damage); }

    public boolean isDamageableItem() { return !isEmpty() && item.getMaxDamage() > 0; }

    /** Adds one point of wear; the stack breaks (becomes empty) when worn out. */
    public void hurt(int amount) {
        if (!isDamageableItem()) return;
        damage += amount;
        if (damage >= getMaxDamage()) {
            count = 0;
            damage = 0;
        }
    }

    /** A block that needs a tool for drops is satisfied by the right tool kind of a high enough tier. */
    public boolean isCorrectToolForDrops(BlockState state) {
        var b = state.getBlock();
        if (isEmpty() || b.getToolKind() == null || !b.getToolKind().equals(item.toolKind())) return false;
        return item.tier() >= b.getToolTier();
    }

    public Component getHoverName() { return Component.literal(getItem().id().getPath()); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.damage = damage;
        return s;
    }

    @Override public String toString() {
        return isEmpty() ? "empty" : count + " " + item.id() + (isDamageableItem() ? " (damage " + damage + "/" + getMaxDamage() + ")" : "");
    }
}
