// Stand-in for Minecraft's PlayerList (not the real game): online players, op levels, view distance, broadcasts.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private int viewDistance = 10;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    /** The live list of online players, in join order. */
    public List<ServerPlayer> getPlayers() { return players; }

    public int getPlayerCount() { return players.size(); }

    /**
     * Fixed at 20 in this stub; the game returns the server's max-players setting.
     */
    public int getMaxPlayers() { return 20; }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public String[] getPlayerNamesArray() { return players.stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new); }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) p.displayClientMessage(message, overlay);
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer p : new ArrayList<>(players)) p.connection.send(packet);
    }

    public int getViewDistance() { return viewDistance; }

    public void setViewDistance(int viewDistance) { this.viewDistance = viewDistance; }

    /**
     * Always level 4 and held only in memory here; the game uses the server's op permission level,
     * saves ops.json and resends command permissions.
     */
    public void op(GameProfile profile) { ops.put(profile.getId(), 4); }

    public void deop(GameProfile profile) { ops.remove(profile.getId()); }

    public boolean isOp(GameProfile profile) { return ops.containsKey(profile.getId()); }

    public int opLevel(GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }

    public Map<UUID, Integer> ops() { return ops; }
}
