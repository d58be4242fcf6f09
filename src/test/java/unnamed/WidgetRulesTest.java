package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** Grid cursor and scrolling, edit-field input limits and child lookups, through the widget classes. */
public class WidgetRulesTest {

    private static int LEFT, RIGHT, UP, DOWN;

    @BeforeClass
    public static void phone() {
        Phone.start(); // before Config, whose fields use Font
        LEFT = Config.keyCodes[2]; RIGHT = Config.keyCodes[3]; UP = Config.keyCodes[4]; DOWN = Config.keyCodes[5];
    }

    /** A grid laid out as GridMenu.load does: 3 columns of 40, rows of 20, shown 40 high. */
    private static GridMenu grid(int rows) {
        GridMenu grid = new GridMenu(10, 10, 0, -1);
        int[] heights = new int[rows];
        Arrays.fill(heights, 20);
        grid.setLayout(new int[] {40, 40, 40}, heights, new int[] {120, 40});
        return grid;
    }

    @Test
    public void cursorWrapsSidewaysAndStopsAtTheTopAndBottomRows() {
        GridMenu grid = grid(2);
        grid.markEvent(LEFT);
        assertEquals(5, grid.getOrder()); // left from the first cell: last item
        grid.markEvent(RIGHT);
        assertEquals(0, grid.getOrder()); // right from the last item: first cell
        grid.markEvent(UP);
        assertEquals(0, grid.getOrder());
        grid.markEvent(DOWN);
        grid.markEvent(DOWN);
        assertEquals(3, grid.getOrder());
        assertFalse(grid.canMove(DOWN));
        assertTrue(grid.canMove(UP));
    }

    @Test
    public void markedCellsAreSkipped() {
        GridMenu grid = grid(2);
        grid.markSelected(1);
        grid.markSelected(4);
        grid.markEvent(RIGHT);
        assertEquals(2, grid.getOrder());
        grid.setCursor(1);
        grid.markEvent(DOWN); // 4 is marked and the row below is past the end: no move
        assertEquals(1, grid.getOrder());
    }

    @Test
    public void gridScrollsOneRowWhenTheCursorLeavesTheVisibleRows() {
        GridMenu grid = grid(3);
        grid.markEvent(DOWN);
        assertEquals(0, grid.index);
        grid.markEvent(DOWN);
        assertEquals(6, grid.getOrder());
        assertEquals(-20, grid.index);
        grid.markEvent(UP);
        assertEquals(0, grid.index);

        grid.setFlag(0x40, true); // up from cell 0 wraps to the last row, scrolled to show it
        grid.setCursor(0);
        grid.markEvent(UP);
        assertEquals(6, grid.getOrder());
        assertEquals(-20, grid.index);
    }

    @Test
    public void resizeRoundsUpToWholeRows() {
        GridMenu grid = grid(2);
        grid.resize(7);
        assertEquals(9, grid.getItemCount());
        assertEquals(3, grid.getRowCount());
        assertEquals(60, grid.height);
    }

    private static void press(TextCell cell, int... keys) {
        for (int key : keys) cell.forwardEvent(key);
    }

    @Test
    public void numberFieldTakesDigitsUpToItsMaximumLength() {
        TextCell cell = new TextCell("", 10, 0, 0, 0, 0);
        cell.settings[0] = 3;
        cell.settings[1] = 2; // number mode
        press(cell, Config.keyCodes[6]); // the first key only starts the input clock
        press(cell, 49, 50, 51, 52);
        assertEquals(123, cell.getIntValue());
        press(cell, Config.keyCodes[7], 57); // delete, then room for one more digit
        assertEquals("129", cell.getText().toString());
    }

    @Test
    public void letterFieldCyclesAKeysLettersAndCommitsOnAnotherKey() {
        TextCell cell = new TextCell("", 10, 0, 0, 0, 0);
        press(cell, Config.keyCodes[6]);
        press(cell, 50, 50, 51); // "2AaBbCc": second tap gives A; key 3 commits it and starts "3"
        assertEquals("A3", cell.getText().toString());
        assertEquals(-1, cell.getIntValue()); // not a number field
    }

    @Test
    public void childListFindsByIdAndWalksEveryValueByPosition() {
        ChildList list = new ChildList(1);
        list.put(57001, "a");
        list.put(57002, "b");
        list.put(57003, "c");
        list.remove(57002);
        assertEquals("a", list.get(57001));
        assertNull(list.get(57002));
        HashSet<Object> seen = new HashSet<>();
        for (int i = 0; i < list.store.size(); i++) {
            seen.add(list.valueAt(i));
        }
        assertEquals(new HashSet<Object>(Arrays.asList("a", "c")), seen); // each value once
        assertNull(list.valueAt(2));
    }
}
