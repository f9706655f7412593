/*
 * Loads each chunk of the resource file through the MIDlet's own reader and checks that it parses
 * as the game needs. Every image chunk must decode, each language's two string tables must split
 * into 37 and 22 strings, and the level chunk must hold 70 levels that each have bubbles and a
 * valid number of portals.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import Burst.Burst_Series60.Burst_Midlet;

public class GameDataTest {

    @Test
    public void everyChunkLoadsAsTheGameReadsIt() throws Exception {
        Burst_Midlet midlet = Phone.start();
        for (int type = 0x00; type <= 0x1b; type++) {
            // The level chunk holds raw cell bytes, not a PNG, so it is checked level by level
            // below.
            if (type != Burst_Midlet.RES_BURST_LEVELDATA_REL_01) {
                // The decode uses GRP_ChunkLength as the chunk's byte count, read after the load.
                byte[] png = midlet.GRP_LoadResource((byte) type, 0, -1);
                assertNotNull(Image.createImage(png, 0, midlet.GRP_ChunkLength));
            }
        }
        assertEquals(176, Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_SCREEN, 0, -1), 0, midlet.GRP_ChunkLength).getWidth());
        for (int language = 0; language < 5; language++) {
            assertEquals(37, midlet.PrepareLangStrings(midlet.GRP_LoadResource((byte) (0x1c + language), 0, -1)).length);
            assertEquals(22, midlet.PrepareLangStrings(midlet.GRP_LoadResource((byte) (0x21 + language), 0, -1)).length);
        }
        // One flag per cell value 0..9; the loop at the end requires each value to appear in at
        // least one level.
        boolean[] typeSeen = new boolean[10];
        for (int level = 0; level < 70; level++) {
            // Level n starts at byte n * 70 (7 rows of 10 cells), so level 3 reads bytes 210..279.
            byte[] cells = midlet.GRP_LoadResource(Burst_Midlet.RES_BURST_LEVELDATA_REL_01, level * 70, 70);
            assertEquals(70, cells.length);
            int bubbles = 0, portals = 0;
            for (byte cell : cells) {
                typeSeen[cell] = true;
                bubbles += cell >= 1 && cell <= 4 ? 1 : 0;
                portals += cell == 8 ? 1 : 0;
            }
            assertTrue("level " + level, bubbles > 0);
            // Portals are allowed only in groups of two to four, or not at all.
            assertTrue("level " + level, portals == 0 || portals >= 2 && portals <= 4);
        }
        for (boolean seen : typeSeen) {
            assertTrue(seen);
        }
    }
}
