// Stand-in host's local client (not the real game): drives Minecraft's client side for the console.
package standin.host.client;

import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import standin.host.Host;

public final class ClientHost {
    private static final ConcurrentLinkedQueue<Runnable> QUEUE = new ConcurrentLinkedQueue<>();
    private static final List<KeyMapping> KEYS = new ArrayList<>();
    private static boolean shift;

    static { System.setProperty("java.awt.headless", "true"); }

    private ClientHost() {}

    // ---- contract with the console / server side ----

    public static void attach(ServerPlayer sp) {
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(sp);
        mc.player = new LocalPlayer(mc.level, sp);
        mc.setConnection(new ClientPacketListener());
        mc.hitResult = null;
        out().println("[client] playing as " + sp.getGameProfile().getName());
    }

    public static void detach() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.screen != null) mc.setScreen(null);
        out().println("[client] left the world");
        mc.player = null;
        mc.level = null;
        mc.hitResult = null;
        mc.setConnection(null);
        for (KeyMapping k : KEYS) k.setDown(false);
        while (KEYS.stream().anyMatch(KeyMapping::consumeClick)) { /* drop queued clicks */ }
    }

    /**
     * Only the tick events and the open screen's own tick run here, unlike the game's client tick,
     * which also ticks the level and the player.
     */
    public static void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        Screen s = Minecraft.getInstance().screen;
        if (s != null) s.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public static boolean drain() {
        boolean ran = false;
        Runnable r;
        while ((r = QUEUE.poll()) != null) {
            r.run();
            ran = true;
        }
        return ran;
    }

    public static void enqueue(Runnable r) { QUEUE.add(r); }

    public static void postModBusEvents(List<IEventBus> modBuses) {
        for (IEventBus bus : modBuses) {
            bus.post(new RegisterKeyMappingsEvent(k -> { if (!KEYS.contains(k)) KEYS.add(k); }));
        }
        for (IEventBus bus : modBuses) bus.post(new FMLClientSetupEvent());
    }

    public static boolean shiftDown() { return shift; }

    // ---- console verbs ----

    public static boolean verb(String line) {
        String trimmed = line.trim();
        String[] a = trimmed.split("\\s+");
        String rest = trimmed.length() > a[0].length() ? trimmed.substring(a[0].length()).trim() : "";
        switch (a[0]) {
            case "key" -> key(a);
            case "look" -> look(a);
            case "inventory" -> {
                if (inWorld()) Minecraft.getInstance().setScreen(new InventoryScreen(Minecraft.getInstance().player));
            }
            case "screen" -> screen(a.length > 1 ? rest : null);
            case "hud" -> hud(a.length > 1 ? rest : null);
            case "click" -> click(a, rest);
            case "drag" -> drag(a);
            case "type" -> type(rest);
            case "close" -> {
                Screen s = openScreen();
                if (s != null) s.onClose();
            }
            default -> { return false; }
        }
        return true;
    }

    private static void key(String[] a) {
        if (a.length < 3 || !List.of("down", "up", "press").contains(a[2])) {
            out().println("usage: key MAPPING down|up|press");
            return;
        }
        KeyMapping k = null;
        for (KeyMapping m : KEYS) {
            if (m.getName().equals(a[1]) || m.getName().endsWith("." + a[1])) { k = m; break; }
        }
        if (k == null) {
            List<String> names = KEYS.stream().map(m -> m.getName().substring(m.getName().lastIndexOf('.') + 1)).toList();
            out().println("[client] unknown key mapping " + a[1] + " (known: " + String.join(", ", names) + ")");
            return;
        }
        switch (a[2]) {
            case "down" -> k.setDown(true);
            case "up" -> k.setDown(false);
            default -> { k.setDown(true); k.setDown(false); }
        }
        out().println("[client] key " + k.getName() + " " + a[2] + " (seen on the next tick)");
    }

    private static void look(String[] a) {
        Minecraft mc = Minecraft.getInstance();
        if (!inWorld()) return;
        if (a.length == 1) {
            mc.hitResult = null;
            out().println("[client] looking at nothing");
            return;
        }
        if (a.length < 4) {
            out().println("usage: look X Y Z   (or `look` to look at nothing)");
            return;
        }
        BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
        // hitResult is set straight to a hit on the block's top face, centred on it. The game
        // recomputes it each frame by ray-casting from the camera, which nothing here does.
        mc.hitResult = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), Direction.UP, pos, false);
        out().println("[client] looking at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    private static void screen(String file) {
        Screen s = openScreen();
        if (s == null) return;
        PrintStream o = out();
        o.println("[client] screen \"" + s.getTitle().getString() + "\" " + s.getClass().getSimpleName() + " " + s.width + "x" + s.height);
        for (AbstractWidget w : s.children()) {
            o.println("  widget " + w.getClass().getSimpleName() + " \"" + w.getMessage().getString() + "\" "
                    + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight()
                    + (w.active ? " active" : " inactive") + (w.visible ? " visible" : " hidden")
                    + (w.isFocused() ? " focused" : ""));
        }
        GuiGraphics g = newGraphics();
        s.render(g, -1, -1, 0f);
        printTexts(o, g);
        if (file != null) save(g.image(), file);
    }

    private static void hud(String file) {
        Minecraft mc = Minecraft.getInstance();
        if (!inWorld()) return;
        PrintStream o = out();
        o.println("[client] hud");
        LocalPlayer p = mc.player;
        Vec3 eye = new Vec3(p.getX(), p.getY() + 1.62, p.getZ());
        LevelRenderer.beginFrame(eye.x, eye.y, eye.z);
        // Only the AFTER_TRANSLUCENT_BLOCKS stage is posted, once, whereas the game posts every
        // level stage each frame, so handlers for other stages never run.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), new Camera(eye)));
        for (LevelRenderer.LineBox b : LevelRenderer.beginFrame(0, 0, 0)) {
            o.println(String.format(Locale.ROOT, "  outline %.2f %.2f %.2f .. %.2f %.2f %.2f #%06x", b.minX(), b.minY(), b.minZ(),
                    b.maxX(), b.maxY(), b.maxZ(), rgb(b.r(), b.g(), b.b())));
        }
        GuiGraphics g = newGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        printTexts(o, g);
        if (file != null) save(g.image(), file);
    }

    private static void click(String[] a, String rest) {
        Screen s = openScreen();
        if (s == null) return;
        if (a.length >= 3 && isNumber(a[1]) && isNumber(a[2])) {
            boolean sh = a.length > 3 && a[3].equals("shift");
            clickAt(s, Double.parseDouble(a[1]), Double.parseDouble(a[2]), sh, null);
            return;
        }
        if (rest.isEmpty()) {
            out().println("usage: click LABEL | click X Y [shift]");
            return;
        }
        AbstractWidget w = find(s, rest);
        if (w == null) {
            out().println("[client] no widget labelled \"" + rest + "\"");
            return;
        }
        clickAt(s, w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2, false, w);
    }

    private static void clickAt(Screen s, double x, double y, boolean sh, AbstractWidget target) {
        // Shift comes from this flag through shiftDown, not from a keyboard, and lasts only for
        // this click; the finally clears it even when the screen throws.
        shift = sh;
        try {
            out().println("[client] click " + (int) x + "," + (int) y + (sh ? " shift" : "")
                    + (target != null ? " on " + target.getClass().getSimpleName() + " \"" + target.getMessage().getString() + "\"" : ""));
            boolean handled = s.mouseClicked(x, y, 0);
            release(x, y);
            if (!handled) out().println("[client] (click not handled)");
        } finally {
            shift = false;
        }
    }

    /** The release goes to whatever screen is open by then, as in the game. */
    private static void release(double x, double y) {
        Screen now = Minecraft.getInstance().screen;
        if (now != null) now.mouseReleased(x, y, 0);
    }

    private static AbstractWidget find(Screen s, String label) {
        for (int pass = 0; pass < 4; pass++) {
            for (AbstractWidget w : s.children()) {
                String m = w.getMessage().getString();
                if (!w.visible || m.isEmpty() || (pass % 2 == 0 && !w.active)) continue;
                if (pass < 2 ? m.equals(label) : m.toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT))) return w;
            }
        }
        return null;
    }

    private static void drag(String[] a) {
        Screen s = openScreen();
        if (s == null) return;
        if (a.length < 5) {
            out().println("usage: drag X1 Y1 X2 Y2 [shift]");
            return;
        }
        double x1 = Double.parseDouble(a[1]), y1 = Double.parseDouble(a[2]);
        double x2 = Double.parseDouble(a[3]), y2 = Double.parseDouble(a[4]);
        shift = a.length > 5 && a[5].equals("shift");
        try {
            out().println("[client] drag " + (int) x1 + "," + (int) y1 + " -> " + (int) x2 + "," + (int) y2 + (shift ? " shift" : ""));
            s.mouseClicked(x1, y1, 0);
            // The drag is split into moves of at most 4 GUI pixels. For example, 0,0 to 10,0 gives
            // ceil(10/4) = 3 mouseDragged calls at x 3.33, 6.67 and 10, whereas the game sends one
            // per mouse-move event.
            int steps = (int) Math.max(1, Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 4));
            double px = x1, py = y1;
            for (int i = 1; i <= steps && Minecraft.getInstance().screen == s; i++) {
                double nx = x1 + (x2 - x1) * i / steps, ny = y1 + (y2 - y1) * i / steps;
                s.mouseDragged(nx, ny, 0, nx - px, ny - py);
                px = nx;
                py = ny;
            }
            release(x2, y2);
        } finally {
            shift = false;
        }
    }

    private static void type(String text) {
        if (openScreen() == null) return;
        out().println("[client] type " + text);
        int i = 0;
        while (i < text.length()) {
            Screen s = Minecraft.getInstance().screen;
            if (s == null) return;
            int end = text.charAt(i) == '<' ? text.indexOf('>', i) : -1;
            int code = end > 0 ? special(text.substring(i + 1, end)) : -1;
            if (code >= 0) {
                // Special keys arrive with scancode and modifiers of 0, so a handler that reads
                // Ctrl or Shift from the modifiers never sees them here.
                s.keyPressed(code, 0, 0);
                i = end + 1;
            } else {
                s.charTyped(text.charAt(i), 0);
                i++;
            }
        }
    }

    private static int special(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "enter" -> 257;     // GLFW_KEY_ENTER
            case "esc", "escape" -> 256;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "delete" -> 261;
            case "right" -> 262;
            case "left" -> 263;
            case "home" -> 268;
            case "end" -> 269;
            default -> -1;
        };
    }

    // ---- helpers ----

    private static GuiGraphics newGraphics() {
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g2 = image.createGraphics();
        // The background is one flat colour, not a rendered world, so saved images show the GUI
        // over that colour alone.
        g2.setColor(new java.awt.Color(0x20, 0x24, 0x2C)); // the world behind the GUI
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.dispose();
        return new GuiGraphics(image);
    }

    private static void printTexts(PrintStream o, GuiGraphics g) {
        for (GuiGraphics.Text t : g.texts()) {
            o.println("  text \"" + t.text() + "\" " + t.x() + "," + t.y() + ((t.color() >>> 24) == 0xFF
                    ? String.format(" #%06x", t.color() & 0xFFFFFF) : String.format(" #%08x", t.color())));
        }
    }

    private static void save(BufferedImage image, String file) {
        try {
            Path p = Host.runDir().resolve(file);
            if (p.getParent() != null) java.nio.file.Files.createDirectories(p.getParent());
            ImageIO.write(image, "png", p.toFile());
            out().println("[client] saved " + p);
        } catch (Exception e) {
            out().println("[client] could not save " + file + ": " + e);
        }
    }

    private static int rgb(float r, float g, float b) {
        return (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Screen openScreen() {
        Screen s = Minecraft.getInstance().screen;
        if (s == null) out().println("[client] no screen open");
        return s;
    }

    private static boolean inWorld() {
        if (Minecraft.getInstance().player != null) return true;
        out().println("[client] not in a world (no modded player has joined)");
        return false;
    }

    private static PrintStream out() { return Host.out(); }
}
