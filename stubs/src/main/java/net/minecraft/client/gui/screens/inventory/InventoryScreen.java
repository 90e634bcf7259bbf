// Stand-in for Minecraft's InventoryScreen (not the real game): the survival inventory, no slots drawn.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends AbstractContainerScreen<Player> {
    public InventoryScreen(Player player) { super(Component.literal("Inventory")); }
}
