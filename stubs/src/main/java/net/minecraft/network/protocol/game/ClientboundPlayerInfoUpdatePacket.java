// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket (not the real game): only what Vyvern calls.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {
    public enum Action { ADD_PLAYER, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME }

    private final EnumSet<Action> actions;
    /**
     * Each entry here is only a name="tab-list name" string, with the plain name when no tab-list
     * name is set; the game's packet keeps a full entry per player instead.
     */
    private final List<String> entries = new ArrayList<>();

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        for (ServerPlayer p : players) {
            Component name = p.getTabListDisplayName();
            entries.add(p.getGameProfile().getName() + "=\"" + (name == null ? p.getGameProfile().getName() : name.getString()) + "\"");
        }
    }

    public EnumSet<Action> actions() { return actions; }

    public List<String> entries() { return entries; }

    @Override public String describe() { return "player info " + actions + " " + String.join(", ", entries); }
}
