// Stand-in for Minecraft's ServerPlayer (not the real game): a player on the integrated server; what it receives is printed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import standin.host.Host;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private Component tabListDisplayName;
    private boolean hasTabListName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    @Override public MinecraftServer getServer() { return server; }

    @Override public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    @Override public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    /** Prints "[NAME] text" for chat, "[NAME actionbar] text" for the action bar. */
    @Override public void displayClientMessage(Component message, boolean actionBar) {
        if (connection != null && connection.isDisconnected()) return;
        Host.print(getGameProfile().getName() + (actionBar ? " actionbar" : ""), message);
    }

    /** Moves the player, changing level if needed. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (target != level) {
            level.removeEntity(this);
            target.addPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    /**
     * The tab-list name (PlayerEvent.TabListNameFormat may set it), or null for the plain name. As in
     * the game, it is computed the first time it is asked for and kept until refreshTabListName.
     */
    public Component getTabListDisplayName() {
        if (!hasTabListName) {
            tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
            hasTabListName = true;
        }
        return tabListDisplayName;
    }

    /** Recomputes the tab-list name; when it changed, broadcasts UPDATE_DISPLAY_NAME to all players. */
    public void refreshTabListName() {
        Component old = tabListDisplayName;
        hasTabListName = false;
        if (!Objects.equals(old, getTabListDisplayName())) {
            server.getPlayerList().broadcastAll(new ClientboundPlayerInfoUpdatePacket(
                    EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME), List.of(this)));
        }
    }

    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(server, this);
    }

    @Override public String toString() { return "ServerPlayer[" + getGameProfile().getName() + "]"; }
}
