/*
 * Drives a managed console whose companion collects JSON events. It checks the TPS figures shown
 * to players, the metrics and hotspots events sent to the companion, and a tab-list footer
 * switched on and off through config. Both tests share the console and companion. Each clears
 * received events before the tick whose event it awaits. take() drains the output buffer, so every
 * assertion sees only what came after the previous drain.
 */
package no.lanleren.vyvern.stats;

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

import no.lanleren.vyvern.bridge.config.VyvernConfig;
import standin.host.Companion;
import standin.host.Console;

/** /tps, the metrics and hotspots events and the tab-list footer. */
class StatsJobsTest {

    @TempDir
    static Path run;
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Console console;
    static Companion companion;

    @BeforeAll
    static void boot() throws Exception {
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/vyvern-companion.json"), "{\"config\":{\"tablist\":{\"enabled\":true}}}");
        console = Console.open(run, true, new PrintStream(OUT, true));
        companion = console.companion();
    }

    @AfterAll
    static void shutdown() {
        console.close();
    }

    private static String take() {
        String s = OUT.toString();
        OUT.reset();
        return s;
    }

    @Test
    void tpsMetricsAndTabListFooter() {
        console.line("join Alice");
        // Drains the join output and earlier events, so the footer check and awaitEvent see only
        // what the coming ticks produce.
        take();
        companion.clearReceived();
        console.line("tick 100 50");
        String ticks = take();
        // The two figures agree: 50 ms per tick gives 1000 / 50 = 20 ticks a second.
        assertTrue(ticks.contains("[Alice packet]") && ticks.contains("TPS 20.0  |  MSPT 50.0 ms"), ticks);
        JsonObject metrics = companion.awaitEvent("metrics", 5000);
        assertNotNull(metrics);
        JsonObject p = metrics.getAsJsonObject("payload");
        assertEquals(20.0, p.get("tps").getAsDouble());
        assertEquals(50.0, p.getAsJsonObject("mspt").get("p95").getAsDouble());
        assertEquals(1, p.get("players").getAsInt());
        assertTrue(p.getAsJsonObject("chunks").get("loaded").getAsInt() > 0);

        console.line("Alice /tps");
        assertTrue(take().contains("[Alice] TPS 20.0 | MSPT mean 50.0 / p95 50.0 / p99 50.0 / max 50.0 ms"));

        // Turns the footer off at runtime through the shared config. No Alice packet after the
        // next ticks shows the footer is no longer sent.
        VyvernConfig.mergeSection("tablist", JsonParser.parseString("{\"enabled\":false}").getAsJsonObject());
        console.line("tick 40 50");
        assertFalse(take().contains("[Alice packet]"));
    }

    @Test
    void hotspotsRankTheBusiestChunkFirst() {
        console.line("spawn item 100 64 100 30");
        console.line("spawn orb 200 64 200 3");
        companion.clearReceived();
        console.line("tick 200 50");
        JsonObject event = companion.awaitEvent("hotspots", 5000);
        assertNotNull(event);
        JsonObject top = event.getAsJsonObject("payload").getAsJsonArray("hotspots").get(0).getAsJsonObject();
        assertEquals("minecraft:overworld", top.get("dim").getAsString());
        // 96 is the start of the 16-block chunk that holds block 100 (100 / 16 = 6, 6 × 16 = 96).
        // The chunk with 30 items outranks the one at 192 holding 3 orbs.
        assertEquals(96, top.get("x").getAsInt());
        assertEquals(96, top.get("z").getAsInt());
        assertEquals(30, top.get("count").getAsInt());
    }
}
