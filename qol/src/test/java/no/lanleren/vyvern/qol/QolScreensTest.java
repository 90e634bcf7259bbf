/*
 * Drives client screens and commands through a Console with a Companion connected: "screen" prints
 * the open screen, "click" presses a labelled widget or an x y point, "type" enters text and "hud"
 * prints the overlay. run() clears the shared buffer and returns only what its lines printed. Each
 * test ends with its players leaving or closing the screen.
 */
package no.lanleren.vyvern.qol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.lanleren.vyvern.bridge.client.ClientNet;
import no.lanleren.vyvern.bridge.config.CompanionConfigStore;
import no.lanleren.vyvern.qol.net.OpActionPayload;
import standin.host.Companion;
import standin.host.Console;

/** /vyvern's vote screen, chat menu and help, the op panel and the Homes, Warps and Teleport hub tabs. */
class QolScreensTest {

    @TempDir
    static Path run;
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Console console;
    static Companion companion;

    @BeforeAll
    static void boot() {
        console = Console.open(run, true, new PrintStream(OUT, true));
        companion = console.companion();
    }

    @AfterAll
    static void shutdown() {
        console.close();
    }

    /** Runs the lines and returns what they printed. */
    private static String run(String... lines) {
        OUT.reset();
        for (String l : lines) console.line(l);
        return OUT.toString();
    }

    @Test
    void vyvernOpensTheVoteScreenForPlayersAndAChatMenuForVanilla() {
        JsonObject threshold = new JsonObject();
        // At 100 percent both of the two online players must vote, so the tally reads 0/2.
        threshold.addProperty("thresholdPercent", 100);
        CompanionConfigStore.apply("votes", threshold);
        String out = run("join Mia", "join Van vanilla", "Mia /vyvern", "screen");
        assertTrue(out.contains("[client] screen Vyvern · Restart Vote"), out);
        assertTrue(out.contains("\"Restart votes: 0/2\"") && out.contains("\"Players online: 2\""), out);

        // A non-op's forged op action changes nothing.
        ClientNet.sendToServer(new OpActionPayload("difficulty", "0"));
        // The click votes from Mia's open vote screen; Van, as a vanilla player, then gets the
        // chat menu with the new 1/2 count.
        out = run("tick 1", "world", "click Vote to restart", "Van /vyvern");
        assertFalse(out.contains("difficulty peaceful"), out);
        assertTrue(out.contains("[Van] 1/2 players have voted to restart.") && out.contains("[Van] [ Vote to Restart (1/2) ]"), out);

        companion.clearReceived();
        // Van's vote makes 2/2 and the vote passes, publishing vote.passed.
        out = run("Van /voterestart", "Van /vyvern help", "leave Mia", "leave Van");
        JsonObject event = companion.awaitEvent("vote.passed", 5000);
        assertNotNull(event);
        assertEquals(2, event.getAsJsonObject("payload").get("votes").getAsInt());
        assertTrue(out.contains("[Van] /sethome [name], /home [name], /delhome <name>, /homes — Personal homes"), out);
    }

    @Test
    void opPanelControlsChangeTheServerAndRefresh() {
        // Each label shows the state before its click, so every click flips it: Normal to hard,
        // PvP off, and view distance 10 + 2 = 12.
        String out = run("join Olga op", "Olga /vyvern", "click Difficulty: Normal", "click PvP: ON",
                "click Keep Inventory: OFF", "click Mob Griefing: ON", "click Daylight Cycle: ON",
                "click View Distance: 10  (click +2)", "world", "screen");
        assertTrue(out.contains("[client] screen Vyvern · Server Control"), out);
        assertTrue(out.contains("difficulty hard, pvp off, view distance 12"), out);
        assertTrue(out.contains("keepInventory=true mobGriefing=false doDaylightCycle=false"), out);
        // The labels read OFF and 12 afterwards, so the panel is rebuilt after each change.
        assertTrue(out.contains("\"PvP: OFF\"") && out.contains("\"View Distance: 12  (click +2)\""), out);

        // The point click focuses the broadcast text field; six ticks let the message reach the
        // HUD.
        out = run("click 215 230", "type Hello all", "click Broadcast", "tick 6", "hud");
        assertTrue(out.contains("[client] hud\n  text \"Hello all\""), out);

        companion.clearReceived();
        // The restart button is expected to send a restart.request event to the companion.
        run("click Restart Server", "leave Olga");
        assertNotNull(companion.awaitEvent("restart.request", 5000));
    }

    @Test
    void hubTabsDoTheHomeWarpAndTeleportActions() {
        // The hub opens a tick after the key press; the point clicks act on the listed home, and
        // the test expects them to take Hal back to base.
        String out = run("join Hal op", "join Ben", "tp Hal 30 64 30", "key hub press", "tick 1", "click Homes",
                "click Home name", "type base", "click Set home", "screen", "tp Hal 50 64 50", "click 160 108",
                "click 430 111", "world");
        // The tab shows the count against the home limit of 3.
        assertTrue(out.contains("[Hal] Home 'base' set.") && out.contains("\"Homes: 1 / 3\""), out);
        assertTrue(out.contains("[Hal] Teleported to 'base'.") && out.contains("Hal (op) 30 64 30 overworld"), out);

        out = run("tp Hal 40 64 40", "key hub press", "tick 1", "click Warps", "click Warp name", "type shop",
                "click Set warp", "tp Hal 0 64 0", "click 160 136", "click 430 139", "world");
        assertTrue(out.contains("[Hal] Warp 'shop' set.") && out.contains("[Hal] Teleported to 'shop'."), out);
        assertTrue(out.contains("Hal (op) 40 64 40 overworld"), out);

        // Hal accepts Ben's request from the Teleport tab, then sends his own request to Ben.
        out = run("Ben /tpa Hal", "key hub press", "tick 1", "click Teleport", "screen", "click Accept", "world",
                "click Player name", "type Ben", "click Request", "screen");
        assertTrue(out.contains("\"Ben wants to teleport to you\""), out);
        assertTrue(out.contains("[Ben] Teleported to Hal.") && out.contains("Ben 40 64 40 overworld"), out);
        // After accepting, Hal's tab lists no incoming requests.
        assertTrue(out.contains("[Ben] Hal wants to teleport to you.") && out.contains("\"No incoming requests.\""), out);
        run("close", "leave Hal", "leave Ben");
    }
}
