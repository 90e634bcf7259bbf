/*
 * Drives a scripted server through a Console, feeding it command lines and reading back everything
 * it prints into one shared buffer, with a Companion connected for config events. Alice (op), Bob
 * and Carl (vanilla) join once in boot, and the login output is kept for the config test. Each
 * test runs its lines, then take() drains the buffer so each assertion sees only what those lines
 * printed. All tests share one world and one set of players, so several of them restore the
 * hunger, key or login state they change before they end.
 */
package no.lanleren.vyvern.mine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.lanleren.vyvern.bridge.client.ClientNet;
import no.lanleren.vyvern.bridge.config.CompanionConfigStore;
import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.mine.net.VeinAdminPayload;
import standin.host.Companion;
import standin.host.Console;

/** Vein mining, config sync, the client preview and the hub panel. Alice (op) is the local client. */
class MineJobsTest {

    /**
     * One directory for the whole class; the client prefs and companion config files the hub test
     * reads back are written under config/ here.
     */
    @TempDir
    static Path run;
    /**
     * Collects all console output across tests; take() reads and clears it together.
     */
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Console console;
    static Companion companion;
    static String logins;

    @BeforeAll
    static void boot() {
        // The PrintStream flushes on every println, so each line's output is in OUT by the time
        // console.line returns.
        console = Console.open(run, true, new PrintStream(OUT, true));
        companion = console.companion();
        // Carl joins as a vanilla client, which the config test uses to check that nothing is sent
        // to him.
        lines("join Alice op", "join Bob", "join Carl vanilla");
        // Login output is printed only once, during boot, so it is saved here for
        // configReachesModdedClientsAtLoginAndOnChange.
        logins = take();
    }

    @AfterAll
    static void shutdown() {
        console.close();
    }

    private static void lines(String... lines) {
        for (String l : lines) console.line(l);
    }

    /**
     * Resetting after reading means the next take() returns only output printed since this call.
     */
    private static String take() {
        String s = OUT.toString();
        OUT.reset();
        return s;
    }

    /** Six iron ores in a row along x from 40 at y 60, z. */
    private static void ironRow(int z) {
        for (int x = 40; x < 46; x++) console.line("setblock " + x + " 60 " + z + " iron_ore");
    }

    @Test
    void veinMiningBreaksTheConnectedVeinWithinToolAndHunger() {
        // 41 60 40 touches the origin; 42 61 41 touches 41 60 40 only at a corner; 44 60 40 is cut
        // off by the empty 43 60 40.
        lines("tp Alice 0.5 64 0.5", "hunger Alice 20", "hold Alice iron_pickaxe",
                "setblock 40 60 40 coal_ore", "setblock 41 60 40 coal_ore", "setblock 42 61 41 coal_ore", "setblock 44 60 40 coal_ore",
                "key veinmine down", "tick");
        // Discards the setup output so the assertions below see only the break.
        take();
        lines("break Alice 40 60 40", "block 42 61 41", "block 44 60 40", "entities", "hunger Alice 20");
        String vein = take();
        // The corner block is expected to be mined with the vein, and the cut-off block left in
        // place.
        assertTrue(vein.contains("42 61 41: minecraft:air") && vein.contains("44 60 40: minecraft:coal_ore"), vein);
        // the two vein drops and one orb at Alice's feet; the origin's own drop and orb where it broke
        assertTrue(vein.contains("chunk 0 0: experience_orb=1 item=2 player="), vein);
        // Block x 40 and z 40 lie in chunk 40 >> 4 = 2 on both axes, while Alice at 0.5 stands in
        // chunk 0 0.
        assertTrue(vein.contains("chunk 2 2: experience_orb=1 item=1"), vein);
        assertTrue(vein.contains("exhaustion 1.0"), vein);

        // A birch log sits between two oak logs; the upper oak is still expected to go, so logs
        // join through a shared group, while the leaves above stay.
        lines("setblock 30 64 30 oak_log", "setblock 30 65 30 birch_log", "setblock 30 66 30 oak_log", "setblock 30 67 30 oak_leaves",
                "break Alice 30 64 30", "block 30 66 30", "block 30 67 30");
        String logs = take();
        assertTrue(logs.contains("30 66 30: minecraft:air") && logs.contains("30 67 30: minecraft:oak_leaves"), logs);

        ironRow(50);
        // With 246 damage out of 250 the pickaxe has 4 uses left; two are kept back, so 2 extra
        // blocks break (41 and 42) and 43 stays.
        lines("hold Alice iron_pickaxe 246", "break Alice 40 60 50", "block 42 60 50", "block 43 60 50");
        String worn = take();
        assertTrue(worn.contains("42 60 50: minecraft:air") && worn.contains("43 60 50: minecraft:iron_ore"), worn);
        // the broken block's own wear comes last and leaves the pickaxe 1 durability
        assertEquals("1 minecraft:iron_pickaxe (damage 249/250)",
                console.server().getPlayerList().getPlayerByName("Alice").getMainHandItem().toString());

        ironRow(51);
        // A wooden pickaxe on iron ore: the neighbour is expected to stay.
        lines("hold Alice wooden_pickaxe", "break Alice 40 60 51", "block 41 60 51");
        assertTrue(take().contains("41 60 51: minecraft:iron_ore"));

        ironRow(52);
        // At zero food the vein stops at the origin; food goes back to 20 for the rest of the
        // test.
        lines("hold Alice iron_pickaxe", "hunger Alice 0", "break Alice 40 60 52", "block 41 60 52", "hunger Alice 20");
        assertTrue(take().contains("41 60 52: minecraft:iron_ore"));

        ironRow(53);
        // Releasing the key takes effect after a tick; the break then takes only the origin.
        lines("key veinmine up", "tick", "break Alice 40 60 53", "block 41 60 53");
        assertTrue(take().contains("41 60 53: minecraft:iron_ore"));
    }

    @Test
    void configReachesModdedClientsAtLoginAndOnChange() {
        // Bob gets the config at login; Carl, without the channel, gets no packet and causes no
        // error.
        assertTrue(logins.contains("[Bob packet] vyvern_mine:vein_config"), logins);
        assertFalse(logins.contains("[Carl packet]") || logins.contains("error"), logins);

        JsonObject patch = new JsonObject();
        patch.addProperty("allowDiagonals", true);
        // Changing the veinmine config section is enough to trigger a new send to modded clients
        // on the next tick.
        CompanionConfigStore.apply("veinmine", patch);
        console.line("tick");
        String sync = take();
        assertTrue(sync.contains("[Bob packet] vyvern_mine:vein_config"), sync);
        assertFalse(sync.contains("[Carl packet]") || sync.contains("error"), sync);
    }

    @Test
    void previewOutlinesTheVeinAndTellsTheLimits() {
        lines("tp Alice 0.5 64 0.5", "hunger Alice 20", "hold Alice iron_pickaxe",
                "setblock 40 60 80 iron_ore", "setblock 41 60 80 iron_ore", "setblock 42 60 80 iron_ore", "setblock 42 61 81 iron_ore",
                "key veinmine down", "look 40 60 80", "tick");
        take();
        console.line("hud");
        String hud = take();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of outlines; 40, 41 and 42 at y 60 plus 42 61 81, which touches 42 60 80 at a
        // corner, make 4.
        assertEquals(4, hud.split("  outline ", -1).length - 1, hud);
        assertTrue(hud.contains("\"4 blocks\"") && !hud.contains("Limited"), hud);

        // 247 damage leaves 3 uses, 2 kept back, so 1 extra block; the HUD counts the origin too,
        // giving "2 blocks".
        lines("hold Alice iron_pickaxe 247", "tick");
        take();
        console.line("hud");
        hud = take();
        assertTrue(hud.contains("\"2 blocks\"") && hud.contains("\"Limited by tool durability\""), hud);

        lines("hunger Alice 0", "tick");
        take();
        console.line("hud");
        assertTrue(take().contains("\"Too hungry to vein mine\""));
        // Restores food and the key so later tests start from a normal state.
        lines("hunger Alice 20", "key veinmine up", "tick");
    }

    @Test
    void hubPanelSavesColourAndLetsOnlyOpsSetTheMaxVeinSize() throws Exception {
        // Picking a colour writes it to the client prefs file right away; it is read back as the
        // int 0x60A5FA.
        lines("inventory", "click Vyvern", "click Vein Mine", "click #60A5FA");
        JsonObject prefs = JsonParser.parseString(Files.readString(run.resolve("config/vyvern-mine-client.json"))).getAsJsonObject();
        assertEquals(0x60A5FA, prefs.get("previewColor").getAsInt());

        companion.clearReceived();
        take();
        // Four backspaces clear the field before typing; the 9999 typed is expected to be capped
        // at 4096 in the reply.
        lines("click Max vein size", "type <backspace><backspace><backspace><backspace>9999", "click Save", "tick");
        String saved = take();
        assertTrue(saved.contains("[Alice] Vein-mine max blocks set to 4096.") && saved.contains("[Bob packet] vyvern_mine:vein_config"), saved);
        // Waits up to 5000 ms for the companion to receive the change.
        JsonObject changed = companion.awaitEvent("config.changed", 5000);
        assertNotNull(changed);
        assertEquals(4096, changed.getAsJsonObject("payload").getAsJsonObject("config").getAsJsonObject("veinmine").get("maxBlocks").getAsInt());
        JsonObject file = JsonParser.parseString(Files.readString(run.resolve("config/vyvern-companion.json"))).getAsJsonObject();
        assertEquals(4096, file.getAsJsonObject("config").getAsJsonObject("veinmine").get("maxBlocks").getAsInt());
        // Writing maxBlocks keeps the file's other top-level "bus" section.
        assertTrue(file.has("bus"));

        // Dora joins without op, so the Vein Mine tab is expected to have no Max vein size
        // control.
        lines("close", "leave Alice", "join Dora", "inventory", "click Vyvern", "click Vein Mine");
        take();
        console.line("screen");
        assertFalse(take().contains("Max vein size"));
        // Sends the admin payload directly, skipping the missing control; the server must refuse
        // it and keep 4096.
        ClientNet.sendToServer(new VeinAdminPayload(5));
        console.line("tick");
        assertTrue(take().contains("[Dora] Only operators can change vein-mine settings."));
        assertEquals(4096, VyvernConfig.get().intValue("veinmine", "maxBlocks", 0));
        // Alice rejoins as op so any later test still finds her as before.
        lines("close", "leave Dora", "join Alice op");
    }
}
