/*
 * Drives the autopilot command domain through the companion link of a host console that is booted
 * once for the class. It checks two things: that arguments are validated and clamped, and that
 * sustained lag leads to an entity cull. Commands go through companion.command, and error() turns
 * each result into a message or null. Cull reports arrive as autopilot.action events.
 * AutopilotState and the console's world are shared by both tests, so settings and spawned
 * entities persist from one test to the other.
 */
package no.lanleren.vyvern.autopilot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Companion;
import standin.host.Console;

/** The autopilot domain and its dry-run and applied culls. */
class AutopilotJobsTest {

    @TempDir
    static Path run;
    /**
     * Kept for the whole class and reset before any step whose console output is inspected, so a
     * check sees only the lines printed after that step.
     */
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

    private static JsonObject command(String action, String args) {
        return companion.command("autopilot", action, JsonParser.parseString(args).getAsJsonObject());
    }

    private static String error(JsonObject result) {
        // Null means the command was accepted, so assertEquals(null, ...) reads as "succeeded".
        return result.get("ok").getAsBoolean() ? null : result.get("error").getAsString();
    }

    @Test
    void commandsValidateAndClamp() {
        assertEquals("missing enabled", error(command("setEnabled", "{}")));
        assertEquals("missing dryRun", error(command("setDryRun", "{\"dryRun\":\"yes\"}")));
        // The only key given is a non-numeric entityCap, so nothing valid is left to apply.
        assertEquals("no valid thresholds", error(command("setThresholds", "{\"entityCap\":\"many\"}")));
        assertEquals("unknown action: bogus", error(command("bogus", "{}")));
        // The command succeeds even though both values are out of range; the next lines show
        // entityCap 5 raised to 10 and msptThresholdMs 5000 lowered to 1000.
        assertEquals(null, error(command("setThresholds", "{\"entityCap\":5,\"msptThresholdMs\":5000}")));
        assertEquals(10, AutopilotState.config().entityCap());
        assertEquals(1000.0, AutopilotState.config().msptThresholdMs());
    }

    @Test
    void sustainedLagReportsThenCullsTheOldestSurplus() {
        assertEquals(null, error(command("setEnabled", "{\"enabled\":true}")));
        assertEquals(null, error(command("setThresholds", "{\"entityCap\":10,\"msptThresholdMs\":45,\"sustainWindows\":3}")));
        console.line("spawn item 8 64 8 15");
        // Cleared so that any autopilot.action event seen below can only come from the tick lines
        // that follow.
        companion.clearReceived();
        console.line("tick 200 60");
        // Waits 300 ms and expects nothing, because this single tick line does not yet trigger a
        // report.
        assertEquals(null, companion.awaitEvent("autopilot.action", 300));
        console.line("tick 100 60");
        JsonObject dry = companion.awaitEvent("autopilot.action", 5000);
        assertNotNull(dry);
        JsonObject p = dry.getAsJsonObject("payload");
        // The report comes in dryRun mode, so dry-run must already be on here; this test only
        // turns it off further down.
        assertEquals("dryRun", p.get("mode").getAsString());
        assertEquals("item", p.get("entityKind").getAsString());
        assertEquals(15, p.get("count").getAsInt());
        // 15 spawned items against the cap of 10 gives 15 - 10 = 5 that would be removed, and in
        // dry-run none actually are.
        assertEquals(5, p.get("wouldRemove").getAsInt());
        assertEquals(0, p.get("removed").getAsInt());

        assertEquals(null, error(command("setDryRun", "{\"dryRun\":false}")));
        console.line("spawn item 40 64 40 15");
        companion.clearReceived();
        // Reset so the entities listing read at the end holds no earlier output.
        OUT.reset();
        console.line("tick 100 60");
        JsonObject applied = companion.awaitEvent("autopilot.action", 5000);
        assertNotNull(applied);
        p = applied.getAsJsonObject("payload");
        assertEquals("applied", p.get("mode").getAsString());
        // Block coordinate 40 lies in chunk 40 / 16 = 2, which is where the second batch of 15
        // items was spawned.
        assertEquals(2, p.get("chunkX").getAsInt());
        assertEquals(5, p.get("removed").getAsInt());
        console.line("entities");
        // The 15 items there minus the 5 removed leaves 10 in chunk 2 2, exactly the cap.
        assertTrue(OUT.toString().contains("chunk 2 2: item=10"), OUT.toString());
    }
}
