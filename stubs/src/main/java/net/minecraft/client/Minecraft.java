// Stand-in for Minecraft's Minecraft client (not the real game): one local client with a 640x360 GUI, driven by standin.host.client.ClientHost.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.world.phys.HitResult;
import standin.host.Host;

public class Minecraft {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public final Font font = new Font();
    public final Options options = new Options();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private ClientPacketListener connection;

    public static Minecraft getInstance() { return INSTANCE; }

    public ClientPacketListener getConnection() { return connection; }

    /** Stand-in: set by ClientHost.attach/detach. */
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    /**
     * A null screen stays null here, where the game substitutes a title screen when no level is
     * loaded. Each change is also echoed to Host.out, which the game does not do.
     */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null) {
            old.removed();
            if (next == null) Host.out().println("[client] screen closed " + describe(old));
        }
        screen = next;
        if (next != null) {
            Host.out().println("[client] screen " + describe(next));
            next.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Title, or the class name when the title is blank. */
    public static String describe(Screen s) {
        String t = s.getTitle() == null ? "" : s.getTitle().getString();
        return t.isBlank() ? s.getClass().getSimpleName() : t;
    }
}
