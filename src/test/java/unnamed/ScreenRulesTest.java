/*
 * Drives GameEngine's screen rules on windows built by hand rather than from layouts. One recorder
 * replaces both network channels, so any request a rule sends lands in the shared list. Each test
 * registers widgets under their ids on an ActionPage and seeds the page items or the engine's item
 * vector. It then fires selections, confirm keys or page changes and reads back counters, grid
 * cells, the focused child and the page offset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** Screen rules of the storage (window 4), login (window 2) and shop (window 7) jobs. */
public class ScreenRulesTest {
    private static final List<byte[]> sent = new ArrayList<>();
    private static GameEngine engine;

    @BeforeClass
    public static void startPhone() {
        Phone.start(); // both channels hand their bytes to the test instead of HTTP and the socket
        NetMessageHandler handler = NetMessageHandler.getInstance();
        // A single recorder serves both channels, so an empty list proves nothing went out,
        // whichever channel a rule would have used.
        handler.primaryChannel = handler.secondaryChannel = new BaseThread() {
            public void handleData(byte[] data) { sent.add(data); }
        };
        new Network(handler);
        engine = GameEngine.getInstance();
        engine.connection = handler;
    }

    /** A window as the layout reader leaves it, with its widgets registered under their ids. */
    private static ActionPage window(int wndId, Object... idsAndWidgets) {
        ActionPage page = new ActionPage(0, 0, 0, -1);
        // The page's typeId is the window id times 1000, the scheme the child ids follow: 4004 is
        // in window 4.
        page.typeId = wndId * 1000;
        page.setHost(new ActionPage(0, 0, 0, -1));
        for (int i = 0; i < idsAndWidgets.length; i += 2) {
            // A null in the pairs becomes an empty label, which is enough for widgets the tests
            // only select or read.
            Widget widget = idsAndWidgets[i + 1] == null ? new LabelItem("", 0, 0) : (Widget) idsAndWidgets[i + 1];
            widget.typeId = (Integer) idsAndWidgets[i];
            // Each widget goes through onChildRemoved, and the later getChild2 lookups by typeId
            // depend on that.
            page.onChildRemoved(widget);
        }
        return page;
    }

    private static GridMenu grid(int columns, int cells) {
        GridMenu grid = new GridMenu(0, 0, 0, 0);
        grid.columnWidths = new int[columns];
        grid.rowHeights = new int[] {20};
        grid.resize(cells);
        return grid;
    }

    private static Vector stock(int count) {
        Vector items = new Vector();
        for (short i = 0; i < count; i++) {
            Item item = new Item(100 + i, 0, 1);
            // Each item's stock is its index in the list, so a cell's stock tells which item the
            // cell shows.
            item.stock = i;
            items.addElement(item);
        }
        return items;
    }

    private static int stockAt(ActionPage page, int cell) {
        return ((LabelItem) ((GridMenu) page.getChild2(4004)).getItem(cell)).getEvent().stock;
    }

    /** Storage window 4 (flip buttons 4001/4002, counter 4003, grid 4004), flipped forward n times. */
    private static ActionPage storage(int itemCount, int privateMode, int flips) {
        ActionPage page = window(4, 4001, null, 4002, null, 4003, null, 4004, grid(8, 32), 4009, null);
        page.setItem(0, new Variant(1)); // current page, item count, items
        page.setItem(1, new Variant(itemCount));
        page.setItem(2, stock(itemCount));
        // The private mode passed here sets the slots per page, as the tests below show: 32 for 0
        // and 40 for 1.
        GameEngine.initPage(page, privateMode);
        GameEngine.updatePageInfo(page);
        page.notifySelected(4002);
        for (; flips > 0; flips--) {
            engine.handleAction(page, Config.keyCodes[1]); // the confirm key on 4002 flips forward
        }
        return page;
    }

    @Test
    public void storagePagesHold32SlotsAndTheLastPageEndsAtTheLastItem() {
        // One flip forward from page one starts on item 32.
        assertEquals(32, stockAt(storage(70, 0, 1), 0));
        ActionPage last = storage(70, 0, 3);
        assertEquals("3/3", ((LabelItem) last.getChild2(4003)).getText());
        // 70 items make three pages, but the last page starts at 38 rather than 64, so its 32
        // cells end exactly on item 69.
        assertEquals(38, stockAt(last, 0));
        assertEquals(69, stockAt(last, 31));
    }

    @Test
    public void privateStoragePagesHold40Slots() {
        ActionPage last = storage(80, 1, 2);
        assertEquals(40, ((GridMenu) last.getChild2(4004)).items4.length);
        assertEquals("2/2", ((LabelItem) last.getChild2(4003)).getText());
        // 80 items at 40 per page fill exactly two pages, the second starting at item 40.
        assertEquals(40, stockAt(last, 0));
        assertEquals(79, stockAt(last, 39));
    }

    @Test
    public void loginWithAnEmptyFieldPromptsAndSendsNothing() {
        TextCell account = new TextCell("", 13, 0, 0, 0, 0);
        TextCell password = new TextCell("secret", 13, 0, 0, 0, 0);
        ActionPage login = window(2, 2015, account, 2016, password, 2006, null);
        // The timed message window 50 with its text box 50001, which the layout would supply.
        PageView text = new PageView(200, 0, 1, 0, 0);
        // The message window goes onto the window stack so that the prompt has a text box to show
        // in.
        WindowManager.getInstance().wndStack.addElement(window(50, 50001, text));
        Config.otherStrings = new String[400]; // the prompts from the string table
        Config.otherStrings[376] = "\u8bf7\u8f93\u5165\u8d26\u53f7";
        Config.otherStrings[378] = "\u8bf7\u8f93\u5165\u5bc6\u7801";
        sent.clear();
        login.notifySelected(2006); // OK with an empty account
        engine.handleUiEvent(login);
        assertEquals(Config.otherStrings[376], text.getText());
        assertEquals(account, login.getActiveChild());
        account.setText("player1");
        password.setText("");
        login.notifySelected(2006); // OK with an empty password
        engine.handleUiEvent(login);
        assertEquals(Config.otherStrings[378], text.getText()); // neither press logs in
        assertEquals(password, login.getActiveChild());
        assertTrue(sent.isEmpty());
        // The account stays null, which shows that no login step ran.
        assertNull(engine.account);
    }

    @Test
    public void shopPagesMoveByFourRowsAndStopAtTheLastRow() {
        ActionPage shop = window(7, 7001, grid(9, 36), 7003, null, 7031, null);
        engine.items = stock(40);
        GameMenuHandler.menuLevel = 0;
        GameMenuHandler.menuPage = 0; // as initPage leaves it (its grid refresh needs string tables)
        shop.notifySelected(7031);
        // The shop grid is 9 columns by 4 rows, 36 cells, and 40 items fill rows 0 to 4. The first
        // change on 7031 moves menuPage from 0 to 4. The second cannot pass the last row and
        // leaves it at 4. The selected item is then the first of row 4, stock 36, which is 4 × 9.
        engine.onPageChange(shop);
        engine.onPageChange(shop);
        assertEquals(4, GameMenuHandler.menuPage);
        assertEquals(36, engine.findSelectedItem(shop).stock);
        shop.notifySelected(7003);
        // 7003 moves back the same way: from 4 to 0, then it stays at 0 with item 0 selected.
        engine.onPageChange(shop);
        engine.onPageChange(shop);
        assertEquals(0, GameMenuHandler.menuPage);
        assertEquals(0, engine.findSelectedItem(shop).stock);
    }
}
