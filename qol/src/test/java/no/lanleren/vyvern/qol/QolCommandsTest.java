/*
 * Runs the QoL server commands through a Console with a Companion connected; run() clears the
 * shared buffer, feeds the lines and returns just their output. "world" prints each player's
 * position and dimension, which is how teleports are checked. "stop" then "start" restarts the
 * server on the same directory, so the restart checks show what was saved and reloaded. Tests end
 * with their players leaving or with a restart, so the vote tests count only their own players
 * online.
 */
package no.lanleren.vyvern.qol;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import standin.host.Companion;
import standin.host.Console;

/** The server commands with the companion connected: homes, warps, /back, tpa, stats, votes. */
class QolCommandsTest {

    /**
     * Shared by all tests; homes, warps, spawn and stats saved here are what a restart reloads.
     */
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
        // Reset first so output left from earlier calls or tests is not returned.
        OUT.reset();
        for (String l : lines) console.line(l);
        return OUT.toString();
    }

    @Test
    void homesAreLimitedSortedAndSurviveRestart() {
        // After the home at 10 64 10, b and c fill the limit of 3 so d is refused; the list sorts
        // b before base because b is its prefix.
        String out = run("join Alice", "tp Alice 10 64 10", "Alice /sethome base", "tp Alice 100 64 100",
                "Alice /home base", "world", "Alice /sethome b", "Alice /sethome c", "Alice /sethome d",
                "Alice /homes", "Alice /delhome c");
        assertTrue(out.contains("[Alice] Teleported to 'base'.") && out.contains("Alice 10 64 10 overworld"), out);
        assertTrue(out.contains("[Alice] Home limit reached (3).") && out.contains("[Alice] Homes: b, base, c"), out);
        assertTrue(out.contains("[Alice] Home 'c' deleted."), out);

        // After a restart the deleted c is gone and b and base are still there.
        out = run("stop", "start", "join Alice", "Alice /homes", "leave Alice");
        assertTrue(out.contains("[Alice] Homes: b, base"), out);
    }

    @Test
    void warpsAndSpawnNeedOpToSetAndSurviveRestart() {
        // Walt is not an op, so /setwarp is expected to be unknown to him; the spawn is set at 5
        // 64 5.
        String out = run("join Op op", "join Walt", "Walt /setwarp w", "tp Op 40 64 40", "Op /setwarp shop",
                "Op /setwarp tmp", "Op /delwarp tmp", "tp Op 5 64 5", "Op /setspawn", "Walt /warps",
                "Walt /warp shop", "world");
        assertTrue(out.contains("[Walt] Unknown command"), out);
        assertTrue(out.contains("[Op] Warp 'tmp' deleted.") && out.contains("[Walt] Warps: shop"), out);
        assertTrue(out.contains("[Walt] Teleported to 'shop'.") && out.contains("Walt 40 64 40 overworld"), out);

        out = run("stop", "start", "join Walt", "Walt /warps", "Walt /spawn", "world", "leave Walt");
        assertTrue(out.contains("[Walt] Warps: shop") && out.contains("[Walt] Teleported to spawn."), out);
        assertTrue(out.contains("Walt 5 64 5 overworld"), out);
    }

    @Test
    void backReturnsAfterTeleportAndToASafeSpotAfterDeath() {
        // /home h leaves 60 64 60, so /back returns there; the test expects the final /back, after
        // a plain tp to 30, to land on 60 64 60 again.
        String out = run("join Bea", "Bea /back", "tp Bea 10 64 10", "Bea /sethome h", "tp Bea 60 64 60",
                "Bea /home h", "Bea /back", "tp Bea 30 64 30", "Bea /back", "world");
        assertTrue(out.contains("[Bea] Nowhere to go back to."), out);
        assertTrue(out.contains("[Bea] Returned to your previous location.") && out.contains("Bea 60 64 60 overworld"), out);

        // Lava fills Bea's spot and the block below it, so /back after death must go elsewhere.
        out = run("tp Bea 20 64 20", "setblock 20 64 20 minecraft:lava", "setblock 20 63 20 minecraft:lava",
                "kill Bea", "Bea /back", "world", "leave Bea");
        assertTrue(out.contains("[Bea] Returned to a safe spot near your previous location."), out);
        // One block west, centred on the block at x 19.5; this matches RingOffsets, where (-1, 0)
        // comes first among the offsets at distance 1.
        assertTrue(out.contains("Bea 19.50 64 20.50 overworld"), out);
    }

    @Test
    void tpaIsAcceptedDeniedAndNeverToYourself() {
        // The request goes to Tom at 70 64 70; accepting moves Tia to him.
        String out = run("join Tia", "join Tom", "tp Tom 70 64 70", "Tia /tpa Tom", "Tom /tpaccept", "world");
        assertTrue(out.contains("[Tom] Tia wants to teleport to you. /tpaccept or /tpdeny"), out);
        assertTrue(out.contains("[Tia] Teleported to Tom.") && out.contains("Tia 70 64 70 overworld"), out);

        // Denying clears the request, so the accept that follows finds nothing pending.
        out = run("Tia /tpa Tia", "Tia /tpa Tom", "Tom /tpdeny", "Tom /tpaccept", "leave Tia", "leave Tom");
        assertTrue(out.contains("[Tia] You can't teleport to yourself."), out);
        assertTrue(out.contains("[Tom] Teleport request denied.") && out.contains("[Tom] No pending teleport request."), out);
    }

    @Test
    void playtimeAndSeenSurviveRestart() {
        // Sam is also looked up as "sam" after leaving; the test expects it to find him.
        String out = run("join Pat", "join Sam", "Pat /seen Sam", "leave Sam", "Pat /seen sam", "Pat /seen Nobody");
        assertTrue(out.contains("[Pat] Sam — online now, playtime 0h 0m"), out);
        assertTrue(out.contains("[Pat] Sam — 0h 0m ago, playtime 0h 0m") && out.contains("[Pat] Never seen 'Nobody'."), out);

        out = run("stop", "start", "join Pat", "Pat /seen Sam", "Pat /playtime", "leave Pat");
        assertTrue(out.contains("[Pat] Sam — 0h 0m ago, playtime 0h 0m") && out.contains("[Pat] Playtime: 0h 0m"), out);
    }

    @Test
    void dayNightAndClearVotesPassAtHalfTheOnlinePlayers() {
        // With two online one vote is half, so each vote passes at once at 1/1; night sets time
        // 13000 and day sets 1000.
        String out = run("join Vic", "join Val", "Vic /votenight", "world", "Val /voteday", "world", "Vic /voteclear");
        assertTrue(out.contains("[Val] Vote passed: set time to night (1/1).") && out.contains("day time 13000 (night)"), out);
        assertTrue(out.contains("[Vic] Vote passed: set time to day (1/1).") && out.contains("day time 1000 (day)"), out);
        assertTrue(out.contains("[Val] Vote passed: clear the weather (1/1)."), out);

        // Three online: two votes needed, and a repeat vote doesn't count twice.
        out = run("join Vera", "Vic /votenight", "Vic /votenight", "world", "Val /votenight", "world",
                "leave Vic", "leave Val", "leave Vera");
        assertTrue(out.contains("[Vera] 1/2 voted to set time to night. Use /votenight to vote."), out);
        assertTrue(out.contains("day time 1000 (day)") && out.contains("Vote passed: set time to night (2/2)."), out);
        assertTrue(out.contains("day time 13000 (night)"), out);
    }

    @Test
    void voteRestartPassesAndPublishesWhenManaged() {
        String out = run("join Rex", "join Ray", "join Roy", "Rex /voterestart");
        assertTrue(out.contains("[Roy] 1/2 players have voted to restart. Use /voterestart to vote."), out);
        // Clears earlier companion events so awaitEvent finds only the one from this vote.
        companion.clearReceived();
        out = run("Ray /voterestart", "leave Rex", "leave Ray", "leave Roy");
        assertTrue(out.contains("[Rex] Restart vote passed (2/2). The server will restart shortly."), out);
        JsonObject event = companion.awaitEvent("vote.passed", 5000);
        assertNotNull(event);
        assertEquals(2, event.getAsJsonObject("payload").get("votes").getAsInt());
        // online is 3 because the vote passes on Ray's vote, before anyone leaves.
        assertEquals(3, event.getAsJsonObject("payload").get("online").getAsInt());
    }
}
