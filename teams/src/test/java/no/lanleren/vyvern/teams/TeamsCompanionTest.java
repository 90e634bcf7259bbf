/*
 * Drives a console-hosted server with text lines and checks the companion channel. Commands go in
 * through companion.command and come back as a JSON object with ok and error, while events are
 * read back by topic with awaitEvent. One console, one companion and one output buffer are booted
 * once and shared by every test, which is why each test uses its own players and distant
 * coordinates. run clears the buffer before feeding its lines, and payload clears received events
 * before running, so each read sees only what that batch produced.
 */
package no.lanleren.vyvern.teams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

/** The pregen, teams and map domains and the map/teams feeds; each test uses its own players and area. */
class TeamsCompanionTest {

    /**
     * Static so the single console opened in boot keeps its run directory for the whole class.
     */
    @TempDir
    static Path run;
    /**
     * run resets this buffer on every call, so a test must keep the string that run returns rather
     * than read OUT later.
     */
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Console console;
    static Companion companion;

    @BeforeAll
    static void boot() {
        // Autoflush is on so each printed line is already in OUT when run converts it to a string.
        console = Console.open(run, true, new PrintStream(OUT, true));
        companion = console.companion();
    }

    @AfterAll
    static void shutdown() {
        console.close();
    }

    /**
     * Because the buffer is reset first, the result holds only output from these lines, which are
     * fed in the given order.
     */
    private static String run(String... lines) {
        OUT.reset();
        for (String l : lines) console.line(l);
        return OUT.toString();
    }

    /**
     * Gives null on success and the error text otherwise, so assertEquals(null, error(...))
     * asserts success. The args string must parse to a JSON object, or the parser throws before
     * any command is sent.
     */
    private static String error(String domain, String action, String args) {
        JsonObject r = companion.command(domain, action, JsonParser.parseString(args).getAsJsonObject());
        return r.get("ok").getAsBoolean() ? null : r.get("error").getAsString();
    }

    /**
     * Events are cleared first, so a stale event of the same topic cannot satisfy the wait. A
     * missing event fails the test with the topic as its message.
     */
    private static JsonObject payload(String topic, String... lines) {
        companion.clearReceived();
        run(lines);
        JsonObject event = companion.awaitEvent(topic, 5000);
        assertNotNull(event, topic);
        return event.getAsJsonObject("payload");
    }

    private static JsonObject pregenStatus() {
        return payload("pregen.status", "companion pregen status");
    }

    /** The id of the named team in the next teams.snapshot. */
    private static String teamId(String name) {
        // Running "tick 200" is what produces a teams.snapshot here. The first team whose name
        // matches wins.
        for (JsonElement t : payload("teams.snapshot", "tick 200").getAsJsonArray("teams")) {
            if (t.getAsJsonObject().get("name").getAsString().equals(name)) return t.getAsJsonObject().get("id").getAsString();
        }
        throw new AssertionError("no team " + name);
    }

    @Test
    void pregenGeneratesOverTicksAndKeepsItsQueue() {
        run("join Val vanilla");
        // Radius 2 covers a 5x5 square, so (2*2+1)^2 = 25 chunks, the total checked next.
        assertEquals(null, error("pregen", "start", "{\"dim\":\"minecraft:overworld\",\"cx\":0,\"cz\":0,\"radius\":2}"));
        assertEquals(25, pregenStatus().getAsJsonObject("active").get("total").getAsInt());
        String out = run("tick 2");
        assertFalse(out.contains("Pre-generation finished"), out);
        // Two ticks finish only 8 of the 25 chunks, so the work is spread over ticks. Five more
        // ticks complete it and print the finish line.
        assertEquals(8, pregenStatus().getAsJsonObject("active").get("done").getAsInt());
        out = run("tick 5");
        assertTrue(out.contains("[Val] [Server] Pre-generation finished: 25 chunks around 0, 0 in minecraft:overworld"), out);
        // Once the task finishes, active is a JSON null rather than absent.
        assertTrue(pregenStatus().get("active").isJsonNull());

        // Pauses, queues two tasks and turns on empty-only, then restarts the server. After the
        // restart, the status must still show both flags and the cx 100 task active with nothing
        // done, so settings and queue survive a restart and no work runs while paused.
        assertEquals(null, error("pregen", "pause", "{}"));
        error("pregen", "start", "{\"dim\":\"minecraft:overworld\",\"cx\":100,\"cz\":0,\"radius\":2}");
        error("pregen", "start", "{\"dim\":\"minecraft:overworld\",\"cx\":200,\"cz\":0,\"radius\":2}");
        assertEquals(null, error("pregen", "setOnlyWhenEmpty", "{\"enabled\":true}"));
        run("stop", "start", "tick 5");
        JsonObject status = pregenStatus();
        assertTrue(status.get("paused").getAsBoolean() && status.get("onlyWhenEmpty").getAsBoolean(), status.toString());
        assertEquals(100, status.getAsJsonObject("active").get("centerX").getAsInt());
        assertEquals(0, status.getAsJsonObject("active").get("done").getAsInt());
        // The first queued entry is the cx 200 task, which gets removed below.
        String queued = status.getAsJsonArray("queue").get(0).getAsJsonObject().get("id").getAsString();

        assertEquals(null, error("pregen", "cancel", "{}"));
        assertEquals(null, error("pregen", "remove", "{\"taskId\":\"" + queued + "\"}"));
        // Repeating cancel and remove gives distinct errors: a well-formed id that no longer
        // exists gives "no such task", while "nope" fails as an invalid id.
        assertEquals("no active pre-generation task", error("pregen", "cancel", "{}"));
        assertEquals("no such task", error("pregen", "remove", "{\"taskId\":\"" + queued + "\"}"));
        assertEquals("invalid taskId", error("pregen", "remove", "{\"taskId\":\"nope\"}"));
        // The dimension must be namespaced; a bare "overworld" is rejected.
        assertEquals("unknown dimension: overworld", error("pregen", "start", "{\"dim\":\"overworld\",\"cx\":0,\"cz\":0,\"radius\":2}"));
        assertEquals("missing cx/cz/radius", error("pregen", "start", "{\"dim\":\"minecraft:overworld\",\"cx\":0}"));
        assertEquals("missing enabled", error("pregen", "setOnlyWhenEmpty", "{}"));
        error("pregen", "start", "{\"dim\":\"minecraft:overworld\",\"cx\":300,\"cz\":0,\"radius\":2}");
        assertEquals(null, error("pregen", "clear", "{}"));
        assertEquals(0, pregenStatus().getAsJsonObject("totals").get("tasks").getAsInt());
        // Resuming leaves the pregen state unpaused for the other tests sharing this server.
        error("pregen", "resume", "{}");
        assertFalse(pregenStatus().get("paused").getAsBoolean());
    }

    @Test
    void teamsDomainBudgetUnclaimAndDisband() {
        // Block x 3208 falls in chunk 200 (3208 / 16 = 200.5), z 8 in chunk 0, so Wes claims and
        // force-loads chunk (200, 0).
        run("join Wes", "Wes /vteam create Wolves", "tp Wes 3208 64 8", "Wes /claim", "Wes /chunkload");
        String id = teamId("Wolves");
        // Setting the cap to 1 while one claim already exists makes the next claim, in chunk 201
        // at x 3224, hit the limit.
        assertEquals(null, error("teams", "setBudget", "{\"teamId\":\"" + id + "\",\"maxClaims\":1}"));
        String out = run("tp Wes 3224 64 8", "Wes /claim");
        assertTrue(out.contains("[Wes] Claim limit reached (1)."), out);

        // Given only a teamId, unclaim drops the team's claim: /claims reports 0 of the new cap 1,
        // and the world listing no longer shows chunk (200, 0).
        assertEquals(null, error("teams", "unclaim", "{\"teamId\":\"" + id + "\"}"));
        out = run("Wes /claims", "world");
        assertTrue(out.contains("[Wes] Claims: 0 / 1 (Wolves).") && !out.contains("[200, 0]"), out);

        assertEquals(null, error("teams", "disband", "{\"teamId\":\"" + id + "\"}"));
        assertEquals("no such team", error("teams", "disband", "{\"teamId\":\"" + id + "\"}"));
        assertTrue(run("Wes /vteam info").contains("[Wes] Team: Wes (solo)"));
        // A missing teamId and an unparseable one ("x") give the same error.
        assertEquals("missing or invalid teamId", error("teams", "setBudget", "{\"maxClaims\":1}"));
        assertEquals("missing or invalid teamId", error("teams", "disband", "{\"teamId\":\"x\"}"));
    }

    @Test
    void mapSampleShowsOwnersAndUnclaimRemovesAnyClaim() {
        // Block x -4808 lies in chunk -301, because -300.5 floors to -301.
        run("join Xia", "Xia /vteam create Lynx", "tp Xia -4808 64 8", "Xia /claim", "Xia /chunkload");
        JsonObject snap = payload("map.snapshot", "companion map sample {\"dim\":\"minecraft:overworld\",\"cx\":-302,\"cz\":0,"
                + "\"radius\":1,\"samplesPerChunk\":2}");
        // A radius 1 sample around chunk -302 returns 3x3 = 9 cells. Index 4 is the centre (-302,
        // 0) and index 5 is (-301, 0), the claimed chunk.
        assertEquals(9, snap.getAsJsonArray("cells").size());
        assertFalse(snap.get("terrain").getAsString().isEmpty());
        JsonArray owners = snap.getAsJsonArray("owners");
        // Owner values index into the teams array, and -1 marks an unowned chunk; owner 0 resolves
        // to Lynx.
        assertEquals(0, owners.get(5).getAsInt());
        assertEquals(-1, owners.get(4).getAsInt());
        assertEquals(2, snap.getAsJsonArray("cells").get(5).getAsInt());
        assertEquals("Lynx", snap.getAsJsonArray("teams").get(0).getAsJsonObject().get("name").getAsString());

        // The map domain unclaims by position without any team id, and a second call on the same
        // chunk reports it as unclaimed.
        assertEquals(null, error("map", "unclaim", "{\"dim\":\"minecraft:overworld\",\"cx\":-301,\"cz\":0}"));
        assertEquals("chunk is not claimed", error("map", "unclaim", "{\"dim\":\"minecraft:overworld\",\"cx\":-301,\"cz\":0}"));
        assertTrue(run("Xia /claims").contains("[Xia] Claims: 0 / 64 (Lynx)."));
        assertEquals("missing cx/cz", error("map", "sample", "{\"dim\":\"minecraft:overworld\"}"));
        assertEquals("missing or invalid dim", error("map", "sample", "{\"cx\":0,\"cz\":0}"));
    }

    @Test
    void playersTeamsAndForceLoadFeeds() {
        // Yan claims and force-loads chunk (500, 0) from x 8008, and three zombies are spawned in
        // that same chunk.
        run("join Yan", "join Zed", "Yan /vteam create Yaks", "tp Yan 8008 64 8", "Yan /claim", "Yan /chunkload",
                "spawn zombie 8010 64 10 3");
        JsonObject players = payload("map.players", "tick 20");
        assertTrue(players.toString().contains("\"name\":\"Yan\",") && players.toString().contains("\"x\":8008"), players.toString());

        // Both teams.snapshot and teams.forceload.cost are awaited from this one "tick 200" batch,
        // with no clear in between, before teamId runs another batch.
        companion.clearReceived();
        run("tick 200");
        JsonObject snapshot = companion.awaitEvent("teams.snapshot", 5000).getAsJsonObject("payload");
        assertTrue(snapshot.toString().contains("\"name\":\"Yaks\",") && snapshot.toString().contains("\"forceLoadCount\":1"), snapshot.toString());
        JsonObject cost = companion.awaitEvent("teams.forceload.cost", 5000).getAsJsonObject("payload");
        String yaks = teamId("Yaks");
        boolean seen = false;
        // perTeam can list teams from other tests on the shared server, so only the Yaks row is
        // checked and seen proves it was present.
        for (JsonElement t : cost.getAsJsonArray("perTeam")) {
            JsonObject o = t.getAsJsonObject();
            if (!o.get("teamId").getAsString().equals(yaks)) continue;
            seen = true;
            assertEquals(1, o.get("forcedChunks").getAsInt());
            // The four entities counted in Yaks' force-loaded chunk include the three zombies
            // spawned there.
            assertEquals(4, o.get("entities").getAsInt());
        }
        assertTrue(seen, cost.toString());

        // Zed moves, leaves, and the server restarts; the offline list must still carry his last
        // position (808, -808).
        run("tp Zed 808 64 -808", "leave Zed", "stop", "start");
        players = payload("map.players", "tick 20");
        JsonObject zed = null;
        for (JsonElement e : players.getAsJsonArray("offline")) {
            if (e.getAsJsonObject().get("name").getAsString().equals("Zed")) zed = e.getAsJsonObject();
        }
        assertNotNull(zed, players.toString());
        assertEquals(808, zed.get("x").getAsInt());
        assertEquals(-808, zed.get("z").getAsInt());
    }
}
