// Stand-in host (not the real game): the run folder, the current integrated server, players joining and leaving.
package standin.host;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.minecraft.commands.Commands;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import standin.host.client.ClientHost;

/**
 * Keeps the run folder, output stream, the one running server and the local modded player in
 * static fields. It drives server start, server stop, player join and logout by posting NeoForge
 * events in a fixed order, then draining queued server and client tasks after each step.
 */
public final class Host {
    private static volatile PrintStream out = System.out;
    private static volatile Path runDir = Path.of("run");
    private static volatile MinecraftServer server;
    private static volatile ServerPlayer localPlayer;

    private Host() {}

    public static PrintStream out() { return out; }

    public static Path runDir() { return runDir; }

    public static MinecraftServer server() { return server; }

    /** The modded player the local client plays as (null when none). */
    public static ServerPlayer localPlayer() { return localPlayer; }

    /** Sets the run folder and output stream (before the mods load). */
    public static void boot(Path dir, PrintStream stream) {
        // the event bus logs through log4j-api; without an implementation it would complain on stderr
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        runDir = dir;
        out = stream;
        try {
            Files.createDirectories(dir.resolve("config"));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Drains queued work: server tasks, then client tasks, until neither has any left. */
    public static void pump() {
        for (int guard = 0; guard < 10_000; guard++) {
            MinecraftServer s = server;
            boolean ran = s != null && s.runQueuedTasks();
            ran |= ClientHost.drain();
            if (!ran) return;
        }
    }

    /** Prints what a player (or "Server") receives: "[WHO] line" per line, with clickable commands shown. */
    public static void print(String who, Component message) {
        String text = render(message);
        if (text.endsWith("\n")) text = text.substring(0, text.length() - 1);
        for (String line : text.split("\n", -1)) out.println("[" + who + "] " + line);
    }

    private static String render(Component c) {
        StringBuilder sb = new StringBuilder(c.text());
        ClickEvent click = c.getStyle().getClickEvent();
        if (click != null && !c.text().isBlank()) sb.append(" (click: ").append(click.getValue()).append(')');
        for (Component s : c.getSiblings()) sb.append(render(s));
        return sb.toString();
    }

    // ---- server lifecycle ----

    /** Starts a server over <runDir>/world: ServerStarting, RegisterCommands, ServerStarted. */
    public static MinecraftServer startServer() {
        if (server != null) throw new IllegalStateException("server already running");
        MinecraftServer s = new MinecraftServer(runDir.resolve("world"));
        server = s;
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(s));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(s.getCommands().getDispatcher(), Commands.CommandSelection.INTEGRATED));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(s));
        pump();
        return s;
    }

    /** ServerStopping, every player logged out, saving, ServerStopped; the client detaches. */
    public static void stopServer() {
        MinecraftServer s = server;
        if (s == null) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(s));
        pump();
        for (ServerPlayer p : new ArrayList<>(s.getPlayerList().getPlayers())) logout(p, false);
        pump();
        s.saveAll();
        s.halt();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(s));
        if (localPlayer != null) {
            localPlayer = null;
            ClientHost.detach();
        }
        server = null;
    }

    // ---- players ----

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player logs in (op = level 4; vanilla = no mod channels). The first modded player becomes the local client. */
    public static ServerPlayer join(String name, boolean op, boolean vanilla) {
        MinecraftServer s = requireServer();
        if (s.getPlayerList().getPlayerByName(name) != null) throw new IllegalStateException(name + " is already online");
        GameProfile profile = new GameProfile(offlineUuid(name), name);
        s.getProfileCache().add(profile);
        if (op) s.getPlayerList().op(profile);
        else s.getPlayerList().deop(profile);
        ServerLevel level = s.overworld();
        ServerPlayer player = new ServerPlayer(s, level, profile);
        // New players start at a fixed position in the overworld, not at the world spawn the game
        // uses; saved data read by loadPlayerData may move them afterwards.
        player.setPos(0.5, 64, 0.5);
        loadPlayerData(s, player);
        player.connection = new ServerGamePacketListenerImpl(s, player, !vanilla);
        s.getPlayerList().getPlayers().add(player);
        player.serverLevel().addPlayer(player);
        if (!vanilla && localPlayer == null) {
            localPlayer = player;
            ClientHost.attach(player);
        }
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, player.level()));
        s.getPlayerList().broadcastSystemMessage(Component.literal(name + " joined the game"), false);
        player.getTabListDisplayName(); // the game's login tab-list entry computes (and keeps) the name here
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        pump();
        return player;
    }

    public static void logout(ServerPlayer player) { logout(player, true); }

    private static void logout(ServerPlayer player, boolean announce) {
        MinecraftServer s = player.getServer();
        if (!s.getPlayerList().getPlayers().contains(player)) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayerData(s, player);
        s.getPlayerList().getPlayers().remove(player);
        player.level().removeEntity(player);
        if (player == localPlayer) {
            localPlayer = null;
            ClientHost.detach();
        }
        if (announce) s.getPlayerList().broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + " left the game"), false);
    }

    private static Path playerFile(MinecraftServer s, ServerPlayer p) {
        return s.getWorldPath().resolve("playerdata").resolve(p.getUUID() + ".dat");
    }

    /**
     * Only dimension, position, rotation and food level are written, a small part of the full
     * player NBT the game saves, so every other player state is lost across a logout.
     */
    private static void savePlayerData(MinecraftServer s, ServerPlayer p) {
        CompoundTag t = new CompoundTag();
        t.putString("dim", p.level().dimension().location().toString());
        t.putDouble("x", p.getX());
        t.putDouble("y", p.getY());
        t.putDouble("z", p.getZ());
        t.putFloat("yRot", p.getYRot());
        t.putFloat("xRot", p.getXRot());
        t.putInt("food", p.getFoodData().getFoodLevel());
        try {
            NbtIo.writeCompressed(t, playerFile(s, p));
        } catch (IOException e) {
            out.println("could not save player data: " + e);
        }
    }

    private static void loadPlayerData(MinecraftServer s, ServerPlayer p) {
        Path f = playerFile(s, p);
        if (!Files.exists(f)) return;
        try {
            CompoundTag t = NbtIo.readCompressed(f);
            ServerLevel level = s.levelById(t.getString("dim"));
            if (level != null) p.setLevel(level);
            p.moveTo(t.getDouble("x"), t.getDouble("y"), t.getDouble("z"), t.getFloat("yRot"), t.getFloat("xRot"));
            p.getFoodData().setFoodLevel(t.getInt("food"));
        } catch (IOException e) {
            out.println("could not load player data: " + e);
        }
    }

    public static MinecraftServer requireServer() {
        MinecraftServer s = server;
        if (s == null) throw new IllegalStateException("no server running (use start)");
        return s;
    }

    public static List<ServerPlayer> players() {
        MinecraftServer s = server;
        return s == null ? List.of() : s.getPlayerList().getPlayers();
    }
}
