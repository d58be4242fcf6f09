/*
 * Keeps the game's windows in a stack (index 0 at the bottom, last element on top), builds windows
 * from layout files or cached data, and routes painting and input through that stack. Windows are
 * found by type ID, which is the window number times 1000 (window 74 has type 74000). openWnd
 * loads a layout through loadWndFromFile, then applies mode bits that decide whether the stack is
 * cleared or same-type windows are replaced. Window 50 is a message overlay kept in its own field
 * and never pushed on the stack. The open*Wnd and openDialog helpers build on getOrOpenWnd, and
 * pointer and key events go only to the top window.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Window and dialog management system
public final class WindowManager {

    // Global reference
    private static WindowManager instance;

    /**
     * Lazily creates the single shared manager on first call; every other method here reaches the
     * manager through this.
     */
    public static WindowManager getInstance() {
        if (instance == null) {
            instance = new WindowManager();
        }
        return instance;
    }

    // Window stack
    public Vector wndStack;
    /**
     * The window-50 message box; set by openMsgWnd, painted after all stacked windows and cleared
     * by closeWndById(50).
     */
    private ActionPage overlayWnd;

    // Temp list
    public Vector tempList;

    // Touch state
    public SoundPlayer touchState;

    // State flags
    public static byte flag;
    /**
     * Packed layout data; when non-null, loadWndFromFile decodes it instead of reading the .ui
     * resource, except for window 50; openWnd clears it when the requested window is already open.
     */
    public static byte[] cachedUiData;
    /**
     * Set true when window 87 or 5 is opened, set false when closing window 61 is refused.
     */
    public static boolean reloadFlag = true;
    /**
     * Counts consecutive failed layout loads; network requests for a layout stop after 3 and
     * resume once a load succeeds.
     */
    private byte loadRetries;
    public int defaultLimit;
    /**
     * Stamped by getOrOpenWnd; closeWndById refreshes it only if it was set under 100 ms earlier.
     */
    public static long lastTickMillis;
    public static int currentWndId;

    // Constructor
    public WindowManager() {
        // Stack starts with capacity 5 and grows as needed; the font file and Config are set up
        // before any window can be loaded.
        tempList = new Vector();
        touchState = new SoundPlayer();
        defaultLimit = 100;
        GameUtil.loadFontFile();
        new Config();
        wndStack = new Vector(5);
    }

    // Close window by ID
    private void removeWndById(int idWnd, boolean ignoreCloseButton, boolean isPopup) {
        // Walks from the top down so removeElementAt(i) never shifts an element that is still to
        // be checked; every match is handled, not just the first.
        for (int i = wndStack.size() - 1; i >= 0; i--) {
            ActionPage wnd = (ActionPage) wndStack.elementAt(i);
            if (wnd == null) continue;
            if (wnd.typeId == idWnd) {
                // With ignoreCloseButton the window stays on the stack and is only unmarked;
                // otherwise it is removed, with onActivate called first only when isPopup is set.
                if (ignoreCloseButton) {
                    wnd.setMarked(false);
                } else {
                    if (isPopup) {
                        wnd.onActivate();
                    }
                    wndStack.removeElementAt(i);
                }
            }
        }
    }

    // Get window ID by layer index
    public final int getWndIdFromTop(int depth) {
        // depth 1 means the top window, 2 the one below it; an empty stack gives 0. The result is
        // the window number, e.g. type 74000 gives 74.
        if (wndStack.size() == 0) return 0;
        Screen wnd = (Screen) wndStack.elementAt(wndStack.size() - depth);
        return wnd.typeId / 1000;
    }

    // Reset state and pass the value to every window, from the top of the stack down
    public final void resizeAll(int width) {
        // Any exception is printed and swallowed, so windows below the one that threw are not
        // reached in that pass.
        try {
            MountPanelController.tickMountTimers();
            flag = 0;
            if (overlayWnd != null) {
                // The overlay gets zero bounds rather than the width the stacked windows receive.
                overlayWnd.onBoundsChanged(0, 0, 0, 0);
            }
            for (int i = wndStack.size() - 1; i >= 0; i--) {
                ActionPage wnd = (ActionPage) wndStack.elementAt(i);
                wnd.forwardEvent(width);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Get window count
    public final int getWndCount() {
        return wndStack.size();
    }

    // False when a window other than the main screen covers about the whole screen
    public final boolean isClear() {
        for (int i = 0; i < wndStack.size(); i++) {
            ActionPage wnd = (ActionPage) wndStack.elementAt(i);
            // A window counts as full-screen when width and height are each within 20 px of the
            // screen; e.g. 230x310 on a 240x320 screen differs by 10 and 10, so the result is
            // false. Windows in state -1 are ignored.
            if (!(wnd instanceof MainGameScreen) && wnd.state != -1 && Math.abs(wnd.width - GameView.screenWidth) <= 20 && Math.abs(wnd.height - GameView.screenHeight) <= 20) {
                return false;
            }
        }
        return true;
    }

    // Loop through painting from the first window to the last window
    public final void paint(Graphics g) {
        // Paints bottom to top so upper windows cover lower ones; only windows with bit 1 of flags
        // set are drawn.
        boolean isClear = isClear();
        for (int i = 0; i < wndStack.size(); i++) {
            Screen wnd = (Screen) wndStack.elementAt(i);
            // The main screen is skipped when a full-screen window hides it, and any other window
            // whose first text line contains CUSTOMSCREEN is skipped.
            if ((wnd.flags & 1) != 0 && (isClear || !(wnd instanceof MainGameScreen)) && (wnd instanceof MainGameScreen || wnd.lines == null || wnd.lines[0] == null || wnd.lines[0].indexOf("CUSTOMSCREEN") == -1)) {
                wnd.paintOverlay(g);
            }
        }
        if (overlayWnd != null) {
            overlayWnd.paintOverlay(g);
        }
        MenuController2.getInstance().paint(g);
        // Guide drawing for players at auto level 10 or below; for window 266 at posX 20 with
        // width 200 the animation sits at x = 20 + 100 - 20 = 100, 90 px below its top.
        if (GameWorld.player != null && GameWorld.player.getAutoLevel() <= 10) {
            Screen wnd2 = getInstance().findWnd(266);
            if (wnd2 != null) {
                GameEngine.getInstance().drawAnimation(g, (wnd2.posX + (wnd2.width >> 1)) - 20, wnd2.posY + 90, 2);
            }
            // Looks up the top window by number; the hint is drawn only when it is window 74 and
            // its child 74002 is marked.
            wnd2 = getInstance().findWnd(getInstance().getWndIdFromTop(1));
            if (wnd2 != null && wnd2.typeId / 1000 == 74) {
                Widget widget = wnd2.getChild2(74002);
                if (widget != null && widget.isMarked()) {
                    // Clips out a 30 px band at the top and bottom, draws two outlines 4 and 3 px
                    // outside the child shifted by the window's scroll offset, then restores the
                    // full-screen clip.
                    g.setClip(0, 30, GameView.screenWidth, GameView.screenHeight - 60);
                    GameEngine.getInstance().drawAnimation(g, (widget.posX + widget.width) + 30, (widget.posY + 10) - wnd2.scrollOffset, 1);
                    GameUtil.drawRectOutline(g, widget.posX - 4, (widget.posY - 4) - wnd2.scrollOffset, widget.width + 8, widget.height + 8, Config.colorTable[2]);
                    GameUtil.drawRectOutline(g, widget.posX - 3, (widget.posY - 3) - wnd2.scrollOffset, widget.width + 6, widget.height + 6, Config.colorTable[2]);
                    g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                }
            }
        }
        if (GameWorld.player != null) {
            GameWorld.player.drawAutoProgress(g);
        }
        // The loading animation is painted last so it covers everything else.
        if (GameEngine.getInstance().fading) {
            GameEngine.getInstance().drawLoading(g, GameEngine.getInstance().fadeStep, GameEngine.getInstance().startTime);
        }
    }

    // Open a window
    public final Screen openWnd(int wndId, byte mode, Screen caller) {
        // Control flow: find an existing window, otherwise load its layout, then apply the mode
        // bits and push it. Mode 3 (used by getOrOpenWnd) keeps the stack, replaces windows of the
        // same type and marks the new one.
        System.out.println(new StringBuffer().append("idWnd:").append(wndId).toString());
        Screen targetWnd = null;
        boolean alreadyOpen = false;
        WindowManager.currentWndId = wndId;
        // These flags are updated on every call, even when nothing ends up being opened.
        if (wndId == 87 || wndId == 5) {
            reloadFlag = true;
        }
        if (wndId == 2 || wndId == 10) {
            NetMessageHandler.lastType = 0;
        } else {
            NetMessageHandler.lastType = 1;
        }

        // Mode 2: close other windows and window 3
        if (2 == mode) {
            // closeWndsExcept compares against type IDs, so passing 0 spares only a window of type
            // 0 besides the protected ones.
            closeWndsExcept(0);
            closeWndById(3);
        }

        // Check if already open
        targetWnd = findWnd(wndId);
        if (targetWnd != null) {
            alreadyOpen = true;
        }

        // Load window
        if (!alreadyOpen && caller != null) {
            // Windows 29 and 30 use the layout of window 28
            int actualWndId = wndId;
            if (29 == wndId || 30 == wndId) {
                actualWndId = 28;
            }

            // Close window 28 before loading another layout
            if (actualWndId != 28 && findWnd(28) != null && wndId != 50) {
                closeWndById(28);
            }

            // Load window layout
            targetWnd = loadWndFromFile(caller, actualWndId);

            // Request the window over the network if loading failed, at most 3 times in a row
            if (targetWnd == null && loadRetries < 3) {
                Messenger.getInstance();
                Messenger.sendPacket(1608, new ShortValue((short) 1), new IntItem(actualWndId));
                loadRetries++;
            } else if (targetWnd != null) {
                loadRetries = 0;
            }
        } else if (caller != null) {
            cachedUiData = null;
        }

        // Add window to stack
        if (targetWnd != null) {
            // Activate if not already open
            if (!alreadyOpen) {
                // Only freshly loaded windows get this call, not reused ones.
                targetWnd.isSelectable();
            }

            // Set modal flag if mode & 2
            if ((2 & mode) != 0) {
                targetWnd.setMarked(true);
            } else {
                targetWnd.setMarked(false);
            }

            // Without mode & 1 clear the stack, otherwise remove windows with the same type ID
            if ((1 & mode) == 0) {
                // Without bit 1 the whole stack is emptied, so the new window becomes the only
                // one; with it, windows of the same type are removed without their onActivate
                // callback.
                wndStack.removeAllElements();
            } else {
                int idWnd = wndId * 1000;
                removeWndById(idWnd, false, false);
            }

            // Add to top of stack
            if (wndId != 50) {
                wndStack.addElement(targetWnd);
            }

            // Move window 91 to top
            if (wndId != 91) {
                Screen wnd91 = findWnd(91);
                if (wnd91 != null) {
                    wndStack.removeElement(wnd91);
                    wndStack.addElement(wnd91);
                }
            }
        }

        return targetWnd;
    }

    // Unmark window 5 without removing it
    public final void closeWnd5(int mode) {
        // The mode argument is not used; window 5 stays open and is only unmarked.
        int idWnd = 5 * 1000;
        removeWndById(idWnd, true, true);
    }

    // Close all windows except the specified window
    public final void closeWndsExcept(int exceptWndId) {
        // Top-down walk so removing elements does not skip any; exceptWndId must be a type ID
        // (number times 1000).
        for (int i = wndStack.size() - 1; i >= 0; i--) {
            Screen wnd = (Screen) wndStack.elementAt(i);

            // Skip protected windows
            if (wnd.typeId == 3000 || wnd.typeId == 91000 || wnd.typeId == 55000) {
                continue;
            }

            // Close if not excepted
            if (exceptWndId != wnd.typeId && wnd != null) {
                // Each closed window gets onActivate before removal, matching closeWndById.
                wnd.onActivate();
                wndStack.removeElement(wnd);
            }
        }
        System.gc();
    }

    // Close window by ID
    public final void closeWndById(int wndId) {
        // Refresh the timestamp if it was set within the last 100 ms
        if (System.currentTimeMillis() - lastTickMillis < 100L) {
            lastTickMillis = System.currentTimeMillis();
        }

        // Window 61 is not closed while window 3 is absent
        if (wndId == 61 && getInstance().findWnd(3) == null) {
            reloadFlag = false;
            return;
        }

        // Handle pending window
        if (wndId == Config.pendingAction) {
            Config.pendingAction = 0;
        }
        // Every close that gets this far drops the pending menu, whatever window is closed.
        MenuController.pendingMenu = null;

        // Special case: close overlay window
        if (wndId == 50) {
            overlayWnd = null;
            MainGameScreen.actionPending = false;
            GameEngine.getInstance().waitingReply = false;
            MainGameScreen.getInstance().tipPanel = null;
            return;
        }

        // Close window by type ID
        int typeId = wndId * 1000;
        // Passes isPopup true, so each removed window gets onActivate before it leaves the stack.
        removeWndById(typeId, false, true);
    }

    // Load a window layout from cached data or from a resource file
    private Screen loadWndFromFile(Screen caller, int wndId) {
        // Build window file path
        StringBuffer wbs = GameUtil.appendText((StringBuffer) null, Config.pathParts[1]);
        // The path is pathParts[1], then the number, then ".ui"; window 28 gives that prefix
        // followed by "28.ui".
        GameUtil.appendNumber(wbs, wndId);
        GameUtil.appendText(wbs, ".ui");
        String resourcePath = wbs.toString();

        // Open cached window data or the window resource
        DataInputStream dis = null;
        try {
            if (cachedUiData != null && wndId != 50) {
                Decoder decoder = new Decoder(cachedUiData);
                byte[] data = decoder.decode();
                dis = HttpSender.toDataStream(data);
            } else {
                // Load from resource file
                InputStream resourceStream = GameUtil.openResource(resourcePath);
                dis = new DataInputStream(resourceStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failure to open either source returns null, which sends openWnd into its
            // network-request branch.
            return null;
        }

        // Read window
        Screen newWnd = null;
        try {
            // The caller reads the window header from the stream and returns the new window; a
            // null or thrown result ends the load with the stream closed.
            newWnd = (Screen) caller.readFrom(caller, dis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newWnd == null) {
            GameUtil.closeStream(dis);
            return null;
        }

        // Read the window's widgets
        try {
            // The count is a signed byte, so values above 127 read as negative and no widgets are
            // loaded.
            byte widgetCount = dis.readByte();
            // Read each widget
            for (int i = 0; i < widgetCount; i++) {
                // Read widget data
                int widgetId = dis.readInt();
                // Each record is an int ID and a type byte followed by type-specific fields; types
                // 2, 4 and 12 are parsed by their own load methods, 7 and 11 inline.
                byte widgetType = dis.readByte();
                Widget widget = null;

                // Create widget
                if (widgetType == 2) {
                    widget = LabelItem.load(widgetId, widgetType, dis);
                } else if (widgetType == 4) {
                    widget = ChargeItem.load(widgetId, widgetType, dis);
                } else if (widgetType == 7) {
                    // Text cell
                    TextCell textCell = new TextCell("", 10, 0, 0, 0, 0);
                    // Text cell layout: a skipped string, the common widget fields, a style byte,
                    // a second skipped string, a markup byte, an alignment byte and then, only
                    // when isInWhiteList holds, the text.
                    dis.readUTF(); // Unused string
                    Widget.readFrom(textCell, widgetId, widgetType, dis);

                    // Read style
                    byte flags = dis.readByte();
                    textCell.settings[0] = flags;
                    dis.readUTF();

                    // Read markup
                    byte markup = dis.readByte();
                    // Bit 8 wins over bit 4; bit 2 then overrides both. E.g. markup 0x0A sets
                    // settings[1] to 2, then bit 2 sets flag 2 and settings[1] to 4.
                    if ((markup & 8) != 0) {
                        textCell.settings[1] = 2;
                    } else if ((markup & 4) != 0) {
                        textCell.settings[1] = 0;
                    }
                    if ((markup & 2) != 0) {
                        textCell.setFlag(2, true);
                        textCell.settings[1] = 4;
                    }
                    if ((markup & 1) != 0) {
                        textCell.setFlag(1, true);
                    }

                    // Read alignment
                    textCell.layoutMode = dis.readByte();

                    // Read text (if allowed)
                    if (GameUtil.isInWhiteList()) {
                        textCell.text = dis.readUTF();
                    }

                    // Layout
                    textCell.layout();
                    textCell.onUpdate();
                    widget = textCell;

                } else if (widgetType == 11) {
                    // Page view
                    PageView pageView = new PageView(0, 0, 1000, 4, -1);
                    // Page views carry their title before the common widget fields, unlike text
                    // cells.
                    pageView.setTitle(dis.readUTF()); // Title
                    Widget.readFrom(pageView, widgetId, widgetType, dis);
                    String lineBreaks = dis.readUTF();

                    // Read alignment
                    pageView.layoutMode = dis.readByte();

                    // Read text (if allowed)
                    if (GameUtil.isInWhiteList()) {
                        pageView.text = dis.readUTF();
                    }

                    // Set view width and layout text
                    pageView.viewWidth = pageView.width;
                    pageView.setText(lineBreaks);
                    pageView.onUpdate();
                    widget = pageView;

                } else if (widgetType == 12) {
                    // Grid menu
                    widget = GridMenu.load(widgetId, widgetType, dis);
                }

                if (widget != null) {
                    // Update widgets if dynamic
                    if ((widget.styleFlags & 0x400) != 0 && widgetType == 4) {
                        ((ChargeItem) widget).fitHeightToItems();
                    }

                    // Bottom-anchored (0x4000) and stretching (0x8000) widgets keep the gap below
                    // them from the layout. E.g. window height 300, widget at y 250 with height 30
                    // leaves a margin of 20.
                    short bottomMargin = 0;
                    if ((widget.styleFlags & 0x4000) != 0 || (widget.styleFlags & 0x8000) != 0) {
                        bottomMargin = (short) (newWnd.height - widget.posY - widget.height);
                    }
                    // The height used is the window height or the screen height, whichever is
                    // larger.
                    int newHeight = newWnd.height < GameView.screenHeight
                            ? GameView.screenHeight : newWnd.height;

                    // Set Y position if bottom-anchored and static size
                    if ((widget.styleFlags & 0x4000) != 0
                            && ((newWnd.styleFlags & 0x200000) != 0 || (newWnd.styleFlags & 0x80000) != 0)) {
                        widget.posY = (short) (newHeight - bottomMargin - widget.height);
                    }

                    // Auto-size
                    if ((widget.styleFlags & 0x8000) != 0
                            && ((newWnd.styleFlags & 0x200000) != 0 || (newWnd.styleFlags & 0x80000) != 0)) {
                        // Grids grow by whole rows, at least one: 100 px free with 30 px rows
                        // gives 3 rows, times 4 columns gives 12 items.
                        if (widgetType == 12) {
                            GridMenu grid = (GridMenu) widget;
                            int heightAvailable = newHeight - widget.posY - bottomMargin;
                            int rows = heightAvailable / grid.rowHeights[0] > 0
                                    ? heightAvailable / grid.rowHeights[0] : 1;
                            int totalItems = rows * grid.columnWidths.length;
                            grid.resize(totalItems);
                        } else {
                            // Other widgets keep their width and take all height down to the
                            // preserved bottom margin.
                            widget.setSize(0, newHeight - widget.posY - bottomMargin);
                        }
                    }

                    // Add widget to window
                    widget.host = newWnd;
                    newWnd.onChildRemoved(widget);
                }
            }
        } catch (Exception e) {
            // A read error keeps the widgets read so far; the partly built window is still laid
            // out and returned.
            e.printStackTrace();
        }

        GameUtil.closeStream(dis);

        // Layout everything
        newWnd.onResized(newWnd.normalState, newWnd.focusState);
        return newWnd;
    }

    // Key = wnd id * 1000
    public static int wndIdToKey(int wndId) {
        return wndId * 1000;
    }

    // Low level message box
    public final Screen openMsgWnd(String title, String text, int styleBits, int vpos, long duration) {
        // findWnd never sees window 50, so each call loads a fresh message box and replaces
        // overlayWnd.
        ActionPage msgWnd = (ActionPage) getOrOpenWnd(50);
        overlayWnd = msgWnd;
        GameEngine.getInstance().showTimedMessage(title, text, styleBits, duration, msgWnd);
        GameEngine.showStatDetail(vpos, msgWnd);
        GameView.setNetworkFlags(false, false);
        return msgWnd;
    }

    // Show countdown window
    public final void showCountdownWnd(Packet gamePacket, byte actionType) {
        String actionName = "\u79BB\u5F00\u6E38\u620F"; // 离开游戏 = Leave Game
        // Action types 0 to 2 say leave game and also send the 1081 packet below; higher types say
        // switch line.
        if (actionType > 2) {
            actionName = "\u5207\u6362\u5206\u7EBF"; // 切换分线 = Switch Line
        }
        String message = new StringBuffer()
                .append("\u79D2\u540E")   // 秒后 = seconds later
                .append(actionName)
                .append("\uFF0C\u6309\u53D6\u6D88\u7EE7\u7EED\u6E38\u620F") // 按取消继续游戏 = press Cancel to keep playing
                .toString();

        // Style 3065 is 65 plus 3000; a null dialog means openDialog refused to open, and nothing
        // else happens.
        Screen dialog = openDialog(message, "", 65 + 3000, 0, false, gamePacket, null);
        if (dialog == null) {
            return;
        }
        // Child 1004 is deselected and child 1005 is relabelled Cancel and selected; the timestamp
        // and mode are stored on the dialog for its later handling.
        dialog.deselect(1004);
        ((LabelItem) dialog.getChild2(1005)).setText("\u53D6\u6D88"); // 取消 = Cancel
        dialog.notifySelected(1005);
        dialog.lastUpdate = System.currentTimeMillis();
        dialog.mode = actionType;

        if (actionType < 3) {
            Messenger.getInstance();
            Messenger.sendPacket(1081,
                    new IntItem(GameWorld.player.getId()),
                    new ByteValue((byte) 2));
        }
    }

    // Show an information box for the given duration
    public final Screen openTimedWnd(String text, long duration) {
        // Placed 40 px above mid-screen; a 320 px screen gives y 120.
        return openMsgWnd(null, text, 1, (GameView.screenHeight >> 1) - 40, duration);
    }

    // Information box for 6 seconds
    public final Screen openTipWnd(String title, String text) {
        return openMsgWnd(title, text, 2, (GameView.screenHeight >> 1) - 40, 6000L);
    }

    // Waiting box for 6 seconds
    public final Screen openWaitWnd(String text) {
        Screen wnd = openMsgWnd(null, text, 1, (GameView.screenHeight >> 1) - 40, 6000L);
        // While waitingReply is set, the next key or pointer press only closes window 50, which
        // clears both flags again.
        GameEngine.getInstance().waitingReply = true;
        MainGameScreen.actionPending = true;
        return wnd;
    }

    // Open dialog box
    public final Screen openDialog(String title, String text, int styleBits, int vpos, boolean waiting, Packet gamePacket, String options[]) {
        Screen dialog = findWnd(1);
        if (dialog != null) {
            // Refuses to open (returns null) when the current dialog's first item is a true
            // BoolItem, or when the engine's current page is 3035 (window 3 key plus 35).
            if (dialog.getItem(0) != null && ((BoolItem) dialog.getItem(0)).value) {
                return null;
            }
            if (GameEngine.getInstance().currentPage == getInstance().wndIdToKey(3) + 35) {
                return null;
            }
        }
        if (dialog != null) {
            // An existing dialog is closed and a fresh one loaded rather than reused.
            closeWndById(1);
        }
        Screen newDialog = getOrOpenWnd(1);
        GameEngine.getInstance().layoutConfirmDialog(title, text, styleBits, vpos, waiting, gamePacket, newDialog, options);
        // Clearing both key fields keeps a held key from acting on the new dialog.
        GameView.getInstance().currentKey = 0;
        GameView.getInstance().pendingKey = 0;
        return newDialog;
    }

    // Open Extension Dialog
    public final Screen openDialogEx(String title, String text, int styleBits, int vpos, boolean waiting, Packet gamePacket, String options[], int playerId, int customColor) {
        // The options array is not passed on; when waiting, child 1003 gets the player ID, and a
        // custom colour of 0 keeps the existing one.
        Screen newDialog = openDialog(title, text, styleBits, vpos, waiting, gamePacket, null);
        if (waiting && newDialog != null) {
            TextCell textCell = (TextCell) newDialog.getChild2(1003);
            textCell.settings[1] = playerId;
            if (customColor != 0) {
                textCell.settings[0] = customColor;
            }
        }
        return newDialog;
    }

    // Open list box with multiple options
    public final Screen openListWnd(String title, int groupId, int mode, Packet packet) {
        // Any open list window 265 is closed first, so each call starts from a fresh layout.
        Screen existingWnd = findWnd(265);
        if (existingWnd != null) {
            closeWndById(265);
        }
        Screen newWnd = getOrOpenWnd(265);
        GameEngine.getInstance().setupHintLayout(title, groupId, mode, packet, newWnd);
        GameView.getInstance().currentKey = 0;
        GameView.getInstance().pendingKey = 0;
        return newWnd;
    }

    // Open the input box
    public final Screen openInputWnd(String mode) {
        ActionPage existingWnd = (ActionPage) findWnd(199);
        if (existingWnd != null) {
            closeWndById(199);
        }
        int height = 0;
        ActionPage inputWnd = (ActionPage) getOrOpenWnd(199);
        inputWnd.notifySelected(2);
        PageView desc = (PageView) inputWnd.getChild2(1);
        // A null or empty string hides child 1; otherwise child 1 shows the string and its height
        // counts toward the window height.
        if (mode == null || mode.equals("")) {
            inputWnd.deselect(1);
        } else {
            desc.clearAll();
            desc.setText(mode);
            desc.setSize(desc.getPageHeight(), desc.getTotalHeight() + 6);
            height += desc.height;
        }
        height += ((LabelItem) inputWnd.getChild2(2)).height;
        // Shift binds looser than minus, so this is (screenHeight - height) / 2: 320 and 100 give
        // y 110.
        inputWnd.setPosition(0, GameView.screenHeight - height >> 1);
        inputWnd.getChild2(1).setPosition(0, inputWnd.posY + 10);
        inputWnd.onTransition(1, false, (byte) 0);
        inputWnd.updateContentWidth();
        // Height follows the content range plus 10 px. The result is always null; the window stays
        // on the stack as 199.
        inputWnd.height = inputWnd.scrollRange + 10;
        return null;
    }

    // Event handling when pointer is pressed
    public final void onPointerPressed(int x, int y) {
        Screen topWnd = getTopWnd();
        // While waiting for a reply the press closes the overlay and is consumed; the top window
        // does not receive it.
        if (GameEngine.getInstance().waitingReply) {
            getInstance().closeWndById(50);
            return;
        }
        if (topWnd != null) {
            topWnd.onPressAt(x, y);
        }
    }

    // Event handling when dragged
    public final void onPointerDragged(int x, int y) {
        Screen wnd;
        if ((wnd = getTopWnd()) != null) {
            wnd.onDragAt(x, y);
        }
    }

    // Event handling when pointer is released
    public final void onPointerReleased(int x, int y) {
        Screen wnd;
        if ((wnd = getTopWnd()) != null) {
            wnd.onReleaseAt(x, y);
        }
    }

    // Event handling when key pressed
    public final void onKeyPressed(int keyCode) {
        if (GameEngine.getInstance().waitingReply) {
            getInstance().closeWndById(50);
            return;
        }
        Screen wnd;
        if ((wnd = getTopWnd()) != null) {
            wnd.markEvent(keyCode);
        }
    }

    // Event handling when key released
    public final void onKeyReleased(int keyCode) {
        Screen wnd;
        if ((wnd = getTopWnd()) != null) {
            // Key release reaches the top window as onTick(0), with no key code.
            wnd.onTick(0);
        }
    }

    // Get or generate a window
    public final Screen getOrOpenWnd(int wndId) {
        // The timestamp is stamped even when the window already exists.
        lastTickMillis = System.currentTimeMillis();
        Screen wnd = getInstance().findWnd(wndId);
        if (wnd == null) {
            // Opens in mode 3 with a blank ActionPage as the reader of the layout.
            return openWnd(wndId, (byte) 3, new ActionPage(0, 0, 0, -1));
        }
        return wnd;
    }

    // Get the specified window
    public final Screen findWnd(int idWnd) {
        int targetId = idWnd * 1000;
        int i = wndStack.size() - 1;
        while (i >= 0) {
            Screen wnd = (Screen) wndStack.elementAt(i);
            // Searches from the top down, so the topmost window of that type is returned.
            if (wnd != null && wnd.getTypeId() == targetId) {
                break;
            }
            i--;
        }
        if (i >= 0) {
            return (Screen) wndStack.elementAt(i);
        }
        return null;
    }

    // Get top window
    public final ActionPage getTopWnd() {
        if (wndStack.size() == 0) {
            return null;
        }
        // The top is the last element; it is cast to ActionPage, so every stacked window is
        // expected to be one.
        return (ActionPage) wndStack.elementAt(wndStack.size() - 1);
    }
}
