/*
 * Runs a client and a server in one console with only the bridge mod loaded, and Alice joins once
 * for the whole class. The tests drive the console with lines and check the printed client output.
 * One test follows a notice banner through fading in, holding and fading out, then checks that at
 * most four banners stack. The other opens and closes the hub and checks that a state refresh
 * leaves the hub screen alone.
 */
package no.lanleren.vyvern.bridge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.lanleren.vyvern.bridge.net.BridgeNet;
import standin.host.Console;

/** The bridge's client side with only the bridge loaded: notice banner and the hub without panels. */
class BridgeClientTest {

    @TempDir
    static Path run;
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Console console;

    @BeforeAll
    static void boot() {
        console = Console.open(run, true, new PrintStream(OUT, true));
        console.line("join Alice");
    }

    @AfterAll
    static void shutdown() {
        console.close();
    }

    /**
     * Resets OUT first, so the returned text covers only the output of these lines.
     */
    private static String lines(String... lines) {
        OUT.reset();
        for (String l : lines) console.line(l);
        return OUT.toString();
    }

    @Test
    void noticeBannerFadesInHoldsWithItsAccentFadesOutAndStacksFour() throws Exception {
        console.line("companion broadcast send {\"message\":\"hi\",\"kind\":\"warn\",\"seconds\":2}");
        // After 1 tick the text is drawn with alpha 0x33, partway into the fade-in.
        assertTrue(lines("tick", "hud").contains("text \"hi\" 315,24 #33fafafa"), OUT.toString()); // fading in
        // 10 ticks in, the colour has no alpha prefix; hud banner.png also saves the frame that is
        // read next.
        assertTrue(lines("tick 9", "hud banner.png").contains("text \"hi\" 315,24 #fafafa"), OUT.toString());
        // the accent strip sits left of the text: warn is #FACC15
        assertEquals(0xFACC15, ImageIO.read(run.resolve("banner.png").toFile()).getRGB(303, 30) & 0xFFFFFF);
        // 35 ticks in, the alpha is 0x6a, so the banner is fading out.
        assertTrue(lines("tick 25", "hud").contains("text \"hi\" 315,24 #6afafafa"), OUT.toString()); // fading out
        // 52 ticks in, the banner is gone.
        assertFalse(lines("tick 17", "hud").contains("\"hi\""), OUT.toString()); // 40 ticks + 12 of fade later

        // Five notices in a row, one more than the four that stay on screen.
        for (String m : new String[] {"one", "two", "three", "four", "five"}) {
            console.line("companion broadcast send {\"message\":\"" + m + "\"}");
        }
        String hud = lines("tick 5", "hud");
        // The oldest notice, one, has been pushed out.
        assertFalse(hud.contains("\"one\""), hud);
        // The newest notice, five, is drawn at y 102, below the y 24 of a lone banner.
        assertTrue(hud.contains("\"two\"") && hud.contains("\"five\" 309,102"), hud);
    }

    @Test
    void hubOpensFromButtonOrKeyShowsNoPanelsRefreshesInPlaceAndCloses() {
        assertTrue(lines("inventory", "screen").contains("widget HubButton \"Vyvern\""), OUT.toString());
        // The inventory screen is still open, so the hub key does nothing.
        assertFalse(lines("key hub press", "tick").contains("[client] screen Vyvern"), OUT.toString()); // a screen is open

        assertTrue(lines("click Vyvern").contains("[client] screen Vyvern"), OUT.toString());
        // Only the bridge is loaded, so no panel is registered and the hub shows its empty text.
        assertTrue(lines("screen").contains("text \"No Vyvern features available here.\""), OUT.toString());
        Screen hub = Minecraft.getInstance().screen;
        BridgeNet.refreshState(console.server().getPlayerList().getPlayerByName("Alice"));
        assertFalse(lines("tick").contains("[client] screen"), OUT.toString());
        // refreshState must update the open hub in place: no screen line is printed and the same
        // instance stays.
        assertSame(hub, Minecraft.getInstance().screen);
        AbstractWidget close = hub.children().stream().filter(w -> w.getMessage().getString().equals("Close")).findFirst().orElseThrow();
        GuiGraphics hovered = new GuiGraphics(new BufferedImage(hub.width, hub.height, BufferedImage.TYPE_INT_ARGB));
        // Rendering with the mouse one pixel inside the Close button makes that button hovered.
        hub.render(hovered, close.getX() + 1, close.getY() + 1, 0f);
        // Close then also appears among the drawn texts as the hover tooltip.
        assertTrue(hovered.texts().stream().anyMatch(t -> t.text().equals("Close")), hovered.texts().toString()); // its tooltip

        assertTrue(lines("click Close").contains("[client] screen closed Vyvern"), OUT.toString());
        BridgeNet.refreshState(console.server().getPlayerList().getPlayerByName("Alice"));
        console.line("tick");
        // After Close, a refresh must not reopen the hub.
        assertNull(Minecraft.getInstance().screen); // a refresh never opens a closed hub
        // With no screen open, the hub key does open the hub.
        assertTrue(lines("key hub press", "tick").contains("[client] screen Vyvern"), OUT.toString());
        // Closes the hub so no screen stays open after the test.
        console.line("close");
    }
}
