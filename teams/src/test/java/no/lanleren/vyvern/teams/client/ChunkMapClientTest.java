/*
 * Exercises the chunk map screen on the local client. It clicks and drags at pixel coordinates,
 * and reads both the text screen dump and a PNG capture. Tests run in a fixed order against one
 * console booted once, and later tests depend on earlier state: test 2 expects the 5 claims and 1
 * force-load left by test 1. Screen points map to chunks by cell = (pixel - origin) / 20 and chunk
 * = cell - 6.
 */
package no.lanleren.vyvern.teams.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Console;

/**
 * The chunk map on the local client. Alice stands in chunk (0,0), where Blue (Bob) holds the claim.
 * On the 640x360 screen the radius-6 grid has 20 px cells from (190,42): chunk (x,z) is cell (x+6, z+6).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ChunkMapClientTest {

    @TempDir
    static Path run;
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Console console;

    @BeforeAll
    static void boot() {
        console = Console.open(run, false, new PrintStream(OUT, true));
        // Bob claims before Alice teleports into chunk (0, 0), so Alice stands on Blue's claim.
        run("join Alice op", "join Bob", "join Vic vanilla", "Bob /vteam create Blue", "Bob /claim",
                "Alice /vteam create Red", "tp Alice 8 64 8");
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

    /** Colour of the outline pixel on the left edge of chunk (x,z)'s cell. */
    private static int border(BufferedImage img, int chunkX, int chunkZ) {
        // Example: chunk (1, 0) gives x = 190 + 7*20 = 330 and y = 42 + 6*20 + 10 = 172, the left
        // edge at mid-height. The mask drops alpha.
        return img.getRGB(190 + (chunkX + 6) * 20, 42 + (chunkZ + 6) * 20 + 10) & 0xFFFFFF;
    }

    @Test
    @Order(1)
    void mapOpensClaimsByClickAndDragForcesWithShiftAndShowsEveryKindOfCell() throws Exception {
        assertTrue(run("Vic /map").contains("[Vic] Install the Vyvern companion mod for the chunk map."));
        assertTrue(run("Alice /map").contains("[client] screen Vyvern · Chunk Map"));

        // (340 - 190) / 20 = 7 gives chunk 1, and (172 - 42) / 20 = 6 gives chunk 0.
        run("click 340 172");                       // chunk (1,0), free
        assertTrue(run("screen").contains("Claims 1/64   Force-load 0/16"));
        // x 260 to 320 spans cells 3..6, which are chunks -3..0, and y 232 is cell 9, so z 3.
        // Those four new claims raise the count from 1 to 5.
        run("drag 260 232 320 232");                // chunks (-3,3) .. (0,3)
        assertTrue(run("screen").contains("Claims 5/64   Force-load 0/16"));
        run("click 340 172 shift");                 // force the own claim at (1,0)
        Path png = run.resolve("map.png");
        String screen = run("screen " + png);
        assertTrue(screen.contains("Claims 5/64   Force-load 1/16") && screen.contains("text \"Bob\""), screen);

        BufferedImage img = ImageIO.read(png.toFile());
        assertEquals(0x33C0E0, border(img, 1, 0));                                  // forced: cyan
        assertEquals(0x3FB23F, border(img, -2, 3));                                 // own claim: green
        // Masking with 0xBFBFBF and then OR-ing 0x404040 sets bit 6 in every channel, so each
        // channel of the team colour ends in the 0x40..0xFF range.
        assertEquals(0x404040 | ("Blue".hashCode() & 0xBFBFBF), border(img, 0, 0)); // Blue's colour
        // Pixel (380, 92) is cell (9, 2), which is chunk (3, -4). Its colour must differ from both
        // listed colours.
        int terrain = img.getRGB(190 + 9 * 20 + 10, 42 + 2 * 20 + 10) & 0xFFFFFF;   // free cell (3,-4)
        assertFalse(terrain == 0x15151A || terrain == 0x101014, Integer.toHexString(terrain));
        assertTrue(run("Alice /claims").contains("Claims: 5 / 64 (Red)."));
    }

    @Test
    @Order(2)
    void anotherTeamsChunkIsLeftAloneAndClicksOnOwnCellsUnforceAndUnclaim() {
        // Alice's /claim is refused because her chunk is Blue's; the map is then reopened.
        run("close", "Alice /claim", "Alice /map");  // Alice's chunk is Blue's: refused
        // x 320 is chunk 0, Blue's cell, so neither a plain click nor a shift click changes the
        // counts.
        run("click 320 172", "click 320 172 shift");
        String screen = run("screen");
        assertTrue(screen.contains("Claims 5/64   Force-load 1/16"), screen);
        run("click 340 172 shift");
        assertTrue(run("screen").contains("Claims 5/64   Force-load 0/16"));
        // The drag now reaches chunk 1 at z 3. Because it starts on an own claim it unclaims,
        // removing (-3..0, 3) while the free (1, 3) stays free, which leaves only (1, 0).
        run("drag 260 232 340 232");                // starts on an own claim: unclaims (-3,3) .. (0,3)
        assertTrue(run("screen").contains("Claims 1/64   Force-load 0/16"));
    }

    @Test
    @Order(3)
    void theClaimsTabOpensTheMap() {
        run("close", "inventory", "click Vyvern", "click Claims");
        String opened = run("click Open chunk map");
        assertTrue(opened.contains("[client] screen Vyvern · Chunk Map"), opened);
    }
}
