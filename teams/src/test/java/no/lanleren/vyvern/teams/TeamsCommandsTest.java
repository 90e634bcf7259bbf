/*
 * Boots one host console for the whole class in a temporary run directory with a small teams
 * config, then drives it with console lines and checks substrings of the captured output. Every
 * test shares that server and its saved state, so each keeps its own players and coordinates to
 * stop teams or claims from leaking between tests. Within a test, the stop and start lines restart
 * the server, so the checks after them show which teams, roles and force-loads survive a reload.
 */
package no.lanleren.vyvern.teams;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Console;

/** /vteam, claims and auto-claim, protection and force-loading; each test uses its own players and area. */
class TeamsCommandsTest {

    /**
     * The directory is static, so all tests share one run directory for the class's lifetime,
     * including the config written in boot.
     */
    @TempDir
    static Path run;
    /**
     * All console output collects here; the PrintStream is opened with autoflush so printed lines
     * reach the buffer before run reads it.
     */
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Console console;

    @BeforeAll
    static void boot() throws Exception {
        Files.createDirectories(run.resolve("config"));
        // The limits in the asserted messages come from here: claim limit 3, per-team force-load
        // limit 2 and server force-load cap 3. The last test's idle sweep runs with autoUnloadDays
        // 0.
        Files.writeString(run.resolve("config/vyvern-companion.json"), "{\"config\":{\"teams\":{\"defaultMaxClaims\":3,"
                + "\"defaultMaxForceLoad\":2,\"serverForceLoadCap\":3,\"autoUnloadDays\":0}}}");
        console = Console.open(run, false, new PrintStream(OUT, true));
    }

    @AfterAll
    static void shutdown() {
        console.close();
    }

    /**
     * OUT is reset first, so the returned text covers only these lines and not earlier tests.
     */
    private static String run(String... lines) {
        OUT.reset();
        for (String l : lines) console.line(l);
        return OUT.toString();
    }

    @Test
    void teamLifecycleRefusalsAndRestart() {
        // Ben accepts before any invite and gets no pending invites. Ben, not the owner, cannot
        // invite Cat or kick Ann. The promote then demote gives member then ally. Ann, as owner,
        // cannot leave.
        String out = run("join Ann", "join Ben", "join Cat", "Ann /vteam create Red", "Ben /vteam accept",
                "Ann /vteam invite Ben", "Ben /vteam accept", "Ben /vteam invite Cat", "Ann /vteam promote Ben",
                "Ann /vteam demote Ben", "Ben /vteam kick Ann", "Ann /vteam leave", "Cat /vteam create Blue", "Ann /vteam list");
        assertTrue(out.contains("[Ann] Team 'Red' created."), out);
        assertTrue(out.contains("[Ben] You have no pending invites."), out);
        assertTrue(out.contains("[Ben] You have been invited to a team. Use /vteam accept."), out);
        assertTrue(out.contains("[Ben] Only the team owner can invite."), out);
        assertTrue(out.contains("[Ben] Joined Red."), out);
        assertTrue(out.contains("[Ann] Ben is now member.") && out.contains("[Ann] Ben is now ally."), out);
        assertTrue(out.contains("[Ben] Only the team owner can kick."), out);
        assertTrue(out.contains("[Ann] You own this team — disband it instead."), out);
        // Red counts Ann and Ben; Cat was never invited by the owner, so Cat starts Blue alone.
        assertTrue(out.contains("[Ann]   Red (2 members)") && out.contains("[Ann]   Blue (1 member)"), out);

        // After the restart Ann must join again; info shows Ben still an ally, so the demoted role
        // was saved.
        out = run("stop", "start", "join Ann", "Ann /vteam info", "Ann /vteam kick Ben", "Ann /vteam disband", "Ann /vteam list");
        assertTrue(out.contains("[Ann]   Ann — owner") && out.contains("[Ann]   Ben — ally"), out);
        assertTrue(out.contains("[Ann] Removed Ben from the team.") && out.contains("[Ann] Team disbanded."), out);
        assertFalse(out.contains("Red (") , out);
    }

    @Test
    void claimsAutoClaimAndLimit() {
        // Block x maps to chunk x by x >> 4: 1608 is chunk 100, 1624 is 101, 1640 is 102 and 1656
        // is 103. Dan claims 100, auto-claim takes 101 and 102, reaching the limit of 3, and 103
        // is refused.
        String out = run("join Dan", "join Eve", "Dan /vteam create Green", "tp Dan 1608 64 8", "Dan /claim", "Dan /claim",
                "tp Eve 1608 64 8", "Eve /claim", "Eve /unclaim", "Dan /claim auto",
                "tp Dan 1624 64 8", "tick", "tp Dan 1640 64 8", "tick", "tp Dan 1656 64 8", "tick", "Dan /claims");
        assertTrue(out.contains("[Dan] Chunk claimed for Green.") && out.contains("[Dan] Your team already owns this chunk."), out);
        assertTrue(out.contains("[Eve] This chunk is claimed by another team.") && out.contains("[Eve] This chunk belongs to another team."), out);
        assertTrue(out.contains("[Dan] Auto-claim ON") && out.contains("[Dan actionbar] Chunk claimed."), out);
        assertTrue(out.contains("[Dan] Claim limit reached (3) — auto-claim off."), out);
        assertTrue(out.contains("[Dan] Claims: 3 / 3 (Green)."), out);

        // Releasing chunk 102 leaves 2 claims. Moving to 1672 (chunk 104) claims nothing, because
        // auto-claim switched off at the limit, so no actionbar line appears.
        out = run("tp Dan 1640 64 8", "Dan /unclaim", "tp Dan 1672 64 8", "tick", "Dan /claims");
        assertTrue(out.contains("[Dan] Chunk released.") && out.contains("[Dan] Claims: 2 / 3 (Green)."), out);
        assertFalse(out.contains("actionbar"), out);
    }

    @Test
    void protectionStopsOutsidersButNotOpsOrExplosionsOnTheClaimedSide() {
        // -3192 >> 4 is -200, so the claimed chunk spans x -3200 to -3185; Hal joins as an op.
        run("join Fay", "join Gus", "join Hal op", "Fay /vteam create Gold", "tp Fay -3192 64 8", "Fay /claim");
        String out = run("setblock -3192 64 8 minecraft:stone", "break Gus -3192 64 8", "place Gus -3192 65 8 minecraft:stone",
                "use Gus -3192 64 8");
        // The actionbar warning is followed directly by the cancelled line, so the refusal comes
        // from the claim check.
        assertTrue(out.contains("[Gus actionbar] This chunk is claimed.\ncancelled"), out);
        assertFalse(out.contains("broke") || out.contains("placed") || out.contains("used"), out);

        // -3185 lies in the claimed chunk and -3184 in chunk -199, which is unclaimed. The
        // explosion at -3184 should clear only the unclaimed block.
        out = run("break Hal -3192 64 8", "setblock -3190 64 8 minecraft:stone", "break Fay -3190 64 8", "setblock -3185 64 8 minecraft:stone",
                "setblock -3184 64 8 minecraft:stone", "explode -3184 64 8 3", "block -3185 64 8", "block -3184 64 8");
        assertTrue(out.contains("broke minecraft:stone at -3192 64 8") && out.contains("broke minecraft:stone at -3190 64 8"), out);
        assertFalse(out.contains("cancelled"), out);
        assertTrue(out.contains("-3185 64 8: minecraft:stone") && out.contains("-3184 64 8: minecraft:air"), out);
    }

    @Test
    void forceLoadCapsRestartReleaseAndIdleSweep() {
        // 4808, 4824 and 4840 are chunks 300, 301 and 302; z 8 is chunk 0 and z 808 is 50. Ivy's
        // first chunkload fails unclaimed, and 302 hits Iron's limit of 2. Jon's [300, 50] makes
        // the server total 3, so [301, 50] hits the server cap.
        String out = run("join Ivy", "join Jon", "Ivy /vteam create Iron", "Jon /vteam create Jade", "tp Ivy 4808 64 8",
                "Ivy /chunkload", "Ivy /claim", "Ivy /chunkload", "tp Ivy 4824 64 8", "Ivy /claim", "Ivy /chunkload",
                "tp Ivy 4840 64 8", "Ivy /claim", "Ivy /chunkload", "tp Jon 4808 64 808", "Jon /claim", "Jon /chunkload",
                "tp Jon 4824 64 808", "Jon /claim", "Jon /chunkload", "Ivy /chunkloads", "world");
        assertTrue(out.contains("[Ivy] Claim this chunk first (/claim)."), out);
        assertTrue(out.contains("[Ivy] Force-load limit reached (2)."), out);
        assertTrue(out.contains("[Jon] The server's force-load cap (3) is full."), out);
        assertTrue(out.contains("[Ivy] Force-loaded: 2 / 2 (Iron)."), out);
        assertTrue(out.contains("forced [300, 0] [301, 0] [300, 50]"), out);

        // Unloading chunk 301 twice gives the not-force-loaded reply the second time. The world
        // line after the restart shows the removal was saved.
        out = run("tp Ivy 4824 64 8", "Ivy /chunkunload", "Ivy /chunkunload", "stop", "start", "world");
        assertTrue(out.contains("[Ivy] Chunk no longer force-loaded.") && out.contains("[Ivy] This chunk is not force-loaded."), out);
        assertTrue(out.contains("forced [300, 0] [300, 50]"), out);

        // Reloading 301 appends it after [300, 50]. Unclaiming 300 drops its force-load, and
        // disbanding Iron drops 301, leaving only Jade's chunk.
        out = run("join Ivy", "tp Ivy 4824 64 8", "Ivy /chunkload", "world",
                "tp Ivy 4808 64 8", "Ivy /unclaim", "world", "Ivy /vteam disband", "world");
        assertTrue(out.contains("forced [300, 0] [300, 50] [301, 0]"), out);
        assertTrue(out.contains("forced [300, 50] [301, 0]"), out);
        // The trailing newline checks that nothing follows [300, 50] on that line.
        assertTrue(out.contains("forced [300, 50]\n"), out);

        // Jon has not joined since the restart. After 6000 ticks with autoUnloadDays 0, the test
        // expects no forced chunk left.
        out = run("tick 6000", "world");
        assertTrue(out.contains("minecraft:overworld: loaded chunks") && out.contains("forced none"), out);
    }
}
