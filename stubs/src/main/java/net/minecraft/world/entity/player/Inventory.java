// Stand-in for Minecraft's Inventory (not the real game): 36 slots and a selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final ItemStack[] items = new ItemStack[36];
    public int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public ItemStack getSelected() { return items[selected]; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.EMPTY : stack; }

    public int getContainerSize() { return items.length; }
}
