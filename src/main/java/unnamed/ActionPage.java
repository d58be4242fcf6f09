/*
 * Drives one generic window whose behaviour is chosen by typeId / 1000. isSelectable prepares
 * children when the window opens. onEvent and markEvent turn child events and keys into focus
 * moves, window changes and Messenger packets. paintOverlay adds per-window drawing on top of the
 * widget paint. Children live in children3 under absolute ids, and the shown ones are also put in
 * getChildren(); getChild2, activate, deselect and onTransition keep the two maps in step. Touch
 * input comes in stages: onDragAt fixes a start point, onReleaseAt stores an end point in static
 * fields, and forwardEvent scrolls from them on the next frame.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.main.MyMidlet;

public class ActionPage extends Screen {
  /**
   * All four arguments are ignored and super receives fixed values. children3 is created here
   * because getChild2, onTransition and the other lookups read it as soon as any child is asked
   * for. items2 starts empty, and onActivate later sets it to null.
   */
  public ActionPage(int p1, int p2, int p3, int p4) {
    super(0, 0, 0, -1);
    children3 = new ChildList(1);
    items2 = new Vector();
  }

  /**
   * World-map marker position for window 46. drawWorldMap draws the bobbing marker only while both
   * cursorX and cursorY are above zero, so leaving either at 0 hides it.
   */
  public int cursorX;
  /**
   * Set by onReleaseAt and cleared by onPressAt. forwardEvent runs its drag and scroll logic only
   * while this is true and the stored release point has changed since the last tick.
   */
  private boolean isDragged = false;
  /**
   * Whether a press should reach the active child. onPressAt forwards the press only while this is
   * true and no drag happened. onDragAt sets it from what lies under the touch, and a move of more
   * than 10 pixels, seen in onReleaseAt or forwardEvent, clears it.
   */
  private boolean busy = false;
  private boolean isFocused = false;
  /**
   * Time the window 50 setup ran. forwardEvent closes that window once 6000 ms have passed since
   * this value.
   */
  private long lastActionTime = 0L;
  /**
   * Static y of the last release, written by onReleaseAt and zeroed by forwardEvent once handled.
   * A value of zero tells forwardEvent that no new vertical point is waiting.
   */
  private static int pendingCount = 0;
  /**
   * Static x of the last release, paired with pendingCount. Because both are static, they are
   * shared by every ActionPage, and whichever window's forwardEvent runs next consumes them.
   */
  private static int dragX = 0;
  /**
   * Static x of the point forwardEvent handled last; compared with dragX to see whether a new
   * release point has arrived.
   */
  private static int itemCount;
  /**
   * Static y of the point forwardEvent handled last; compared with pendingCount.
   */
  private static int lastDragY;
  /**
   * WindowManager singleton, fetched once and used to open and close windows from this page.
   */
  private WindowManager gameManager = WindowManager.getInstance();

  private Vector items3 = new Vector();
  /**
   * Registry of every child of this window, keyed by absolute id (window number * 1000 + local
   * id). Shown children are also in getChildren(); hidden ones stay only here, which is how
   * deselect can hide a child and activate can show it again.
   */
  private ChildList children3;
  private Vector pendingItems = new Vector();
  /**
   * Static window number that onActivate reopens, with mode 3, when a window is torn down. 0 means
   * none, and onActivate resets it to 0 afterwards. Closing window 28 or 29 with keyCodes[0] sets
   * it to -1.
   */
  private static int focusIndex;
  public int cursorY;

  /**
   * Vertical offset of the world-map marker: 3 on a frame where a full second has passed since
   * lastBlinkTime, otherwise 0. The marker therefore jumps for one frame each second.
   */
  private int hoverOffset;

  private boolean hiding = false;
  private boolean rendered = false;

  private Widget itemWithSub = null;
  /**
   * Width in pixels of the bottom-left and bottom-right soft-key hit zones used by onPressAt and
   * isInCornerButton.
   */
  private int itemWidth = 60;

  /**
   * Time the world-map marker last jumped.
   */
  private long lastBlinkTime;

  /**
   * Height in pixels, measured up from the screen bottom, of the two soft-key hit zones.
   */
  private int bottomMargin = 25;

  /**
   * y of the touch start recorded by onDragAt. Together with count it is the origin of the
   * 10-pixel drag threshold. forwardEvent moves it along as it scrolls, so each tick scrolls only
   * by the new movement.
   */
  private int lastTouchY;

  private int selectedIndex;

  /**
   * Empty override, so the inherited layout never runs for these windows; child positions are set
   * by onTransition, setPosition2 and the per-window setup in this class.
   */
  @Override
  public final void layout() {
  }

  /**
   * Returns false on every path; the real work is per-window preparation. The pressedState child
   * is shown and focused first, display.initFields fills the shared fields, the switch configures
   * children for this window number, and updateContentWidth runs last so scrollRange matches
   * whatever the case showed, hid or resized.
   */
  @Override
  public boolean isSelectable() {
    // screen-specific setup, keyed by the screen's type id divided by 1000
    int index = this.typeId / 1000;
    // A pressedState other than -1 names a child that is shown and made active before the
    // window-specific code runs.
    if (pressedState != -1) {
      activate(pressedState, true);
    }

    // initFields runs before the switch, so the cases below can overwrite anything it set for this
    // window.
    display.initFields(index, this);
    switch (index) {
    case 1:
      display.count = 0;
      break;
    case 2:
      GridMenu grid = (GridMenu) this.getChild2(2026);
      grid.setFlag(33024, true);
      int[] keyCodes2 = {40, 41};
      // The six labels 2006 to 2011 get frames 40 and 41, flag 8192 and icon index 4 + i. The
      // second one (i == 1) gets icon 10 instead. For example, i = 0 gives icon 4 and i = 5 gives
      // icon 9.
      for (int i = 0; i < 6; ++i) {
        LabelItem item = (LabelItem) this.getChild2(2006 + i);
        item.setFrames(keyCodes2);
        item.setFlag(8192, true);
        if (i == 1) {
          item.setIcon(new Glyph(5756820, 10));
        } else {
          item.setIcon(new Glyph(5756820, 4 + i));
        }
      }
      int[] keyCodes3 = {47, 48};
      LabelItem item = (LabelItem) this.getChild2(2025);
      item.setFrames(keyCodes3);
      item.setFlag(8192, true);
      boolean isOk = false;
      // account stays null when nothing is saved, and the fields then stay empty. Any exception
      // while the saved line data is read is swallowed, leaving isOk false.
      String[] account = GameUtil.loadSelectedAccount("PET_OL_Login_Acount", 1, 0);
      try {
        String[] region = GameUtil.splitString(lookupString("sz1"), ",");
        if (account != null) {
          TextCell textView = (TextCell) this.getChild2(2015);
          textView.setText(account[0]);
          textView = (TextCell) this.getChild2(2016);
          textView.setText(account[1]);
          // account is reused for the saved line record. Field 2 becomes GameEngine.serverId and
          // also indexes region; field 3 or 4 supplies the name shown before the region.
          account = GameUtil.loadSelectedAccount("PET_OL_Login_Line", 1, 0);
          GameEngine.serverId = (byte) Integer.parseInt(account[2]);
          // A serverId of -1 shows a fixed text instead of a line. Otherwise the fifth field is
          // used when it exists and is not a single space, else the fourth. The label then reads
          // that field, two spaces, region[serverId] and a fixed suffix.
          if (GameEngine.serverId == -1) {
            ((LabelItem) this.getChild2(2022)).setText("\u65e0");
          } else if (account.length >= 5 && !account[4].equals(" ")) {
            ((LabelItem) this.getChild2(2022))
                .setText(account[4] + "  " + region[GameEngine.serverId] + "\u7ebf");
          } else {
            ((LabelItem) this.getChild2(2022))
                .setText(account[3] + "  " + region[GameEngine.serverId] + "\u7ebf");
          }
          isOk = true;
        }
      } catch (Exception exp) {
      }
      // With a saved account, child 2007 (the i == 1 label from the loop) has its icon 10 replaced
      // by icon 5.
      if (isOk) {
        ((LabelItem) this.getChild2(2007)).setIcon(new Glyph(5756820, 5));
      }
      item = (LabelItem) this.getChild2(2020);
      // The label's unchanged text is kept as item 0 so that a network name can be appended to a
      // fixed prefix. onEvent for window 2 and the window 253 key handler rebuild label 2020 as
      // item 0's text plus a new name.
      this.setItem(0, new BalanceMessage(item.getText()));
      int netSetting = GameUtil.loadNetSetting();
      String[] region = GameUtil.splitString(lookupString("cmnet"), ",");
      String text = ((BalanceMessage) getItem(0)).getText();
      // Setting 1 also raises NetMessageHandler.busy. Setting 2 and any other value leave busy as
      // it was and pick the third or the first name. When the user changes the choice later,
      // onEvent sets busy the same way.
      if (netSetting == 1) {
        NetMessageHandler.busy = true;
        text += region[1];
      } else if (netSetting == 2) {
        text += region[2];
      } else {
        text += region[0];
      }
      item.setText(text);
      // Both item lists of MainGameScreen are emptied whenever this window is prepared.
      MainGameScreen.getInstance().normalItems.removeAllElements();
      MainGameScreen.getInstance().alternateItems.removeAllElements();
      break;
    case 4:
      resources.refreshGrid(this, 10, 0, false, -1);
      // Player values 15 and 16 are formatted as money text. Value 16 is passed to showStorageInfo
      // first and value 15 second, whatever the local names say.
      int maxLevel = GameWorld.player.readInt(15);
      int requiredExp = GameWorld.player.readInt(16);
      String s = GameUtil.formatMoneyText(requiredExp);
      text = GameUtil.formatMoneyText(maxLevel);
      GameEngine.showStorageInfo(this, (PageView) this.getChild2(8), s, text, "");
      // Lays out the child chain that starts at 4004 without clearing it. This also recomputes
      // scrollRange from the child named by the window's own param.
      this.onTransition(4004, false, (byte) 0);
      break;
    case 5:
      GameEngine.showCurrencyInfo(this, 3);
      resources.refreshGrid(this, 5, 5012, false, -1);
      display.refreshSlots(this);
      display.loadRewardCells(this);
      ((LabelItem) this.getChild2(1)).setItemType(GameWorld.player.readInt(3),
          GameWorld.player.readInt(1), 1, 0);
      break;
    case 6:
      // Window 6 starts with a fresh pendingList, and child 6005 is hidden.
      display.pendingList = new Vector();
      this.deselect(6005);
      break;
    case 8:
      this.getChild2(8008).setFlag(256, true);
      this.getChild2(8009).setFlag(256, true);
      // pendingPoints is allocated once with five slots and kept across openings. onEvent for
      // window 8 zeroes all five after sending packet 1129.
      if (display.pendingPoints == null) {
        display.pendingPoints = new short[5];
      }

      Screen wnd = WindowManager.getInstance().findWnd(20);
      if (wnd != null) {
      }
      break;
    case 9:
      Screen wnd2 = WindowManager.getInstance().findWnd(11);
      // Labels change only when window 11 is open; otherwise this window keeps its own labels.
      if (wnd2 != null) {
        this.setLabels(Config.otherStrings[443], "", Config.buttonStrings[1]);
        break;
      }
      break;
    case 10:
      // Window 10 focuses child 10006, moves grid 10007's cursor to 1, builds the player panel and
      // shows screen 0 before it resets the role list.
      notifySelected(10006);
      GridMenu gridBox = (GridMenu) this.getChild2(10007);
      gridBox.setCursor(1);
      this.getChild2(10007).setFlag(131456, true);
      this.getChild2(10016).setFlag(260, true);
      this.rebuildPlayerPanel();
      display.showScreen((byte) 0, (Screen) this);
      this.setItem(5, new IntItem(3));
      // Three role entries of 18 slots are created with only the first seven filled; the rest stay
      // null. onEvent reads slot 0 as the role id and markEvent reads slot 2, so those slots must
      // be set in every entry.
      resources.roles = new Vector();
      for (int i = 0; i < 3; ++i) {
        Variant[] data = new Variant[18];
        data[0] = new IntItem(0);
        data[1] = new IntItem(0);
        data[2] = new IntItem(0);
        data[3] = new ByteValue((byte) 0);
        data[4] = new ShortValue((short) 1);
        data[5] = new BalanceMessage("");
        data[6] = new ByteValue((byte) 0);
        resources.roles.addElement(data);
      }
      break;
    case 11:
      this.setLabels("\u88c5\u5907\u9274\u5b9a", Config.buttonStrings[0], Config.buttonStrings[1]);
      this.notifySelected(11001);
      display.populateItems(11001, this);
      // rebuildList is skipped in uiMode 3.
      if (display.uiMode != 3) {
        display.rebuildList(this);
      }
      break;
    case 19:
      resources.refreshGrid(this, 2, 4, false, -1);
      resources.open(this, display.uiMode, 2, 4, false, false);
      break;
    case 20:
      this.setItem(0, new Variant(true));
      // When neither bit 1 nor bit 4 of modeFlags is set, a fresh 12-slot array replaces
      // display.slots. Otherwise children 10 and 12 are shown, 2 and 5 are hidden, and the params
      // of children 1 and 4 are relinked, which changes the chain that onTransition follows.
      if ((display.modeFlags & 1) == 0 && (display.modeFlags & 4) == 0) {
        display.slots = new Item[12];
      } else {
        this.select(10);
        this.select(12);
        this.deselect(2);
        this.deselect(5);
        ((Widget) this.getChild2(1)).param = 200101;
        ((Widget) this.getChild2(4)).param = 200121;
        ((Widget) this.getChild2(6)).pressedState = 12;
      }
      // Children 3 and 7 get the same formatted text.
      PageView box = (PageView) this.getChild2(3);
      box.setText("*00#(20000,6010000)");
      box = (PageView) this.getChild2(7);
      box.setText("*00#(20000,6010000)");
      GameEngine.showTotalCount((Screen) this);
      break;
    case 21:
      resources.refresh((Screen) this);
      break;
    case 22:
      MenuController.showMenu(this);
      break;
    case 23:
      MenuController.openMenu((Screen) this, 1);
      break;
    case 45:
      display.refreshRecipeGrid(this, 0);
      break;
    case 46:
      this.setLabels(MapManager.getInstance().getMapName(), (String) null, Config.buttonStrings[1]);
      display.setStatus(46);
      display.setCount(0);
      break;
    case 50:
      // Window 50 starts its 6-second lifetime here; forwardEvent compares the current time
      // against this value.
      this.lastActionTime = System.currentTimeMillis();
      break;
    case 57:
      // The eight grids 57003 to 57010 get flag 131332 and grid flag 2.
      int[] arrCardBagIds = new int[]{57003, 57004, 57005, 57006, 57007, 57008, 57009, 57010};
      for (int i = 0; i < arrCardBagIds.length; ++i) {
        Widget sc = this.getChild2(arrCardBagIds[i]);
        sc.setFlag(131332, true);
        ((GridMenu) this.getChild2(arrCardBagIds[i])).addFlags(2, true);
      }
      break;
    case 58:
      PageView editBox = (PageView) this.getChild2(1);
      editBox
          .setText("*6\u8bf4\u660e:*2\u5c06\u526f\u88c5\u5907\u7684\u9644\u52a0\u5c5e\u6027\u8f6c\u79fb\u5230\u4e3b\u88c5\u5907\uff0c\u540c\u7b49\u7ea7\u540c\u79cd\u7c7b\u7684\u88c5\u5907\u624d\u80fd\u878d\u5408\uff01");
      GameEngine.resetSlots(this, true, 0);
      break;
    case 61:
      LabelItem label = (LabelItem) this.getChild2(61003);
      // The label is sized to its text width and centred with x = (screenWidth - width) >> 1. A
      // 100-pixel label on a 240-pixel screen sits at 70.
      label.color = Config.colorTable[6];
      label.setSize(font.stringWidth(label.getText()), 0);
      label.setPosition((GameView.screenWidth - label.width) >> 1, 0);
      break;
    case 72:
      GameUtil.runSetVarScript(this, 72001, null);
      ((GridMenu) this.getChild2(72021)).addFlags(9, true);
      break;
    case 80:
      MenuController.closeMenu(this);
      break;
    case 81:
      GameEngine.refreshMenuView(this);
      break;
    case 92:
      GameUtil.runSetVarScript(this, 92001, null);
      ((GridMenu) this.getChild2(92004)).addFlags(1, true);
      break;
    case 97:
      this.setLabels("\u6218\u5229\u54c1", "", "");
      // Window 97 keeps a countdown in three items. Item 0 is the start time, item 1 the seconds
      // left (60), and item 2 the elapsed milliseconds at which the next tick fires (1000).
      // paintOverlay decreases item 1 and adds 1000 to item 2 each time the threshold passes, so
      // the window closes after about 60 seconds.
      long l = System.currentTimeMillis();
      this.setItem(0, new LongValue(l));
      this.setItem(1, new IntItem(60));
      this.setItem(2, new IntItem(1000));
      this.getChild2(97006).setFlag(131332, true);
      this.getChild2(97009).setFlag(131332, true);
      break;
    case 109:
      this.gameManager.closeWndById(371);
      // Window 371 is closed first. The four labels 109001 to 109004 get frames 40 and 41 and icon
      // index i. On first login the second label shows icon 10 instead, and continue skips the
      // default icon.
      int[] keyCodes4 = {40, 41};
      notifySelected(1);
      for (int i = 0; i < 4; ++i) {
        LabelItem item2 = (LabelItem) this.getChild2(1 + i);
        item2.setFrames(keyCodes4);
        item2.setFlag(8192, true);
        if (i == 1) {
          if (MenuController2.getInstance().isFirstLogin()) {
            item2.setIcon(new Glyph(5756820, 10));
            continue;
          }
        }
        item2.setIcon(new Glyph(5756820, i));
      }
      break;
    case 110:
      this.setLabels(Config.otherStrings[442], Config.buttonStrings[6], Config.buttonStrings[1]);
      // typeId + 1 names the window's first child. Child 110002 is then resized to the full height
      // of its text.
      GameUtil.runSetVarScript(this, this.typeId + 1, null);
      getChild2(110002).setSize(0, ((PageView) getChild2(110002)).getTotalHeight());
      break;
    case 114:
      this.setLabels(Config.otherStrings[588], Config.otherStrings[589], Config.buttonStrings[1]);
      for (int i = 0; i < 4; ++i) {
        // Flag 2048 is cleared on labels 114001 to 114004.
        LabelItem scx = (LabelItem) this.getChild2(114001 + i);
        scx.setFlag(2048, false);
      }

      notifySelected(114007);
      TextCell textCell = (TextCell) getChild2(114009);
      // cursor is placed 20 pixels below the top of cell 114009.
      this.cursor = textCell.posY + 20;
      break;
    case 116:
      // A label with a fixed text goes into cell 0 of grid 116002 after that grid is focused.
      label = new LabelItem("\u8df3\u8fc7", Config.colorTable[5], 0);
      label.color = Config.colorTable[5];
      notifySelected(116002);
      ((GridMenu) getChild2(116002)).setItem(label, 0);
      break;
    case 119:
      // The first comma-separated field of the looked-up string becomes item 0.
      String sworn = Widget.replace("SwornStr", "str3", "data1");
      String[] statTexts = GameUtil.splitString(sworn, ",");
      this.setItem(0, new BalanceMessage(statTexts[0]));
      GridMenu grid2 = (GridMenu) this.getChild2(9);
      grid2.setColor(0x343434);
      grid2.setFlag(512, true);
      break;
    case 120:
      display.fillPartyList((Screen) this, 3);
      break;
    case 121:
      Widget butScreenBox = this.getChild2(121005);
      butScreenBox.setFlag(131076, true);
      gridBox = (GridMenu) this.getChild2(121004);
      gridBox.setCursor(2);
      this.getChild2(121004).setFlag(8, true);
      break;
    case 122:
      this.setLabels("\u6218\u7075\u6d17\u70b9", (String) Config.buttonStrings[0], (String) Config.buttonStrings[1]);
      this.getChild2(8).setFlag(256, true);
      this.getChild2(10).setFlag(2080, true);
      GameEngine.fillInputRows(this);
      // cursor is placed 10 pixels above the bottom edge of child 9.
      this.cursor = this.getChild2(9).posY + this.getChild2(9).height - 10;
      break;
    case 128:
      Widget wnd3 = this.getChild2(128001);
      wnd3.setFlag(2, true);
      break;
    case 210:
      SaveData.getInstance().initMap(this);
      break;
    case 220:
      GameEngine.fillRecordList(this);
      break;
    case 228:
      display.initPanels(this, (byte) 0);
      break;
    case 229:
      display.initPanels(this, (byte) 1);
      // Grid cells 1 to 5 each get an empty label whose overlay glyph id differs by index.
      for (int i = 1; i < 6; ++i) {
        LabelItem labelItem = new LabelItem("", 0, 0);
        Glyph glyph = null;
        if (i == 1) {
          glyph = new Glyph(7201616, 0);
        } else if (i == 2) {
          glyph = new Glyph(7231616, 0);
        } else if (i == 3) {
          glyph = new Glyph(7221616, 0);
        } else if (i == 4) {
          glyph = new Glyph(7241616, 0);
        } else if (i == 5) {
          glyph = new Glyph(7211616, 0);
        }

        labelItem.setOverlay(glyph);
        ((GridMenu) this.getChild2(i)).setItem(labelItem, 0);
      }
      ((PageView) getChild2(6)).clearAll();
      ((PageView) getChild2(6)).setText("\u79cd\u5b50\u54c1\u79cd:\u666e\u901a");
      ((LabelItem) this.getChild2(7)).setText("\u5237\u65b0");
      ((LabelItem) this.getChild2(8)).setText(Config.buttonStrings[150]);
      ((LabelItem) this.getChild2(10)).setText("\u64ad\u79cd");
      ((GridMenu) this.getChild2(11)).setItem(new LabelItem("\u64ad\u79cd\u7c7b\u578b", Config.colorTable[9], 0),
          0);
      break;
    case 253:
      this.setLabels(Config.otherStrings[398], (String) Config.buttonStrings[6], (String) Config.buttonStrings[1]);
      box = (PageView) getChild2(253005);
      String text2 = "*2\u6ce8\u610f\uff1a_*2CMWAP\u9002\u7528\u4e8e\u4e2d\u56fd\u79fb\u52a8CMWAP\u7f51\u7edc_*2CMNET\u9002\u7528\u4e8e\u4e2d\u56fd\u79fb\u52a8CMNET\uff0c\u4e2d\u56fd\u8054\u901a\uff0c\u4e2d\u56fd\u7535\u4fe1\u53caWAIFI\u7f51\u7edc\u3002";
      box.setText(text2);
      // The three names shown in grid 253004 are the same list the window 253 key handler uses,
      // and label 253002 shows the saved entry. loadNetSetting is used directly as the index, so
      // it must return 0, 1 or 2.
      String[] pp = new String[]{"CMWAP", "CMNET", "CMWAP1"};
      LabelItem item2 = (LabelItem) getChild2(253002);
      ((LabelItem) getChild2(253003)).color = ((LabelItem) this.getChild2(253001)).color = Config.colorTable[6];
      for (int i = 0; i < 3; ++i) {
        label = new LabelItem(pp[i], Config.colorTable[0], 0);
        ((GridMenu) this.getChild2(253004)).setItem(label, i);
      }

      item2.setText(pp[GameUtil.loadNetSetting()]);
      break;
    case 254:
      this.setLabels("\u8d26\u53f7\u7ba1\u7406", (String) Config.buttonStrings[6], (String) Config.buttonStrings[1]);
      box = (PageView) getChild2(254001);
      String[] names = {"1\uff1a\u627e\u56de\u5bc6\u7801", "2\uff1a\u624b\u673a\u7ed1\u5b9a", "3\uff1a\u624b\u673a\u89e3\u7ed1", "4\uff1a\u90ae\u7bb1\u7ed1\u5b9a",
          "5\uff1a\u90ae\u7bb1\u89e3\u7ed1"};
      box.setText("*6\u5f53\u60a8\u7684\u8d26\u53f7\u7ed1\u5b9a\u90ae\u7bb1\u6216\u624b\u673a\u4e4b\u540e\uff0c\u53ef\u4ee5\u4f7f\u7528\u7ed1\u5b9a\u7684\u624b\u673a\u6216\u90ae\u7bb1\u627e\u56de\u60a8\u7684\u8d85\u7ea7\u5bc6\u7801\uff0c\u624b\u673a\u6216\u90ae\u7bb1\u7ed1\u5b9a\u9700\u8981\u8f93\u5165\u8d85\u7ea7\u5bc6\u7801");
      // recalcHeights must run before getTotalHeight is read, so that grid 254002 is placed 2
      // pixels below the box's current text height and its five entries follow.
      box.recalcHeights();
      this.getChild2(254002).setPosition(0, box.posY + box.getTotalHeight() + 2);
      for (int i = 0; i < 5; ++i) {
        item2 = new LabelItem(names[i], Config.colorTable[0], 0);
        ((GridMenu) this.getChild2(254002)).setItem(item2, i);
      }
      break;
    case 278:
      ((LabelItem) this.getChild2(62)).setText("\u81ea\u52a8\u8bbe\u7f6e");
      resources.showSettings(this);
      break;
    case 375:
      // Window 375 starts with two byte items set to 0.
      this.setItem(0, new Variant((byte) 0));
      this.setItem(1, new Variant((byte) 0));
      break;
    case 398:
      // The player object itself is stored as item 0 before the equip panel opens.
      this.setItem(0, GameWorld.player);
      display.openEquipPanel(this);
      break;
    case 399:
      GameEngine.showCurrencyInfo(this, 9);
      resources.refreshGrid(this, 8, -1, false, -1);
      this.onTransition(8, false, (byte) 0);
      break;
    }

    // Runs after every case, because the cases may show, hide or move children that change the
    // content height.
    updateContentWidth();

    return false;
  }

  /**
   * 根据子元素的底边重新计算屏幕的滚动范围
   */
  public final void updateContentWidth() {
    // The main game screen keeps its own range and is skipped. The first child that is not the
    // normalState or focusState child sets scrollRange even if it is hidden; later children count
    // only when shown and reaching lower. With posY 20, a first child ending at 180 gives 160, and
    // a shown child ending at 300 raises it to 280.
    if (this instanceof MainGameScreen) {
      return;
    }
    scrollRange = 0;
    boolean bFirst = false;
    for (int i = 0; i < getChildren().store.size(); ++i) {
      Widget entity = (Widget) getChildren().valueAt(i);
      if (!bFirst && entity != getChild2(normalState) && entity != getChild2(focusState)) {
        scrollRange = entity.posY + entity.height - posY;
        bFirst = true;
      } else if (entity.posY + entity.height - posY > scrollRange
          && entity != getChild2(normalState) && entity != getChild2(focusState)
          && entity.isMarked()) {
        scrollRange = entity.posY + entity.height - posY;
      }
    }
  }

  /**
   * Returns the first LabelItem whose non-zero flags2 equals the tag, or null. markEvent passes
   * the pressed key here, so a label whose flags2 holds a key code acts as the button for that
   * key.
   */
  private Widget findChildByTag(int TAG) {
    for (int i = 0; i < getChildren().store.size(); ++i) {
      Widget entity = (Widget) getChildren().valueAt(i);
      if (entity instanceof LabelItem && ((LabelItem) entity).flags2 != 0
          && TAG == ((LabelItem) entity).flags2) {
        return entity;
      }
    }
    return null;
  }

  /**
   * The sizes are ignored; forwardEvent(0) runs one frame of drag, countdown and window checks at
   * once.
   */
  public final void onBoundsChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
    this.forwardEvent(0);
  }

  public final void setPosition2(int newX, int newY) {
    // the horizontal position is always reset to 0; children are shifted along
    int offsetX = 0 - this.posX;
    int offsetY = newY - this.posY;

    this.posX = 0;
    this.posY = (short) newY;

    // With posX 10 and a move from y 30 to y 50, every child in children3, shown or hidden, moves
    // by -10 in x and +20 in y.
    for (int i = 0; i < this.children3.store.size(); ++i) {
      Widget entity = (Widget) this.children3.valueAt(i);
      entity.posX += offsetX;
      entity.posY += offsetY;
    }
  }

    /**
     * Handles a command code sent by a child. Four checks run in order. Code key(window)+64 sends
     * packet 1608 and stops. Windows with linkId -26858 handle only codes 1789450000 and
     * 1930000000 through dispatchAction and hand everything else to accepts. Page views flagged
     * 0x1000 are turned into arrow presses by applyConsumable. Only then does the per-window
     * switch run; cases 72 and 96 break out to the shared code after it, and the others return.
     */
    public final void onEvent(int code, Widget sender) {
        int typeId = sender.typeId;
        int screenId = this.typeId / 1000;
        WindowManager.getInstance();
        if (code == WindowManager.wndIdToKey(screenId) + 64) {
            Messenger.getInstance();
            Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(256000));
            return;
        }
        if (this.linkId == -26858) {
            if (1789450000 == code) {
                dispatchAction(code, screenId, -1, null);
                return;
            }
            if (1930000000 == code) {
                dispatchAction(code, screenId, 1, null);
                return;
            }
            accepts((Screen) this);
            return;
        }
        if (sender != null && applyConsumable(sender)) {
            return;
        }
        switch (screenId) {
            case 2:
                {
                    // Codes key(2)+3 and key(2)+4 skip this chain and reach the network-type block
                    // below. Every other code is matched here and returns.
                    if (WindowManager.wndIdToKey(2) + 4 != code && WindowManager.wndIdToKey(2) + 3 != code) {
                        if (WindowManager.wndIdToKey(2) + 5 == code) {
                            MainGameScreen.performCommand(Widget.lookup("u5911", "str"));
                            return;
                        }
                        if (WindowManager.wndIdToKey(2) + 6 == code) { // delete the saved account
                            Variant account;
                            if ((account = getItem(1)) != null) {
                                // Item 1 holds the index of the saved account to remove. After
                                // removal, the first saved account and line are reloaded and
                                // applied to window 2, so its fields show whichever entry is now
                                // first, or nothing.
                                GameUtil.removeAccountAt("PET_OL_Login_Acount", 1, account.getValue());
                                String[] args = GameUtil.loadSelectedAccount("PET_OL_Login_Acount", 1, 0);
                                String[] lines = GameUtil.loadSelectedAccount("PET_OL_Login_Line", 1, 0);
                                GameEngine.applyLoginInfo(WindowManager.getInstance().findWnd(2), args, lines);
                            }
                            return;
                        }
                        if (WindowManager.wndIdToKey(2) + 7 == code) {
                            ActionPage inputPage;
                            // Reads the title parameter and the text of field 1003 from window 1,
                            // starts the connection, sends both values, and then starts the
                            // primary sound channel.
                            String inputText = GameEngine.getTitleParam(inputPage = (ActionPage) WindowManager.getInstance().findWnd(1));
                            String fieldText = ((TextCell) inputPage.getChild2(1003)).getText().toString();
                            this.display.startConnection(false, (String) null);
                            this.display.sendAccountInfo(fieldText, inputText);
                            sound.primaryChannel.start();
                            return;
                        }
                        if (WindowManager.wndIdToKey(2) + 2 == code) {
                            String url = "";
                            int topId;
                            // Each of the three focused children picks its lookup key. Any other
                            // child leaves url empty, and performCommand still receives it.
                            if ((topId = this.getId()) == 2008) {
                                url = this.lookupString("bbs1");
                            } else if (topId == 2009) {
                                url = this.lookupString("bbs2");
                            } else if (topId == 2011) {
                                url = this.lookupString("u591");
                            }
                            MainGameScreen.performCommand(url);
                            return;
                        }
                        if (typeId == 2001) {
                            // If 2026 is shown but not focused, the first confirm only moves focus
                            // to it. display.handleUiEvent runs when 2026 is hidden or already
                            // focused.
                            if (this.getId() != 2026 && this.getChild2(2026).isMarked()) {
                                this.notifySelected(2026);
                                return;
                            }
                            this.display.handleUiEvent(this);
                            return;
                        }
                        if (typeId == 2002) {
                            // Ignored while 2099 is focused; otherwise window 2 closes and window
                            // 109 opens.
                            if (this.getId() == 2099) {
                                return;
                            }
                            this.gameManager.closeWndById(2);
                            this.gameManager.getOrOpenWnd(109);
                            return;
                        }
                        return;
                    }
                    // network type, chosen either from the option menu or from the list in window 1
                    String selectedText = "";
                    String[] netNames = GameUtil.splitString(this.lookupString("cmnet"), ",");
                    // netIndex stays -1 on the option-menu path and selectedText stays empty on
                    // the list path. Each comparison below is therefore decided by whichever
                    // source was used.
                    int netIndex = -1;
                    if (code == 1789450000) {
                        selectedText = NetMessageHandler.getSelectedText(10);
                    } else {
                        Screen choiceScreen = this.gameManager.findWnd(1);
                        netIndex = ((ChargeItem) choiceScreen.getChild2(1006)).getSelectedIndex();
                    }
                    NetMessageHandler.busy = false;
                    // The first name or index 0 saves setting 0. The second saves 1 and raises
                    // busy. The third saves 2. busy is cleared just before, so only setting 1
                    // leaves it raised. On the option path, a text that matches no name saves
                    // nothing.
                    if (!selectedText.equals(netNames[0]) && netIndex != 0) {
                        if (!selectedText.equals(netNames[1]) && netIndex != 1) {
                            if (selectedText.equals(netNames[2]) || netIndex == 2) {
                                GameUtil.saveNetSetting(2);
                            }
                        } else {
                            NetMessageHandler.busy = true;
                            GameUtil.saveNetSetting(1);
                        }
                    } else {
                        GameUtil.saveNetSetting(0);
                    }
                    Screen loginScreen;
                    // Window 2's label 2020 is rebuilt from the prefix stored as its item 0 plus
                    // the chosen name. The option path returns here, while the list path also
                    // closes window 1.
                    LabelItem label = (LabelItem) (loginScreen = this.gameManager.findWnd(2)).getChild2(2020);
                    String prefix = ((BalanceMessage) loginScreen.getItem(0)).getText();
                    if (code == 1789450000) {
                        label.setText(prefix + selectedText);
                        return;
                    }
                    label.setText(prefix + netNames[netIndex]);
                    this.gameManager.closeWndById(1);
                    return;
                }
            case 3:
                attachChild(code, sender);
                return;
            case 4:
                this.display.handleClick(this, code);
                return;
            case 5:
                this.display.handleAction(code, this);
                return;
            case 6:
                {
                    int serverMenuIndex = -1;
                    // text is the content of field 6005 when that child exists, else empty. It is
                    // sent with every server-menu packet below.
                    String text = this.getChild2(6005) != null ? ((TextCell) this.getChild2(6005)).getText().toString() : "";
                    int selectedIndex = ((ChargeItem) this.getChild2(6006)).getSelectedIndex();
                    if (typeId == 6003) {
                        this.gameManager.closeWndById(6);
                        return;
                    }
                    // With 6005 focused, the input box opens filled with the current text and
                    // limited to the field's maximum size.
                    if (this.getActiveChild() != null && this.getId() == 6005) {
                        if (typeId == 6003) {
                            this.gameManager.closeWndById(6);
                            return;
                        }
                        InputBox.showInput(this.lookupString("pinfo"), ((TextCell) this.getChild2(6005)).getMaxSize(), 0, text, this);
                        return;
                    }
                    // optionIds holds numbers as strings, indexed like list 6006. A parsed id
                    // above 0 sends packet 2032 with that id and the text. An index past the end,
                    // or an id of 0 or less, just closes the window.
                    if (typeId == 6002 && selectedIndex >= 0) {
                        if (this.display.optionIds.size() > selectedIndex) {
                            serverMenuIndex = Integer.parseInt((String) this.display.optionIds.elementAt(selectedIndex));
                        }
                        if (serverMenuIndex > 0) {
                            GameView.setNetworkFlags(true, false);
                            Messenger.getInstance();
                            Messenger.sendPacket(2032, new ShortValue(0), new ShortValue(0), new IntItem(0), new ShortValue(0),
                                    new ByteValue(serverMenuIndex), new ByteValue((byte) 101), new BalanceMessage(text));
                            return;
                        }
                        this.gameManager.closeWndById(6);
                        return;
                    }
                    if (typeId == 6003) {
                        if (this.display.optionIds.size() > 0) {
                            serverMenuIndex = Integer.parseInt((String) this.display.optionIds
                                    .elementAt(GameEngine.getInstance().optionIds.size() - 1));
                        }
                        if (serverMenuIndex > 0) {
                            GameView.setNetworkFlags(true, false);
                            Messenger.getInstance();
                            Messenger.sendPacket(2032, new ShortValue(0), new ShortValue(0), new IntItem(0), new ShortValue(0),
                                    new ByteValue(serverMenuIndex), new ByteValue((byte) 101), new BalanceMessage(text));
                            return;
                        }
                    } else {
                        // For list 6006, code 0 applies the selected row. Codes 2 and 3 become
                        // keyCodes[4] and keyCodes[5] on child 6004.
                        if (typeId == 6006 && code == 0) {
                            this.display.applyItemEffect(selectedIndex, text);
                            return;
                        }
                        if (typeId == 6006 && 2 == code) {
                            ChargeItem panel;
                            (panel = (ChargeItem) this.getChild2(4)).markEvent(Config.keyCodes[4]);
                            return;
                        }
                        if (typeId == 6006 && 3 == code) {
                            ChargeItem panel;
                            (panel = (ChargeItem) this.getChild2(4)).markEvent(Config.keyCodes[5]);
                        }
                    }
                    return;
                }
            case 7:
                {
                    // Code 1930000000 shows the details of the item picked from the MenuController
                    // pool.
                    if (code == 1930000000) {
                        this.display.showItemInfo(resources.pickItem(this, MenuController.getInstance().pool, 4, 0, true, false), this);
                        return;
                    }
                    WindowManager.getInstance();
                    // Selling: when isAvailable holds, the whole quantity is sent and level
                    // becomes 1; otherwise amount is 1 and level keeps the item's level. income =
                    // price * quantity / 2 / level, raised by 30 percent when player attribute 21
                    // is 1 and floored at 0. Price 100, quantity 3 and level 1 give 150, or 195
                    // with the bonus.
                    if (code == WindowManager.wndIdToKey(7) + 2) {
                        Item picked = resources.pickItem(this, MenuController.getInstance().pool, 4, 0, true, false);
                        short amount = 1;
                        short level = picked.level;
                        if (picked.isAvailable()) {
                            amount = picked.quantity;
                            level = 1;
                        }
                        int income = picked.price * picked.quantity / 2 / level;
                        if (((ByteValue) GameWorld.player.attributes.elementAt(21)).value == 1) {
                            income = income * 13 / 10;
                        }
                        if (income <= 0) {
                            income = 0;
                        }
                        Network.send((byte) 2, MainGameScreen.selectedTargetId, picked.id, amount, GameEngine.menuLevel);
                        // income is added to attribute 15 locally only when cost % 100 is not 3.
                        // moveToRecent runs in both cases.
                        if (picked.cost % 100 != 3) {
                            ((IntItem) GameWorld.player.attributes.elementAt(15)).value += income;
                            this.display.showItemInfo(null, this);
                        }
                        this.display.moveToRecent(picked.id);
                        return;
                    }
                    WindowManager.getInstance();
                    // Confirm key of the dialog opened below when reserve funds are short. It buys
                    // the count saved in item 1 and sets display.currentId to key(7)+8.
                    if (code == WindowManager.wndIdToKey(7) + 7) {
                        Item picked = this.display.findSelectedItem(this);
                        int value = this.getItem(1).getValue();
                        GameEngine thisDisplays = this.display;
                        WindowManager.getInstance();
                        thisDisplays.currentId = WindowManager.wndIdToKey(7) + 8;
                        Network.send((byte) 1, MainGameScreen.selectedTargetId, (int) picked.code, (short) value, GameEngine.menuLevel);
                        return;
                    }
                    WindowManager.getInstance();
                    // Buying: the count typed into field 1003 of window 1 must be from 1 to 999,
                    // otherwise a timed message shows. menuIndex 0 prices through computePrice,
                    // menuIndex 4 sends packet 1615 with item 9, and any other index checks a
                    // balance held in item 1.
                    if (code == WindowManager.wndIdToKey(7) + 1) {
                        Item selected = this.display.findSelectedItem(this);
                        Screen inputScreen = WindowManager.getInstance().findWnd(1);
                        int count;
                        if ((count = ((TextCell) inputScreen.getChild2(1003)).getIntValue()) > 0 && count <= 999) {
                            if (GameEngine.menuIndex == 0) {
                                int cost = GameEngine.computePrice(this, selected) * count;
                                int Stock = ((IntItem) GameWorld.player.attributes.elementAt(40)).value;
                                // At menuLevel 99, a cost above player attribute 40 does not buy
                                // at once. The count is stored in item 1 and a dialog asks first,
                                // with key(7)+7 as confirm and key(7)+102 as cancel.
                                if (GameEngine.menuLevel == 99 && cost > Stock) {
                                    this.setItem(1, new IntItem(count));
                                    WindowManager manager = WindowManager.getInstance();
                                    String message = "储备金不足，是否愿意支付银两来购买" + selected.label + "？";
                                    WindowManager.getInstance();
                                    int confirmKey = WindowManager.wndIdToKey(7) + 7;
                                    WindowManager.getInstance();
                                    manager.openDialog(message, "", confirmKey, WindowManager.wndIdToKey(7) + 102, false, this, null);
                                } else {
                                    Network.send((byte) 1, MainGameScreen.selectedTargetId, (int) selected.code, (short) count,
                                            GameEngine.menuLevel);
                                }
                            } else if (GameEngine.menuIndex == 4) {
                                int Stock = this.getItem(9).getValue();
                                Variant[] args = Messenger.createFields(4);
                                args[0].setByteValue(3);
                                args[1].setIntValue(Stock);
                                args[2].setIntValue((int) selected.code);
                                args[3].setShortValue((short) count);
                                Messenger.getInstance();
                                Messenger.sendPacket(1615, args);
                            } else {
                                int bypeId = this.getItem(9).getValue();
                                int remainingSilver = this.getItem(1).getValue();
                                // Item 1 holds the balance and item 9 an id. For example, balance
                                // 500, price 120 and count 5 give -100, so a message built from
                                // item 0's text shows and nothing is sent.
                                int subValue = remainingSilver - selected.price * count;
                                if (subValue < 0) {
                                    WindowManager.getInstance().openTimedWnd(this.getItem(0).toString() + "不足，无法购买！", 0L);
                                    return;
                                }
                                Variant[] args = Messenger.createFields(4);
                                args[0].setByteValue(3);
                                args[2].setIntValue((int) selected.code);
                                args[3].setShortValue((short) count);
                                args[1].setIntValue(bypeId);
                                Messenger.getInstance();
                                Messenger.sendPacket(1601, args);
                            }
                            // Every accepted purchase path ends by refreshing the shown item
                            // details.
                            this.display.showItemInfo(selected, this);
                            return;
                        }
                        WindowManager.getInstance().openTimedWnd(Config.otherStrings[189], 0L);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(7) + 103) {
                        Item picked;
                        NetMessageHandler.sendRequest(picked = resources.pickItem(this, MenuController.getInstance().pool, 4, 0, true, false),
                                picked.quantity);
                        this.display.moveToRecent(picked.id);
                        return;
                    }
                    if (code == 1789450000) {
                        this.display.handleAction(this);
                        return;
                    }
                    // Children whose local id is 5 open the options; those whose local id is 6
                    // close window 7.
                    if (typeId % 1000 == 5) {
                        this.display.openOptions(this);
                        return;
                    }
                    if (typeId % 1000 == 6) {
                        WindowManager.getInstance().closeWndById(7);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(7) + 22) {
                        this.display.applyChange(this);
                    }
                    return;
                }
            case 8:
                {
                    if (code == 1789450000) {
                        GameEngine.handleDisplayToggle(this);
                        return;
                    }
                    WindowManager.getInstance();
                    // Codes key(8)+1 and key(8)+2 are consumed without action. key(8)+4 sends
                    // packet 1129 and zeroes the five points allocated at setup. Child 8007 closes
                    // the window.
                    if (code != WindowManager.wndIdToKey(8) + 1) {
                        WindowManager.getInstance();
                        if (code != WindowManager.wndIdToKey(8) + 2) {
                            WindowManager.getInstance();
                            if (code == WindowManager.wndIdToKey(8) + 4) {
                                Messenger.getInstance();
                                Messenger.sendPacket(1129, new ShortValue((short) 3));
                                for (int slot = 0; slot < 5; slot++) {
                                    this.display.pendingPoints[slot] = 0;
                                }
                                return;
                            }
                            if (typeId == 8007) {
                                WindowManager.getInstance().closeWndById(8);
                            }
                        }
                    }
                    return;
                }
            case 9:
                if (typeId == 9004) {
                    MenuController.showMenu(this, 9004, -1, null);
                }
                return;
            case 10:
                {
                    if (code == 1789450000) {
                        this.display.handleMenuAction((ActionPage) WindowManager.getInstance().findWnd(10));
                        return;
                    }
                    WindowManager.getInstance();
                    if (WindowManager.wndIdToKey(10) + 3 == code) {
                        // The grid index of the selected role is kept as item 8, and the role id
                        // from slot 0 of resources.roles goes out with packet 1081.
                        int order = ((GridMenu) this.getChild2(10024)).getOrder();
                        this.setItem(8, new IntItem(order));
                        Messenger.getInstance();
                        Messenger.sendPacket(1081, new IntItem(((Variant[]) resources.roles.elementAt(order))[0].getValue()),
                                new ByteValue((byte) 1));
                        return;
                    }
                    WindowManager.getInstance();
                    if (WindowManager.wndIdToKey(10) + 4 == code) {
                        resources.switchTab((byte) 1);
                        return;
                    }
                    WindowManager.getInstance();
                    if (WindowManager.wndIdToKey(10) + 2 == code) {
                        MenuController2.checkAutoUpdate();
                        return;
                    }
                    WindowManager.getInstance();
                    if (WindowManager.wndIdToKey(10) + 102 == code) {
                        // key(10)+102 exits the MIDlet.
                        MyMidlet.m_Midlet.exit(true);
                        return;
                    }
                    return;
                }
            case 11:
                if (typeId == 11004) {
                    this.display.handleSelect(this);
                    return;
                }
                if (typeId == 11005) {
                    // Control 11005 first clears a selected 11006, and in tab 3 that also notifies
                    // 11003. Without that selection, the bag that the identify item hid (tab 2,
                    // and tab 3 after a choice) opens again before window 11 is closed.
                    if (this.getChild2(11006).isMarked()) {
                        this.deselect(11006);
                        if (this.display.uiMode == 3) {
                            this.notifySelected(11003);
                            return;
                        }
                    } else {
                        if (WindowManager.getInstance().findWnd(5) != null) {
                            WindowManager.getInstance().getOrOpenWnd(5);
                        }
                        WindowManager.getInstance().closeWndById(11);
                    }
                }
                return;
            case 12:
                this.display.onMenuAction(code, this);
                return;
            case 15:
                this.display.handleTradeAction();
                return;
            case 17:
                if (code == 1930000000) {
                    // Item 0 holds the operation kind. Kind 36 sets up the inlay dialog first.
                    // Kinds other than 36 and 37 attach the gem locally. Kinds 36, 37 and 38 send
                    // packet 1521 with action 54, 58 or 56, the item id, and a flag of 1 when item
                    // 1 of window 17 is 2937. The selection is reset afterwards.
                    byte kind = (byte) this.getItem(0).getValue();
                    Screen bag = WindowManager.getInstance().findWnd(17);
                    if (kind == 36) {
                        GameEngine.setupInlayDialog(bag);
                    }
                    Item selected;
                    if ((selected = resources.getSelectedItem()) != null) {
                        if (kind != 36 && kind != 37) {
                            GameEngine.attachGem(bag, selected);
                        }
                        if (kind == 36 || kind == 38 || kind == 37) {
                            int action = 54;
                            if (kind == 38) {
                                action = 56;
                            } else if (kind == 37) {
                                action = 58;
                            }
                            Variant[] args;
                            (args = Messenger.createFields(3))[0].setShortValue((short) action);
                            args[1].setIntValue(selected.id);
                            int flag = 0;
                            if (bag.getItem(1).getValue() == 2937) {
                                flag = 1;
                            }
                            args[2].setIntValue(flag);
                            Messenger.getInstance();
                            Messenger.sendPacket(1521, args);
                        }
                        MenuController2.resetSelection(0);
                    }
                    return;
                }
                if (code == 1789450000) {
                    this.display.handleReplaceOrClear(this);
                }
                return;
            case 19:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(19) + 2) {
                        GameView.setNetworkFlags(true, false);
                        Variant[] args;
                        (args = Messenger.createFields(4))[0].setShortValue((short) 81);
                        // The target is the first buffer value of label 3 when it has a buffer,
                        // else the current role id. Items 0 and 1 complete packet 1009.
                        if (((LabelItem) this.getChild2(3)).buffer != null) {
                            args[1].setIntValue(((LabelItem) this.getChild2(3)).buffer[0]);
                        } else {
                            args[1].setIntValue(MapObject.current.getRoleId());

                        }
                        args[2].setIntValue(this.getItem(0).getValue());
                        args[3].setByteValue(this.getItem(1).getValue());
                        Messenger.getInstance();
                        Messenger.sendPacket(1009, args);
                        return;
                    }
                    if (1789450000 == code) {
                        this.display.handleBagOption((Screen) this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(19) + 22) {
                        this.display.submitQuantity(this, this.display.bagItems, 2, 3, (byte) 2, (byte) 4);
                        return;
                    }
                    // Code 104 clears the selected slot.
                    if (code == 104) {
                        this.display.selectedSlot = -1;
                        this.display.setSlotState(this, 2, 4, -1, true);
                    }
                    return;
                }
            case 20:
                {
                    WindowManager.getInstance();
                    int baseKey = WindowManager.wndIdToKey(20);
                    byte type = this.getType();
                    // Item 1 carries the item between the dialog and its confirm. key(20)+2 places
                    // it; key(20)+3 buys it, runs checkItem with true, and refreshes the slots.
                    if (code == baseKey + 2) {
                        Item item = (Item) this.getItemValue(1);
                        this.display.placeInSlot(item, this);
                        this.display.refreshSlots2((Screen) this);
                        return;
                    }
                    if (baseKey + 3 == code) {
                        Item item = (Item) this.getItemValue(1);
                        this.display.tryBuyItem(item, this);
                        MenuController.checkItem(item, true);
                        this.display.refreshSlots2((Screen) this);
                        return;
                    }
                    if (1789450000 == code) {
                        this.display.takeActionOnSlot((Screen) this);
                        return;
                    }
                    if (code != 104) {
                        if (code == baseKey + 1) {
                            this.display.splitStack((Screen) this);
                            return;
                        }
                        // With a type-5 child and code 1930000000, an item that checkItem flags
                        // opens a warning dialog whose confirm key is key(20)+3, and the item is
                        // stored in item 1 for that confirm. Any other item is bought at once.
                        if (1930000000 == code && type == 5) {
                            Item item;
                            if (MenuController.checkItem(item = resources.getSelectedItem(), false)) {
                                WindowManager manager = WindowManager.getInstance();
                                WindowManager.getInstance();
                                manager.openDialog("放入自动回复的物品会滞空自动回复的设置!",
                                        "", WindowManager.wndIdToKey(20) + 3, -1, false, this, null);
                                this.setItem(1, item);
                                return;
                            }
                            this.display.tryBuyItem(item, this);
                            this.display.refreshSlots2((Screen) this);

                        }
                    }
                    return;
                }
            case 21:
                if (1789450000 == code) {
                    resources.openDetail((Screen) this);
                    return;
                }
                if (typeId == 21004) {
                    resources.openBag((Screen) this);
                    return;
                }
                if (typeId == 21005) {
                    resources.closePanel((Screen) this);
                    return;
                }
                if (1930000000 == code) {
                    resources.linkPages(this, (ActionPage) sender);
                }
                return;
            case 23:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(23) + 2) {
                        resources.switchTab((byte) 2);
                        return;
                    }
                    if (code == 1789450000) {
                        MenuController.sendCommand(this, 0);
                    }
                    return;
                }
            case 33:
                return;
            case 45:
                // 45002 unlocks AutoHuntPanel before closing window 45.
                if (typeId == 45001) {
                    this.display.confirmHunt(this);
                    return;
                }
                if (typeId == 45002) {
                    AutoHuntPanel.locked = false;
                    WindowManager.getInstance().closeWndById(45);
                }
                return;
            case 46:
                // Only children whose id ends in 02 are passed to dispatchAction, with inputType
                // 2.
                if (typeId % 100 == 2) {
                    dispatchAction(code, screenId, 2, sender);

                    return;
                }
                return;
            case 47:
                if (code == 1789450000) {
                    MountPanelController.getInstance().handleSelect(this);
                    return;
                }
                if (typeId != 47001) {
                    if (typeId == 47002) {
                        // Item 1 decides what the close button does: 12 clears pendingItem and
                        // then closes, 16 opens panel 7 and keeps the window, and anything else
                        // just closes.
                        switch (this.getItem(1).getValue()) {
                            case 12:
                                resources.pendingItem = null;
                                break;
                            case 16:
                                {
                                    MountPanelController.getInstance().createPanel(this, 1, 7, GameWorld.handlerList);
                                    return;
                                }
                            default:
                                break;
                        }
                        WindowManager.getInstance().closeWndById(47);
                        return;
                    }
                    MountPanelController.getInstance();
                    int mountId;
                    // The remaining codes need a selected mount; an index of -1 ignores the event.
                    if ((mountId = MountPanelController.getSelectedIndex(this)) == -1) {
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(47) + 1) {
                        Messenger.getInstance();
                        Messenger.sendPacket(1130, new ShortValue((short) 1), new ByteValue((byte) 0), new IntItem(mountId));
                        return;
                    }
                    WindowManager.getInstance();
                    if (code != WindowManager.wndIdToKey(47) + 3) {
                        WindowManager.getInstance();
                        if (code == WindowManager.wndIdToKey(47) + 4) {
                            WindowManager.getInstance().closeWndById(47);
                            return;
                        }
                        WindowManager.getInstance();
                        // The choice in field 1006 of window 1 is matched against two fixed texts,
                        // which send byte 1 or byte 3 with the mount id. Other texts send nothing.
                        // Window 1 closes either way.
                        if (code == WindowManager.wndIdToKey(47) + 10) {
                            Screen choiceScreen = WindowManager.getInstance().findWnd(1);
                            ChargeItem choice = (ChargeItem) choiceScreen.getChild2(1006);
                            if (choiceScreen != null) {
                                String position;
                                if ((position = choice.getItemTexts()[choice.getSelectedIndex()]).equals("前方")) {
                                    Messenger.getInstance();
                                    Messenger.sendPacket(1130, new ShortValue((short) 10), new IntItem(mountId), new ByteValue(1));
                                } else if (position.equals("后方")) {
                                    Messenger.getInstance();
                                    Messenger.sendPacket(1130, new ShortValue((short) 10), new IntItem(mountId),
                                            new ByteValue((byte) 3));
                                }
                            }
                            WindowManager.getInstance().closeWndById(1);
                        }
                    }
                }
                return;
            case 51:
                {
                    // type is the focused child's local id, and item 7 holds a mode.
                    byte type = this.getType();
                    int mode = this.getItem(7).getValue();
                    if (1930000000 == code) {
                        Item selected = resources.getSelectedItem();
                        int action = 10;
                        int extra = 0;
                        int targetId;
                        // For type 3 the packet uses action 9, the current recipe id as target and
                        // the item id as extra, and item 6 of window 51 remembers the item.
                        // Otherwise action 10 targets the item itself, with extra 3 in modes 1 and
                        // 3 and 0 in other modes.
                        if (type == 3) {
                            action = 9;
                            WindowManager.getInstance().findWnd(51).setItem(6, new Variant(selected.id));
                            targetId = this.display.getCurrentRecipe().id;
                            extra = selected.id;
                        } else {
                            targetId = selected.id;
                            if (mode == 1 || mode == 3) {
                                extra = 3;
                            }
                        }
                        Variant[] args;
                        (args = Messenger.createFields(3))[0].setByteValue(action);
                        args[1].setIntValue(targetId);
                        args[2].setIntValue(extra);
                        Messenger.getInstance();
                        Messenger.sendPacket(1520, args);
                        return;
                    }
                    if (1789450000 == code) {
                        this.display.handleRecipeSlotAction(this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(51) + 1) {
                        this.display.doCompose(this);
                    }
                    return;
                }
            case 57:
                {
                    if (code == 1789450000) {
                        this.display.handleDialogResponse(this);
                        return;
                    }
                    if (code == 1930000000) {
                        this.display.handleEquipSelect(this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(57) + 1) {
                        GridMenu grid;
                        // One value per row of grid 57004. When the row's first cell has
                        // pressedState -1, the third cell's text is parsed as an int; otherwise
                        // that pressedState is sent as a byte. With 3 columns, row 2 reads cells 6
                        // and 8.
                        int columns = (grid = (GridMenu) this.getChild2(57004)).getColumnCount();
                        Variant[] values = new Variant[grid.getRowCount()];
                        for (int row = 0; row < values.length; row++) {
                            Widget cell;
                            if ((cell = grid.getItem(row * columns)).pressedState == -1) {
                                values[row] = new IntItem(Integer.parseInt(((LabelItem) grid.getItem(row * columns + 2)).getText()));
                            } else {
                                values[row] = new ByteValue((byte) cell.pressedState);
                            }
                        }
                        Messenger.getInstance();
                        Messenger.sendPacket(1107, new ShortValue((short) 44),
                                new ByteValue((byte) ((Widget) Screen.getChildAt(this, 57003, 0)).pressedState), values);
                        GameView.setNetworkFlags(true, false);
                        return;
                    }
                    if (typeId == 57002) {
                        WindowManager.getInstance().closeWndById(57);
                    }
                    return;
                }
            case 67:
                if (code == 1789450000) {
                    GameEngine.handleViewOrReplace(this, 0, 0);
                }
                return;
            case 72:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(72) + 7) {
                        GameView.setNetworkFlags(true, false);
                        Variant[] args;
                        (args = Messenger.createFields(3))[0].setShortValue((short) 1);
                        args[1].setByteValue(MenuController2.rechargeTypeOf(this.getItem(3).getValue()));
                        args[2].setIntValue(((Widget) Screen.getChildAt(this, 72021, 1000)).pressedState);
                        Messenger.getInstance();
                        Messenger.sendPacket(1519, args);
                        break;
                    }
                    if (1789450000 == code) {
                        this.display.openRechargeMenu(this);
                        break;
                    }
                    if (typeId == 72011) {
                        WindowManager.getInstance().closeWndById(72);
                        break;
                    }
                    if (typeId == 72010) {
                        settings.confirmRecharge(this);
                    }
                    break;
                }
            case 78:
                {
                    if (code == 1789450000) {
                        settings.handleMountOk(this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(78) + 2) {
                        if (this.getId() == 78018) {
                            // payType is 1 by default, 2 for item 0 value 3 and 3 for value 6.
                            // Value 7 sends nothing.
                            int payType = 1;
                            if (this.getItem(0).getValue() == 3) {
                                payType = 2;
                            } else if (this.getItem(0).getValue() == 6) {
                                payType = 3;
                            } else if (this.getItem(0).getValue() == 7) {
                                return;
                            }
                            Messenger.getInstance();
                            Messenger.sendPacket(1511, new ByteValue((byte) payType), new IntItem(MenuController2.parseRechargeAmount(this)),
                                    new BalanceMessage(((TextCell) this.getChild2(78013)).getText().toString()),
                                    new BalanceMessage(((TextCell) this.getChild2(78015)).getText().toString()));
                            GameView.setNetworkFlags(true, false);
                            return;
                        }
                        if (this.getId() == 78004) {
                            try {
                                // Any exception from platformRequest is ignored, so quitGame and
                                // exit still run.
                                MyMidlet.m_Midlet.platformRequest("http://wap.game.example/pay");
                            } catch (Exception e1) {
                            }
                            MainGameScreen.getInstance().quitGame();
                            MyMidlet.m_Midlet.exit(true);
                            return;
                        }
                    } else {
                        WindowManager.getInstance();
                        if (code == WindowManager.wndIdToKey(78) + 3) {
                            if (this.getId() == 78018) {
                                // Item 4 indexes MenuController2.sharedItems, and fields 2 and 3
                                // of that entry are passed to SmsSender.send.
                                Variant[] entry = (Variant[]) MenuController2.sharedItems.elementAt(this.getItem(4).getValue());
                                SmsSender request;
                                (request = new SmsSender()).send(entry[2].toString(), entry[3].toString());
                                return;
                            }
                        } else {
                            if (typeId == 78001) {
                                settings.openMountList(this);
                                return;
                            }
                            if (typeId == 78002) {
                                // For 78002, item 0 value 0 closes the window. Value 5 sets the
                                // progress text first. refreshMount then runs for every value
                                // except 0.
                                switch (this.getItem(0).getValue()) {
                                    case 0:
                                        WindowManager.getInstance().closeWndById(78);
                                        return;
                                    case 5:
                                        {
                                            MenuController2.setProgressText(this, this.getChild2(78015), 0);
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                settings.refreshMount(this, 0);
                            }
                        }
                    }
                    return;
                }
            case 80:
                MenuController.sendCommand(this, 0);
                return;
            case 81:
                this.display.handleTeamAction(this);
                return;
            case 82:
                if (1789450000 == code) {
                    this.display.handleTargetMenu(this);
                    return;
                }
                return;
            case 92:
                if (code == 1789450000) {
                    settings.handleBoardOk(this);
                    return;
                }
                if (typeId == 92001) {
                    settings.openBoard(this);
                    return;
                }
                if (typeId == 92002) {
                    WindowManager.getInstance().closeWndById(92);
                }
                return;
            case 93:
                {
                    if (code == 1789450000) {
                        resources.sellItem(WindowManager.getInstance().findWnd(93));
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(93) + 1) {
                        WindowManager.getInstance().findWnd(93);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(93) + 63) {
                        Screen inputScreen = WindowManager.getInstance().findWnd(1);
                        Screen giftScreen = WindowManager.getInstance().findWnd(93);
                        // In window 1, buffer[0] of label 1004 is the allowed maximum and
                        // buffer[1] the slot that is sent.
                        int maxCount = ((LabelItem) inputScreen.getChild2(1004)).buffer[0];
                        TextCell countCell;
                        int parseInt;
                        // A count above the maximum is not sent. Instead the field is reset to the
                        // maximum: 8 typed with a maximum of 5 leaves 5, and both windows stay
                        // open.
                        if ((parseInt = Integer.parseInt((countCell = (TextCell) inputScreen.getChild2(1003)).getText().toString())) <= maxCount) {
                            Variant[] args;
                            (args = Messenger.createFields(5))[0].setShortValue((short) 2);
                            args[1].setIntValue(this.getActiveChild().typeId);
                            args[2].setIntValue(giftScreen.getItem(3).getValue());
                            Variant slotArg = args[3];
                            slotArg.setIntValue(((LabelItem) inputScreen.getChild2(1004)).buffer[1]);
                            args[4].setIntValue(parseInt);
                            Messenger.getInstance();
                            Messenger.sendPacket(1608, args);
                            WindowManager.getInstance().closeWndById(1);
                            WindowManager.getInstance().closeWndById(93);
                            return;
                        }
                        countCell.setText("" + maxCount);
                    } else {
                        if (typeId == 93001) {
                            MenuController.sendCommand(this, 0);
                            return;
                        }
                        if (typeId == 93002) {
                            WindowManager.getInstance().closeWndById(93);
                        }
                    }
                    return;
                }
            case 96:
                break;
            case 97:
                if (typeId == 97001) {
                    MenuController.sendCommand(this, 0);
                }
                return;
            case 102:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(102) + 2) {
                        MenuController2.checkAutoUpdate();
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(102) + 4) {
                        // Confirm key of the dialog opened by the window 102 key handler. Flow
                        // statistics are reported as zero, save and load times are cleared, sync
                        // and ping times are set to now, and the statistics are shown.
                        GameUtil.reportFlow(0L, 0L, 0);
                        GameView.lastSaveTime = 0L;
                        GameView.lastLoadTime = 0L;
                        GameView.lastSyncTime = System.currentTimeMillis();
                        GameView.lastPingTime = System.currentTimeMillis();
                        GameEngine.showFlowStatistics();
                    }
                    return;
                }
            case 109:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(109) + 3) {
                        try {
                            MyMidlet.m_Midlet.platformRequest("http://wap.game.example/newpay");
                        } catch (Exception e1) {
                        }
                        MyMidlet.m_Midlet.exit(true);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(109) + 2) {
                        MenuController2.checkAutoUpdate();
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(109) + 4) {
                        MainGameScreen.performCommand(GameWorld.supportUrl);
                    }
                    return;
                }
            case 110:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(110) + 2) {
                        try {
                            // The label text picks which page is requested. Exceptions are
                            // ignored, and the MIDlet exits either way.
                            if (((LabelItem) this.getChild2(110001)).getText().equals("访问官网")) {
                                MyMidlet.m_Midlet.platformRequest("http://wap.game.example");
                            } else {
                                MyMidlet.m_Midlet.platformRequest(GameWorld.supportUrl);
                            }
                        } catch (Exception e1) {
                        }
                        MyMidlet.m_Midlet.exit(true);
                    }
                    return;
                }
            case 112:
                if (code == 1789450000) {
                    MenuController.handleConfirm((Screen) this);
                    return;
                }
                return;
            case 120:
                return;
            case 121:
                if (typeId == 121006) {
                    this.display.buildItemList((Screen) this);
                }
                return;
            case 122:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(122) + 2 && !this.display.isLocked()) {
                        this.display.sendStats((Screen) this);
                    }
                    return;
                }
            case 139:
                // Children 139011 and 139012 send the command directly; other children handle only
                // code key(139)+3.
                if (typeId != 139011 && typeId != 139012) {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(139) + 3) {
                        Screen inputScreen;
                        String password;
                        // The password must consist of letters and digits. The text of window
                        // 139's active child picks the contact check: one fixed text needs a valid
                        // phone number and sets mode 10, another needs a valid email and keeps
                        // mode 11. Any other text skips validation and sends mode 11.
                        if (!GameUtil.isAlnumText(password = GameEngine.getNameParam(inputScreen = WindowManager.getInstance().findWnd(1)))) {
                            WindowManager.getInstance().openTimedWnd("超级密码格式错误", 1000L);
                            return;
                        }
                        String contact = GameEngine.getTitleParam(inputScreen);
                        Screen bindScreen;
                        String bindType = ((LabelItem) (bindScreen = WindowManager.getInstance().findWnd(139)).getActiveChild()).getText();
                        int bindMode = 11;
                        if (bindType.equals("绑定手机")) {
                            if (!GameUtil.isValidPhone(contact)) {
                                WindowManager.getInstance().openTimedWnd("手机号码格式错误", 1000L);
                                return;
                            }
                            bindMode = 10;
                        } else if (bindType.equals("绑定邮箱") && !GameUtil.isEmail(contact)) {
                            WindowManager.getInstance().openTimedWnd("邮箱格式错误", 1000L);
                            return;
                        }
                        Messenger.getInstance();
                        Messenger.sendPacket(1055, new ByteValue((byte) bindMode), new BalanceMessage(GameEngine.getTitleParam(inputScreen)),
                                new BalanceMessage(GameEngine.getNameParam(inputScreen)));
                    }
                    return;
                }
                MenuController.sendCommand(this, 0);
                return;
            case 151:
                if (1789450000 == code) {
                    MenuController.sendCommand(this, 0);
                }
                return;
            case 210:
                if (code == 1789450000) {
                    SaveData.getInstance().requestTeleport();
                }
                return;
            case 228:
                if (typeId == 228001) {
                    // row comes from the grid order. The plot's fields sit at row * 10 + 1, + 2, +
                    // 3 and + 5 of slotData, so row 0 reads indices 1, 2, 3 and 5.
                    int row = ((GridMenu) this.getChild2(228001)).getOrder();
                    byte state = ((ByteValue) this.display.slotData.elementAt(row * 10 + 1)).getValue2();
                    byte flag = ((ByteValue) this.display.slotData.elementAt(row * 10 + 2)).value;
                    int amount = ((IntItem) this.display.slotData.elementAt(row * 10 + 5)).value;
                    byte kind = ((ByteValue) this.display.slotData.elementAt(row * 10 + 3)).value;
                    // A plot with state 1 or 2 and flag, amount and kind all 0 sends action 2 with
                    // row + 1 and kind, and stores row + 1 as item 5. Otherwise: the row equal to
                    // nextPlotIndex - 1 sends action 3, kind 1 or 2 with flag 1 sends action 9,
                    // flag 0 with a non-zero amount sends action 5, and other plots send nothing.
                    if (state != 1 && state != 2 || flag != 0 || amount != 0 || kind != 0) {
                        if (row == this.display.nextPlotIndex - 1) {
                            Variant[] args;
                            (args = Messenger.createFields(2))[0].setShortValue((short) 3);
                            args[1].setByteValue(0);
                            Messenger.getInstance();
                            Messenger.sendPacket(2408, args);
                            return;
                        }
                        if (kind != 1 && kind != 2 || flag != 1) {
                            if (flag == 0 && amount != 0) {
                                Variant[] args;
                                (args = Messenger.createFields(3))[0].setShortValue((short) 5);
                                args[1].setByteValue(0);
                                args[2].setIntValue(row + 1);
                                Messenger.getInstance();
                                Messenger.sendPacket(2408, args);
                            }
                            return;
                        }
                        Variant[] args;
                        (args = Messenger.createFields(2))[0].setShortValue((short) 9);
                        args[1].setByteValue(row + 1);
                        Messenger.getInstance();
                        Messenger.sendPacket(2408, args);
                        return;
                    }
                    Variant[] args;
                    (args = Messenger.createFields(3))[0].setShortValue((short) 2);
                    args[1].setByteValue(row + 1);
                    args[2].setByteValue(kind);
                    this.setItem(5, new ByteValue(row + 1));
                    Messenger.getInstance();
                    Messenger.sendPacket(2408, args);
                    return;
                }
                if (typeId == 228004) {
                    Variant[] args;
                    (args = Messenger.createFields(2))[0].setShortValue((short) 10);
                    args[1].setByteValue(0);
                    Messenger.getInstance();
                    Messenger.sendPacket(2408, args);
                    return;
                }
                if (typeId == 228005) {
                    Variant[] args;
                    (args = Messenger.createFields(2))[0].setShortValue((short) 4);
                    args[1].setByteValue(0);
                    Messenger.getInstance();
                    Messenger.sendPacket(2408, args);
                    return;
                }
                return;
            case 229:
                // 229007 and 229008 send the same action 6 packet; they differ only in the last
                // value, 0 or 1.
                if (typeId == 229007) {
                    Variant[] args;
                    (args = Messenger.createFields(5))[0].setShortValue((short) 6);
                    args[1].setByteValue(0);
                    args[2].setIntValue(((ByteValue) this.getItem(0)).getValue2());
                    args[3].setIntValue(((ByteValue) this.display.rewardData.elementAt(0)).value);
                    args[4].setIntValue(0);
                    Messenger.getInstance();
                    Messenger.sendPacket(2408, args);
                    return;
                }
                if (typeId == 229008) {
                    Variant[] args;
                    (args = Messenger.createFields(5))[0].setShortValue((short) 6);
                    args[1].setByteValue(0);
                    args[2].setIntValue(((ByteValue) this.getItem(0)).getValue2());
                    args[3].setIntValue(((ByteValue) this.display.rewardData.elementAt(0)).value);
                    args[4].setIntValue(1);
                    Messenger.getInstance();
                    Messenger.sendPacket(2408, args);
                    return;
                }
                if (typeId == 229010) {
                    Variant[] args;
                    (args = Messenger.createFields(3))[0].setShortValue((short) 8);
                    args[1].setIntValue(((ByteValue) this.getItem(0)).getValue2());
                    int mark = ((Widget) this.getChild2(229011)).pressedState;
                    args[2].setIntValue(mark);
                    Messenger.getInstance();
                    Messenger.sendPacket(2408, args);
                    return;
                }
                if (typeId >= 229001 && typeId <= 229005) {
                    // The quality text is Config.otherStrings at the second rewardData byte plus
                    // 146.
                    int qualityIndex = ((ByteValue) this.display.rewardData.elementAt(1)).value + 146;
                    String message = "你当前种子品质是:" + Config.otherStrings[qualityIndex] + ",点击刷新可以刷新种子品质!";
                    WindowManager.getInstance().openTimedWnd(message, 1000L);
                    return;
                }
                if (typeId == 229011) {
                    NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, new String[]{"金钱类型", "经验类型"}, this);
                    return;
                }
                if (code == 1789450000) {
                    String selectedText;
                    int seedType;
                    // The first fixed option sets 229011's pressedState, and the type sent, to 1.
                    // Any other choice gives 2.
                    if ((selectedText = NetMessageHandler.getSelectedText(10)).equals("金钱类型")) {
                        ((Widget) this.getChild2(229011)).pressedState = 1;
                        seedType = 1;
                    } else {
                        ((Widget) this.getChild2(229011)).pressedState = 2;
                        seedType = 2;
                    }
                    Variant[] args;
                    (args = Messenger.createFields(3))[0].setShortValue((short) 2);
                    args[1].setByteValue(((ByteValue) this.getItem(0)).getValue2());
                    args[2].setByteValue(seedType);
                    Messenger.getInstance();
                    Messenger.sendPacket(2408, args);
                }
                return;
            case 242:
                {
                    int mountId = ((Variant) this.getItemValue(2)).getValue();
                    if (code == 1789450000) {
                        GameEngine.handleMountCommand(this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(242) + 2) {
                        Screen inputScreen;
                        String name;
                        // An empty name shows otherStrings[152]. Otherwise packet 1130 with 15
                        // sends the name, followed by sendMountCommand when the controller mode is
                        // 0 or 2.
                        if ((name = GameEngine.getNameParam(inputScreen = WindowManager.getInstance().findWnd(1))).equals("")) {
                            WindowManager.getInstance().openTimedWnd(Config.otherStrings[152], 1000L);
                            return;
                        }
                        Messenger.getInstance();
                        Messenger.sendPacket(1130, new ShortValue((short) 15), new IntItem(mountId), new BalanceMessage(name));
                        if (MountPanelController.getInstance().mode == 0 || MountPanelController.getInstance().mode == 2) {
                            MountPanelController.getInstance();
                            MountPanelController.sendMountCommand(mountId);
                        }
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(242) + 1) {
                        Messenger.getInstance();
                        Messenger.sendPacket(1130, new ShortValue((short) 1), new ByteValue((byte) 0), new IntItem(mountId));
                        WindowManager.getInstance().closeWndById(242);
                        return;
                    }
                    return;
                }
            case 251:
                if (code == 1789450000) {
                    this.display.handleStringAction(this);
                }
                return;
            case 252:
                {
                    if (code == 1789450000) {
                        this.display.handleSubAction(this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(252) + 1) {
                        Item good;
                        if ((good = this.display.findPagedItem(this)) == null) {
                            return;
                        }
                        Screen inputScreen = WindowManager.getInstance().findWnd(1);
                        short count;
                        // The count from field 1003 of window 1 must be 1 to 999. Outside that
                        // range, the second comma field of a looked-up string is shown instead of
                        // buying.
                        if ((count = (short) ((TextCell) inputScreen.getChild2(1003)).getIntValue()) > 0 && count <= 999) {
                            Variant[] args;
                            (args = Messenger.createFields(4))[0].setByteValue(3);
                            args[1].setByteValue(1);
                            args[2].setIntValue((int) good.code);
                            args[3].setIntValue(count);
                            Messenger.getInstance();
                            Messenger.sendPacket(1508, args);
                            return;
                        }
                        String[] parts = GameUtil.splitString(Widget.replace("otherStr_2", "str3", "data1"), ",");
                        WindowManager.getInstance().openTimedWnd(parts[1], 0L);
                        return;
                    }
                    return;
                }
            case 254:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(254) + 2) {
                        try {
                            MyMidlet.m_Midlet.platformRequest("http://wap.game.example/account_game.php");
                            return;
                        } catch (Exception e1) {
                            return;
                        }
                    }
                    return;
                }
            case 278:
                if (code == 1789450000) {
                    resources.openBag(this);
                }
                return;
            case 372:
                {
                    ActionPage topPage;
                    // When the top window is of family 28, its focused choice text decides. One
                    // fixed text bids automatically with the price in item 1; the other opens a
                    // dialog for a manual price. Window 28 then closes. When window 1 is on top, a
                    // code ending in 01 sends the typed price.
                    if ((topPage = WindowManager.getInstance().getTopWnd()).getTypeId() / 1000 == 28) {
                        ChargeItem choice;
                        String choiceText;
                        if ((choiceText = (choice = (ChargeItem) topPage.getActiveChild()).getFocusedText().trim()).equals("[自动出价]")) {
                            Variant price = this.getItem(1);
                            Messenger.getInstance();
                            Messenger.sendPacket(1009, new ShortValue((short) 157), new ByteValue(0), price);
                        } else if (choiceText.equals("[手动出价]")) {
                            WindowManager.getInstance();
                            WindowManager.getInstance();
                            WindowManager.getInstance().openDialogEx((String) this.getItemValue(0), "手动出价",
                                    WindowManager.wndIdToKey(372) + Config.dialogX,
                                    WindowManager.wndIdToKey(372) + Config.dialogY, true, this, null, 2, 11);
                        }
                        WindowManager.getInstance().closeWndById(28);
                        return;
                    }
                    if (topPage.getTypeId() / 1000 == 1 && code % 100 == 1) {
                        TextCell priceCell = (TextCell) topPage.getChild2(1003);
                        Variant price = this.getItem(1);
                        Messenger.getInstance();
                        Messenger.sendPacket(1009, new ShortValue((short) 158), new ByteValue(0), price, new IntItem(priceCell.getIntValue()));
                    }
                    return;
                }
            case 375:
                this.display.onButtonClick(this, code);
                return;
            case 398:
                this.display.onMenuAction2(code, this);
                return;
            default:
                return;
        }
        // reached from window 96, and from window 72 after its own handling
        WindowManager.getInstance();
        // For window 96 the grid row is order / columnCount, so order 7 with 3 columns is row 2.
        // Packet 1519 goes out only when MenuController2 returns slots for that row.
        if (code == WindowManager.wndIdToKey(96) + 1) {
            GridMenu grid = (GridMenu) this.getChild2(96010);
            Variant[] slots;
            if ((slots = MenuController2.getSlotsAt((Vector) null, grid.getOrder() / grid.getColumnCount())) != null) {
                GameView.setNetworkFlags(true, false);
                Variant[] args;
                (args = Messenger.createFields(3))[0].setShortValue((short) 3);
                args[1].setByteValue(MenuController2.rechargeTypeOf(this.getItem(0).getValue()));
                args[2].setIntValue(slots[0].getValue());
                Messenger.getInstance();
                Messenger.sendPacket(1519, args);
            }
            return;
        }
        if (typeId == 96001) {
            settings.openSupport(this);
            return;
        }
        if (typeId == 96002) {
            WindowManager.getInstance().closeWndById(96);
        }
    }

    /**
     * Permission for drag-scrolling the content. forwardEvent sets it after a move of more than 10
     * pixels and clears it after one scroll step, or when the active child is interactive and
     * short.
     */
    private boolean active2 = false;
    /**
     * Set once forwardEvent has handled a move. While it is set, onPressAt ignores the soft-key
     * zones and does not forward the press to the active child. onPressAt clears it at the end of
     * each press.
     */
    private boolean hasDragged = false;
    /**
     * x of the touch start recorded by onDragAt; the horizontal origin of the 10-pixel drag
     * threshold.
     */
    private int count;
    /**
     * Per-row vectors of PageViews that toggleGroup inserts under, or removes from, the list of
     * window 33.
     */
    private Vector clipboard = new Vector();
    /**
     * Topmost child under the last onDragAt point, or null. forwardEvent forwards drags to the
     * active child only when this is that same child.
     */
    private Widget focusedEntity = null;
    /** The row of GameWorld.rows that drawOverlays is drawing. */
    private Vector currentRow;
    /** When set, drawOverlays paints every row through its child. */
    private boolean forceDraw = false;

    /**
     * Draws the popup text of the active child's focused entry once 1500 ms have passed since the
     * child's last event. The popup is placed by child kind and then pulled back inside the window
     * with a 20-pixel margin. A popup at y 200 with height 60, in a window ending at 240, moves to
     * 200 - 20 - 20 = 160.
     */
    private void drawTooltip(Graphics g) {
        Widget child = getActiveChild();
        if (child == null) {
            return;
        }
        PageView popup = child.getEntry(child.getOrder());
        if (popup == null) {
            return;
        }
        if (System.currentTimeMillis() - child.lastEventTime > 1500L) {
            if (child instanceof ChargeItem) {
                ChargeItem group = (ChargeItem) child;
                group.layout();
                popup.setPosition(group.posX, group.posY);
            } else if (child instanceof GridMenu) {
                GridMenu grid = (GridMenu) child;
                int index = grid.indices[0];
                Widget item = grid.items4[index];
                if (item == null) {
                    return;
                }
                // For a grid, the popup starts at the centre of the focused cell and moves left
                // when its right edge would come within 20 pixels of the window edge.
                int popX = item.posX + (item.width >> 1);
                if (popX + popup.width + 20 >= this.posX + this.width) {
                    popX = this.posX + this.width - popup.width - 20;
                }
                popup.setPosition(popX, item.posY + (item.height >> 1) - 2);
            } else {
                popup.setPosition(child.posX + 20, child.posY + 10);
            }
            if (popup.posY + popup.height > this.posY + this.height) {
                popup.posY = (short)(popup.posY - (popup.posY + popup.height - (this.posY + this.height)) - 20);
            }
            if (popup.posX + popup.width > this.posX + this.width) {
                popup.posX = (short)(popup.posX - (popup.posX + popup.width - (this.posX + this.width)) - 20);
            }
            GameUtil.drawPatternRect(g, popup.posX - 5, popup.posY - 5, popup.width + 5, popup.height + 5, GameView.screenWidth);
            g.setColor(0xFFFFFF);
            g.drawRoundRect(popup.posX - 5, popup.posY - 5, popup.width + 5, popup.height + 5, 5, 5);
            popup.paintOverlay(g);
        }
    }

    private void drawOverlay(Graphics g, int code) {
        // Seven window numbers draw a full-screen background image. All of them except 109 add a
        // window frame, and 2, 114, 10 and 110 also draw a yellow title bar.
        if (code == 109 || code == 254 || code == 2 || code == 10 || code == 253 || code == 114 || code == 110) {
            GameUtil.drawImage(g, Glyph.getOrLoadImage(5810000), 0, 0);
            if (code != 109) {
                GameUtil.drawWindowFrame(g, 0, 0, GameView.screenWidth, GameView.screenHeight, 0, true, null);
            }
            if (code == 2 || code == 114 || code == 10 || code == 110) {
                GameUtil.drawTitleBar(g, font, lines, 0xFFFF00, this);
            }
        }
    }

	public final void closeWindowType(int type) {
		gameManager.closeWndById(type);
	}

	/**
	 * Closes the window family given by the widget's id; a widget 57004 closes window 57.
	 */
	public final void closeWindowOf(Widget widget) {
		closeWindowType(widget.typeId / 1000);
	}

	/**
	 * After the base frame work, consumes a release point stored by onReleaseAt for every window
	 * except 50 and 3. It then runs per-window timers: the window 1 countdown, the window 50
	 * timeout, the window 61 settings update and the window 71 cursor limits.
	 */
	public void forwardEvent(int frame) {
		super.forwardEvent(frame);
		if (typeId / 1000 != 50 && typeId / 1000 != 3) {
			int x = dragX;
			int y = pendingCount;
			// dragX and pendingCount hold the latest pointer position. itemCount and lastDragY
			// hold the position handled last time, so a tick only acts when the pointer has moved.
			if (isDragged && (itemCount != x || lastDragY != y)) {
				// 移动超过10像素视为拖动
				if (Math.abs(y - lastTouchY) > 10 || Math.abs(x - count) > 10) {
					busy = false;
					active2 = true;
				}
				// margin is 30 unless state is 3. Content scrolls only when scrollRange exceeds
				// height minus this margin.
				int margin = 0;
				if (state != 3) {
					margin = 30;
				}
				if ((styleFlags & 5) != 0) {
					// 在右侧滚动条区域按页滚动
					if (x > posX + width - 20 && scrollRange > height - margin && y != 0) {
						if (y - lastTouchY > 1) {
							int limit = height;
							if (state == 2) {
								limit -= 5;
								limit -= 40;
							} else if (state != -1) {
								limit -= 40;
							}
							scrollOffset += 60;
							if (scrollRange - scrollOffset < limit) {
								scrollOffset = scrollRange - limit;
							}
							lastTouchY = y;
						} else if (y - lastTouchY < 0) {
							scrollOffset -= 60;
							if (scrollOffset < 0) {
								scrollOffset = 0;
							}
							lastTouchY = y;
						}
					}
				} else if (getActiveChild() != null && focusedEntity == getActiveChild() && y != 0) {
					// Without those style flags, the drag goes to the active child, but only when
					// onDragAt found that same child under the touch.
					getActiveChild().onDragAt(x, y);
				}
				// An interactive active child shorter than the screen minus 60 keeps the drag for
				// itself, so the content does not scroll.
				if (getActiveChild() != null && getActiveChild().isInteractive() && getActiveChild().height < GameView.screenHeight - 60) {
					active2 = false;
				}
				// 拖动窗口内容
				if (active2 && scrollRange > height - margin && pendingCount != 0) {
					// limit is the full height in state 3 or -1, height - 30 in state 2, and
					// height - 25 in any other state.
					int limit = height;
					if (state != 3) {
						if (state == 2) {
							limit -= 5;
							limit -= 25;
						} else if (state != -1) {
							limit -= 25;
						}
					}
					// The content follows the finger: the offset drops by the change in y, so
					// moving from y 100 to y 70 adds 30. It is clamped to the end and then to 0,
					// and active2 is cleared so each release scrolls only once.
					scrollOffset -= y - lastTouchY;
					if (scrollRange - scrollOffset < limit) {
						scrollOffset = scrollRange - limit;
					}
					if (scrollOffset + scrollRange < height - 25) {
						scrollOffset = height - 25 - scrollRange;
					}
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
					lastTouchY = y;
					active2 = false;
				}
				// The handled point is recorded and pendingCount is zeroed. On the next tick y is
				// 0, so the y != 0 and pendingCount != 0 guards skip scrolling until a new release
				// arrives.
				hasDragged = true;
				pendingCount = 0;
				itemCount = x;
				lastDragY = y;
			}
		}
		switch (typeId / 1000) {
			case 1: {
				WindowManager.getInstance();
				int key;
				// This countdown only runs while lastUpdate is set and the engine is on the
				// matching window key.
				if ((key = WindowManager.wndIdToKey(3) + 65) == GameEngine.getInstance().currentId && lastUpdate != 0L) {
					// 倒计时10秒后离开游戏或切换分线
					long seconds;
					// For example, 4 seconds after lastUpdate, seconds is 6, and the text is
					// rewritten every frame as the value falls.
					if ((seconds = 10L - (System.currentTimeMillis() - lastUpdate) / 1000L) > 0L) {
						String action = "离开游戏";
						if (mode > 2) {
							action = "切换分线";
						}
						String text = seconds + "秒后" + action + "，按取消继续游戏";
						((PageView) getChild2(1001)).clearAll();
						((PageView) getChild2(1001)).setText(text);
						break;
					}
					// lastUpdate is cleared before the window closes and the session leaves, so
					// the exit runs only once. mode above 2 means switching line rather than
					// leaving the game.
					lastUpdate = 0L;
					closeWindowOf(this);
					MainGameScreen.getInstance().onMenuChoice(mode);
					return;
				}
				break;
			}
			case 50:
				// Window 50 closes 6 seconds after its setup and clears waitingReply. While a
				// reply is awaited, checkTimeout runs and the rest of this method is skipped.
				if (System.currentTimeMillis() - lastActionTime >= 6000L) {
					closeWindowOf(this);
					display.waitingReply = false;
				}
				if (display.waitingReply) {
					display.checkTimeout();
					return;
				}
				break;
			case 51:
				return;
			case 61:
				settings.update(this);
				return;
			case 71: {
				int focusId;
				if ((focusId = getId()) == 71003) {
					GridMenu panel;
					if ((panel = (GridMenu) getChild2(71003)) != null) {
						// In window 71, index 0 of grid 71003 is not allowed and becomes 2.
						if (panel.indices[0] == 0) {
							panel.indices[0] = 2;
						}
					}
					return;
				}
				if (focusId == 71002) {
					GridMenu panel = (GridMenu) getChild2(71002);
					byte selected = (byte) panel.indices[0];
					byte total;
					// For grid 71002, indices[1] is the total. A total of 6 caps the index at 4.
					// For totals 24 and 9, an index past total minus the column count is pulled
					// back to total - 3 unless that cell is a kind-25 label; with 9 cells and
					// three columns, index 7 becomes 6.
					if ((total = (byte) panel.indices[1]) != 24 && total != 9) {
						if (total == 6 && selected > total - 2) {
							panel.indices[0] = total - 2;
						}
						break;
					}
					if (selected > total - panel.columnWidths.length) {
						LabelItem cell;
						if ((cell = (LabelItem) panel.items4[selected]) == null || cell.kind != 25) {
							panel.indices[0] = total - 3;
						}
						return;
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 绘制叠加层：遍历 GameWorld.rows 中的每行数据，按类型绘制对应子控件或标记。
	 *
	 * @param graphics 绘图对象
	 */
	public final void drawOverlays(Graphics graphics) {
		if (GameWorld.rows != null) {
			if (GameWorld.rows.size() > 0) {
				for (int i = 0; i < GameWorld.rows.size(); i++) {
					// ====================================================
					// 【步骤1】: 变量声明
					// ====================================================
					Vector row = currentRow = (Vector)GameWorld.rows.elementAt(i);
					// Each row ends with metadata: element size - 4 is the index of the entry to
					// draw, and element size - 2 a flag. An index beyond size - 6 draws nothing
					// for that row.
					int rowSize = row.size();
					int validCount = ((IntItem)row.elementAt(rowSize - 4)).value;
					BoolItem invertLayout = (BoolItem)row.elementAt(rowSize - 2);
					boolean needInvert = invertLayout.value;
					if (validCount > row.size() - 6) {
					} else {
						// In the entry, slot 0 is the type, slot 1 an animation value times 10,
						// slot 2 a child id, slots 3 and 4 encoded x and y, and slot 5 a paint
						// argument.
						Variant[] rowData = (Variant[])row.elementAt(validCount);
						int type = rowData[0].getValue();
						int id = rowData[2].getValue();
						Widget child = (Widget) children3.get(id);
						if (child != null || type != 0) {
							// Type 0 repaints the child when it is shown and the row's flag is
							// set, or always when forceDraw is on.
							if (type == 0 && child.isMarked() && needInvert || forceDraw) {
								child.onPaintChild(graphics, child, rowData[5].getValue(), 1);
							} else {
								if (rowData[0].getValue() == 1) {
									// Type 1 draws an animation. Coordinates are value / 10, and
									// the last digit is an anchor: 1 measures from the left or
									// top, any other digit from the right or bottom, with 30 added
									// in y. So 505 gives x = screenWidth - 50, while 501 gives 50.
									int x = rowData[3].getValue() / 10;
									int y = rowData[4].getValue() / 10;
									if ((rowData[3].getValue() % 10) != 1) {
										x = GameView.screenWidth - x;
									}
									if ((rowData[4].getValue() % 10) != 1) {
										y = GameView.screenHeight - y + 30;
									}
									// Markers are drawn only when window 3 is on top, shifted up
									// by the active child's scrollOffset.
									if (WindowManager.getInstance().getWndIdFromTop(1) == 3) {
										int height = 0 ;Widget difficulty = getActiveChild();if (difficulty != null) {height = difficulty.scrollOffset;}
										GameEngine.getInstance().drawAnimation(graphics, x, y - height, rowData[1].getValue() / 10);
									}
								}
							}
						}
					}
				}
			}
		}
		return;
	}

	/**
	 * 按窗口类型绘制窗口界面。
	 *
	 * @param graphics Graphics对象，用于执行所有绘制操作
	 */
	public void paintOverlay(Graphics graphics) {
			// Clip and font are reset because earlier drawing may have changed them.
			graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
			graphics.setFont(this.font);
			int id = typeId / 1000;
			// Windows with linkId -26858 skip the per-window drawing and only paint widgets, the
			// tip, the popup, the rows and the tooltip.
			if (linkId == -26858) {
				super.paint(graphics);
				GameUtil.drawWindowTip(graphics, this);
				MenuController2.getInstance().paintPopup(graphics, id, false);
				drawOverlays(graphics);
				drawTooltip(graphics);
				return;
			}
			// Drawing order: background and per-window underlay first, then widgets, then rows,
			// per-window extras, popups, the tooltip and the ticker on top.
			drawOverlay(graphics, id);
			switch (id) {
				case 22 :
					resources.prepareLines(this);
					break;
				case 50 : {
					Widget mark = null;
					// The frame is drawn from 2 pixels above whichever of 50001 and 50002 is shown
					// first.
					for (int x = 1; x < 3; x++) {
						Widget child = getChild2(x + 50000);
						if (child.isMarked()) {
							mark = child;
							break;
						}
					}
					if (mark != null) {
						graphics.setClip(0, 0, Widget.getScreenWidth(), Widget.getScreenHeight());
						GameUtil.drawWindowFrame(graphics, 0, mark.posY - 2, GameView.screenWidth, this.height + 8, 0, true, null);
					}
					break;
				}
				case 109 : {
					graphics.setColor(16777215);
					Variant announce = getItem(6);
					String announceText = announce != null ? announce.toString() : "";
					if (announceText != null) {
						graphics.drawString("公测:" + Config.versionString, 5, 5, 0);
					}
					Image itemImage = Glyph.getOrLoadImage(51);
					if (itemImage != null) {
						// The shift binds after the subtraction, so the image is centred: (240 -
						// 100) >> 1 = 70 for a 100-pixel image on a 240-pixel screen.
						GameUtil.drawImage(graphics, itemImage, GameView.screenWidth - itemImage.getWidth() >> 1, 20);
					}
					GameUtil.drawImage(graphics, (Image)Glyph.getOrLoadImage(42),5, GameView.screenHeight - ((Image)Glyph.getOrLoadImage(42)).getHeight() - 12);
					// Image 43 is stacked above image 42 near the bottom-left corner, with gaps of
					// 12 and 14 pixels.
					GameUtil.drawImage(graphics, (Image)Glyph.getOrLoadImage(43),5, GameView.screenHeight - ((Image)Glyph.getOrLoadImage(42)).getHeight() - ((Image)Glyph.getOrLoadImage(43)).getHeight() - 14);
					break;
				}
				case 116 :
					// Window 116 draws scrolling text and returns before super.paint, so this
					// method does not paint its widgets; only the pattern box around child 116001
					// and the lines appear.
					GameUtil.drawPatternRect(graphics,  this.getChild2(116001).posX - 1,getChild2(116001).posY, getChild2(116001).width + 2, getChild2(116001).height + 1, getChild2(116001).width + 2);
					if(resources.lines != null) {
						// 每50毫秒向上滚动一像素
						if(System.currentTimeMillis() - ((LongValue)(getItem(0))).value > 50L) {
							IntItem time2 = (IntItem)getItem(2);
							time2.value--;
							((LongValue)(getItem(0))).value = System.currentTimeMillis();
						}
						// sX and sY are the top and bottom of box 116001. Lines are 20 pixels
						// apart and start at the bottom plus item 2's offset. That offset falls
						// over time, and markEvent can move it with keys.
						int sX = getChild2(116001).posY;
						int sY = getChild2(116001).posY + getChild2(116001).height;
						graphics.setColor(0x00ffffff);
						graphics.setClip(10, sX + 5, GameView.screenWidth , sY - sX - 10);
						int stringYHeight = getItem(2).getValue();
						for (int i2 = 0; i2 < resources.lines.size(); i2++){
							graphics.drawString((String)resources.lines.elementAt(i2), this.posX + 15, sY + i2 * 20 + stringYHeight, 0);
						}
						// flushLines runs when the last line has passed above the top. With a box
						// from 40 to 240, ten lines and an offset of -450, 240 + 200 - 450 = -10
						// lies above 40.
						if(sY + resources.lines.size() * 20 + stringYHeight < sX) {
							resources.flushLines((Screen) this);
						}
						graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
					}
					return;
				case 371 :
					layoutSoundDialog(this);
					break;
				default :
					break;
			}
			super.paint(graphics);
			GameUtil.drawWindowTip(graphics, this);
			drawOverlays(graphics);
			switch (id) {
				case 1 :
				case 50 : {
					ActionPage num = (ActionPage)WindowManager.getInstance().findWnd(1);
					// For window 50 while window 1 is absent and loading is shown, the hover
					// sprite is drawn above the window; it is created on first use.
					if (id == 50 && num == null && MainGameScreen.showLoading) {
						if (MainGameScreen.getInstance().hoverSprite == null) {
							MainGameScreen.getInstance().hoverSprite = new Glyph(6890000);
						}
						MainGameScreen.getInstance().hoverSprite.draw(graphics, this.posX, this.posY - MainGameScreen.getInstance().hoverSprite.getHeight() + 3, 0);
						break;
					}
					// While window 1 is open, the player's flag 8 is set, child 1006 is shown and
					// a revive delay applies, window 1's text counts down 15 seconds; 4 seconds
					// after reviveCooldownStart it shows 11. At 0, the prompt without a count is
					// set.
					if (num != null && GameWorld.player != null && (GameWorld.player.getFlags() & 8) != 0) {
						if (getChild2(1006) != null) {
							if (getChild2(1006).isMarked() && MainGameScreen.hasReviveDelay()) {
								PageView s = (PageView) num.getChild2(1001);
								s.clearAll();
								long f = 15L - (System.currentTimeMillis() - MainGameScreen.reviveCooldownStart) / 1000L;
								if (f > 0L) {
									s.setText(GameWorld.player.chatText + "_*2" + f + "*0秒后，选择复活模式");
									break;
								}
								s.setText(GameWorld.player.chatText + "_*0请选择复活模式");
							}
						}
					}
					break;
				}
				case 8 :
					if (getDrawable() != null) {
						// The drawable follows child 8004, 6 pixels right of its centre, shifted
						// by scrollOffset.
						getDrawable().x = getChild2(8004).posX + 6 + (getChild2(8004).width >> 1) + this.scrollOffset;
						getDrawable().y = getChild2(8004).posY - 2 + this.scrollOffset;
					}
					this.drawDrawables(graphics);
					break;
				case 10 :
					if (getChild2(10006) == null) {
						return;
					}
					if (getChild2(10006).isMarked()) {
						GameUtil.drawTitleBar(graphics, this.font, lines, 0x00ffff00, this);
						settings.drawUi(graphics, this);
					}
					if (getChild2(10024).isMarked()) {
						GameUtil.drawTitleBar(graphics, this.font, lines, 0x00ffff00, this);
						getChild2(10024);
					}
					break;
				case 55 :
					if (MainGameScreen.getInstance().hoverSprite != null) {
						MainGameScreen.getInstance().hoverSprite.draw(graphics, getChild2(3).posX, getChild2(3).posY - MainGameScreen.getInstance().hoverSprite.getHeight(), 0);
					}
					break;
				case 97 : {
					// 每隔一秒刷新分享物品的倒计时
					IntItem timer;
					// Item 2 is a growing threshold rather than an interval. It rises by 1000 at
					// each tick, so ticks fire 1, 2, 3 and more seconds after item 0's time. When
					// nothing remains, window 97 closes; otherwise the text is rewritten, scrolled
					// to its last page, and the 97006 chain is laid out again.
					if ((timer = (IntItem) getItem(2)) != null && System.currentTimeMillis() - ((LongValue) getItem(0)).value > timer.value) {
						IntItem remaining = (IntItem) getItem(1);
						remaining.value--;
						if (remaining.value <= 0) {
							WindowManager.getInstance().closeWndById(97);
							break;
						}
						getItem(2).setIntHook(timer.value + 1000);
						PageView text = (PageView) getChild2(97008);
						text.clearAll();
						text.addText("*0请在" + remaining.value + "秒内选择是否需要与队友分享下列物品：");
						text.scrollTo(0, text.getPageCount());
						onTransition(97006, false, (byte) 0);
					}
					break;
				}
				case 210 :
					SaveData.getInstance().paintMap(graphics);
					break;
				case 228 : {
					int currentId;
					// slotData holds 9 plots of 10 entries each, starting at index 1. Each plot
					// keeps its remaining seconds at offset 4, its reset fee at offset 6 and its
					// last update time at offset 8.
					if ((currentId = WindowManager.getInstance().getWndIdFromTop(1)) == 228 && display.slotData != null && display.slotData.size() > 8) {
						IntItem level = null;
						for(int i2 = 0; i2 < 9; i2++){
							// 每块土地占10项数据
							int iii = 1 + i2 * 10;
							int type = ((ByteValue)display.slotData.elementAt(iii)).getValue();
							LabelItem seed = (LabelItem)((GridMenu)getChild2(1)).getItem(i2);
							Glyph overlay = null;
							Glyph icon = null;
							if(seed != null){
								overlay = seed.getOverlay();
								icon = seed.getIcon();
							}
							level = (IntItem)display.slotData.elementAt(iii+4);
							int remainingTime = level.getValue();
							LongValue stopTime = (LongValue)display.slotData.elementAt(iii+8);
							long lastTime2 = stopTime.value;
							// A plot that is counting down shows hours, minutes and seconds, so
							// 3725 seconds gives 1:2:5. The third expression reduces to
							// remainingTime % 60. The remaining time then drops by the whole
							// seconds since the stored time, and that time is reset to now.
							if(lastTime2 != 0 && System.currentTimeMillis() - lastTime2 > 1000L && remainingTime > 0 && overlay!=null && icon!=null){
								byte residual1 = (byte)(remainingTime / 3600);
								byte residual2 = (byte)((remainingTime % 3600) / 60);
								byte residual3 = (byte)(60 - (60 - (remainingTime % 60)));
								Variant fee = (IntItem)display.slotData.elementAt(iii+6);
								int feeValue = fee.getValue();
								seed.hint = "冷却中:" + residual1 + ":" + residual2 + ":" + residual3 + "_花费" + feeValue + "仙晶将重置该片土地";
								remainingTime -= (int) ((System.currentTimeMillis() - lastTime2) / 1000);
								stopTime.value = System.currentTimeMillis();
								((GridMenu)getChild2(1)).layout();
							}
							else if(icon != null && remainingTime == 0){
								// At zero, the plot shows bare soil. Type 1 or 2 picks the hint
								// and overlay, and the icon is removed.
								if(type == 1){
									seed.hint = "普通的黄土地";
									seed.setOverlay(new Glyph(7222828));
								} else if(type == 2){
									seed.hint = "普通的红土地";
									seed.setOverlay(new Glyph(7202828));
								}
								seed.setIcon((Glyph) null);
								((GridMenu)getChild2(1)).layout();
							}
							// The new remaining time is written back only when it is not negative.
							if(remainingTime >= 0){
								level.setIntHook(remainingTime);
							}
						}
						LabelItem sell1 = (LabelItem)((GridMenu)getChild2(3)).getItem(0);
						// Item 0 holds the seed countdown in seconds and item 3 its last update
						// time; both are updated the same way as the plots.
						if(getItem(0) != null){
							int sell1time = ((IntItem)(getItem(0))).getValue();
							LongValue sell1aa = (LongValue)getItem(3);
							long sell1time2 = sell1aa.value;
							if(sell1time2 != 0 && sell1time > 0 && System.currentTimeMillis() - sell1time2 > 1000L){
								byte residual1 = (byte)(sell1time / 3600);
								byte residual2 = (byte)((sell1time % 3600) / 60);
								byte residual3 = (byte)(60 - (60 - (sell1time % 60)));
								sell1.hint = null;
								sell1.hint = "最多可以拥有8颗种子,每3小时获得一颗.倒计时:" + residual1 + ":" + residual2 + ":" + residual3;
								sell1time -= (int) ((System.currentTimeMillis() - sell1time2) / 1000);
								sell1aa.value = System.currentTimeMillis();
							} else if(sell1time == 0){
								sell1.hint = "最多可以拥有8颗种子,每3小时获得一颗.";
							}
							if(sell1time >= 0){
								((IntItem)(getItem(0))).setIntHook(sell1time);
							}
							if(((GridMenu)getChild2(3)).getItemCount() > 0){
								((GridMenu)getChild2(3)).layout();
							}
						}
					}
					break;
				}
				case 372 : {
					// Every second, while items2 holds more than six items, item 4's remaining
					// seconds are shown in child 6 through the reused buffer in item 5, then
					// lowered by one. Item 6 holds the last update time.
					if (items2 != null && items2.size() > 6 && System.currentTimeMillis() - getItem(6).getLongValue() > 1000L) {
						IntItem amendments = (IntItem)getItem(4);
						StringBuffer lastTimerMsg = (StringBuffer)getItemValue(5);
						lastTimerMsg.setLength(0);
						int remainingTime = amendments.getValue();
						if (remainingTime > 0) {
							byte hours = (byte)(remainingTime / 3600);
							byte minutes = (byte)((remainingTime % 3600) / 60);
							int seconds = 60 - (60 - remainingTime % 60);
							lastTimerMsg.append("倒计时:" + hours + "小时" + minutes + "分" + seconds + "秒");
							amendments.value = remainingTime - 1;
							PageView balanceDesc = (PageView)getChild2(6);
							balanceDesc.clearAll();
							balanceDesc.addText(lastTimerMsg.toString());
						}
						getItem(6).setLongValue(System.currentTimeMillis());
					}
					PageView lineArea = (PageView)getChild2(8);
					if (lineArea != null) {
						lineArea.onTick(2, false);
					}
					break;
				}
				default :
					break;
			}
			paintOverlay2(graphics);
			MenuController2.getInstance().paintPopup(graphics, id, false);
			drawTooltip(graphics);
			// The ticker returns its text view, which is kept in menuListener for the
			// next frame.
			if(this.pending != null && this.pending.size() > 0) {
				menuListener = GameView.updateScrollingText(graphics, pending, menuListener, this.posX, width, this.posY + 2);
			}
		}

    public void onPressAt(int x, int y) {
        // Presses are ignored during the first 500 ms of an inactive window, and one press within
        // 50 ms of the last tick is swallowed, as in markEvent.
        if (!this.active && System.currentTimeMillis() - this.timeStamp < 500L) {
            return;
        }
        if (System.currentTimeMillis() - WindowManager.lastTickMillis < 50L) {
            WindowManager.lastTickMillis = 0L;
            return;
        }
        // A press outside the bounds closes windows 6 and 87 only.
        if (!GameUtil.isInRect(x, y, this.posX, this.posX + this.width, this.posY, this.posY + this.height) && (this.typeId / 1000 == 6 || this.typeId / 1000 == 87)) {
            WindowManager.getInstance().closeWndById(this.typeId / 1000);
            return;
        }
        if (this.title != null && !this.title.equals("")) {
            // Two 80-pixel zones beside the centred title, in the bottom 30 pixels of the window,
            // act as keyCodes[2] and keyCodes[3]. With a 240-pixel screen and a 60-pixel title,
            // they span x 10 to 90 and 150 to 230.
            int left = (GameView.screenWidth >> 1) - (Config.smallFont.stringWidth(this.title) >> 1);
            int top = this.posY + this.height;
            if (GameUtil.isInRect(x, y, left - 80, left, top - 30, top)) {
                this.markEvent(Config.keyCodes[2]);
                return;
            }
            int right = (GameView.screenWidth >> 1) + (Config.smallFont.stringWidth(this.title) >> 1);
            if (GameUtil.isInRect(x, y, right, right + 80, top - 30, top)) {
                this.markEvent(Config.keyCodes[3]);
                return;
            }
        }
        // The bottom-left zone, 60 by 25 pixels, is keyCodes[1], and the bottom-right zone is
        // keyCodes[0]. Both are ignored after a drag.
        if (x < this.itemWidth && y > GameView.screenHeight - this.bottomMargin && !this.hasDragged) {
            this.markEvent(Config.keyCodes[1]);
            return;
        }
        if (this.isInCornerButton(x, y)) {
            this.markEvent(Config.keyCodes[0]);
            return;
        }
        // When state is at most 1 but not -1, the 32-pixel square at the window's top-right also
        // acts as keyCodes[0].
        if (this.state <= 1 && this.state != -1 && x > this.posX + this.width - 32 && y < this.posY + 32 && y > this.posY) {
            this.markEvent(Config.keyCodes[0]);
            return;
        }
        // The press reaches an enabled active child only when onDragAt marked it busy and no drag
        // followed, and it then also counts as keyCodes[6]. A disabled grid gets the press without
        // the key. Otherwise a grid child is activated, and window 50 still receives keyCodes[6].
        if (this.getActiveChild() == null || !this.busy || this.hasDragged) {
            if (this.getActiveChild() != null && this.getActiveChild() instanceof GridMenu) {
                ((GridMenu)this.getActiveChild()).activate();
            }
            if (50 == this.typeId / 1000) {
                this.markEvent(Config.keyCodes[6]);
            }
        } else if (this.getActiveChild().enabled) {
            this.getActiveChild().onPressAt(x, y);
            this.markEvent(Config.keyCodes[6]);
        } else if (this.getActiveChild() instanceof GridMenu) {
            this.getActiveChild().onPressAt(x, y);
        }
        Screen wnd = null;
        switch (this.typeId / 1000) {
            case 46: {
                this.display.handleTap(x, y, this);
                break;
            }
            case 210: {
                try {
                    SaveData.getInstance().walkTowards(this, x, y);
                }
                catch (Exception e) {
                    break;
                }
                break;
            }
            case 55: {
                if ((wnd = WindowManager.getInstance().findWnd(55)) == null) break;
                this.display.showRecord(this, this.display.processedCount);
                break;
            }
            case 21: {
                if (this.getChild2(21011).isMarked()) {
                    this.notifySelected(21011);
                    break;
                }
                if (this.getChild2(21013).isMarked()) {
                    this.notifySelected(21013);
                    break;
                }
                if (!this.getChild2(21012).isMarked()) break;
                this.notifySelected(21012);
                break;
            }
        }
        // Press state is reset for the next gesture whatever the window did.
        this.busy = true;
        this.active2 = false;
        this.hasDragged = false;
        this.isDragged = false;
        // A tap outside the shared panel closes the three related windows 28, 29 and 30
        if (this.typeId / 1000 == 28 || this.typeId / 1000 == 29 || this.typeId / 1000 == 30) {
            Widget group = this.getChild2(28001);
            if (group != null && group.isMarked() && !hitTest(group, x, y, this)) {
                for (int i = 0; i < 3; ++i) {
                    WindowManager.getInstance().closeWndById(i + 28);
                }
            }
        }
    }

    public void onDragAt(int x, int y) {
        // Runs when a touch starts or moves. The point becomes the origin for the drag threshold.
        // The content height is recomputed first, and the topmost child under the point, skipping
        // page views with flag 0x20 or 0x40, becomes focusedEntity.
        this.updateContentWidth();
        if (!this.active && System.currentTimeMillis() - this.timeStamp < 500L) {
            return;
        }
        this.count = x;
        this.lastTouchY = y;
        if (this.getActiveChild() == null) {
            return;
        }
        this.focusedEntity = null;
        // Topmost child under the touch point, skipping flagged page views
        int i = this.getChildren().store.size() - 1;
        while (i >= 0) {
            Widget child = (Widget)this.getChildren().valueAt(i);
            if ((!(child instanceof PageView) || (child.styleFlags & 0x20) == 0 && (child.styleFlags & 0x40) == 0)
                    && hitTest(child, x, y, this)) {
                this.focusedEntity = child;
                break;
            }
            --i;
        }
        if (this.focusedEntity != null && this.focusedEntity.getTypeId() != this.getActiveChild().getTypeId() && !ActionPage.isInteractable(this.focusedEntity)) {
            // A page view whose title is a number acts as an arrow for a list. title / 10 is the
            // list id, and the last digit picks the key: 1 for keyCodes[2], anything else for
            // keyCodes[3]. Title 60061 targets list 6006 with keyCodes[2]; the list is focused
            // first when it is shown but not active.
            if (this.focusedEntity instanceof PageView && GameUtil.isInteger(((PageView)this.focusedEntity).title) && (this.getActiveChild().typeId == Integer.parseInt(((PageView)this.focusedEntity).title) / 10 || this.getChild2(Integer.parseInt(((PageView)this.focusedEntity).title) / 10) != null && this.getChild2(Integer.parseInt(((PageView)this.focusedEntity).title) / 10).isMarked()) && this.getChild2(Integer.parseInt(((PageView)this.focusedEntity).title) / 10) instanceof ChargeItem) {
                if (this.getActiveChild().typeId != Integer.parseInt(((PageView)this.focusedEntity).title) / 10) {
                    this.activate(Integer.parseInt(((PageView)this.focusedEntity).title) / 10, true);
                }
                short tmp = Config.keyCodes[3];
                if (Integer.parseInt(((PageView)this.focusedEntity).title) % 10 == 1) {
                    tmp = Config.keyCodes[2];
                }
                this.markEvent(tmp);
            }
            this.busy = false;
        }
        // A touched child that can navigate becomes active and pinned, and busy then lets the
        // following press reach it.
        if (this.focusedEntity != null && this.focusedEntity == this.getActiveChild()) {
            this.busy = true;
        } else if (this.focusedEntity != null && ActionPage.isInteractable(this.focusedEntity)) {
            if (this.getActiveChild() != null) {
                this.getActiveChild().setPinned(false);
            }
            // While an input box is shown, focus does not move to the touched child.
            if (Item.inputShown) {
                return;
            }
            this.setActiveChild(this.focusedEntity);
            this.getActiveChild().setPinned(true);
            this.busy = true;
        } else {
            this.busy = false;
        }
        if (this.focusedEntity != null) {
            // The drag is passed on in content coordinates, y plus scrollOffset.
            this.focusedEntity.onDragAt(x, y + this.scrollOffset);
            return;
        }
    }

    public final boolean isInCornerButton(int x, int y) {
        // The bottom-right zone is itemWidth wide and bottomMargin high, and is ignored after a
        // drag.
        if (x > GameView.screenWidth - this.itemWidth && y > GameView.screenHeight - this.bottomMargin && !this.hasDragged) {
            return true;
        }
        return false;
    }

    public void onReleaseAt(int x, int y) {
        // Window 210 turns every release into a scroll and skips the rest.
        if (this.typeId / 1000 == 210) {
            SaveData.getInstance().scrollBy(x, y);
            return;
        }
        if (!this.active && System.currentTimeMillis() - this.timeStamp < 500L) {
            return;
        }
        // A release more than 10 pixels from the start cancels the press. The point is then stored
        // for forwardEvent.
        if (Math.abs(y - this.lastTouchY) > 10 || Math.abs(x - this.count) > 10) {
            this.busy = false;
        }
        this.isDragged = true;
        ActionPage.dragX = x;
        ActionPage.pendingCount = y;
    }

    public final void onEnter() {
        // With focusState set, enter sends packet 1608 with typeId + focusState and the active id
        // instead of closing. Otherwise window 271 first processes pending messages, the window
        // closes and the popup mode resets.
        if (this.focusState != -1) {
            Messenger.getInstance();
            Messenger.sendPacket(1608, new ShortValue((short)2), new IntItem(this.typeId + this.focusState), new IntItem(this.getId()));
            return;
        }
        if (this.typeId / 1000 == 271) {
            NetMessageHandler.getInstance().processPending();
        }
        WindowManager.getInstance().closeWndById(this.typeId / 1000);
        this.settings.setPopupMode(0);
    }

    // Expands or collapses the sub-entries stored for the selected row of the active group
    private void toggleGroup() {
        // Works only for list 33003 with a focused row in selectedItems. When the first entry of
        // the row's group in clipboard is not cached, the group is inserted after the focus, each
        // entry below the previous, and later entries shift down; otherwise the group is removed
        // and later entries shift up. Three entries of height 20 change the list height by 60.
        if (this.getId() == 33003) {
            ChargeItem group = (ChargeItem)this.getActiveChild();
            if (group.selectedItems.contains(group.items5.elementAt(group.focusIndex))) {
                int row = group.getSelectedIndex();
                Vector nodeGroup = (Vector)this.clipboard.elementAt(row);
                if (!group.itemCache.contains(nodeGroup.elementAt(0))) {
                    int index = group.focusIndex;
                    int addedHeight = 0;
                    int listSize = nodeGroup.size();
                    PageView source = (PageView)group.selectedItems.elementAt(group.getSelectedIndex());
                    int startY = source.posY + source.height;
                    for (int i = 0; i < listSize; ++i) {
                        PageView item = (PageView)nodeGroup.elementAt(i);
                        item.setPosition(source.posX, startY + addedHeight);
                        addedHeight += item.height;
                        group.itemCache.addElement(item);
                        group.items5.insertElementAt(item, index + i + 1);
                    }
                    for (int i = index + listSize + 1; i < group.items5.size(); ++i) {
                        PageView temp = (PageView)group.items5.elementAt(i);
                        temp.posY = (short)(temp.posY + addedHeight);
                    }
                    group.height += addedHeight;
                    group.itemCount = group.items5.size();
                } else {
                    int index = group.focusIndex;
                    int removedHeight = 0;
                    int listSize = nodeGroup.size();
                    for (int i = 0; i < listSize; ++i) {
                        PageView item = (PageView)nodeGroup.elementAt(i);
                        group.items5.removeElement(item);
                        group.itemCache.removeElement(item);
                        removedHeight += item.height;
                    }
                    for (int i = index + 1; i < group.items5.size(); ++i) {
                        PageView temp = (PageView)group.items5.elementAt(i);
                        temp.posY = (short)(temp.posY - removedHeight);
                    }
                    group.height -= removedHeight;
                    group.itemCount = group.items5.size();
                }
            }
        }
    }

    // Pages back or forward when the title holds "current/total"
    public final void onKeyAction(int key, int uiType) {
        if (this.title == null || this.title.equals("")) {
            return;
        }
        Widget child = this.getActiveChild();
        if (child == null) {
            return;
        }
        // Paging applies to lists with flag 8, grids with flag 0x20000 or 4, or keys 7 and 8,
        // which become -3 and -4. A page in range sends uiType * 1000 - key with the current page,
        // so window 55 paging back sends 55003. With title 1/3, paging back gives page 0 and the
        // first-page message instead.
        if (child.getKind() == 4 && (child.styleFlags & 8) != 0 || child.getKind() == 12 && ((child.styleFlags & 0x20000) != 0 || (child.styleFlags & 4) != 0) || key == Config.keyCodes[7] || key == Config.keyCodes[8]) {
            if (key == Config.keyCodes[7]) {
                key = -3;
            } else if (key == Config.keyCodes[8]) {
                key = -4;
            }
            int currentPage = Integer.parseInt(this.title.substring(0, this.title.indexOf("/")));
            int totalPages = Integer.parseInt(this.title.substring(this.title.indexOf("/") + 1));
            int valueToUse = key == -3 ? -1 : 1;
            int newPage = currentPage + valueToUse;
            if (newPage > 0 && newPage <= totalPages) {
                Messenger.getInstance();
                Messenger.sendPacket(1608, new ShortValue((short)2), new IntItem(uiType * 1000 - key), new IntItem(currentPage));
            } else if (newPage <= 0) {
                WindowManager.getInstance().openTimedWnd("\u5df2\u7ecf\u662f\u9996\u9875\u4e86", 1000L);
            } else {
                WindowManager.getInstance().openTimedWnd("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9875\u4e86", 1000L);
            }
        }
    }

// Key handling for the action pages; each page type (typeId / 1000) has its own branch.
  private int pageState;
  private boolean flag = false;
  private static int sharedState = 0;
  private static int sharedIndex;
  private static int sharedOffset;

  /**
   * Handles a key in a fixed order: the two time gates, a label bound to the key, digit routing
   * for a shown list, neighbour moves and scrolling in tryTriggerAction, the active child, linked
   * windows, and then the per-window switch. After the switch, keyCodes[0] presses the focusState
   * child or closes the window on reloadFlag, and the last key is cleared.
   */
  public void markEvent(int key) {
    // ignore keys for the first 500 ms unless the page is already active
    if (!this.active && System.currentTimeMillis() - timeStamp < 500L) {
      return;
    }
    // a key arriving within 50 ms of the last tick is swallowed once
    if (System.currentTimeMillis() - WindowManager.lastTickMillis < 50L) {
      WindowManager.lastTickMillis = 0L;
      return;
    }
    Widget child;
    // A bound label dispatches as its own window with inputType 2, and nothing else handles the
    // key.
    if ((child = findChildByTag(key)) != null) {
      dispatchAction(0, child.typeId / 1000, 2, child);
      return;
    }
    Widget active = getActiveChild();
    updateContentWidth();
    // A digit key on a shown list goes to routeEvent and the child never sees it, except in list
    // mode 1 for the key in keyCodes[14].
    if (GameView.lastKeyCode != 0
        && active instanceof ChargeItem
        && active.isMarked()
        && (((ChargeItem) active).mode != 1 || GameView.lastKeyCode != Config.keyCodes[14])) {
      routeEvent(key, getActiveChild());
      MenuController2.advanceQueues(active);
      return;
    }
    if (active != null
        && (key == Config.keyCodes[6]
            || key == Config.keyCodes[1])) {
      MenuController2.advanceQueues(active);
    }
    // tryTriggerAction returns true when focus moved or the page scrolled. Only when it returns
    // false does the active child get the key.
    boolean handled = tryTriggerAction(getActiveChild(), key);
    if (active != null && !handled) {
      active.markEvent(key);
    }
    int seconds = this.typeId / 1000;
    // Linked windows map the two select keys to dispatchAction with inputType -1, keyCodes[0] to
    // onEnter, and the four paging keys to onKeyAction.
    if (linkId == -26858) {
      if (key != Config.keyCodes[6]
          && key != Config.keyCodes[1]) {
        if (key == Config.keyCodes[0]) {
          onEnter();
        } else if (key == Config.keyCodes[2]
            || key == Config.keyCodes[3]
            || key == Config.keyCodes[7]
            || key == Config.keyCodes[8]) {
          onKeyAction(key, seconds);
        }
      } else {
        dispatchAction(0, seconds, -1, null);
      }
    }
    if (key == Config.keyCodes[0] && this.display.fading) {
      this.display.resetLoading();
    }
    switch (seconds) {
      case 1:
        // Item 1 holds a time. Once 30 seconds have passed, any key sends packet 1049 and closes
        // window 1.
        if (getItem(1) != null) {
          if (getItem(1).getValue() != 0
              && System.currentTimeMillis() - ((LongValue) getItem(1)).value > 30000L) {
            Messenger.getInstance();
            Messenger.sendPacket(
                1049, new ByteValue((byte) 1), new ByteValue((byte) 1));
            WindowManager.getInstance().closeWndById(1);
            break;
          }
          if (key == Config.keyCodes[6]) {
            display.handleNetReply(this);
            break;
          }
          if (key == Config.keyCodes[1]) {
            display.handleNetEvent(this);
            break;
          }
          if (key == Config.keyCodes[0]) {
            display.handleConfirm(this);
          }
        }
        break;
      case 2:
        {
          int targ = getId();
          // On any key, pending entries older than 5 seconds are passed to SmsSender and then
          // cleared.
          if (resources.entries != null
              && resources.entryTime != 0L
              && System.currentTimeMillis() - resources.entryTime > 5000L) {
            SmsSender dlg = new SmsSender();
            dlg.send(
                resources.entries[1].toString(),
                resources.entries[0].toString()
                    + " "
                    + resources.entries[2].getValue());
            resources.entries = null;
          }
          // Select on window 2 first moves focus to a shown 2026. When 2025 or 2015 is focused,
          // 2026 is hidden instead and focus stays on that field. keyCodes[0] with 2026 shown
          // hides it and focuses 2015.
          if (key == Config.keyCodes[6] && GameView.lastKeyCode != Config.keyCodes[14]) {
            if (targ != 2026 && getChild2(2026).isMarked()) {
              if (targ != 2025 && targ != 2015) {
                notifySelected(2026);
                return;
              }
              deselect(2026);
              notifySelected(targ);
              return;
            }
            display.handleUiEvent(this);
            break;
          }
          if (key == Config.keyCodes[0] && getChild2(2026).isMarked()) {
            deselect(2026);
            notifySelected(2015);
            return;
          }
          break;
        }
      case 4:
        display.handleAction(this, key);
        break;
      case 5:
        if (key != 0) {
          if (key != Config.keyCodes[6]
              && key != Config.keyCodes[1]) {
            if ((key == Config.keyCodes[2]
                || key == Config.keyCodes[3]) && getType() == 4) {
              resources.refreshGrid(this, typeId + 5, 0, false, -1);
            }
          } else {
            display.handleAction(-1, this);
          }
          if (getType() != 2 && getType() != 10) {
            if (getType() == 4) {
              onTransition(5, false, (byte) 0);
              onTransition(11, false, (byte) 0);
            }
            break;
          }
          display.showItemInfo(this);
        }
        break;
      case 6:
        {
          if (getActiveChild().typeId != 6005) {
            if (GameView.lastKeyCode != Config.keyCodes[14]
                && GameView.lastKeyCode >= Config.keyCodes[10]
                && GameView.lastKeyCode <= Config.keyCodes[18]) {
              String inputStr = ((TextCell) getChild2(6005)).getText().toString();
              // digit key codes become a zero-based row index
              int inputVal;
              // A code of 51 below keyCodes[14] gives row 2. Rows past the list length are
              // ignored.
              if (GameView.lastKeyCode < Config.keyCodes[14]) {
                inputVal = GameView.lastKeyCode - 49;
              } else {
                inputVal = GameView.lastKeyCode - 50;
              }
              if (inputVal >= ((ChargeItem) getChild2(6006)).getItemCount()) {
                return;
              }
              display.applyItemEffect(inputVal, inputStr);
              break;
            }
            if (getActiveChild().typeId == 6006
                && (key == Config.keyCodes[1]
                    || key == Config.keyCodes[6])) {
              if (getChild2(6006) == null) {
                return;
              }
              String popupText = getChild2(6005) != null
                  ? ((TextCell) getChild2(6005)).getText().toString()
                  : "";
              int sel = ((ChargeItem) getChild2(6006)).getOrder();
              display.applyItemEffect(sel, popupText);
            }
            break;
          }
          String inputText = ((TextCell) getChild2(6005)).getText().toString();
          if (key != Config.keyCodes[1]
              && key != Config.keyCodes[6]) {
            break;
          }
          InputBox.showInput(
              lookupString("pinfo"),
              ((TextCell) getChild2(6005)).getMaxSize(),
              0,
              inputText,
              this);
          break;
        }
      case 7:
        if (key != 0) {
          display.handleEvent(this);
          if (key != Config.keyCodes[1]
              && key != Config.keyCodes[6]) {
            if (key == Config.keyCodes[0]) {
              WindowManager.getInstance().closeWndById(7);
            }
            break;
          }
          display.onPageChange(this);
        }
        break;
      case 8:
        {
          int targ;
          // For 8010 and 8014, a key accepted by applyKeyBinding adjusts the points.
          if (((targ = getId()) == 8010 || targ == 8014) && GameEngine.applyKeyBinding(key, key)) {
            display.handleAdjustPoints(this);
          }
          if (key == Config.keyCodes[6]
              || key == Config.keyCodes[1]) {
            if (targ == 8001) {
              display.handleCategorySelect(this);
            } else if (targ != 8035 && targ != 8036) {
              if (targ == 8042) {
                Variant[] args = Messenger.createFields(2);
                args[0].setShortValue((short) 2);
                args[1].setIntValue(137000);
                Messenger.getInstance();
                Messenger.sendPacket(1608, args);
              } else if (targ == 8060) {
                Variant[] args = Messenger.createFields(2);
                args[0].setShortValue((short) 2);
                args[1].setIntValue(12099);
                Messenger.getInstance();
                Messenger.sendPacket(1608, args);
              } else if (targ == 8061) {
                Messenger.getInstance();
                Messenger.sendPacket(
                    1608,
                    new ShortValue((short) 2),
                    new IntItem(397000),
                    new IntItem(0));
              } else {
                display.handleUpgradeCommand(this);
              }
            } else {
              display.applyCategory(this);
            }
          }
          if (key == Config.keyCodes[2]
              || key == Config.keyCodes[3]
              || key == Config.keyCodes[4]) {
            // Lists 8010 and 8014 share a focus: moving right from 8010 or left from 8014 copies
            // the other list's order and focuses it.
            if (targ == 8010) {
              if (key == Config.keyCodes[3]) {
                int sel = ((ChargeItem) getChild2(8014)).getOrder();
                ((ChargeItem) getChild2(8010)).setFocusIndex(sel);
                notifySelected(8010);
              }
            } else if (targ == 8014) {
              if (key == Config.keyCodes[2]) {
                int sel = ((ChargeItem) getChild2(8010)).getOrder();
                ((ChargeItem) getChild2(8014)).setFocusIndex(sel);
                notifySelected(8014);
              }
            } else if (targ == 8001) {
              ChargeItem charge = (ChargeItem) getChild2(8001);
              int sel = charge.getOrder();
              charge.setFocusIndex(sel);
              display.handleCategorySelect(this);
            }
            updateContentWidth();
          }
          if (key == Config.keyCodes[0]) {
            WindowManager.getInstance().closeWndById(8);
          }
          break;
        }
      case 9:
        {
          if (key != Config.keyCodes[6]
              && key != Config.keyCodes[1]) {
            if (key == Config.keyCodes[0]) {
              // keyCodes[0] with selectedIndex -2 reopens window 5 and closes window 11 rather
              // than window 9.
              if (display.selectedIndex == -2) {
                WindowManager.getInstance().getOrOpenWnd(5);
                WindowManager.getInstance().closeWndById(11);
                break;
              }
              WindowManager.getInstance().closeWndById(9);
            }
            break;
          }
          LabelItem label;
          if (getId() == 9005 && (label = (LabelItem) getChild(9005)) != null) {
            // The first buffer value of label 9005 is sent, or 0 when the buffer is missing or
            // empty.
            int first = label.buffer != null && label.buffer.length > 0 ? label.buffer[0] : 0;
            Messenger.getInstance();
            Messenger.sendPacket(
                1009, new Variant((short) 153), new Variant(first));
          }
          break;
        }
      case 10:
        {
          if (key != 0) {
            if (key != Config.keyCodes[0]
                && GameView.lastKeyCode != Config.keyCodes[14]) {
              settings.handleKey(this, key);
              settings.refresh(this);
              break;
            }
            if (key == Config.keyCodes[0]) {
              // Back from the role grid returns to screen 2 when 10006 is shown. Otherwise window
              // 10 closes, window 2 reopens with the saved account, window 109 opens, and the
              // sound channel is reset and finished.
              if (getChild2(10006).isMarked()) {
                ((GridMenu) getChild2(10024)).setCursor(0);
                display.showScreen((byte) 2, this);
                break;
              }
              WindowManager.getInstance().closeWndById(10);
              Screen dialogManager = WindowManager.getInstance().getOrOpenWnd(2);
              String[] userInfo;
              if ((userInfo = GameUtil.loadSelectedAccount("PET_OL_Login_Acount", 1, 0)) != null) {
                ((TextCell) dialogManager.getChild2(2015)).setText(userInfo[0]);
                ((TextCell) dialogManager.getChild2(2016)).setText(userInfo[1]);
              }
              WindowManager.getInstance().getOrOpenWnd(109);
              sound.primaryChannel.reset();
              sound.primaryChannel.finish();
            }
            break;
          }
          if (GameView.lastKeyCode == Config.keyCodes[9]) {
            Screen packManager;
            if ((packManager = WindowManager.getInstance().findWnd(1)) != null) {
              return;
            }
            // A role whose slot 2 is non-zero sends its id with packet 1081 and waits up to 50
            // seconds for the reply.
            if (getId() == 10024) {
              int sel = ((GridMenu) getChild2(10024)).getOrder();
              if (((Variant[]) resources.roles.elementAt(sel))[2].getValue() != 0) {
                Messenger.getInstance();
                Messenger.sendPacket(
                    1081,
                    new IntItem(
                        ((Variant[]) resources.roles.elementAt(sel))[0].getValue()));
                GameView.setNetworkFlags(true, false);
                GameView.waitTimeout = 50000L;
              }
            }
          }
          break;
        }
      case 11:
        if (key != 0) {
          if (key == Config.keyCodes[6]) {
            display.handleSelect(this);
          }
          if (display.uiMode == 3) {
            display.updateLabels(this);
            break;
          }
          display.updateDetailPanel(this);
        }
        break;
      case 12:
        {
          int targ = getId();
          if (key == Config.keyCodes[6]
              || key == Config.keyCodes[1]) {
            display.openMenu();
          }
          if (key != Config.keyCodes[2] && key != Config.keyCodes[3] || targ != 12008) {
            break;
          }
          // Left and right on 12008 shift the slot by -1 or +1 using item 2's amount.
          int delta = key == Config.keyCodes[2] ? -1 : 1;
          GameEngine engine = this.display;
          int amount = getItem(2).getValue();
          getItem(3);
          engine.shiftSlot(this, delta, amount, (byte) 0);
          break;
        }
      case 14:
        if (key == Config.keyCodes[0]) {
          WindowManager.getInstance().closeWndById(14);
        }
        break;
      case 15:
        if (isCurrentState(0)) {
          gameManager.closeWndById(this.typeId / 1000);
          break;
        }
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        display.handlePlayerQuery(this);
        break;
      case 17:
        if (key != Config.keyCodes[1]
            && key != Config.keyCodes[6]) {
          if (key == Config.keyCodes[0]) {
            if (getType() == 8) {
              deselect(8);
              if (getItem(1).getValue() == 2932) {
                notifySelected(3);
                return;
              }
              notifySelected(1);
              return;
            }
            WindowManager.getInstance().closeWndById(17);
          }
          break;
        }
        display.handleInlay(this);
        break;
      case 19:
        if (key != 0) {
          display.refreshBag(this);
        }
        if (key != Config.keyCodes[1]
            && key != Config.keyCodes[6]) {
          break;
        }
        display.handleBagSelect(this);
        break;
      case 20:
        {
          if (key != 0) {
            GameEngine.showTotalCount(this);
          }
          if (key != Config.keyCodes[1]
              && (key != Config.keyCodes[6]
                  || GameView.lastKeyCode == Config.keyCodes[14])) {
            if (key == Config.keyCodes[7]) {
              // keyCodes[7] sends a state update when pendingStage is 0. Otherwise it resets the
              // stage and sends packet 1056 with 32 and the player id.
              if (display.pendingStage == 0) {
                display.sendStateUpdate(this);
                GameEngine.resetLabels(this);
                break;
              }
              display.pendingStage = 0;
              GameEngine.resetLabels(this);
              Variant[] pkt = Messenger.createFields(2);
              pkt[0].setByteValue(32);
              pkt[1].setIntValue(GameWorld.player.getId());
              Messenger.getInstance();
              Messenger.sendPacket(1056, pkt);
              break;
            }
            if (key == Config.keyCodes[8]) {
              resources.stepValue = 1;
              resources.setStep(resources.stepValue);
              settings.lines = resources.chatItems;
              if (settings.lines.size() > MainGameScreen.chatLineLimit) {
                // drop the oldest lines until the limit is reached
                int excess = settings.lines.size() - MainGameScreen.chatLineLimit;
                // With a limit of 50 and 53 lines, the three oldest lines are removed.
                for (int k = 0; k < excess; k++) {
                  settings.lines.removeElementAt(0);
                }
              }
              MenuController.showList(
                  16,
                  ((PageView) getChild2(16)).getPageCount() + 1,
                  settings.lines,
                  this);
              ((TextCell) getChild2(14)).setText("");
              break;
            }
            // keyCodes[0] releases resources, sets item 0 to false, sends packet 1056 with 4 and
            // the player id, and closes window 20.
            if (key == Config.keyCodes[0]) {
              display.releaseResources();
              setItem(0, new BoolItem(false));
              Variant[] leavePkt = Messenger.createFields(2);
              leavePkt[0].setByteValue(4);
              leavePkt[1].setIntValue(GameWorld.player.getId());
              Messenger.getInstance();
              Messenger.sendPacket(1056, leavePkt);
              WindowManager.getInstance().closeWndById(20);
            }
            break;
          }
          display.handleInput(this);
          break;
        }
      case 21:
        // In a non-zero world mode, item 0's time is refreshed every 300 ms.
        if (GameWorld.mode != 0
            && getItem(0) != null
            && System.currentTimeMillis() - ((LongValue) getItem(0)).value > 300L) {
          setItem(0, new LongValue(System.currentTimeMillis()));
        }
        if (key != 0) {
          if (getActiveChild().typeId == 21012
              || getActiveChild().typeId == 21013) {
            MenuController.refreshList(21003, this);
          }
          if (key == Config.keyCodes[6]
              && GameView.lastKeyCode != Config.keyCodes[14]) {
            resources.openSummon(this);
            break;
          }
          if (key == Config.keyCodes[8]) {
            resources.setStep(resources.stepValue);
            updateContentWidth();
          }
        }
        break;
      case 22:
        {
          if (key != 0) {
            if (getActiveChild().getTypeId() == 22012
                || getActiveChild().getTypeId() == 22013) {
              MenuController.refreshList(22003, this);
            }
            if (key != Config.keyCodes[1] && key != Config.keyCodes[6]
                || GameView.lastKeyCode == Config.keyCodes[14]) {
              if (key == Config.keyCodes[8]) {
                resources.stepValue = 1;
                resources.setStep(resources.stepValue);
              } else if (key == Config.keyCodes[0]) {
                resources.closeList(this);
                return;
              }
            } else {
              resources.confirmSelect(this);
            }
          }
          resources.updateList(this);
          if (getChild2(22012) != null
              && (getChild2(22012).isShown()
                  || getChild2(22013).isShown())) {
            // Rows have 2 cells, or 3 in grid 22013. Flag 128 is set only on the last row: order 5
            // in pairs is row 3, which is the last row of a 3-row grid.
            int rowSize = 2;
            if (getActiveChild().typeId == 22013) {
              rowSize = 3;
            }
            if (((GridMenu) getActiveChild()).getOrder() / rowSize + 1
                == ((GridMenu) getActiveChild()).getRowCount()) {
              getActiveChild().setFlag(128, true);
              break;
            }
            getActiveChild().setFlag(128, false);
          }
          break;
        }
      case 23:
        {
          if (key != Config.keyCodes[6]
              && key != Config.keyCodes[1]) {
            if (key == Config.keyCodes[0]) {
              WindowManager.getInstance().closeWndById(23);
              GameUtil.saveSystemSettings();
            }
            break;
          }
          resources.applySettings(this);
          break;
        }
      case 28:
      case 29:
        if (key != Config.keyCodes[1] && key != Config.keyCodes[6]
            || GameView.lastKeyCode == Config.keyCodes[14]) {
          if (key == Config.keyCodes[0]) {
            // Closing windows 28 and 29 sets focusIndex to -1.
            focusIndex = -1;
            WindowManager.getInstance().closeWndById(this.typeId / 1000);
          }
          break;
        }
        NetMessageHandler.refreshDialog(this);
        break;
      case 33:
        if (isCurrentState(6)) {
          toggleGroup();
        }
        break;
      case 45:
        if (key == Config.keyCodes[6]) {
          display.confirmHunt(this);
        }
        if (key != Config.keyCodes[0]) {
          display.refreshRecipeGrid(this, 0);
          break;
        }
        if (key == Config.keyCodes[0]) {
          AutoHuntPanel.locked = false;
          gameManager.closeWndById(this.typeId / 1000);
        }
        break;
      case 46:
        {
          MainGameScreen gamescreen = (MainGameScreen) WindowManager.getInstance().findWnd(3);
          // Every key, 0 included, is stored on window 3 before the mode is chosen.
          gamescreen.pendingInput = key;
          if (key != 0) {
            display.selectMode(key);
          }
          break;
        }
      case 47:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        MountPanelController.getInstance().handleInteract(this);
        break;
      case 50:
        if (key != -1) {
          // Window 50 maps every key except -1 to 999, so the keyCodes[0] check after the switch
          // sees 999.
          key = 999;
        }
        break;
      case 51:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          if (key == Config.keyCodes[0]
              && getItem(0).getBooleanValue()) {
            // Back while item 0 is true clears it, focuses child 1 and sends packet 1520 with 2
            // instead of closing.
            setItem(0, new Variant(false));
            notifySelected(1);
            Messenger.getInstance();
            Messenger.sendPacket(
                1520, new Variant((byte) 2));
            return;
          }
        } else if (!getItem(0).getBooleanValue()) {
          display.handleUnitCommand(this);
        }
        display.refreshResultPreview(this);
        break;
      case 55:
        {
          if (key == Config.keyCodes[0]) {
            Variant v0 = getItem(0);
            int targ = v0.getValue();
            byte firstFlag = (byte) getItem(1).getValue();
            byte secondFlag = (byte) getItem(2).getValue();
            display.dialogRecords = null;
            display.processedCount = 0;
            WindowManager.getInstance().closeWndById(55);
            // Closing window 55 clears its records. When items 1 and 2 are both 1, a packet with
            // item 0's id follows.
            if (firstFlag == 1 && secondFlag == 1) {
              Messenger.getInstance();
              Messenger.sendPacket(
                  1608,
                  new ShortValue((short) 2),
                  new IntItem(74011),
                  new IntItem(targ));
            }
            break;
          }
          Screen shopMgr = WindowManager.getInstance().findWnd(55);
          if (shopMgr != null) {
            display.showRecord(this, display.processedCount);
          }
          break;
        }
      case 57:
        if (key != 0) {
          // While item 1 is 1, any key refocuses 57020, showing a tip first unless item 2 is 1.
          if (getItem(1) != null && getItem(1).getValue() == 1) {
            if (getItem(2).getValue() != 1) {
              WindowManager.getInstance()
                  .openTipWnd(Config.otherStrings[73], "");
            }
            notifySelected(57020);
            break;
          }
          if (key != Config.keyCodes[6]
              && key != Config.keyCodes[1]) {
            break;
          }
          display.handleItemMenu(this);
        }
        break;
      case 58:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          if (key == Config.keyCodes[0]) {
            WindowManager.getInstance().closeWndById(58);
          }
          break;
        }
        display.handleItemAction(this);
        break;
      case 67:
        if (key != Config.keyCodes[6]
            && !isCurrentState(1)) {
          if (!isCurrentState(2)
              && !isCurrentState(3)) {
            if (isCurrentState(0)) {
              WindowManager.getInstance().closeWndById(67);
            }
            break;
          }
          display.showSuccessInfo(this);
          break;
        }
        display.handleSlotAction(this);
        break;
      case 72:
        if (key == Config.keyCodes[2]) {
          settings.scroll(this, -1);
          break;
        }
        if (key == Config.keyCodes[3]) {
          settings.scroll(this, 1);
          break;
        }
        if (key != Config.keyCodes[1]
            && key != Config.keyCodes[6]) {
          break;
        }
        settings.confirm(this);
        break;
      case 78:
        if (key == Config.keyCodes[6]) {
          settings.open(this);
        }
        break;
      case 80:
        resources.handleKey(this, key);
        break;
      case 81:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        display.handleMessage(this);
        break;
      case 82:
        if (key != 0) {
          display.handleMenuKey(this, key);
        }
        break;
      case 87:
        {
          if (key != 0) {
            if (getChild2(87006) == null) {
              return;
            }
            int targ = getActiveChild().typeId;
            GridMenu shopA = (GridMenu) getChild2(87006);
            GridMenu shopB = (GridMenu) getChild2(87008);
            int sel = shopB.getOrder();
            int k = 1;
            // k is the first cursor allowed in grid 87008: 1, or 2 when the first count is 0.
            if (sel == 1 && resources.counts[sel - 1] == 0) {
              k = 2;
            }
            // Up at the top row of one shop grid moves focus to the other. For 87008, the first
            // cell is left out of the row count when the first count is 0.
            if (key == Config.keyCodes[4]) {
              if (targ == 87006
                  && shopA.getOrder() / shopA.getColumnCount() <= 0
                  && shopA.pressedState != -1) {
                notifySelected(87008);
              } else if (targ == 87008) {
                int skip = resources.counts[0] == 0 ? 1 : 0;
                if ((shopB.getOrder() - skip) / shopB.getColumnCount() <= 0
                    && shopB.pressedState != -1) {
                  notifySelected(87006);
                }
              }
            }
            if (targ == 87008
                && shopB.getOrder() < k) {
              shopB.setCursor(k);
            }
            if (targ == 87006
                && shopA.getOrder() < shopA.getItemCount() - 2) {
              if (key == Config.keyCodes[4]) {
                shopA.setCursor(2);
                if (getItem(1).getValue() == 0) {
                  shopA.setCursor(shopA.getItemCount() - 2);
                }
              } else if (key == Config.keyCodes[5]) {
                shopA.setCursor(4);
              }
            }
            if (key != Config.keyCodes[6]
                && key != Config.keyCodes[1]) {
              // Back with 87003 shown restores the group view: 87003 is hidden, the shop children
              // are shown and focused, and cursor is restored. Only otherwise does window 87
              // close.
              if (key == Config.keyCodes[0]) {
                if (getChild2(87003).isMarked()) {
                  setLabels(
                      Config.textStrings[198], "", "");
                  deselect(87003);
                  MenuController.showGroupF(this);
                  for (int j = 0; j < resources.maxCount; j++) {
                    activate(j + 87012, true);
                  }
                  activate(87006, true);
                  activate(87008, true);
                  cursor = resources.savedState;
                  return;
                }
                WindowManager.getInstance().closeWndById(87);
                break;
              }
              if (targ != 87008
                  && !GameUtil.isInCategoryRange(
                      this, shopA.getItemYFor(3))) {
                shopA.setCursor(2);
                notifySelected(87006);
              }
              break;
            }
            if (targ == 87006
                && !GameUtil.isInCategoryRange(
                    this,
                    shopA.getPadding() - 20)) {
              return;
            }
            // Select in 87006: the last two cells send fixed shop packets and cell 2 sends
            // another; other cells send nothing.
            if (targ == 87006) {
              int pick = shopA.getOrder();
              if (pick == shopA.getItemCount() - 2) {
                GameView.setNetworkFlags(true, false);
                Messenger.getInstance();
                Messenger.sendPacket(1533, new ByteValue((byte) 5));
                break;
              }
              if (pick == shopA.getItemCount() - 1) {
                Messenger.getInstance();
                Messenger.sendPacket(
                    1527, new ByteValue((byte) 5), new ByteValue((byte) 1));
                break;
              }
              if (pick == 2) {
                Messenger.getInstance();
                Messenger.sendPacket(
                    1527,
                    new ByteValue((byte) 4),
                    new IntItem(311),
                    new ByteValue((byte) 1));
              }
              break;
            }
            // Select in 87008: the last two cells send a request with 1 or 0. Every other cell
            // except 0, and except 1 when its count is 0, sends that cell's count.
            if (targ == 87008) {
              if (sel == shopB.getItemCount() - 1) {
                Messenger.getInstance();
                Messenger.sendPacket(
                    1608,
                    new ShortValue((short) 2),
                    new IntItem(88000),
                    new IntItem(1));
                break;
              }
              if (sel == shopB.getItemCount() - 2) {
                Messenger.getInstance();
                Messenger.sendPacket(
                    1608,
                    new ShortValue((short) 2),
                    new IntItem(88000),
                    new IntItem(0));
                break;
              }
              if (sel != 0 && (sel != 1 || resources.counts[sel - 1] != 0)) {
                GameView.setNetworkFlags(true, false);
                Messenger.getInstance();
                Messenger.sendPacket(
                    1608,
                    new ShortValue((short) 2),
                    new IntItem(88010),
                    new IntItem(0),
                    new IntItem(
                        resources.counts[sel - 1]));
              }
            }
          }
          break;
        }
      case 92:
        if (key == Config.keyCodes[6]) {
          settings.confirmOption(this);
          break;
        }
        if (key == Config.keyCodes[2]) {
          settings.moveOption(this, -1);
          break;
        }
        if (key == Config.keyCodes[3]) {
          settings.moveOption(this, 1);
        }
        break;
      case 93:
        if (key != 0) {
          resources.updateDetail(this);
        }
        if (key == Config.keyCodes[6]) {
          resources.confirmDetail(this);
        }
        break;
      case 96:
        if (key != 0) {
          settings.select(this);
        }
        if (key == Config.keyCodes[6]) {
          settings.apply(this);
        }
        break;
      case 102:
        {
          if (key != 0) {
            if (key != Config.keyCodes[3]
                && key != Config.keyCodes[2]) {
              if (key != Config.keyCodes[1]
                  && key != Config.keyCodes[6]) {
                if (isCurrentState(0)) {
                  WindowManager.getInstance().closeWndById(102);
                }
                break;
              }
              if (getItem(0) != null) {
                if (getItem(0).getValue() == 1) {
                  Messenger.getInstance();
                  Messenger.sendPacket(
                      1504,
                      new ByteValue((byte) 0),
                      new BalanceMessage(
                          NetMessageHandler.loadClientId()),
                      new IntItem(311));
                  break;
                }
                if (getItem(0).getValue() == 3) {
                  WindowManager manager = WindowManager.getInstance();
                  WindowManager.getInstance();
                  manager.openDialog(
                      "\u786e\u5b9a\u6e05\u7a7a\u6570\u636e\uff0c\u91cd\u65b0\u7edf\u8ba1\u5417\uff1f",
                      "",
                      WindowManager.wndIdToKey(102)
                          + 4,
                      -1,
                      false,
                      this,
                      null);
                }
              }
              break;
            }
            // For modes other than 0 and 3, left and right shift by -1 or +1 from the current
            // value. In mode 4 that value is parsed from a current/total title; otherwise it is
            // item 1. The last argument is ti at mode - 1, so mode 2 passes 4.
            byte[] ti = {3, 4, 0, 5};
            int mode;
            if ((mode = getItem(0).getValue()) != 0 && mode != 3) {
              int delta = 1;
              if (key == Config.keyCodes[2]) {
                delta = -1;
              }
              int current = 0;
              if (mode == 4) {
                // progress text has the form "current/total"
                if (title != null && !title.equals("")) {
                  current =
                      Integer.parseInt(
                          title.substring(
                              0, title.indexOf("/")));
                  Integer.parseInt(
                      title.substring(
                          title.indexOf("/") + 1));
                }
              } else {
                current = getItem(1).getValue();
                getItem(2);
              }
              display.shiftSlot(
                  this,
                  delta,
                  current,
                  ti[
                      getItem(0).getValue()
                          - 1]);
            }
          }
          break;
        }
      case 109:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          if (key == Config.keyCodes[0]) {
            MyMidlet.m_Midlet.exit(true);
          }
          break;
        }
        settings.handleConfirm(this);
        break;
      case 110:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          if (key == Config.keyCodes[0]) {
            WindowManager.getInstance().closeWndById(110);
          }
          break;
        }
        MenuController2.handleConfirmAction(this);
        break;
      case 112:
        if (key != 0) {
          resources.handleInput(key, this);
        }
        break;
      case 114:
        {
          if (key == Config.keyCodes[0]) {
            WindowManager.getInstance().closeWndById(114);
            break;
          }
          if (key == Config.keyCodes[6]) {
            int acorder = 4;
            int acnum = 10;
            // Input limits depend on the field: 114006 takes 8 characters with constraint 0,
            // 114007 takes 13 and the others 10, both with constraint 4.
            if (getId() == 114006) {
              acorder = 0;
              acnum = 8;
            } else if (getId() == 114007) {
              acnum = 13;
            }
            InputBox.showInput(
                Config.otherStrings[375],
                acnum,
                acorder,
                ((TextCell) getChild2(getId())).getText().toString(),
                host);
            break;
          }
          if (key == Config.keyCodes[1]) {
            // Fields 114007 to 114009, and 114006 when shown, must all be filled. A single empty
            // field shows a message and stops.
            int emptyCount = 0;
            for (int j = 0; j < 3; j++) {
              if (((TextCell) getChild2(j + 114007))
                  .getText()
                  .toString()
                  .equals("")) {
                emptyCount++;
              }
            }
            if (getChild2(114006).isMarked()
                && ((TextCell) getChild2(114006))
                    .getText()
                    .toString()
                    .equals("")) {
              emptyCount++;
            }
            if (emptyCount != 0) {
              WindowManager.getInstance()
                  .openTimedWnd(Config.otherStrings[583], 0L);
              return;
            }
            display.account =
                ((TextCell) getChild2(114007)).getText().toString();
            display.password =
                ((TextCell) getChild2(114008)).getText().toString();
            // Item 0 set to 0 opens a connection and asks for a new role, unless a connection is
            // already under way. Any other value sends packet 1055 with mode 3.
            if (getItem(0).getValue() == 0) {
              if (display.isConnecting()) {
                return;
              }
              GameUtil.loadNetSetting();
              display.startConnection(false, (String) null);
              display.sendCreateRoleRequest(this);
              sound.primaryChannel.start();
            } else {
              Messenger.getInstance();
              Messenger.sendPacket(
                  1055,
                  new ByteValue((byte) 3),
                  new BalanceMessage(display.account),
                  new BalanceMessage(display.password),
                  new BalanceMessage(
                      ((TextCell) getChild2(114009))
                          .getText()
                          .toString()),
                  new BalanceMessage(
                      ((TextCell) getChild2(114006))
                          .getText()
                          .toString()));
            }
            // The account and password are kept as pendingLogin before waiting for the reply.
            GameEngine.pendingLogin =
                new String[] {
                  ((TextCell) getChild2(114007))
                      .getText()
                      .toString(),
                  ((TextCell) getChild2(114008))
                      .getText()
                      .toString()
                };
            GameView.setNetworkFlags(true, false);
            GameView.startWaiting();
          }
          break;
        }
      case 116:
        if (key != Config.keyCodes[0]
            && key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          // keyCodes[5] and keyCodes[4] move the scroll offset in item 2 by -3 and +6 pixels, so
          // the text rises faster or moves back down.
          if (key == Config.keyCodes[5]) {
            ((IntItem) getItem(2)).value -= 3;
            break;
          }
          if (key == Config.keyCodes[4]) {
            ((IntItem) getItem(2)).value += 6;
          }
          break;
        }
        resources.confirmAmount(this);
        break;
      case 119:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        GameEngine.handleStage(this);
        break;
      case 120:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        settings.confirmSetting(this);
        break;
      case 121:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        display.sendPartnerAction(this);
        display.refreshIfReady(this);
        break;
      case 122:
        {
          byte type = getType();
          ChargeItem chg = (ChargeItem) getChild2(10);
          // Grid 20 follows list 10 by row: order / columnsPerRow.
          if (key != 0 && type == 10) {
            ((GridMenu) getChild2(20)).setCursor(
                chg.getOrder() / chg.columnsPerRow);
          }
          if (type == 10
              && (key == Config.keyCodes[6]
                  || key == Config.keyCodes[1])) {
            // Item 0 picks allocation mode 0 or 1.
            if (getItem(0).getBooleanValue()) {
              display.allocateStat(this, (byte) 0, 0);
            } else {
              display.allocateStat(this, (byte) 1, 0);
            }
          }
          if (key != Config.keyCodes[1]
              && key != Config.keyCodes[6]) {
            if (key == Config.keyCodes[0]) {
              if (type == 20) {
                ((GridMenu) getChild2(20)).setCursor(chg.getOrder() / 2);
              }
              WindowManager.getInstance().closeWndById(122);
              break;
            }
            if (key != Config.keyCodes[4]
                && key != Config.keyCodes[5] || type != 20) {
              break;
            }
            // Up and down on grid 20 set list 10's focus to 2 * row + 1.
            chg.setFocusIndex(2 * ((GridMenu) getChild2(20)).getOrder() + 1);
            break;
          }
          if (type == 9) {
            display.showConfirmPrompt(this);
            break;
          }
          if (type == 20) {
            InputBox.showInput(
                "\u8bf7\u8f93\u5165\u6279\u91cf\u70b9\u6570",
                6,
                2,
                "",
                host);
          }
          break;
        }
      case 128:
        {
          if (key != Config.keyCodes[6]
              && key != Config.keyCodes[1]) {
            break;
          }
          // With window 90 open, 128004 sends packet 1604 with the iNpc entry picked by window
          // 90's item 1: kind 0 adds the target id, kind 1 adds a byte, and other kinds send only
          // the id. Without window 90, the first item row is sent with packet 1157 and 5.
          if (getId() == 128004) {
            Screen packManager = WindowManager.getInstance().findWnd(90);
            if (packManager != null) {
              int kind =
                  packManager.getItem(1).getValue();
              byte[] iNpc = {6, 8, 12, 18, 17, 18};
              if (kind == 0) {
                Messenger.getInstance();
                Messenger.sendPacket(
                    1604,
                    new ShortValue((short) iNpc[kind]),
                    new ByteValue((byte) 0),
                    new IntItem(
                        packManager
                            .getItem(0)
                            .getValue()),
                    new IntItem(MainGameScreen.selectedTargetId));
              } else if (kind == 1) {
                Messenger.getInstance();
                Messenger.sendPacket(
                    1604,
                    new ShortValue((short) iNpc[kind]),
                    new ByteValue((byte) 0),
                    new IntItem(
                        packManager
                            .getItem(0)
                            .getValue()));
              } else {
                Messenger.getInstance();
                Messenger.sendPacket(
                    1604,
                    new ShortValue((short) iNpc[kind]),
                    new IntItem(
                        packManager
                            .getItem(0)
                            .getValue()));
              }
            }
            if (packManager == null) {
              Variant[] cpn =
                  (Variant[])
                      display.itemRows.elementAt(0);
              Messenger.getInstance();
              Messenger.sendPacket(
                  1157,
                  new ByteValue((byte) 5),
                  new IntItem(cpn[0].getValue()),
                  new IntItem(cpn[1].getValue()));
            }
            WindowManager.getInstance().closeWndById(128);
          }
          if (getId() == 128005) {
            Screen packManager = WindowManager.getInstance().findWnd(90);
            if (packManager == null) {
              Variant[] cpn =
                  (Variant[])
                      display.itemRows.elementAt(0);
              Messenger.getInstance();
              Messenger.sendPacket(
                  1157,
                  new ByteValue((byte) 4),
                  new IntItem(cpn[0].getValue()),
                  new IntItem(cpn[1].getValue()));
            }
            WindowManager.getInstance().closeWndById(128);
          }
          break;
        }
      case 151:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          if (key == Config.keyCodes[8]) {
            resources.setStep(7);
            break;
          }
          if (key != Config.keyCodes[4]
              && key != Config.keyCodes[5]) {
            if (key == Config.keyCodes[0]) {
              MenuController.showGroupD(this);
            }
            break;
          }
          if (getId() == 151009) {
            MenuController.refreshList(-1, this);
          }
          break;
        }
        resources.confirmPickup(this);
        break;
      case 199:
        {
          byte type = getType();
          if (key != Config.keyCodes[6]
              && key != Config.keyCodes[1] || type != 2) {
            break;
          }
          WindowManager.getInstance().closeWndById(199);
          break;
        }
      case 210:
        if (key != Config.keyCodes[2]
            && key != Config.keyCodes[3]
            && key != Config.keyCodes[4]
            && key != Config.keyCodes[5]) {
          if (key == Config.keyCodes[0]) {
            WindowManager.getInstance().closeWndById(210);
            break;
          }
          if (key != Config.keyCodes[6]
              && key != Config.keyCodes[1]) {
            break;
          }
          SaveData.getInstance().showMoveMenu(this);
          break;
        }
        SaveData.getInstance().followLink(this, key);
        break;
      case 220:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          if (key == Config.keyCodes[0]) {
            GameEngine.pruneRecords();
          }
          break;
        }
        display.handleSelection(this);
        break;
      case 242:
        {
          if (key != Config.keyCodes[6]
              && key != Config.keyCodes[1]) {
            if (key != Config.keyCodes[2] && key != Config.keyCodes[3]) {
              break;
            }
            byte type;
            if ((type = getType()) == 28) {
              int delta = key == Config.keyCodes[2] ? -1 : 1;
              display.shiftSlot(
                  this, delta, 0, (byte) 5);
              break;
            }
            if (type != 10 && type != 8) {
              break;
            }
            int source = key == Config.keyCodes[3] ? 8 : 10;
            ((ChargeItem) getChild2(type))
                .setFocusIndex(
                    ((ChargeItem) getChild2(source))
                        .getOrder());
            break;
          }
          MountPanelController.handleAction(this);
          break;
        }
      case 251:
        if (getId() == 251003
            && getChild2(251003).isMarked()
            && key != Config.keyCodes[0]) {
          // Any key except back on a shown 251003 shows info for the focused entry.
          GameEngine.getInstance().showMagicInfo(((GridMenu) getChild2(251003)).getOrder(), this);
        }
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          if (key == Config.keyCodes[0]) {
            WindowManager.getInstance().closeWndById(251);
            GameEngine.getInstance().itemList2 = null;
          }
          break;
        }
        // each enchantable entry occupies three slots in the list
        if (getChild2(251003).isMarked()
            && getId() == 251003
            && ((GridMenu) getChild2(251003)).getOrder() >= 0
            && ((GridMenu) getChild2(251003)).getOrder()
                < GameEngine.getInstance().itemList2.size() / 3) {
          NetMessageHandler.showOptionMenu(
              -1, -1, 1, 34, 0, new String[] {"\u9644\u9b54", "\u67e5\u770b"}, this);
        }
        break;
      case 252:
        {
          if (key != Config.keyCodes[1]
              && key != Config.keyCodes[6]) {
            if (key == Config.keyCodes[7]) {
              LabelItem pages = (LabelItem) getChild2(7);
              if (pages.buffer != null && pages.buffer[0] > 1) {
                display.updateLayout(this, -1);
              }
            } else if (key == Config.keyCodes[8]) {
              LabelItem pages = (LabelItem) getChild2(7);
              if (pages.buffer != null
                  && pages.buffer[1] > 1
                  && pages.buffer[0] < pages.buffer[1]) {
                display.updateLayout(this, 1);
              }
            }
          } else {
            display.checkScroll(this);
          }
          if (key != 0) {
            display.showDetail(this);
          }
          if (getType() != 2) {
            MenuController2.getInstance().setIndex(0);
          }
          break;
        }
      case 253:
        {
          if (key != Config.keyCodes[6]
              && key != Config.keyCodes[1]) {
            if (key == Config.keyCodes[0]) {
              WindowManager.getInstance().closeWndById(253);
            }
            break;
          }
          String[] accOb = {"CMWAP", "CMNET", "CMWAP1"};
          int j = ((GridMenu) getChild2(253004)).getOrder();
          // busy is raised only for index 1. When the list is focused, the choice is saved, window
          // 253 closes, window 2's label is rebuilt from its item 0 prefix, and the saved account
          // and line are written back.
          NetMessageHandler.busy = false;
          if (j == 1) {
            NetMessageHandler.busy = true;
          }
          if (getId() == 253004) {
            ((LabelItem) getChild2(253002)).setText(accOb[j]);
            GameUtil.saveNetSetting(j);
            gameManager.closeWndById(253);
            Screen dialogManager = gameManager.findWnd(2);
            ((LabelItem)
                    dialogManager.getChild2(2020))
                .setText(
                    ((BalanceMessage) dialogManager.getItem(0))
                            .getText()
                        + accOb[j]);
            String[] userInfo =
                GameUtil.loadSelectedAccount(
                    "PET_OL_Login_Acount", 1, 0);
            String[] logInfo =
                GameUtil.loadSelectedAccount(
                    "PET_OL_Login_Line", 1, 0);
            if (userInfo != null) {
              GameUtil.saveAccount(userInfo[0], userInfo[1]);
            }
            if (logInfo != null) {
              GameUtil.reportLogin(
                  Integer.parseInt(logInfo[0]),
                  Integer.parseInt(logInfo[1]),
                  Integer.parseInt(logInfo[2]),
                  logInfo[3],
                  logInfo.length >= 5 ? logInfo[4] : "");
            }
          }
          break;
        }
      case 254:
        {
          if (key != Config.keyCodes[6]
              && key != Config.keyCodes[1]) {
            if (key == Config.keyCodes[0]) {
              WindowManager.getInstance().closeWndById(254);
            }
            break;
          }
          int sel;
          // The first entry of 254002 opens a confirm dialog. Its confirm key, key(254)+2, is
          // handled in onEvent.
          if (getId() == 254002
              && (sel = ((GridMenu) getChild2(254002)).getOrder()) == 0) {
            WindowManager wm = WindowManager.getInstance();
            String text = Config.otherStrings[400];
            WindowManager.getInstance();
            int confirmKey =
                WindowManager.wndIdToKey(254) + 2;
            WindowManager.getInstance();
            wm.openDialog(
                text,
                "",
                confirmKey,
                WindowManager.wndIdToKey(254) + 101,
                false,
                this,
                null);
          }
          break;
        }
      case 265:
        if (key == Config.keyCodes[6]) {
          display.handleInputKey(this);
          break;
        }
        if (key == Config.keyCodes[1]) {
          display.submitInput(this);
          break;
        }
        if (key == Config.keyCodes[0]) {
          GameEngine.closeDialog();
        }
        break;
      case 278:
        resources.refreshPick(this);
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          if (key == Config.keyCodes[0]) {
            WindowManager.getInstance().closeWndById(278);
          }
          break;
        }
        if (getType() != 50
            && !getChild2(2).isMarked()) {
          GameWorld.player.onMenuClick(this, key);
          if (getType() == 1) {
            resources.finishPick(this);
          }
          break;
        }
        resources.finishPick(this);
        break;
      case 371:
        {
          if (key != Config.keyCodes[6]
              && key != Config.keyCodes[1]) {
            if (key == Config.keyCodes[0]) {
              WindowManager.getInstance().getOrOpenWnd(109);
              MainGameScreen.soundEnabled = false;
            }
            break;
          }
          // k is the focused child's local id. 1 enables music, 2 disables it, 5 opens list 4, and
          // 4 sets defaultLimit from a looked-up list by the chosen order and returns to child 1.
          // Every value except 4 and 5 then opens window 109.
          int k = getId() % 1000;
          if (k == 1) {
            WindowManager.getInstance().touchState =
                new SoundPlayer();
            WindowManager.getInstance().touchState.loadSound("s1.mid");
            MainGameScreen.soundEnabled = true;
          } else if (k == 2) {
            MainGameScreen.soundEnabled = false;
          } else {
            if (k == 5) {
              activate(4, true);
              notifySelected(4);
              return;
            }
            if (k == 4) {
              int j = ((ChargeItem) getActiveChild()).getOrder();
              int[] levels =
                  GameUtil.splitInts(
                      Widget.lookupString("soundlov"),
                      ",");
              WindowManager.getInstance().defaultLimit = levels[j];
              deselect(k);
              notifySelected(1);
              return;
            }
          }
          WindowManager.getInstance().getOrOpenWnd(109);
          break;
        }
      case 372:
        // Back sends packet 1009 with 155 and closes the window.
        if (key == Config.keyCodes[0]) {
          Messenger.getInstance();
          Messenger.sendPacket(
              1009, new ShortValue((short) 155));
          WindowManager.getInstance().closeWndById(372);
          return;
        }
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        GameEngine.handleOffer(this);
        break;
      case 398:
        if (key != Config.keyCodes[0]) {
          display.showUnsealHint(this);
        }
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          if (key == Config.keyCodes[0]) {
            WindowManager.getInstance().closeWndById(398);
          }
          break;
        }
        display.onButtonClick(this);
        break;
      case 399:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          if (key == Config.keyCodes[0]) {
            WindowManager.getInstance().closeWndById(399);
          }
          break;
        }
        display.onItemTouch(this);
        break;
      case 600:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        GameEngine.handleItemCommand(this);
        break;
      case 601:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        GameEngine.handleActivatePet(this);
        break;
      case 700:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        MenuController.sendCommand(this, 0);
        break;
      case 701:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        MenuController.sendCommand(this, 0);
        break;
      case 702:
        if (key != Config.keyCodes[6]
            && key != Config.keyCodes[1]) {
          break;
        }
        MenuController.sendCommand(this, 0);
        break;
      default:
        break;
    }
    // keyCodes[0] after the switch presses the focusState child with keyCodes[6]. Without one,
    // reloadFlag closes the window.
    if (key == Config.keyCodes[0]) {
      if (focusState != -1) {
        if (getChild2(focusState) != null) {
          getChild2(focusState)
              .markEvent(Config.keyCodes[6]);
        }
      } else if (WindowManager.reloadFlag) {
        gameManager.closeWndById(this.typeId / 1000);
      }
    }
    // The key is cleared for every window except the main game screen.
    if (!(this instanceof MainGameScreen)) {
      GameView.getInstance().currentKey = 0;
      GameView.lastKeyCode = 0;
    }
  }

/**
 * ActionPage: 负责窗口内的按键导航与滚动，并将选中控件的动作下发为网络消息。
 */
	private static int savedIndex;


	/**
	 * 调整滚动偏移以支持上下翻页与聚焦子项对齐。
	 * @param up true 向上滚动，false 向下滚动
	 * @return 总是返回 false
	 */
	private boolean adjustScroll(boolean up)
	{
		// Returns false on every path. Without an active child, nothing happens when the content
		// fits in height - 30. The step is the active child's getHeight2, or 25.
		boolean hasChild = getActiveChild() != null;

		if (!hasChild && this.scrollRange <= this.height - 30)
		{
			return false;
		}

		int step = 25;

		if (hasChild)
		{
			step = getActiveChild().getHeight2();			
		}

		if (up)
		{
			if (hasChild)
			{
				getActiveChild().isShown();
			}

			// Up moves back by one step, clamped at 0.
			this.scrollOffset = this.scrollOffset - step;
			
			if (this.scrollOffset < 0)
			{
				this.scrollOffset = 0;
			}
		}
		else
		{
			// visibleHeight is height, less 30 in state 2 and 25 in other states except -1 and 3.
			// Nothing scrolls when the end is already visible.
			int visibleHeight = this.height;

			if (this.state != 3)
			{
				if (this.state == 2)
				{
					visibleHeight = visibleHeight - 5 - 25;
				}
				else if (this.state != -1)
				{
					visibleHeight = visibleHeight - 25;
				}
			}
			
			if (this.scrollRange <= visibleHeight + this.scrollOffset)
			{
				return false;
			}

			if (hasChild && getActiveChild().isShown())
			{
				// With a shown child, the page scrolls one step plus however far the child's
				// bottom would still pass the window bottom minus 30. index moves by the same
				// amount.
				this.scrollOffset = this.scrollOffset + step;
				this.index = this.index + step;

				int childStep = step;
				int padding = getActiveChild().getPadding();

				if (padding + childStep > this.posY + this.height - 30)
				{
					this.scrollOffset = this.scrollOffset
							+ (padding + childStep - (this.posY + this.height - 30));
					this.index = this.index
							+ (padding + childStep - (this.posY + this.height - 30));
				}
				else if (padding + childStep > GameView.screenHeight)
				{
					this.scrollOffset = this.scrollOffset
							+ (padding + childStep - (GameView.screenHeight - 30));
					this.index = this.index
							+ (padding + childStep - (GameView.screenHeight - 30));
				}
			}
			else
			{
				this.scrollOffset += 25;
				this.index += 25;				
			}
			
			// Clamp so the end is never scrolled above visibleHeight: with range 500, visible 270
			// and offset 265, the offset becomes 230.
			if (this.scrollRange - this.scrollOffset < visibleHeight)
			{
				this.scrollOffset = this.scrollRange - visibleHeight;
			}

			if (this.scrollOffset < 0)
			{
				this.scrollOffset = 0;
			}
		}

		return false;
	}

	/**
	 * 子 Screen 的当前控件为计数项且其目标状态为 35 时，将其状态下发给服务器。
	 * @param screen 子 Screen
	 * @return 总是返回 false
	 */
	public final boolean accepts(Screen screen)
	{
		// For a list with flag 8 whose focused page has pressedState 35, sends the list id, the
		// page's four states and the list order.
		if (screen.activeChild != null
				&& screen.activeChild.getKind() == 4
				&& (((Widget) screen.activeChild).styleFlags & 8) != 0)
		{
			ChargeItem chargeItem = (ChargeItem) screen.activeChild;

			if (((PageView) chargeItem.focusedItem).pressedState == 35)
			{
				Messenger.getInstance();

				Messenger.sendPacket(1608,
						new ShortValue(
								(short) 2),
						new IntItem(chargeItem.typeId),
						new IntItem(((PageView) chargeItem.focusedItem).pressedState),
						new IntItem(chargeItem.focusedItem.disabledState),
						new IntItem(chargeItem.focusedItem.normalState),
						new IntItem(chargeItem.focusedItem.focusState),
						new IntItem(chargeItem.getOrder()));
			}

			return false;
		}

		return false;
	}

	/**
	 * 构造并发送网络消息以触发动作或与服务器交互。
	 * @param actionCode 动作关键码
	 * @param windowId 窗口 ID
	 * @param inputType 输入类型
	 * @param source 触发的 Widget
	 */
	private void dispatchAction(int actionCode, int windowId, int inputType, Widget source)
	{
		String option = "";
		Screen screen = WindowManager.getInstance().findWnd(windowId);

		if (source != null)
			screen.notifySelected(source.typeId);

		// The chosen option text is read only for code 1789450000; for other codes it stays empty.
		if (actionCode == 1789450000)
		{
			option = (
				NetMessageHandler.getInstance()).getSelectedText(
					10);
		}

		// A window with no active child and a normalState builds packet 1608 by hand: the two
		// fields plus every buffer value of the normalState label, sent through
		// Network.connection.dispatchSecondary.
		if (screen.getActiveChild() == null && screen.normalState != -1)
		{
			Variant args[] = Messenger.createFields(2);
			args[0].setShortValue((short) 2);
			args[1].setIntValue(screen.typeId + screen.normalState);
			Messenger.getInstance();

			int buffer[] =
				((LabelItem) screen.getChild2(screen.normalState)).
					buffer;
			Variant argsCopy[] = args;

			int messageId = 1608;
			DataWriter writer = new DataWriter();
			writer.writeShort(messageId);
			if (argsCopy != null)
			{
				byte argCount = (byte) argsCopy.length;
				for (int k = 0; k < argCount; k++)
				{
					writer.writeItem(argsCopy[k]);
				}

				byte bufferCount = 0;
				if (buffer != null)
					bufferCount = (byte) buffer.length;
				for (int k = 0; k < bufferCount; k++)
				{
					writer.writeItem(new Variant(buffer[k]));
				}
			}

			NetMessageHandler handler = 
				Network.connection;
			handler.dispatchSecondary(writer.bytes.toByteArray());
		}

		if (screen == null)
			return;

		if (screen.getActiveChild() == null)
			return;

		if (!screen.getActiveChild().isMarked())
			return;

		// The rest depends on the active child's kind: 2 is a label, 4 a list, 7 a text field, 11
		// a page view and 12 a grid. The child must be shown.
		byte kind = screen.getActiveChild().getKind();
		int childId = screen.getActiveChild().getTypeId();

		if (kind == 2)
		{
			LabelItem label = (LabelItem) screen.getActiveChild();

			if (!label.isMarked())
				return;

			// Labels whose id ends in 60 to 69 first send every shown text field, sorted by id, in
			// batches of five: header 9, the batch number, the count, then the texts. Twelve
			// fields go out as 5, 5 and 2 in batches 0 to 2.
			if (childId % 100 >= 60 && childId % 100 < 70)
			{
				Vector vector = sortIds(collectSelectableEntities());
				for (int page = 0; vector.size() > 0; page++)
				{
					// 每批最多发送 5 个输入框的内容
					byte batch = (byte) (vector.size() > 5 ? 5 : vector.size());
					Variant batchArgs[] = Messenger.createFields(batch + 3);
					batchArgs[0].setShortValue((short) 9);
					batchArgs[1].setByteValue(page);
					batchArgs[2].setByteValue(batch);

					for (int k = 0; k < batch; k++)
					{
						TextCell cell = (TextCell) screen.getChild2(((Variant) vector.elementAt(k)).getValue());
						if ((cell.styleFlags & 16) != 0)
							batchArgs[k + 3].setStringValue(cell.joinLines().toString());
						else
							batchArgs[k + 3].setStringValue(cell.getText().toString());
					}

					for (int k = 0; k < batch; k++)
					{
						vector.removeElementAt(0);
					}

					Messenger.getInstance();

					Messenger.sendPacket(1608,
						 batchArgs);
				}
			}

			// A label without a buffer gets {1, 0}. A first value of 0 blocks the send; otherwise
			// packet 1608 carries 2, the id and every buffer value.
			if (label.buffer == null)
			{
				int initial[];
				initial = label.buffer = new int[2];
				initial[0] = 1;
				initial[1] = 0;
			}
			byte bufferCount = (byte) label.buffer.length;
			if (bufferCount > 0 && label.buffer[0] == 0)
				return;

			GameView.setNetworkFlags(true,false);

			Variant values[] = Messenger.createFields(bufferCount + 2);
			values[0].setShortValue((short) 2);
			values[1].setIntValue(childId);

			for (int k = 0; k < bufferCount; k++)
			{
				values[k + 2].setIntValue(label.buffer[k]);
			}

			Messenger.getInstance();

			Messenger.sendPacket(1608,
				 values);
		}
		else if (kind == 4)
		{
			// The list comes from this page's active child, while screen supplies the window. An
			// option text goes to handlePendingOption; otherwise the focused item is tapped.
			ChargeItem chargeItem = (ChargeItem) getActiveChild();
			int chargeCount = chargeItem.focusIndex;

			if (!option.equals(""))
			{
				this.handlePendingOption(
					(ActionPage) screen,
					option,
					chargeItem.getFocusedItem(),
					childId, chargeCount);

				return;
			}

			if (screen == null)
				return;

			if (chargeItem.focusedItem == null)
				return;

			this.handleCellTap(screen, chargeItem.focusedItem, childId, kind,
				chargeItem);
		}
		else if (kind == 7)
		{
			TextCell textCell = (TextCell) this.getActiveChild();
			String text;
			if ((textCell.styleFlags & 16) != 0)
				text = textCell.joinLines().toString();
			else
				text = textCell.getText().toString();
			// Field 231003 with text sends its number, and 0 clears the field and shows an error.
			// Other fields open an input box, the short form when the field has no items.
			if (childId == 231003 && textCell != null && !"".equals(text))
			{
				int value = Integer.parseInt(text);
				if (value == 0)
				{
					textCell.setText("");
					WindowManager.getInstance().openMsgWnd("",
						"请输入正确数值!", 1,
						GameView.screenHeight / 3 << 1, 3000L);
					return;
				}

				GameView.setNetworkFlags(true,false);
				Messenger.getInstance();
				Messenger.sendPacket(1608,
					new ShortValue(
						(short) 2),
					new IntItem(childId),
					new IntItem(value),
					new IntItem(1));
			}
			else
			{
				if (textCell.items == null)
					InputBox.showInput("请输入", textCell.settings[0], TextCell.mapConstraint(textCell.settings[1]), text, this);
				else
					MyMidlet.setDisplayable(new InputBox("请输入", this, this));
			}
		}
		else if (kind == 11)
		{
			// A page view turned into a list arrow also sends the list's states with an empty
			// text. The menu opens in either case.
			if (this.applyConsumable(screen.getActiveChild()))
			{
				ChargeItem consumable = (ChargeItem) screen
					.getActiveChild();

				if (consumable != null)
				{
					Messenger.getInstance();
					Messenger.sendPacket(1608,
						new ShortValue(
							(short) 2),
						new IntItem(consumable.typeId),
						new IntItem(((PageView) consumable.focusedItem).pressedState),
						new IntItem(consumable.focusedItem.disabledState),
						new IntItem(consumable.focusedItem.normalState),
						new IntItem(consumable.focusedItem.focusState),
						new BalanceMessage(""),
						new IntItem(consumable.getOrder()));
				}
			}

			MenuController.showMenu(this, childId, -1, null);

			return;
		}
		else if (kind == 12)
		{
			GridMenu grid = (GridMenu) screen
				.getActiveChild();
			// With flag 4 the index drops to the start of its row: index 7 with 3 columns becomes
			// 6.
			int cellIndex = grid.indices[0];
			if ((grid.styleFlags & 4) != 0)
			{
				cellIndex = cellIndex
					 / grid.columnWidths.length * grid.columnWidths.length;
			}
			Widget cell = grid.items4[cellIndex];
			if (cell == null)
				return;
			
			if (option.equals(""))
			{
				if (inputType == 1)
				{
					// pressedState 100 to 199 opens an option menu built from hints[pressedState %
					// 10]: entries are separated by _, and each label is the text before @. The
					// menu is placed at the focused cell of grid 93005 in window 93.
					if (cell.pressedState < 200 && cell.pressedState >= 100)
					{
						screen.commands = GameUtil.splitString(screen.hints[cell.pressedState % 10], "_");
						String labels[] = new String[screen.commands.length];
						for (int k = 0; k < screen.commands.length; k++)
						{
							int at = screen.commands[k].indexOf("@");
							labels[k] = screen.commands[k].substring(0,
								at);
						}

						Screen gridScreen = (WindowManager.getInstance()).findWnd(
							93);
						int itemX = ((GridMenu) gridScreen.getChild2(93005)).getItemX(
							((GridMenu) gridScreen.getChild2(93005)).indices[0],
							true, false);
						int itemY = ((GridMenu) gridScreen.getChild2(93005)).getItemY(
							((GridMenu) gridScreen.getChild2(93005)).indices[0],
							true);
						(NetMessageHandler.getInstance()).showOptionMenu(
							itemX, itemY, 1, 34, 0,
							labels, screen);
					}
					else
					{
						// Other cells send the cell's pressedState with the id of MenuController's
						// selected item.
						GameView.setNetworkFlags(true,false);
						MenuController menu = MenuController.getInstance();
						Item item = menu.getSelectedItem();

						Messenger.getInstance();
						Messenger.sendPacket(1608,
							new ShortValue(
								(short) 2),
							new IntItem(childId),
							new IntItem(cell.pressedState),
							new IntItem(item.id));
					}
				}
				else
				{
					handleCellTap(screen, cell, childId, kind, grid);
				}
			}
			else
			{
				this.handlePendingOption(
					(ActionPage) screen, option, cell,
					childId, grid.indices[0]);
			}
		}
	}

	/**
	 * 处理用户选定的选项并向服务器发送相应命令。
	 * @param page 源页面
	 * @param selected 用户选中的文本
	 * @param widget 相关控件
	 * @param childId 控件 ID
	 * @param slot 选中索引
	 */
	private void handlePendingOption(
		ActionPage page, String selected, Widget widget, int childId, int slot)
	{
		// Finds the command whose label equals the chosen text. Commands have the form
		// label@value@tag, and value is sent as an int. A tag from 0 to 9 instead opens a sub-menu
		// from hints[tag] and records the entry as defaultTag, so Use@5@3 opens hints[3].
		if (page.commands != null)
		{
			for (int i = 0; i < page.commands.length; i++)
			{
				int separator = page.commands[i].indexOf("@");

				if (selected.equals(page.commands[i].substring(0, separator)))
				{
					String parts[] = GameUtil.splitString(page.commands[i], "@");
					if (parts.length > 2 && Integer.parseInt(parts[2].toString()) / 10 == 0)
					{
						page.commands = GameUtil.splitString(page.hints[Integer.parseInt(parts[2].toString()) % 10], "_");
						String labels[] = new String[page.commands.length];
						for (int k = 0; k < page.commands.length; k++)
						{
							int at = page.commands[k].indexOf("@");
							labels[k] = page.commands[k].substring(0,
								at);
						}
						 
						defaultTag = (byte) i;
						(NetMessageHandler.getInstance()).showOptionMenu(
							-1, -1, 1, 34, 0, labels, page);

						return;
					}
					
					// After a sub-menu, the defaultTag entry of the widget's hint list supplies a
					// tag. In the last branch below, a tag from 0 to 9 replaces the state that is
					// sent.
					String hintParts[] = GameUtil.splitString(page.hints[widget.pressedState % 10], "_");
					
					String tagParts[] = null;
					
					if (defaultTag != -1)
						tagParts = GameUtil.splitString(hintParts[defaultTag], "@");
					
					String text = "";
					if (widget instanceof LabelItem)
					{
						text = ((LabelItem) widget).getText();
					}

					// pressedState 100 to 199 adds the item looked up in window 93. 50 to 59 opens
					// a menu for one fixed option text and otherwise sends. 60 to 69 and every
					// other value send the widget's states with the value, text and slot.
					if (widget.pressedState < 200 && widget.pressedState >= 100)
					{
						Item item = null;
						Screen gridScreen;
						if ((gridScreen = WindowManager.getInstance().findWnd(93)) != null)
						{
							item = page.resources.lookupItem(gridScreen, page.resources.pool, 93005, 93004, true, ((BoolItem) gridScreen.getItem(0)).value);
						}
						GameView.setNetworkFlags(true,false);
						Messenger.getInstance();
						Messenger.sendPacket(1608,
							new ShortValue(
								(short) 2),
							new IntItem(childId),
							new IntItem(widget.pressedState),
							new IntItem(item.id),
							new IntItem(widget.normalState),
							new IntItem(widget.focusState),
							new IntItem(Integer.parseInt(parts[1].toString())),
							new BalanceMessage(text), new IntItem(slot));
					}
					else if (widget.pressedState < 60 && widget.pressedState >= 50)
					{
						if (selected.equals("更换"))
							openMenu(widget.pressedState,
								page);
						else
						{
							GameView.setNetworkFlags(true,false);
							Messenger.getInstance();
							Messenger.sendPacket(1608,
								new ShortValue(
									(short) 2),
								new IntItem(childId),
								new IntItem(widget.pressedState),
								new IntItem(widget.disabledState),
								new IntItem(widget.normalState),
								new IntItem(widget.focusState),
								new IntItem(Integer.parseInt(parts[1].toString())),
								new BalanceMessage(text), new IntItem(slot));
						}
					}
					else if (widget.pressedState < 70 && widget.pressedState >= 60)
					{
						GameView.setNetworkFlags(true,false);
						Messenger.getInstance();
						Messenger.sendPacket(1608,
							new ShortValue(
								(short) 2),
							new IntItem(childId),
							new IntItem(widget.pressedState),
							new IntItem(widget.disabledState),
							new IntItem(widget.normalState),
							new IntItem(widget.focusState),
							new IntItem(Integer.parseInt(parts[1].toString())),
							new BalanceMessage(text), new IntItem(slot));
					}
					else
					{
						GameView.setNetworkFlags(true,false);

						int state = widget.pressedState;
						if (tagParts != null && tagParts.length > 2 && Integer.parseInt(tagParts[2].toString()) / 10 == 0)
						{
							state = Integer.parseInt(tagParts[2].toString()) % 10;
						}
						
						Messenger.getInstance();
						Messenger.sendPacket(1608,
							new ShortValue(
								(short) 2),
							new IntItem(childId),
							new IntItem(state),
							new IntItem(widget.disabledState),
							new IntItem(widget.normalState),
							new IntItem(widget.focusState),
							new IntItem(Integer.parseInt(parts[1].toString())),
							new BalanceMessage(text), new IntItem(slot));
						// A non-zero selectMode sets pendingAction 21, which handleCellTap checks
						// on the next tap.
						if (Config.selectMode != 0)
						{
							Config.pendingAction = 21;
						}
					}

					// The menu is used up: commands are cleared, defaultTag is reset and windows
					// 28 to 30 close.
					GameUtil.splitString(page.commands[i], "@");
					page.commands = null;

					defaultTag = -1;

					for (int k = 0; k < 3; k++)
					{
						(WindowManager.getInstance()).closeWndById(
							k + 28);
					}

					return;
				}
			}
		}
	}

	/**
	 * 处理单项被点击或触发的逻辑。
	 * @param screen 源 Screen
	 * @param widget 被点击的控件
	 * @param childId 控件 ID
	 * @param kind 容器类型
	 * @param container 容器项
	 */
	private void handleCellTap(
		Screen screen, Widget widget, int childId, byte kind, Widget container)
	{
		// While pendingAction is 21 and MenuController has pending entries, the tap attaches them
		// instead of acting.
		if (Config.pendingAction == 21)
		{
			int pending = (MenuController.getInstance()).countPending(screen);
			if (pending > 0)
			{
				(MenuController.getInstance()).attachItem(screen, container, pending);
				return;
			}
		}

		// pressedState 10 to 49 and 70 or more act directly: below 20, or 100 to 199, opens a
		// menu; 20 to 39 sends the states with the cell index or list order; 201 to 249 sends two
		// states. 40 to 49, 70 to 99, 200 and 250 or more do nothing. Values below 10 and 50 to 69
		// use the hint menu below.
		if (widget.pressedState >= 10 && (widget.pressedState >= 70 || widget.pressedState < 50))
		{
			if (widget.pressedState < 20 || widget.pressedState < 200 && widget.pressedState >= 100)
			{
				openMenu(widget.pressedState, screen);
				return;
			}

			if (widget.pressedState < 40)
			{
				if (kind == 12)
				{
					GameView.setNetworkFlags(true,false);
					
					int cellIndex = ((GridMenu) container).indices[0];
					Messenger.getInstance();
					Messenger.sendPacket(1608,
						new ShortValue(
							(short) 2),
						new IntItem(childId),
						new IntItem(widget.pressedState),
						new IntItem(widget.disabledState),
						new IntItem(widget.normalState),
						new IntItem(widget.focusState),
						new IntItem(cellIndex),
						new BalanceMessage(((LabelItem) widget).getText()));
					return;
				}

				if (kind == 4)
				{
					ChargeItem chargeItem = (ChargeItem) container;
					int chargeCount = chargeItem.focusIndex;
					// A list item whose normalState and disabledState are both 0 sends nothing.
					if (widget.normalState == 0 && widget.disabledState == 0)
						return;

					Messenger.getInstance();
					Messenger.sendPacket(1608,
						new ShortValue(
							(short) 2),
						new IntItem(childId),
						new IntItem(widget.pressedState),
						new IntItem(widget.disabledState),
						new IntItem(widget.normalState),
						new IntItem(widget.focusState),
						new IntItem(0),
						new BalanceMessage(""),
						new IntItem(chargeCount));
					
					GameView.setNetworkFlags(true,false);
					return;
				}
			}
			else if (widget.pressedState < 250 && widget.pressedState > 200)
			{
				Messenger.getInstance();
				Messenger.sendPacket(1608,
					new ShortValue(
						(short) 2),
					new IntItem(childId),
					new IntItem(widget.pressedState),
					new IntItem(widget.disabledState));
			}
		}
		else
		{
			int hintIndex = widget.pressedState % 10;
			Screen target = screen;
			// pressedState -1 gives hintIndex -1 and opens nothing; 55 opens hints[5].
			if (screen.hints != null && hintIndex != -1)
			{
				target.commands = GameUtil.splitString(target.hints[hintIndex], "_");

				String labels[] = new String[target.commands.length];
				for (int k = 0; k < target.commands.length; k++)
				{
					int at = target.commands[k].indexOf("@");
					labels[k] = target.commands[k].substring(0, at);
				}

				(NetMessageHandler.getInstance()).showOptionMenu(-1, -1, 1,
					34, 0, labels, target);

				return;
			}
		}
	}

	/**
	 * 按状态码的个位选择菜单类型并打开菜单。
	 */
	public static void openMenu(int state, Screen screen)
	{
		// The last digit picks one of five menu types, so it must be 0 to 4; state 13 opens type
		// 8.
		int menuTypes[] = {1, 2, 4, 8, 3};
		int slot = state % 10;
		MenuController.getInstance().open(menuTypes[slot], screen, true, null, true, (short) 0, -1);
	}

	/**
	 * 根据按键滚动页面，或把焦点移到相邻的控件上。
	 * @return true 表示按键已被处理
	 */
	private boolean tryTriggerAction(Widget widget, int key)
	{
		// keyCodes[1] presses the normalState child with keyCodes[6] and reports the key as
		// unhandled.
		if (key == Config.keyCodes[1])
		{
			if (normalState != -1 && getChild2(normalState) != null)
				getChild2(normalState).markEvent(Config.keyCodes[6]); 
			return false;
		}

		int pressedKey = key;
		ActionPage page = this;
		Widget active = getActiveChild();
		boolean scrolled;

		// Up and down scroll the page. For a state other than -1, down counts as handled only when
		// the child still reaches past the bottom: in window 87 past the bottom edge, and for
		// other children that are neither grid nor page view, past the bottom minus 30. Grids with
		// flag 0x10 are not scrolled here.
		if (page.state != -1 && active != null)
		{
			if (!(active instanceof GridMenu) || (active.styleFlags & 0x10) == 0)
			{
				int padding = active.getPadding();
				if (pressedKey == Config.keyCodes[4])
				{
					page.adjustScroll(true);
				}
				if (pressedKey == Config.keyCodes[5])
				{
					page.adjustScroll(false);
					if (page.getActiveChild().getPadding() > page.posY + page.height && page.typeId == 87000)
						scrolled = true;
					else if (padding > page.posY + page.height - 30 && !(active instanceof GridMenu) && !(active instanceof PageView))
						scrolled = true;
					else
						scrolled = false;
				}
				else
					scrolled = false;
			}
			else
				scrolled = false;
		}
		else
		{
			if (pressedKey == Config.keyCodes[4])
			{
				page.adjustScroll(true);
			}
			else if (pressedKey == Config.keyCodes[5])
			{
				page.adjustScroll(false);
			}
			scrolled = false;
		}

		if (scrolled)
			return true;

		// A grid that can still move inside itself keeps the key.
		if ((widget instanceof GridMenu) && ((GridMenu) widget).canMove(key))
			return false;

		int target = -1;

		if (widget == null)
			return false;

		// Left goes to normalState, right to focusState, up to pressedState and down to
		// disabledState, when that state is set and the child is at that edge. A list with 3
		// columns is at a row start for focus 3, since (3 + 1) % 3 is 1, and at a row end for
		// focus 2.
		if (key == Config.keyCodes[2])
		{
			if (widget instanceof TextCell)
			{
				target = ((TextCell) widget).getStateId(key);
			}
			else if (widget instanceof ChargeItem)
			{
				ChargeItem chargeItem = (ChargeItem) widget;
				boolean atRowStart = chargeItem.columnsPerRow == 1
						|| chargeItem.columnsPerRow > 1 && (chargeItem.focusIndex + 1) % chargeItem.columnsPerRow == 1;
				if (atRowStart)
					if (widget.normalState != -1)
					{
						target = widget.normalState;
					}
			}
			else if (widget.normalState != -1)
			{
				target = widget.normalState;
			}
		}
		else if (key == Config.keyCodes[3])
		{
			if (widget instanceof TextCell)
			{
				target = ((TextCell) widget).getStateId(key);
			}
			else if (widget instanceof ChargeItem)
			{
				ChargeItem chargeItem = (ChargeItem) widget;
				boolean atRowEnd = chargeItem.columnsPerRow == 1
						|| chargeItem.columnsPerRow > 1 && chargeItem.focusIndex > 0 && (chargeItem.focusIndex + 1) % chargeItem.columnsPerRow == 0;
				if (atRowEnd)
					if (widget.focusState != -1)
					{
						target = widget.focusState;
					}
			}
			else if (widget.focusState != -1)
			{
				target = widget.focusState;
			}
		}
		else if (key == Config.keyCodes[4])
		{
			if (widget.pressedState != -1)
				if (widget instanceof PageView)
				{
					PageView pageView = (PageView) widget;
					boolean leave;
					// A page view leaves upward from its first line when that line is not above
					// the top, resetting its selection, or at any line when flag 0x10 is set.
					if (pageView.selectedIndex == 0
							&& pageView.getLineY(pageView.selectedIndex) - pageView.posY >= 0)
					{
						pageView.selectedLink = null;
						pageView.selectedLine = 0;
						leave = true;
					}
					else
					{
						leave = (pageView.styleFlags & 0x10) != 0;
					}

					if (leave)
					{
						target = widget.pressedState;
					}
				}
				else if (widget instanceof ChargeItem)
				{
					ChargeItem chargeItem = (ChargeItem) widget;
					boolean atFirstRow = chargeItem.rows > 1 && chargeItem.columnsPerRow > 1 && chargeItem.focusIndex - chargeItem.columnsPerRow < 0
							|| chargeItem.focusIndex == 0
							|| chargeItem.rows == 1;
					if (atFirstRow)
						target = widget.pressedState;
				}
				else
				{
					target = widget.pressedState;
				}
		}
		else if (key == Config.keyCodes[5] && widget.disabledState != -1)
		{
			boolean atEnd = widget instanceof PageView ? ((PageView) widget).isAtLastPage() :
				(widget instanceof ChargeItem ? ((ChargeItem) widget).isAtEnd() : true);
			if (atEnd)
			{
				target = widget.disabledState;
			}
		}

		if (target != -1)
		{
			int entryId = target;
			ActionPage owner = this;
			// Local ids are made absolute, so target 4 in window 57 becomes 57004.
			if (entryId < 1000)
				entryId = owner.typeId / 1000 * 1000 + entryId;

			Widget next;
			
			if ((next = (Widget) owner.children3.get(entryId)) != null)
			{
				widget.setPinned(false);
				next.setPinned(true);
				setActiveChild(next);
				this.settings.setIndex(0);
				if (next instanceof PageView)
				{
					((PageView) next).selectedIndex = 0;
					((PageView) next).selectedLine = 0;
				}
				else if (next instanceof GridMenu)
					((GridMenu) next).setCursor(0);
			}
			
			// Moving to a list also notifies the host with code 6.
			if (next instanceof ChargeItem)
				host.onEvent(6, this);

			// After moving down onto a shown child whose bottom lies below a third of the screen,
			// the page scrolls once.
			if (getActiveChild() != null
					&& getActiveChild().isShown()
					&& key == Config.keyCodes[5]
					&& getActiveChild().getPadding() > GameView.screenHeight / 3)
			{
				adjustScroll(false);
			}

			return true;
		}
		else
			return false;
	}

	/**
	 * 根据按键码分派到对应的控件动作。
	 */
	private void routeEvent(int key, Widget widget)
	{
		if (widget == null)
			return;

		// Digit keys keyCodes[9] to keyCodes[18] become actions 27 to 36. Without a digit,
		// keyCodes[7] and keyCodes[8] become 37 and 38.
		if (GameView.lastKeyCode != 0)
		{
			if (GameView.lastKeyCode == Config.keyCodes[9])
				handleItemAction(27, widget);
			else if (GameView.lastKeyCode == Config.keyCodes[10])
				handleItemAction(28, widget);
			else if (GameView.lastKeyCode == Config.keyCodes[11])
				handleItemAction(29, widget);
			else if (GameView.lastKeyCode == Config.keyCodes[12])
				handleItemAction(30, widget);
			else if (GameView.lastKeyCode == Config.keyCodes[13])
				handleItemAction(31, widget);
			else if (GameView.lastKeyCode == Config.keyCodes[14])
				handleItemAction(32, widget);
			else if (GameView.lastKeyCode == Config.keyCodes[15])
				handleItemAction(33, widget);
			else if (GameView.lastKeyCode == Config.keyCodes[16])
				handleItemAction(34, widget);
			else if (GameView.lastKeyCode == Config.keyCodes[17])
				handleItemAction(35, widget);
			else if (GameView.lastKeyCode == Config.keyCodes[18])
				handleItemAction(36, widget);
		}
		else if (key == Config.keyCodes[7])
		{
			handleItemAction(37, widget);
		}
		else if (key == Config.keyCodes[8])
			handleItemAction(38, widget);
	}

	/**
	 * 按窗口类型处理子控件上的按键。
	 *
	 * @param key 按键值
	 * @param widget 接收按键的子控件
	 */
	private void handleItemAction(int key, Widget widget) {
		// The action goes to the handler of the child's window family.
		switch (widget.typeId / 1000) {
			case 1: {
				Screen form = WindowManager.getInstance().findWnd(1);
				int currentId = display.currentId;
				WindowManager.getInstance();
				// Window 1 opens an input for its field 1003 only while the engine is on
				// key(139)+2 and 139012 is focused.
				if (currentId == WindowManager.wndIdToKey(139) + 2 && getId() == 139012) {
					InputBox.showInput(Config.otherStrings[375], 48, 1, ((TextCell) form.getChild2(1003)).getText().toString(), form);
					return;
				}
				break;
			}
			case 2:
				// Fields 2015 and 2016 open input boxes limited to 13 characters, with constraints
				// 4 and 65536.
				if (getId() == 2015) {
					InputBox.showInput(Config.otherStrings[371], 13, 4, ((TextCell) getChild2(2015)).getText().toString(), this);
					return;
				}
				if (getId() == 2016) {
					InputBox.showInput(Config.otherStrings[372], 13, 65536, ((TextCell) getChild2(2016)).getText().toString(), this);
					return;
				}
				break;
			case 8:
				if (key == 27) {
					gameManager.closeWndById(8);
					return;
				}
				break;
			case 10:
				if (getId() == 10006) {
					InputBox.showInput(Config.otherStrings[375], 10, 0, ((TextCell) getChild2(10006)).getText().toString(), this);
					return;
				}
				break;
			case 21:
				resources.onListKey(key, this);
				return;
			case 22:
				resources.onDetailKey(key, this);
				return;
			case 28:
			case 29:
			case 30:
				sound.handleOptionKey(this, key);
				return;
			case 45:
				display.refreshRecipeGrid(this, key);
				return;
			case 252:
				// Actions 28 to 35 focus rows 0 to 7 of list 252001.
				if (key > 27 && key < 36) {
					((ChargeItem) getChild2(1)).setFocusIndex((byte) (key - 28));
					getChild2(1).layout();
					display.checkScroll(this);
					display.showDetail(this);
					return;
				}
				break;
			default: {
				if (getActiveChild() == null) {
					return;
				}
				byte mode;
				// A list in a mode above 0 turns the digit into an index: keyCodes[9] gives 9 and
				// keyCodes[7] gives 8; otherwise the code minus 49, or minus 50 above keyCodes[14]
				// in mode 1. A valid index is focused and pressed with keyCodes[6].
				if ((mode = ((ChargeItem) widget).mode) > 0) {
					// 将数字键换算为列表下标
					int index;
					if (GameView.lastKeyCode == Config.keyCodes[9]) {
						index = 9;
					} else if (mode == 1 && GameView.lastKeyCode > Config.keyCodes[14]) {
						index = GameView.lastKeyCode - 50;
					} else {
						index = GameView.lastKeyCode - 49;
					}
					if (GameView.lastKeyCode == Config.keyCodes[7]) {
						index = 8;
					}
					if (index < ((ChargeItem) widget).itemCount && index >= 0) {
						((ChargeItem) widget).setFocusIndex(index);
						widget.markEvent(Config.keyCodes[6]);
						break;
					}
					return;
				}
				break;
			}
		}
	}

	/**
	 * 判断控件是否还能把焦点移到相邻的控件上。
	 */
	private static boolean isInteractable(Widget widget)
	{
		// Page views with flag 2 or 0x40 never take focus. Other widgets can when any of their
		// four neighbour states is set.
		if (widget instanceof PageView)
			if ((2 & widget.styleFlags) != 0
				|| (0x40 & widget.styleFlags) != 0)
				return false;

		if (widget.normalState != -1)
			return true;
		if (widget.focusState != -1)
			return true;
		if (widget.pressedState != -1)
			return true;
		return widget.disabledState != -1;
	}

    private static int cachedCountA = 0;
    private static int cachedCountB = 0;
    private static int cachedWidth = 0;
    private static int cachedHeight = 0;
    // Bottom edge of the item that bounds the scroll range, set by onTransition.
    private int contentBottom;

    /**
     * A page view with flag 0x1000 works as an arrow for a list: a normalState above 0 focuses
     * that list and sends keyCodes[2], and a focusState above 0 sends keyCodes[3]. Returns false
     * when neither is above 0, or when the widget is anything else.
     */
    private boolean applyConsumable(Widget item) {
        PageView editBox;
        if (item instanceof PageView
                && ((editBox = (PageView) item).styleFlags & 0x1000) != 0) {
            if (editBox.normalState > 0) {
                notifySelected(editBox.normalState);
                ChargeItem consumable = ((ChargeItem) getChild2(editBox.normalState));
                consumable.markEvent(Config.keyCodes[2]);
            } else if (editBox.focusState > 0) {
                notifySelected(editBox.focusState);
                ChargeItem consumable = ((ChargeItem) getChild2(editBox.focusState));
                consumable.markEvent(Config.keyCodes[3]);
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Local ids below 1000 are made absolute, so id 4 in a window with typeId 57000 is 57004.
     */
    public final Widget getChild2(int itemId) {
        if (itemId < 1000) {
            itemId = (typeId / 1000) * 1000 + itemId;
        }
        return (Widget) children3.get(itemId);
    }

    /**
     * Adds the widget to children3 when it is missing and, when it is shown, also to the shown map
     * with this page as host.
     */
    public final void onChildRemoved(Widget item) {
        if (children3.get(item.getTypeId()) == null) {
            children3.put(item.typeId, item);
        }

        if (item.isMarked()) {
            getChildren().put(item.typeId, item);
            item.host = this;
        }
    }

    /**
     * Shows the child without focusing it.
     */
    public final void select(int itemId) {
        activate(itemId, false);
    }

    /**
     * Shows the child and, with flag set, focuses it. Ids not in the registry do nothing.
     */
    public final void activate(int itemId, boolean flag) {
        Widget item;
        if ((item = getChild2(itemId)) != null) {
            item.setMarked(true);
            markSelected(item, flag);
        }
    }

    public final void markSelected(Widget item, boolean flag) {
        if (children3.get(item.getTypeId()) != null) {
            if (getChildren().get(item.typeId) == null) {
                onChildRemoved(item);
            }

            item.setMarked(true);
            if (flag) {
                notifySelected(item.getTypeId());
            }
        }
    }

    /**
     * Follows the chain of child params from itemId: param / 100 is the next id and param % 100
     * the gap. Direction 0 lays the chain out, optionally clearing contents, and recomputes
     * scrollRange when the chain ends. Directions 1 and 2 show or hide each item and return at the
     * chain's end. The loop runs at most registry size + 1 times, so a cyclic chain still ends.
     */
    public final void onTransition(int itemId, boolean flag, byte direction) {
        if (itemId < 1000) {
            itemId = (typeId / 1000) * 1000 + itemId;
        }
        Widget item;
        if ((item = (Widget) children3.get(itemId)) == null) {
            return;
        }
        int limit = children3.store.size();
        for (int i = 0; i <= limit; ++i) {
            int nextIdx = item.param;
            if (nextIdx == -1) {
                return;
            }
            Widget nextItem = (Widget) children3.get(nextIdx / 100);

            if (direction != 1 && direction != 2) {
                layout: {
                    // A kind-11 page view with flag 0x20, 2 or 0x40 stretches to the bottom of its
                    // linked child, plus one small-font line when that child has flag 0x10. With
                    // 0x40 it reaches the screen bottom minus 25 when the link ends more than 3
                    // pixels above that.
                    if (item.kind == 11
                            && ((item.styleFlags & 0x20) != 0
                                    || (item.styleFlags & 0x02) != 0
                                    || (item.styleFlags & 0x40) != 0)) {
                        int id = item.linkId;
                        if (getChild2(id) == null) {
                            break layout;
                        }
                        int pos = getChild2(id).height;
                        int realW = (getChild2(id).styleFlags & 0x10) != 0 ? Config.smallFont
                                .getHeight(): 0;
                        ((PageView) item).setSize(0, (getChild2(id).posY
                                                + pos)
                                                - item.posY
                                                + realW);

                        if ((item.styleFlags & 0x40) != 0
                                && getChild2(id).posY
                                        + pos
                                        + 3 < GameView.screenHeight - 25) {
                            ((PageView) item)
                                    .setSize(
                                            0,
                                            (GameView.screenHeight - 25)
                                                    - ((PageView) item).posY);
                        }
                    }

                    if (flag) {
                        if (item.kind == 11) {
                            ((PageView) item).clearAll();
                        } else if (item.kind == 2) {
                            ((LabelItem) item).setText("");
                        } else if (item.kind == 4) {
                            ((ChargeItem) item).clearItems();
                        } else if (item.kind == 12) {
                            ((GridMenu) item).clear();
                        }
                    }

                    if (nextItem == null) {
                        // leaves the loop, not only this block
                        break;
                    }

                    // A shown item with a gap places the next item below itself: an item at 40
                    // with height 30 and param 400510 puts 4005 at 80. A hidden item, or a zero
                    // gap, puts the next item at the same y.
                    if (item.isMarked() && nextIdx % 100 != 0) {
                        nextItem.setPosition(0, item.posY + item.height
                                + nextIdx % 100);
                    } else {
                        nextItem.setPosition(0, item.posY);
                    }
                }
                item = nextItem;
            } else {
                if (direction == 1) {
                    activate(item.typeId, false);
                }
                if (direction == 2) {
                    deselect(item.typeId);
                }
                if (nextItem == null) {
                    return;
                }
                item = nextItem;
            }
        }

        Widget top = (Widget) children3.get(param / 100);
        if (top == null) {
            return;
        }

        // The top child is the one named by this window's own param. contentBottom is its bottom
        // minus 8, and scrollRange is at least screenHeight - 16.
        scrollRange = contentBottom = top.posY + top.height - 8;
        if (scrollRange < GameView.screenHeight) {
            scrollRange = GameView.screenHeight - 16;
        }
    }

    public final void deselect(int itemId) {
        if (itemId < 1000) {
            // Local ids are offset by typeId.
            itemId += typeId;
        }
        Widget item;
        // A shown child is marked hidden and notified through onActivate. It leaves the shown map
        // but stays in children3.
        if ((item = getChild2(itemId)) != null) {
            if (item.isMarked()) {
                item.setMarked(false);
                item.onActivate();
            }

            getChildren().remove(itemId);
        }
    }

    public final void setNames(String[] data) {
        // Fills shown text fields, sorted by id, with data in groups of five. j counts the fields
        // handled in the group and indexes data. A numeric field (settings[1] equal to 2) that
        // does not parse shows a message and is skipped.
        Vector sortedItems = sortIds(collectSelectableEntities());

        while (sortedItems.size() > 0) {
            int length = sortedItems.size();
            if (length > 5) {
                length = 5;
            }

            int j = 0;
            for (int i = 0; i < length; ++i) {
                int id = ((Variant) sortedItems.elementAt(i)).getValue();
                TextCell item = (TextCell) getChild2(id);
                if ((item.flags & 16) == 0 && item.items != null
                        && item.items[j] != null) {
                    if (item.settings[1] == 2) {
                        try {
                            Long.parseLong(data[j].trim());
                        } catch (Exception e) {
                            ++j;
                            WindowManager.getInstance().openTimedWnd(
                                    "格式不正确，请重新输入", 0L);
                            continue;
                        }
                    }

                    item.setText(data[j]);
                    ++j;
                }
            }

            int k = 0;
            while (k < length) {
                sortedItems.removeElementAt(0);
                ++k;
            }
        }
    }

    /**
     * Validates text from an input box by eventId: 1 email, 2 integer, 4 and 65536 letters and
     * digits when non-empty; other ids accept anything. Text that fails shows a message and is not
     * stored.
     */
    public final boolean checkEntry(String textVal, int eventId) {
        boolean matched = true;
        switch (eventId) {
            case 0:
                break;

            case 1:
                matched = GameUtil.isEmail(textVal);
                break;

            case 2:
                matched = GameUtil.isInteger(textVal);
                break;

            case 4:
            case 65536:
                if (textVal.length() > 0) {
                    matched = GameUtil.isAlnumText(textVal.trim());
                }
                break;

            default:
                break;
        }

        if (!matched) {
            WindowManager
                    .getInstance()
                    .openMsgWnd(
                            "",
                            Config.otherStrings[562],
                            1,
                            (GameView.screenHeight >> 1) - 40,
                            1000L);
        } else {
            if (getActiveChild() != null
                    && getActiveChild().getKind() == 7) {
                // Multi-line fields are split into lines at most the width minus one wide
                // character. Each line grows by one character until it no longer fits, and then a
                // new line starts.
                if ((((Widget) getActiveChild()).styleFlags & 0x10) != 0) {
                    TextCell label_m = (TextCell) getActiveChild();
                    String s = textVal;
                    TextCell me = label_m;

                    Vector v = me.lines2;
                    v.removeAllElements();
                    if ((s == null) || ("".equals(s))) ;
                    else {
                        int len = s.length();
                        int tmp_beg = 0, tmp_end = 0;
                        int tmp_width = me.width;
                        tmp_width -= me.font.stringWidth("国");
                        while (tmp_end <= len) {
                            String vt = s.substring(tmp_beg, tmp_end);
                            if (me.font.stringWidth(vt) <= tmp_width) {
                                if (tmp_end == len) {
                                    v.addElement(vt);
                                    break;
                                }
                                tmp_end++;
                            } else {
                                v.addElement(vt);
                                tmp_beg = tmp_end;
                                tmp_end++;
                            }
                        }
                    }
                } else {
                    TextCell label = (TextCell) getActiveChild();

                    // Numeric fields must parse as long. Otherwise a message shows and the method
                    // returns at once, without storing the text or running the window handling
                    // below.
                    if (label.settings[1] == 2) {
                        try {
                            Long.parseLong(textVal.trim());
                        } catch (Exception e) {
                            WindowManager.getInstance().openTimedWnd(
                                    "格式不正确，请重新输入", 0L);
                            return matched;
                        }
                    }
                    ((TextCell) getActiveChild()).setText(textVal);
                }

            }

            switch (typeId / 1000) {
                case 3:
                    StringBuffer nbuf = null;
                    StringBuffer wordBuf;
                    String wnd_def_string = "";
                    // Chat text that does not start with / is prefixed with * and the channel tag.
                    // Text starting with / is sent unchanged.
                    if (!((textVal.equals(""))
                            || (textVal.substring(0, 1).equals("/")))) {
                        GameUtil.appendText(nbuf = GameUtil.appendText((StringBuffer) null, "*"),
                                MenuController.
channelTag);
                        wnd_def_string = nbuf.toString();
                    }

                    wordBuf = GameUtil.appendText(nbuf, textVal);
                    Network.send(2026, MenuController.
compose(wnd_def_string,
                            MenuController.
encode(wordBuf.toString())), "",
                            GameWorld.player.getName());
                    break;

                case 122:
                    Variant item = getItem(0);
                    // Item 0 picks allocation mode 0 or 1, and the text is parsed as the point
                    // count.
                    if (item.booleanValue) {
                        this.display.allocateStat((Screen) this, (byte) 0, Integer
                                .parseInt(textVal));
                    } else {
                        this.display.allocateStat((Screen) this, (byte) 1, Integer
                                .parseInt(textVal));
                    }
                    break;

                case 53:
                    if (getItem(0).getValue() == 1) {
                        setItem(2, new BalanceMessage(
                                textVal));
                        MenuController2.reload(this);

                        MenuController2.applyValue(this,
                                ((ByteValue) getItem(0)).value);
                    }
                    break;

                case 57:
                    if (getItem(0).getValue() == 100) {
                        LabelItem baby = (LabelItem) Screen.getChildAt(
                                this, 57004, 1002);
                        baby.setText(textVal);
                    }
                    break;

                default:
                    break;
            }
        }

        return matched;
    }

    public final void setLabels(String text0, String text1, String text2) {
        labels = new String[3];
        // The first label is wrapped in fixed brackets. null or empty texts leave their slot null.
        if (text0 != null && !text0.equals("")) {
            labels[0] = new StringBuffer().append("【").append(text0).append("】")
                    .toString();
        }

        if (text1 != null && !text1.equals("")) {
            labels[1] = text1;
        }

        if (text2 != null && !text2.equals("")) {
            labels[2] = text2;
        }
    }

    /**
     * -1 when nothing is focused.
     */
    public final int getId() {
        if (getActiveChild() != null) {
            return getActiveChild().typeId;
        }
        return -1;
    }

    public final byte getType() {
        if (getActiveChild() != null) {
            // The focused child's local id as a byte, so 51003 gives 3.
            return (byte) (this.getActiveChild().typeId % 1000);
        }
        return -1;
    }

    public final void notifySelected(int itemId) {
        Widget item = getChild2(itemId);
        setActiveChild(item);
    }

    public final void setStates(int normalState, int focusState) {
        this.normalState = normalState;
        this.focusState = focusState;
    }

    /**
     * Tears the window down. It reopens the window kept in focusIndex, resets the display state,
     * sets state 0, notifies every registered child, then empties the registry and lists and
     * clears the glyph cache.
     */
    public final void onActivate() {
        if (focusIndex != 0) {
            WindowManager.getInstance().openWnd(focusIndex,
                    (byte) 3, null);
        }
        this.display.resetState(typeId / 1000);

        setState(0);
        focusIndex = 0;

        super.onActivate();
        int limit = children3.store.size();
        for (int i = 0; i < limit; ++i) {
            Widget item = (Widget) children3.valueAt(i);
            item.onActivate();
        }

        children3.store.clear();
        items2 = null;
        pending = null;
        menuListener = null;
        Glyph.clearAll();
    }

    /**
     * Called by paintOverlay after the widgets and the per-window drawing; the world map of
     * window 46 is drawn here (MainGameScreen has its own).
     */
    protected void paintOverlay2(Graphics graphics) {
        drawWorldMap(graphics);
    }

    private void drawWorldMap(Graphics g) {
        // Only window 46 draws the map.
        int type = typeId / 1000;
        switch (type) {
            case 46:
                Graphics graphics2 = g;
                ActionPage page_1 = this;
                int w = GameView.screenWidth - 10;
                int h = GameView.screenHeight - 80;
                Vector vec = GameWorld.players;
                // Scale factor per axis is 20 * tiles / pixels. 100 columns on a 230-pixel width
                // give 2000 / 230 = 8, so an x value of 50 is drawn at 50 * 20 / 8 = 125.
                int rw = 20 * MapManager.getInstance().tileMap.getColumnCount() / w;
                int rh = 20 * MapManager.getInstance().tileMap.getRowCount() / h;
                page_1.items3.size();
                int countPlayer = vec.size();

                MapManager.getInstance().paintUnexplored(graphics2, w, h, 0, 40);

                Image scene_e = Glyph.loadImageById(6050000);
                if (scene_e == null) {
                    return;
                }

                for (int i = 0; i < countPlayer; ++i) {
                    Image bm = null;
                    int col = Config.colorTable[9];

                    Variant[] obj = (Variant[]) vec.elementAt(i);
                    int kind = obj[2].getValue();
                    // Every marker's y is offset by 40, the top margin of the map area.
                    int x = obj[3].getValue() * 20 / rw;
                    int y = obj[4].getValue() * 20 / rh + 40;
                    int th = 0;

                    String s;
                    if ((s = ((BalanceMessage) obj[1]).getText()) != null) {
                        // The kind picks the colour. Kind 4 draws the image instead of a 3-pixel
                        // square, and the name sits above either.
                        if (kind == 1) {
                            col = 0xFF59A3;
                        } else if (kind == 2 || kind == 0) {
                            col = Config.colorTable[4];
                        } else if (kind == 3) {
                            col = Config.colorTable[6];
                        } else if (kind == 4) {
                            col = Config.colorTable[2];
                            bm = scene_e;
                        }
                        if (bm != null) {
                            th = bm.getHeight();
                            graphics2.drawImage(bm,
                                    x - (bm.getWidth() >> 1),
                                    y - th,
                                    0);
                        } else {
                            graphics2.setColor(col);
                            graphics2.fillRect(x, y, 3, 3);
                        }

                        GameUtil.drawShadowTextDefault(graphics2, s, x - (page_1.font
                                        .stringWidth(s) >> 1), y
                                        - th
                                        - 15, col, 0);
                    }
                }

                GameEngine.getInstance().refreshMarkers();
                Vector vec2 = GameEngine.getInstance().markers;

                for (int i = 0; i < vec2.size(); i++) {
                    MapObject gm = (MapObject) GameEngine.getInstance().markers.elementAt(i);
                    int x = gm.x;
                    int y = gm.y;
                    x = x / rw;
                    y = y / rh + 40;
                    // Auto-hunt markers are drawn as squares with their names; other markers use
                    // the image.
                    if (gm instanceof AutoHuntPanel) {
                        String nn = gm.getName();
                        graphics2.setColor(Config.colorTable[2]);
                        graphics2.fillRect(x, y, 8, 8);
                        GameUtil.drawShadowTextDefault(graphics2,
                        		nn,
                                x
                                        - (page_1.font
                                                .stringWidth(nn) >> 1),
                                y - 18, Config.colorTable[2], 0);
                    } else {
                        graphics2.drawImage(scene_e, x
                                - (scene_e.getWidth() >> 1), y
                                - scene_e.getHeight(), 0);
                    }
                }

                Vector vec3 = GameEngine.getInstance().points;
                for (int i = 0; i < vec3.size(); i++) {
                    Variant[] obs = (Variant[]) vec3.elementAt(i);
                    int x = obs[1].getValue();
                    int y = obs[2].getValue();
                    x = x / rw;
                    y = y / rh + 40;
                    graphics2.setColor(Config.colorTable[3]);
                    graphics2.fillRect(x, y, 5, 5);
                   GameUtil.drawShadowTextDefault(graphics2, obs[0].toString(),
                    		x
                                    - (page_1.font.stringWidth(obs[0]
                                                    .toString()) >> 1), y - 20,
                                    Config.colorTable[3], 0);
                }

                if (cursorX > 0 && cursorY > 0) {
                    // bob the marker once per second
                    if (System.currentTimeMillis() - lastBlinkTime > 1000L) {
                        hoverOffset = 3;
                        lastBlinkTime = System.currentTimeMillis();
                    } else {
                        hoverOffset = 0;
                    }
                    Image playPos;
                    if ((playPos = Glyph.loadImageById(46)) == null) {
                        break;
                    }
                    int playX = 15;
                    int playY = playPos.getHeight();
                    GameUtil.drawRegionSafe(graphics2, playPos, 0, 0,
                            playX, playY, 0, cursorX - 5,
                            cursorY - 30 + hoverOffset);
                }

                graphics2.setColor(Config.colorTable[9]);
                // The player's position is shown in 20-pixel tiles.
                String rolePos = "人物坐标("
                		+ GameWorld.player.x
                        / 20 + ","
                        + GameWorld.player.y

                        / 20 + ")";

                graphics2.drawString(rolePos, posX + width
                        - Config.smallFont.stringWidth(rolePos)
                        - 10, posY + 30, 0);
                break;
            default:
                return;
        }
    }

    public void onTick(int deltaTick) {
        // Window 46 requests map data on each tick and marks window 3 inactive.
        int ptn_h = typeId / 1000;
        switch (ptn_h) {
            case 46:
                this.display.sendRequest(99);
                ((MainGameScreen) WindowManager.getInstance().findWnd(3)).active = false;
                break;

            default:
                break;
        }
    }

    /**
     * Returns the ids of every shown text field in registry order; sortIds orders them.
     */
    public final Vector collectSelectableEntities() {
        Vector vec = new Vector();
        int limit = children3.store.size();
        for (int i = 0; i < limit; i++) {
            Widget item = (Widget) children3.valueAt(i);
            if (item != null && item.isMarked()
                    && item.getKind() == 7) {
                Variant tmp = new Variant(item.getTypeId());
                vec.addElement(tmp);
            }
        }

        return vec;
    }

    /**
     * Insertion sort on the ids: [57012, 57004, 57008] becomes [57004, 57008, 57012]. A null
     * vector returns null.
     */
    public static Vector sortIds(Vector vec) {
        if (vec == null) {
            return null;
        }
        Vector v = new Vector();

        int len = vec.size();
        int[] arrId = new int[len];
        for (int i = 0; i < len; i++) {
            Variant tmp = (Variant) vec.elementAt(i);
            arrId[i] = tmp.getValue();
        }

        for (int i = 0; i < len; i++) {
            int j = i;
            while (j > 0 && arrId[j] < arrId[j - 1]) {
                // xor swap
                arrId[j] ^= arrId[j - 1];
                arrId[j - 1] ^= arrId[j];
                arrId[j] ^= arrId[j - 1];
                j--;
            }
        }

        for (int i = 0; i < arrId.length; i++) {
            v.addElement(new Variant(arrId[i]));
        }
        return v;
    }

    private static void layoutSoundDialog(ActionPage instance) {
        // The window fills the screen, and the buttons sit in a 20-pixel strip at the bottom.
        if (instance.posX != 0) {
            instance.posX = 0;
        }
        if (instance.width != GameView.screenWidth) {
            instance.width = GameView.screenWidth;
        }
        if (instance.height != GameView.screenHeight) {
            instance.height = GameView.screenHeight;
        }

        int btnH = 20;
        int btnY = GameView.screenHeight - btnH;

        int h = btnH;
        // Button text is centred in the strip: a 320-pixel screen and a 14-pixel font give 300 + 3
        // + 1 = 304.
        int y = btnY + (h - Config.smallFont.getHeight()) / 2 + 1;
        int closeX = GameView.screenWidth - 17 - 36;

        if (instance.getChild2(371003) == null) {
            return;
        }
        // The shift binds after the subtraction, so the title is centred.
        instance.getChild2(371003).setPosition(
                GameView.screenWidth
                        - Config.smallFont
                                .stringWidth("是否开启游戏音乐") >> 1, 0);

        instance.getChild2(371001).posX = 0;
        instance.getChild2(371001).setPosition(0, y);

        instance.getChild2(371002).setPosition(closeX, y);
    }

    public final void rebuildPlayerPanel() {
        // Values are drawn from the clock: n is 0 to 5, and part and product are 0 or 1. nums
        // selects strings n + 3, part, product + 14 and 16 + 2n, so n = 2 picks strings 5 and 20.
        int n = (int)(System.currentTimeMillis() % 6);

        int part = (int)(System.currentTimeMillis() % 2);
        int product = (int)(System.currentTimeMillis()/100 % 2);

        setItem(0, new IntItem(n));
        int[] nums = new int[]{n + 3, part, product + 14, 16 + (n <<1)};

        for (int i = 2; i < 6; ++i) {
            ((LabelItem) getChild2(10000 + i)).color = Config.colorTable[8];
        }

        String attr = Widget.replace("player_attr", "str4", "data1");
        String[] strs = GameUtil.splitString(attr, ",");
        // Each of the four rows uses three grid cells: an icon at i * 3, the text at i * 3 + 1,
        // and a faded icon at i * 3 + 2.
        for (int i = 0; i < 4; ++i) {
            LabelItem color = new LabelItem("" ,0,0);
            LabelItem s = new LabelItem("",0,0);
            LabelItem d = new LabelItem("",0,0);
            s.setIcon(new Glyph(44));
            d.setIcon(new Glyph(44));
            d.setAlpha(2);

            color.setText(strs[nums[i]]);
            color.color = Config.colorTable[4];

             ((GridMenu) getChild2(10007)).setItem(color, i * 3 + 1);
             ((GridMenu) getChild2(10007)).setItem(s, i * 3);
             ((GridMenu) getChild2(10007)).setItem(d, i * 3 + 2);
        }
        // Items 0 to 3 keep n, part, product and 0.
        setItem(2, new IntItem(product));
        setItem(3, new IntItem(0));
        setItem(1, new IntItem(part));

        ((LabelItem) getChild2(10022)).setOverlay(new Glyph(49));
        ((LabelItem) getChild2(10023)).setOverlay(new Glyph(49));

        MenuController.refresh(this);
    }
}
