/*
 * Drives the hub screen on Alice's op client through console lines: opening the inventory,
 * clicking labelled widgets or coordinates, typing, and reading the screen dump. Tests run in
 * order on one server with Alice, Bob and Carl, and team state carries over between them. Test 2
 * leaves Bob owning Green and Carl owning Blue, which the Admin test then edits. Coordinates for
 * clicks come from positions printed in the screen dump.
 */
package no.lanleren.vyvern.teams.client.hub;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Console;

/** The hub panels Team, Members, Claims, Admin and Pre-generation on Alice's (op) local client. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TeamsHubPanelsTest {

    @TempDir
    static Path run;
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Console console;

    @BeforeAll
    static void boot() {
        console = Console.open(run, false, new PrintStream(OUT, true));
        run("join Alice op", "join Bob", "join Carl");
    }

    @AfterAll
    static void shutdown() {
        console.close();
    }

    private static String run(String... lines) {
        OUT.reset();
        for (String l : lines) console.line(l);
        return OUT.toString();
    }

    private static void has(String out, String... parts) {
        // The failure message is built lazily, only when an assertion fails.
        for (String p : parts) assertTrue(out.contains(p), () -> "missing " + p + " in\n" + out);
    }

    /** The printed line for a widget or text, e.g. {@code widget VyvernButton "Kick"}. */
    private static String line(String out, String start) {
        // Returns "" when no line matches, so later contains checks fail instead of throwing.
        return out.lines().filter(l -> l.trim().startsWith(start)).findFirst().orElse("");
    }

    /** A click at (dx,dy) from the top left of a printed widget or text, e.g. {@code text "Green"}. */
    private static String at(String start, int dx, int dy) {
        // Takes the two integers after the closing quote. For example, a dump line such as text
        // "Bob" 200,80 with offsets (4, 4) gives "click 204 84".
        Matcher m = Pattern.compile("\" (\\d+),(\\d+)").matcher(line(run("screen"), start));
        assertTrue(m.find(), start);
        return "click " + (Integer.parseInt(m.group(1)) + dx) + " " + (Integer.parseInt(m.group(2)) + dy);
    }

    private static String pick(String name) {
        return at("text \"" + name + "\"", 4, 4);
    }

    /** Reopens the hub (fresh state from the server) on the given tab. */
    private static void hub(String tab) {
        // The tick between opening the hub and clicking a tab lets the screen receive fresh state
        // from the server.
        run("close", "key hub press", "tick", "click " + tab);
    }

    @Test
    @Order(1)
    void teamAndMembersTabsCreateRenameInvitePromoteDemoteKickAndDisband() {
        run("inventory", "click Vyvern", "click Team", "click Team name", "type Red");
        has(run("click Create"), "[Alice] Team 'Red' created.");
        // <end> and three backspaces erase "Red" before "Crimson" is typed.
        run("click Rename team", "type <end><backspace><backspace><backspace>Crimson", "click Rename");
        has(run("screen"), "VyvernLabel \"1 member · Owner\"");
        has(run("Alice /vteam info"), "[Alice] Team: Crimson");

        run("click Members", "click Invite player", "type Bob", "click Invite", "Bob /vteam accept Crimson");
        // Carl is invited with Ally, so he joins as an ally and Promote makes him a member.
        run("click Invite player", "type <end><backspace><backspace><backspace>Carl", "click Ally",
                "Carl /vteam accept Crimson");
        hub("Members");
        has(run(pick("Carl"), "click Promote"), "[Alice] Carl is now member.");
        has(run(pick("Bob"), "click Demote"), "[Alice] Bob is now ally.");
        String members = run("screen");           // Bob stays selected, now an ally: Promote and Kick, no Demote
        // Bob stays selected after demotion: his row takes the ally colour, Promote is active and
        // Demote is inactive.
        assertTrue(line(members, "text \"Bob\"").endsWith("#34d399")
                && line(members, "widget VyvernButton \"Promote\"").contains(" active ")
                && line(members, "widget VyvernButton \"Demote\"").contains(" inactive "), members);
        has(run("click Kick"), "[Alice] Removed Bob from the team.");
        String info = run("Alice /vteam info");
        assertTrue(info.contains("Carl — member") && !info.contains("Bob"), info);

        run("click Team");
        has(run("click Disband team"), "[Alice] Team disbanded.");
        has(run("screen"), "VyvernLabel \"Solo team (not yet created)\"");
        has(run("Alice /vteam info"), "[Alice] Team: Alice (solo)");
    }

    @Test
    @Order(2)
    void anInvitationIsDeclinedAnotherJoinedAndLeftAndTheClaimsTabCounts() {
        // Alice holds two invites; the click 184 px right of the Join Blue button declines that
        // invite, and only Join Green remains.
        run("Carl /vteam create Blue", "Carl /vteam invite Alice", "Bob /vteam create Green", "Bob /vteam invite Alice");
        hub("Members");
        has(run(at("widget VyvernButton \"Join Blue\"", 184, 11)), "[Alice] Invite declined.");
        String members = run("screen");
        assertTrue(members.contains("\"Join Green\"") && !members.contains("Join Blue"), members);
        has(run("click Join Green"), "[Alice] Joined Green.");
        has(run("Alice /vteam info"), "[Alice] Team: Green");
        run("click Team");
        has(run("screen"), "VyvernLabel \"2 members · Member\"");
        has(run("click Leave team"), "[Alice] You left the team.");
        has(run("Alice /vteam info"), "[Alice] Team: Alice (solo)");

        // Two claims, one at each position, and a force-load give the counts 2 / 64 and 1 / 16 on
        // the Claims tab.
        run("Alice /claim", "tp Alice 40 64 40", "Alice /claim", "Alice /chunkload");
        hub("Claims");
        has(run("screen"), "\"Chunk claims: 2 / 64\"", "\"Force-loaded: 1 / 16\"");
    }

    @Test
    @Order(3)
    void theAdminTabSetsABudgetAndDisbandsAnyTeam() {
        hub("Admin");
        // Selects Green, Bob's team from test 2, in the admin list; the new cap then shows in
        // Bob's /vteam info.
        run(pick("Green"));
        run("click Max claims", "type 5");
        has(run("click Apply"), "[Alice] Budget updated.");
        has(run("screen"), "text \"5\" ");
        has(run("Bob /vteam info"), "[Bob] Claims cap: 5");
        has(run("click Disband"), "[Alice] Team disbanded.");
        String admin = run("screen");
        assertTrue(!admin.contains("Green") && admin.contains("text \"Blue\""), admin);
        has(run("Bob /vteam info"), "[Bob] Team: Bob (solo)");
    }

    @Test
    @Order(4)
    void thePregenerationTabQueuesPausesRemovesCancelsAndClears() {
        run("tp Alice 8 64 8");
        hub("Pre-generation");
        has(run("screen"), "\"Idle - queue a window below.\"");
        run("click Radius in chunks", "type 2");
        // Radius 2 queues a 5x5 window around chunk (0, 0), which holds block (8, 8).
        has(run("click Start here"), "[Alice] Pre-generation queued: 5x5 chunks around 0, 0.");
        run("tp Alice 200 64 200", "click Start here");
        String queued = run("screen");
        has(queued, "VyvernProgressBar", " / 25  (");
        // Splitting on the label yields three parts only when "overworld r2" appears exactly
        // twice, once for each queued task.
        assertTrue(queued.split("text \"overworld r2\"").length == 3, queued);

        has(run("click Pause", "screen"), "\"Paused - 2 tasks waiting.\"");
        // Clicking a row inside the list selects a task, which makes Remove active.
        assertTrue(line(run(at("widget VyvernList", 40, 26), "screen"), "widget VyvernButton \"Remove\"").contains(" active "));
        has(run("click Remove", "screen"), "\"Paused - 1 task waiting.\"");
        run("click Resume");
        // With empty-only on, the status waits because Alice is online.
        has(run("click Empty-only: Off", "screen"), "\"Waiting - resumes when no players are online.\"", "\"Empty-only: On\"");

        run("click Start here");
        has(run("click Cancel"), "[Alice] Cancelled the active pre-generation task.");
        has(run("screen"), "\"Waiting - resumes when no players are online.\"");
        run("click Clear queue");
        has(run("screen"), "\"Idle - queue a window below.\"");
    }
}
