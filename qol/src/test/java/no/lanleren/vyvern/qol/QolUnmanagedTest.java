/*
 * Checks how an unmanaged server handles vote-restart and idle players. It feeds script lines to a
 * console that prints chat and packet traffic into one shared buffer. A config file written before
 * the console opens sets players AFK after one minute and kicked after two. The AFK test therefore
 * waits with real sleeps rather than ticks. Both tests share the one console and buffer, and the
 * run helper clears the buffer before each batch.
 */
package no.lanleren.vyvern.qol;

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

/** Started with --no-companion: /voterestart is refused; AFK marking and auto-kick. */
class QolUnmanagedTest {

    @TempDir
    static Path run;
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Console console;

    @BeforeAll
    static void boot() throws Exception {
        Files.createDirectories(run.resolve("config"));
        // The file must exist before Console.open runs, so the AFK settings are in place from the
        // start. afkMinutes 1 and kickMinutes 2 let one sleep of just over a minute cross each
        // threshold in turn.
        Files.writeString(run.resolve("config/vyvern-companion.json"),
                "{\"config\":{\"afk\":{\"afkMinutes\":1,\"autoKick\":true,\"kickMinutes\":2}}}");
        console = Console.open(run, false, new PrintStream(OUT, true));
    }

    @AfterAll
    static void shutdown() {
        console.close();
    }

    /** Runs the lines and returns what they printed. */
    private static String run(String... lines) {
        // Clearing first keeps the returned text to these lines' output only, not the output of an
        // earlier batch or test.
        OUT.reset();
        for (String l : lines) console.line(l);
        return OUT.toString();
    }

    @Test
    void voteRestartNeedsAManagedServer() {
        String out = run("join Ned", "Ned /voterestart", "leave Ned");
        assertTrue(out.contains("[Ned] Vote-restart requires this server to be managed by Vyvern."), out);
    }

    /** The AFK clock is wall time, so this waits two real minutes. */
    @Test
    void idlePlayersAreMarkedAfkClearedOnMovingAndKicked() throws InterruptedException {
        run("join Ada", "join Abe", "tick 20");
        // 60.5 s passes the one-minute mark with half a second of slack. The AFK notices are read
        // from the output of the tick that follows.
        Thread.sleep(60_500);
        String out = run("tick 20");
        assertTrue(out.contains("[Ada] Abe is now AFK.") && out.contains("[Abe] Ada is now AFK."), out);
        assertTrue(out.contains("[Ada packet] player info [UPDATE_DISPLAY_NAME] Abe=\"Abe [AFK]\""), out);

        // Moving Ada restarts her idle clock, so the next tick clears her AFK mark and restores
        // her plain tab name.
        out = run("tp Ada 5 64 5", "tick 20");
        assertTrue(out.contains("[Abe] Ada is no longer AFK.") && out.contains("Ada=\"Ada\""), out);

        Thread.sleep(60_500);
        // Abe has now been idle for about 121 s, past the two-minute kick limit. Ada moved only
        // about 60.5 s ago, so Abe alone is disconnected.
        out = run("tick 20", "leave Ada");
        assertTrue(out.contains("[Abe packet] disconnect: Kicked for being AFK.") && out.contains("[Ada] Abe left the game"), out);
        assertFalse(out.contains("[Ada packet] disconnect"), out);
    }
}
