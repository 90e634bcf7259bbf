/*
 * Boots a host console with a companion connected and a companion file that holds only a config
 * section. It then checks config loading, the hello, command dispatch, event publishing, the
 * broadcast domain and a persisted config change. The console, companion and captured output live
 * for the whole class. VyvernConfig and VyvernBus are static, so a handler or change listener
 * registered in one test stays in place for the others.
 */
package no.lanleren.vyvern.bridge;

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

import no.lanleren.vyvern.bridge.bus.CommandResult;
import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.config.CompanionConfigStore;
import no.lanleren.vyvern.bridge.config.VyvernConfig;
import standin.host.Companion;
import standin.host.Console;

/** The bridge's server side with the companion connected: start, bus commands, notice chat fallback, config change. */
class BridgeServerTest {

    @TempDir
    static Path run;
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Console console;
    static Companion companion;

    @BeforeAll
    static void boot() throws Exception {
        Files.createDirectories(run.resolve("config"));
        // Written before the console opens, because the bridge reads this file only while it is
        // being constructed.
        Files.writeString(run.resolve("config/vyvern-companion.json"), "{\"config\":{\"demo\":{\"limit\":7}}}");
        console = Console.open(run, true, new PrintStream(OUT, true));
        companion = console.companion();
    }

    @AfterAll
    static void shutdown() {
        console.close();
    }

    private static JsonObject args(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    void startLoadsConfigAndSaysHelloWithTheToken() throws Exception {
        // 7 comes from the demo.limit value written in boot, not from the default 0.
        assertEquals(7, VyvernConfig.get().intValue("demo", "limit", 0));
        JsonObject file = JsonParser.parseString(Files.readString(run.resolve("config/vyvern-companion.json"))).getAsJsonObject();
        // The hello must be the very first message the companion received.
        JsonObject hello = companion.received().get(0);
        assertEquals("hello", hello.get("type").getAsString());
        // The boot file had no bus section, so by now the file must hold one, carrying the token
        // the bus sent.
        assertEquals(file.getAsJsonObject("bus").get("token").getAsString(), hello.get("token").getAsString());
        assertTrue(hello.get("capabilities").isJsonArray());
        assertTrue(VyvernBus.get().isEnabled());
    }

    @Test
    void commandsRunOnTheServerThreadAndUnknownDomainsFail() {
        Thread[] ran = new Thread[1];
        VyvernBus.get().registerCommandHandler("probe", (action, a) -> {
            ran[0] = Thread.currentThread();
            return "boom".equals(action) ? CommandResult.fail("no boom") : CommandResult.success();
        });
        assertTrue(companion.command("probe", "ping", new JsonObject()).get("ok").getAsBoolean());
        // The handler runs on the server thread, so this equality holds only because the test
        // thread is the one running the server's queued tasks.
        assertEquals(Thread.currentThread(), ran[0]);
        // A CommandResult.fail returned by a handler comes back with ok false and its message as
        // error.
        assertEquals("no boom", companion.command("probe", "boom", new JsonObject()).get("error").getAsString());
        JsonObject unknown = companion.command("nope", "x", new JsonObject());
        assertFalse(unknown.get("ok").getAsBoolean());
        // No handler is registered for nope, so the bus answers with the domain name in the error.
        assertEquals("unknown domain: nope", unknown.get("error").getAsString());

        // Cleared so awaitEvent can only match the event published next.
        companion.clearReceived();
        VyvernBus.get().publish("demo.event", args("{\"n\":1}"));
        JsonObject event = companion.awaitEvent("demo.event", 5000);
        assertNotNull(event);
        assertEquals(1, event.getAsJsonObject("payload").get("n").getAsInt());
    }

    @Test
    void broadcastFallsBackToChatAndRejectsBadInput() {
        // The test expects a broadcast to reach this player as a chat line printed to OUT.
        console.line("join Alice vanilla");
        JsonObject ok = companion.command("broadcast", "send", args("{\"message\":\"hi\"}"));
        assertTrue(ok.get("ok").getAsBoolean());
        assertTrue(OUT.toString().contains("[Alice] [Server] hi"), OUT.toString());
        // A message made only of spaces counts as missing.
        assertEquals("message is required",
                companion.command("broadcast", "send", args("{\"message\":\"  \"}")).get("error").getAsString());
        assertEquals("unknown action: shout",
                companion.command("broadcast", "shout", args("{\"message\":\"hi\"}")).get("error").getAsString());
    }

    @Test
    void configChangeMergesPersistsKeepsBusAndPublishes() throws Exception {
        int[] notified = {0};
        // The counter rises once per change notification; the listener stays registered after this
        // test ends.
        VyvernConfig.onChange(() -> notified[0]++);
        // Cleared before apply, so the config.changed event awaited below can only come from it.
        companion.clearReceived();
        CompanionConfigStore.apply("demo", args("{\"other\":true}"));

        assertEquals(1, notified[0]);
        // The patch adds other without dropping limit, so it is merged into the demo section
        // rather than replacing it.
        assertEquals(7, VyvernConfig.get().intValue("demo", "limit", 0));
        assertTrue(VyvernConfig.get().bool("demo", "other", false));
        JsonObject file = JsonParser.parseString(Files.readString(run.resolve("config/vyvern-companion.json"))).getAsJsonObject();
        // The bus section survives the rewrite of the file, so the companion settings are still
        // there for the next start.
        assertTrue(file.has("bus"));
        assertTrue(file.getAsJsonObject("config").getAsJsonObject("demo").get("other").getAsBoolean());
        JsonObject event = companion.awaitEvent("config.changed", 5000);
        assertNotNull(event);
        // The event carries only the patch, nested under config and its domain, not the merged
        // section with limit.
        assertEquals(args("{\"config\":{\"demo\":{\"other\":true}}}"), event.get("payload"));
    }
}
