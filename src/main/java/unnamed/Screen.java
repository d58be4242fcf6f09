package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A base container widget used as a GUI screen. Extends {@link Widget} and implements
 * {@link Packet}. Keeps its child widgets in a table keyed by id, tracks selected children,
 * and provides empty defaults for layout, drawing, and event callbacks that subclasses override.
 */
public class Screen extends Widget implements Packet {

    public String title;

    public int state2;

    /**
     * Child widgets keyed by type id. Lookups and selection membership both rely on this table.
     */
    private AnimSet children2;

    /**
     * Selected children in order. Adding is guarded so each widget appears at most once.
     */
    private Vector selected;

    public short index2;

    public int cursor;

    public String[] labels = new String[3];

    public Vector items2;

    public String[] hints;

    public String[] commands;

    public static byte defaultTag = -1;

    public GameEngine display;

    public MenuController resources;

    public MenuController2 settings;

    public NetMessageHandler sound;

    public long lastUpdate;

    public byte mode;

    public Vector pending;

    public PageView menuListener;

    public long timeStamp;

    public boolean active;

    /**
	 * Creates a new Screen with the given bounds and style flags.
	 * Initializes the child table, selected list, item list, pending list,
	 * the shared controller instances, and timestamps.
	 *
	 * @param x           horizontal position
	 * @param y           vertical position
	 * @param headerStyle style flags for the screen
	 * @param gridWidth   not used by this constructor
	 */
    public Screen(int x, int y, int headerStyle, int gridWidth) {
        super(x, y, headerStyle);
        title = null;
        mode = -1;
        menuListener = null;
        timeStamp = 0L;
        active = true;
        children2 = new AnimSet();
        selected = new Vector<>();
        items2 = new Vector<>();
        pending = new Vector<>();
        display = GameEngine.getInstance();
        resources = MenuController.getInstance();
        settings = MenuController2.getInstance();
        sound = NetMessageHandler.getInstance();
        lastUpdate = 0L;
    }

    /**
	 * Sets an item at the given index in {@code items2}. If the index is within bounds, replaces
	 * the element; otherwise, pads the list with {@link Variant} placeholders up to the index
	 * and appends the value.
	 *
	 * @param index the index to set
	 * @param item  the value to set
	 */
    public final void setItem(int index, Object item) {
        if (items2 == null) {
            return;
        } else {
            if (index < items2.size()) {
                items2.setElementAt(item, index);
                return;
            }
            // Gaps are filled with empty Variants, so getItem never finds a null at a lower index.
            // For example, setting index 3 on an empty list adds three placeholders first.
            while (index > items2.size()) {
                items2.addElement(new Variant());
            }
            items2.addElement(item);
        }
    }

    /**
	 * Retrieves the item at the given index from {@code items2}, cast to {@link Variant}.
	 * Returns {@code null} if the index is out of bounds or the list is missing.
	 *
	 * @param index the index to retrieve
	 * @return the {@link Variant} at the index, or {@code null}
	 */
    public final Variant getItem(int index) {
        // A negative index is not checked here, so elementAt throws for it.
        if (items2 != null && index < items2.size()) {
            return (Variant) items2.elementAt(index);
        } else {
            return null;
        }
    }

    /**
	 * Retrieves the item value at the given index from {@code items2}.
	 * Returns {@code null} if the index is out of bounds or the list is missing.
	 *
	 * @param index the index to retrieve
	 * @return the raw {@link Object} at the index, or {@code null}
	 */
    public final Object getItemValue(int index) {
        if (items2 != null && index < items2.size()) return items2.elementAt(index);
        return null;
    }

    /**
	 * Sets the three labels. Copies the parameters into {@code labels[2]}, {@code labels[0]},
	 * and {@code labels[1]} (note the non-sequential mapping), then, creating {@code lines}
	 * if it is null, copies them in order into {@code lines}.
	 *
	 * @param softl the first label text
	 * @param softr the second label text
	 * @param hint  the third label text
	 */
    public void setLabels(String softl, String softr, String hint) {
        // labels and lines use different orders. Code that reads labels by index must use this
        // mapping.
        labels[2] = softl;
        labels[0] = softr;
        labels[1] = hint;
        if (lines == null) {
            lines = new String[3];
        }
        lines[0] = softl;
        lines[1] = softr;
        lines[2] = hint;
    }

    /**
	 * Returns whether this screen container is selectable. Default returns false.
	 *
	 * @return always {@code false}
	 */
    public boolean isSelectable() {
        return false;
    }

    /**
	 * Sets the busy flag for the given result code and sets the text of child 2020 to the
	 * text of item 0 followed by a message chosen by the code (1, 2, or any other).
	 *
	 * @param result the result code
	 */
    public final void notifyResult(int result) {
        if (result == 1) {
            NetMessageHandler.busy = true;
            ((LabelItem) getChild2(2020)).setText(((BalanceMessage) getItem(0)).getText() + Config.otherStrings[352]);
        } else if (result == 2) {
            NetMessageHandler.busy = false;
            ((LabelItem) getChild2(2020)).setText(((BalanceMessage) getItem(0)).getText() + Config.pathParts[4]);
        } else {
            NetMessageHandler.busy = false;
            ((LabelItem) getChild2(2020)).setText(((BalanceMessage) getItem(0)).getText() + Config.otherStrings[351]);
        }
    }

    /**
	 * Paints an overlay on the given graphics context. Default is no-op.
	 *
	 * @param graphics the graphics context to paint on
	 */
    public void paintOverlay(Graphics graphics) {
    }

    /**
	 * Called when the screen bounds change. Default is no-op.
	 *
	 * @param x       new x position
	 * @param y       new y position
	 * @param newWidth new width
	 * @param newHeight new height
	 */
    public void onBoundsChanged(int x, int y, int newWidth, int newHeight) {
    }

    /**
	 * Called when this screen is entered. Default is no-op.
	 */
    public void onEnter() {
    }

    /**
	 * Handles a key action on the screen. Default is no-op.
	 *
	 * @param keyCode      the key code
	 * @param scrollOffset a second value passed with the key
	 */
    public void onKeyAction(int keyCode, int scrollOffset) {
    }

    /**
	 * Returns whether this screen accepts the given screen. Default returns false.
	 *
	 * @param screen the screen to check
	 * @return always {@code false}
	 */
    public boolean accepts(Screen screen) {
        return false;
    }

    /**
	 * Attaches a child widget at the given index. Default is no-op.
	 *
	 * @param index the index
	 * @param widget the widget
	 */
    public void onEvent(int index, Widget widget) {
    }

    /**
	 * Checks whether this screen container matches the given values.
	 * Default returns false.
	 *
	 * @param uid  identifier
	 * @param slot slot index
	 * @return always {@code false}
	 */
    public boolean checkEntry(String uid, int slot) {
        return false;
    }

    /**
	 * Paints an overlay using the secondary overlay method. Default is no-op.
	 *
	 * @param graphics the graphics context to paint on
	 */
    protected void paintOverlay2(Graphics graphics) {
    }

    /**
	 * Sets the hint text array. Default is no-op.
	 *
	 * @param hints the hint strings
	 */
    public void setNames(String[] hints) {
    }

    /**
	 * Called when this screen is activated. Default is no-op.
	 */
    public void onActivate() {
    }

    /**
	 * Deserializes a Screen widget from a {@link DataInputStream}. Reads id, type and title
	 * (for type 1, unless the title starts with "CUSTOMSCREEN", the title is split on "/"
	 * into this screen's {@code lines}), the common widget data, an optional offset to the
	 * screen's state, then calls {@code onResized(width, height)}, reads the layout mode and
	 * calls {@code layout()}.
	 *
	 * @param screen the Screen to configure
	 * @param is     the input stream to read from
	 * @return the configured {@code Widget} or {@code null} if the screen is null
	 * @throws IOException if stream operations fail
	 */
    public final Widget readFrom(Screen screen, DataInputStream is) throws IOException {
        if (screen == null) return null;
        screen.setHost(this);
        int pressedState = is.readInt();
        byte blurState = is.readByte();
        String title = is.readUTF();
        // A length check comes before substring, so titles shorter than 12 characters don't throw.
        // Only type 1 titles without the CUSTOMSCREEN prefix are split into lines.
        if (blurState == 1 && (title.length() < 12 || !"CUSTOMSCREEN".equals(title.substring(0, 12)))) {
            lines = GameUtil.splitString(title, "/");
        }
        // The id and type read above go to the shared Widget reader. The field order in the stream
        // must match exactly.
        readFrom(screen, pressedState, blurState, is);
        byte delta;
        int newState;
        // -1 means no change. Any other delta is added to the type id, and a result equal to the
        // type id is skipped.
        if ((delta = is.readByte()) != -1 && (newState = screen.typeId + delta) != screen.typeId) {
            screen.pressedState = newState;
        }
        // Width is read before height. Both are single signed bytes, so only -128..127 fits.
        screen.onResized(is.readByte(), is.readByte());
        screen.layoutMode = is.readByte();
        screen.layout();
        return screen;
    }

    /**
	 * Sets the state code.
	 *
	 * @param state the state code
	 */
    public final void setState(int state) {
        state2 = state;
    }

    /**
	 * Attaches a child at the given index. Default is no-op.
	 *
	 * @param index the index
	 * @param widget the widget
	 */
    public void attachChild(int index, Widget widget) {
    }

    /**
	 * Packet close callback. Default is no-op.
	 */
    public void close() {
    }

    /**
	 * Reads extra data from a DataInputStream. Default is no-op.
	 *
	 * @param is the input stream to read from
	 */
    public void readFrom(DataInputStream is) {
    }

    /**
	 * Applies data bytes to the screen. Default is no-op.
	 *
	 * @param data the data bytes
	 */
    public void setData(byte[] data) {
    }

    /**
	 * Handles the given child widget. Default is no-op.
	 *
	 * @param widget the widget
	 */
    public void onChildRemoved(Widget widget) {
    }

    /**
	 * Retrieves a child widget from the {@link AnimSet} using its integer ID.
	 *
	 * @param id the integer ID to search for
	 * @return the {@code Widget} or {@code null}
	 */
    public Widget getChild2(int id) {
        return (Widget) children2.get(id);
    }

    /**
	 * Returns the pressed state ID of this screen.
	 *
	 * @return the pressed state
	 */
    public int getId() {
        return pressedState;
    }

    /**
	 * Returns the type of this screen (pressedState mod 1000).
	 *
	 * @return the type
	 */
    public byte getType() {
        // The last three decimal digits of the id, for example 12034 gives 34. The byte cast wraps
        // any result above 127.
        return (byte) (pressedState % 1000);
    }

    /**
	 * Selects the child widget with the given ID without notifying.
	 *
	 * @param index the child widget ID
	 */
    public void select(int index) {
        activate(index, false);
    }

    /**
	 * Marks the child widget with the given ID as selected, if it exists.
	 *
	 * @param id     the child widget ID
	 * @param notify when true, calls {@code notifySelected} afterwards
	 */
    public void activate(int id, boolean notify) {
        Widget widget;
        if ((widget = getChild2(id)) != null) {
            markSelected(widget, notify);
        }
    }

    /**
	 * Marks a widget as selected if it is one of this screen's children.
	 *
	 * @param widget the widget to mark
	 * @param notify when true, calls {@code notifySelected} after marking
	 */
    public void markSelected(Widget widget, boolean notify) {
        // Membership is checked through the child table by type id, so widgets that aren't
        // children are ignored.
        if (children2.get(widget.getTypeId()) != null) {
            if (!selected.contains(widget)) {
                selected.addElement(widget);
            }
            widget.setMarked(true);
            if (notify) {
                notifySelected(widget.getTypeId());
            }
        }
    }

    /**
	 * Called with the size read while loading the screen. Default is no-op.
	 *
	 * @param newWidth  the new width
	 * @param newHeight the new height
	 */
    public void onResized(int newWidth, int newHeight) {
    }

    /**
	 * Deselects a child widget. Default is no-op.
	 *
	 * @param id the child widget ID
	 */
    public void deselect(int id) {
    }

    /**
	 * Called when a child widget has been selected. Default is no-op.
	 *
	 * @param id the selected child widget ID
	 */
    public void notifySelected(int id) {
    }

    /**
	 * Retrieves a child widget, optionally indexing into a grid.
	 * Looks up the child widget by ID. If that widget is a grid menu (kind 12),
	 * returns one of its items instead:
	 * <ul>
	 *   <li>If {@code index} >= 1000, the item at {@code index % 1000} within the row
	 *       containing the grid's current index</li>
	 *   <li>Otherwise, if {@code index} >= 0, the item at {@code index}</li>
	 * </ul>
	 *
	 * @param parent  the screen container
	 * @param id      the child widget ID
	 * @param index   item index, or 1000+ for a position in the current row
	 * @return the resolved widget
	 */
    public static Widget getChildAt(Screen parent, int id, int index) {
        Widget child;
        // getChild2 returning null throws here. Callers must pass an existing id.
        if ((child = parent.getChild2(id)).kind == 12) {
            if (index >= 1000) {
                GridMenu grid = (GridMenu) child;
                // This rounds the current index down to its row start, then adds the column. For
                // example, with 4 columns, index 9 and 1002 give 8+2=10.
                int idx = grid.indices[0] / grid.columnWidths.length *
                        grid.columnWidths.length +
                        index % 1000;
                child = grid.items4[idx];
            } else if (index >= 0) {
                GridMenu grid = (GridMenu) child;
                child = grid.items4[index];
            }
        }
        return child;
    }

    /**
	 * Called when the screen changes state. Default is no-op.
	 *
	 * @param state     the state code
	 * @param remove    a flag passed with the change
	 * @param direction a direction value passed with the change
	 */
    public void onTransition(int state, boolean remove, byte direction) {
    }

    /**
	 * Switches the widget between selected and deselected states.
	 * Activates or deselects the widget, then optionally calls {@code notifySelected}.
	 *
	 * @param parent  the screen container
	 * @param id      the child widget ID
	 * @param marked  when true, calls {@code notifySelected}
	 * @param notify  when true, activates; otherwise, deselects
	 * @return the notify parameter
	 */
    public static boolean switchTo(Screen parent, int id, boolean marked, boolean notify) {
        if (notify) {
            parent.activate(id, false);
        } else {
            parent.deselect(id);
        }
        if (marked) {
            parent.notifySelected(id);
        }
        return notify;
    }

    /**
     * Style bits of a timed-message window, set by GameMenuHandler.showTimedMessage: 1 uses the
     * single box 50001, 2 the heading 50002 above the body 50003. Kept apart from Widget.flags,
     * which holds the marked and pinned bits.
     */
    public int styleBits;

    /**
     * Action still to be reported when this confirm window is confirmed; -1 means none.
     * GameMenuHandler.handleConfirm sends it once and sets it back to -1.
     */
    public int pendingAction = -1;

    /**
     * Empties the screen's data items, so values set afterwards start from a clean list
     * (GameEngine.handleMenuAction does this before it sets item 6).
     */
    public final void reset() {
        if (items2 != null) {
            items2.removeAllElements();
        }
    }
}
