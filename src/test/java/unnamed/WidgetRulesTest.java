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

    @Test
    public void theItemCursorOnAnEmptyCellDrawsTheCell() {
        GridMenu grid = grid(2);
        grid.resize(5); // six cells, the last one padding
        grid.setFlag(2048, true);
        grid.setCursor(5);
        grid.paintOverlay(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
    }

    /** A one-column list of four items with three 20 px rows shown. */
    private static ChargeItem list() {
        ChargeItem list = new ChargeItem(20, 20, 0, 0, 0, -1);
        list.setCellSize(100, 20);
        list.setSize(100, 60);
        list.setItems(new String[] {"a^1^5^7^8", "b", "c", "d"}); // 'a' gives child 5 the states 7 and 8
        return list;
    }

    /** Counts the events a list hands its host. */
    private static class Host implements Packet {
        int events;
        public void onEvent(int i, Widget widget) { events++; }
        public boolean checkEntry(String name, int port) { return false; }
        public void setNames(String[] names) { }
        public void readFrom(java.io.DataInputStream in) { }
        public void setData(byte[] data) { }
        public void close() { }
    }

    @Test
    public void anItemWithStatesIsActivatedOnceAndAgainAfterATapOnTheScrollStrip() {
        ChargeItem list = list();
        list.styleFlags |= 0x200; // the right scroll strip
        LabelItem icon = new LabelItem("", 0, 0);
        list.getChildren().put(5, icon);
        Host host = new Host();
        list.setHost(host);
        list.markEvent(Config.keyCodes[6]);
        assertEquals(1, host.events);
        assertArrayEquals(new int[] {0, 7, 8}, icon.buffer);

        list.onPressAt(list.posX + list.width - 5, list.posY + 5); // the strip's upper half
        list.markEvent(Config.keyCodes[6]); // the page's activation that follows the tap
        list.setFocusIndex(0);
        icon.buffer = null;
        list.markEvent(Config.keyCodes[6]);
        assertArrayEquals(new int[] {0, 7, 8}, icon.buffer);
    }

    @Test
    public void aLabelsFashionIconIsTheDefaultBodyBeforeThePlayerEnters() {
        GameWorld.player = null;
        LabelItem icon = new LabelItem("", 0, 0);
        GameUtil.setupLabel(icon, "^100001@0@0@1"); // a role's body, fashion 1
        assertNotNull(icon.animation);
    }

    @Test
    public void aSidewaysMoveInAWindowsScrollStripDoesNotScroll() {
        ActionPage page = new ActionPage(0, 0, 0, -1);
        page.typeId = 7000;
        LabelItem bottom = new LabelItem("", 0, 0);
        bottom.posY = 580;
        bottom.height = 20; // content 600 high
        page.getChildren().put(7001, bottom);
        page.width = 240;
        page.height = 300;
        page.styleFlags = 1; // the right scroll strip
        page.active = true;
        page.scrollOffset = 120;
        page.onDragAt(230, 100); // finger down in the strip
        page.onReleaseAt(235, 100); // moved 5 px sideways only
        page.forwardEvent(0);
        assertEquals(120, page.scrollOffset);
    }

    @Test
    public void aDragAfterTheTextShrinksToTheSelectedPageCountFindsNoLink() {
        PageView view = new PageView(100, 0, 10, 0, 0);
        view.setText("one_two_three");
        view.onDragAt(view.posX + 1, view.getLineY(2) + 1); // picks the third page
        assertEquals(2, view.selectedIndex);
        view.clearAll();
        view.setText("one_two"); // refilled with two pages: selectedIndex is now the page count
        view.onDragAt(-50, -50); // a drag outside every page keeps the index
        assertNull(view.selectedLink);
    }

    @Test
    public void aPartForSlot24IsStoredWithoutACompanionPart() {
        Sprite body = new Sprite();
        body.ids = new int[41];
        body.images = new javax.microedition.lcdui.Image[41];
        body.setSlot(748601, 24); // a role preview part column whose slot plus offset is 24
        assertEquals(748601, body.ids[24]);
        assertEquals(0, body.ids[29]);
    }

    /** A page as the layout reader leaves it, with n selectable text cells sharing the fields' names and sizes. */
    private static ActionPage fieldsPage(int n) {
        ActionPage page = new ActionPage(0, 0, 0, -1);
        page.typeId = 199000;
        String[] names = new String[n];
        int[] sizes = new int[n];
        for (int i = 0; i < n; i++) {
            names[i] = "名" + i;
            sizes[i] = 8;
        }
        for (int i = 1; i <= n; i++) {
            TextCell cell = new TextCell("", 8, 0, 0, 0, 0);
            cell.typeId = 199000 + i;
            cell.kind = 7;
            cell.setMarked(true);
            cell.items = names;
            cell.itemValues = sizes;
            page.onChildRemoved(cell);
        }
        return page;
    }

    @Test
    public void aFormForFiveTextCellsHasFiveFieldsAndItsOkHandsTheirTextsBack() throws Exception {
        WindowManager.getInstance(); // the string tables: the form's command labels
        Phone.startGameView(); // OK shows the game canvas again
        org.microemu.MIDletBridge.setThreadMIDletContext(org.microemu.MIDletBridge.getMIDletContext(org.microemu.MIDletBridge.getCurrentMIDlet()));
        new work.main.MyMidlet();
        ActionPage page = fieldsPage(5);
        InputBox box = new InputBox("请输入", page, page);
        assertEquals(5, box.size());
        for (int i = 0; i < 5; i++) {
            ((javax.microedition.lcdui.TextField) box.get(i)).setString("t" + i);
        }
        java.lang.reflect.Field ok = InputBox.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        box.commandAction((javax.microedition.lcdui.Command) ok.get(box), box);
        assertEquals("t0", ((TextCell) page.getChild2(199001)).getText().toString());
        assertEquals("t4", ((TextCell) page.getChild2(199005)).getText().toString());
    }
}
