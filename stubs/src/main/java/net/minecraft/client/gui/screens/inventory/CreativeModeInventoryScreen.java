// Stand-in for Minecraft's CreativeModeInventoryScreen (not the real game): only what Vyvern calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<Player> {
    public CreativeModeInventoryScreen(Player player) { super(Component.literal("Creative")); }
}
