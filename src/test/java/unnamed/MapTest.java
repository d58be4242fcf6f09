package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Walking on a map built through MapManager's own loader: path search, view clipping, unit steps. */
public class MapTest {

    /** 12 columns x 14 rows (240x280 px against a 176x208 screen); tile (3,2) is blocked. */
    private static final int ROWS = 14, COLS = 12;
    private static MapManager map;

    @BeforeClass
    public static void buildMap() {
        Phone.start();
        int cells = ROWS * COLS, bits = (cells + 7) / 8;
        byte[] tiles = new byte[4 + cells + 2 * bits];
        tiles[1] = ROWS;
        tiles[3] = COLS;
        for (int i = 0; i < cells; i++) {
            tiles[4 + i] = (byte) 255; // empty: nothing to draw
        }
        int blocked = 2 * COLS + 3;
        tiles[4 + cells + blocked / 8] |= 1 << (blocked % 8);
        // prepareMap hands type 3 to Camera's object reader and type 4 to its grid reader.
        MapManager.appendData(new byte[4], 3); // no objects, no tile types
        MapManager.appendData(tiles, 4);
        map = MapManager.getInstance();
        map.prepareMap(1);
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 40, 40, 0, 0, "p", 0);
    }

    @Test
    public void blockedTilesAndTilesOffTheMapCannotBeEntered() {
        assertTrue(map.isBlocked(3, 2));
        assertFalse(map.isBlocked(2, 2));
        assertTrue(map.isBlocked(-1, 0));
        assertTrue(map.isBlocked(0, ROWS));
    }

    @Test
    public void pathGoesAroundTheBlockedTile() {
        GameWorld.player.updatePosition(1, 2);
        map.tileMap.scrollTo(0, 0);
        GameWorld.player.controller.walkToScreen(5 * 20 + 5, 2 * 20 + 5);
        Vector path = GameEngine.path;
        assertNotNull(path);
        GridNode first = (GridNode) path.firstElement(), last = (GridNode) path.lastElement();
        assertEquals(1, first.column);
        assertEquals(5, last.column);
        assertEquals(2, last.row);
        for (int i = 1; i < path.size(); i++) {
            GridNode a = (GridNode) path.elementAt(i - 1), b = (GridNode) path.elementAt(i);
            assertTrue(Math.abs(a.column - b.column) <= 1 && Math.abs(a.row - b.row) <= 1);
            assertFalse(b.column == 3 && b.row == 2);
        }
    }

    @Test
    public void blockedTargetHasNoPath() {
        assertNull(Pathfinder.getInstance().findPath(new GridNode(1, 2), new GridNode(3, 2), 1000));
    }

    @Test
    public void scrollIsClippedToTheMapAndConvertsViewPoints() {
        Camera cam = map.tileMap;
        cam.scrollTo(-30, 999);
        assertEquals(0, cam.scrollX);
        assertEquals(280 - 220, cam.scrollY); // map height minus the 20-aligned screen height
        assertEquals(100, map.toViewX(100));
        assertEquals(40, map.toViewY(100));
        GridNode tile = map.pixelToTile(35, 10);
        assertEquals(1, tile.column);
        assertEquals(3, tile.row);
    }

    @Test
    public void stepStopsBeforeABlockedTile() {
        // a map character (the player would report each new tile to the server)
        MapObject unit = new CharacterState(300001);
        unit.placeAt(2 * 20, 56, 0); // tile (2,2), 4 px short of the blocked tile (3,2)
        unit.playAnim(Config.keyCodes[3], true, true, (byte) 4, (byte) 4);
        assertEquals(56, unit.x);
        unit.playAnim(Config.keyCodes[5], true, true, (byte) 4, (byte) 4);
        assertEquals(44, unit.y);
        assertEquals(2, unit.row);
        assertFalse(unit.tryMove((byte) 4, true, 80, 44));
        assertTrue(unit.tryMove((byte) 4, false, 80, 44));
        assertEquals(60, unit.x);
        assertEquals(3, unit.col);
    }
}
