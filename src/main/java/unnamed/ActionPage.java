package unnamed;
import java.util.Vector;

public class ActionPage extends Screen {
  public ActionPage(int p1, int p2, int p3, int p4) {
    super(0, 0, 0, -1);
    children3 = new ChildList(1);
    items2 = new Vector();
  }

  public int cursorX;
  private boolean isDragged = false;
  private boolean busy = false;
  private boolean isFocused = false;
  private long lastActionTime = 0L;
  private static int pendingCount = 0;
  private static int dragX = 0;
  private static int itemCount;
  private WindowManager gameManager = WindowManager.getInstance();

  private Vector items3 = new Vector();
  private ChildList children3;
  private Vector pendingItems = new Vector();
  private static int focusIndex;
  public int cursorY;

  private int hoverOffset;

  private boolean hiding = false;
  private boolean rendered = false;

  private Widget itemWithSub = null;
  private int itemWidth = 60;

  private long lastBlinkTime;

  private int bottomMargin = 25;

  private int lastTouchY;

  private int selectedIndex;

  @Override
  public final void layout() {
  }

  @Override
  public boolean isSelectable() {
    // screen-specific setup, keyed by the screen's type id divided by 1000
    int index = this.typeId / 1000;
    // A pending pressed state is activated before the per-screen setup, so that setup runs on top
    // of the activated item.
    if (pressedState != -1) {
      activateItem(pressedState);
    }

    // The flow controller is told about the screen before any case runs, so the cases below can
    // rely on it.
    gameFlow.enter(index, this);
    switch (index) {
    case 1:
      gameFlow.counter = 0;
      break;
    case 2:
      GridMenu grid = (GridMenu) this.getChild2(2026);
      grid.setFlag(33024, true);
      int[] keyCodes2 = {40, 41};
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
      // When no account is saved, account is null, the labels keep their defaults and isOk stays
      // false.
      String[] account = GameUtil.loadSelectedAccount("PET_OL_Login_Acount", 1, 0);
      try {
        String[] region = GameUtil.splitString(lookupString("sz1"), ",");
        if (account != null) {
          TextCell textView = (TextCell) this.getChild2(2015);
          textView.setText(account[0]);
          textView = (TextCell) this.getChild2(2016);
          textView.setText(account[1]);
          account = GameUtil.loadSelectedAccount("PET_OL_Login_Line", 1, 0);
          // The line index is read from the third field of the saved line record and narrowed to a
          // byte; -1 means no line is chosen.
          BattleManager.lineIndex = (byte) Integer.parseInt(account[2]);
          if (BattleManager.lineIndex == -1) {
            ((LabelItem) this.getChild2(2022)).setText("\u65e0");
          } else if (account.length >= 5 && !account[4].equals(" ")) {
            ((LabelItem) this.getChild2(2022))
                .setText(account[4] + "  " + region[BattleManager.lineIndex] + "\u7ebf");
          } else {
            ((LabelItem) this.getChild2(2022))
                .setText(account[3] + "  " + region[BattleManager.lineIndex] + "\u7ebf");
          }
          isOk = true;
        }
      } catch (Exception exp) {
      }
      // The icon of child 2007 is swapped only when every account label was filled without an
      // exception.
      if (isOk) {
        ((LabelItem) this.getChild2(2007)).setIcon(new Glyph(5756820, 5));
      }
      item = (LabelItem) this.getChild2(2020);
      // The original text of child 2020 is stored as action 0 first, so the suffix below is always
      // added to that stored base and not to text already shown.
      this.tryTriggerAction(0, new BalanceMessage(item.getText()));
      int netSetting = GameUtil.loadNetSetting();
      String[] region = GameUtil.splitString(lookupString("cmnet"), ",");
      String text = ((BalanceMessage) getItem(0)).getText();
      // Setting 1 also sets NetMessageHandler.busy; settings other than 1 and 2 fall back to the
      // first entry of the list.
      if (netSetting == 1) {
        NetMessageHandler.busy = true;
        text += region[1];
      } else if (netSetting == 2) {
        text += region[2];
      } else {
        text += region[0];
      }
      item.setText(text);
      // Both item lists of the main game screen are emptied whenever this setup runs.
      MainGameScreen.getInstance().normalItems.removeAllElements();
      MainGameScreen.getInstance().alternateItems.removeAllElements();
      break;
    case 4:
      uiController.open(this, 10, 0, false, -1);
      int maxLevel = GameWorld.core.getStat(15);
      int requiredExp = GameWorld.core.getStat(16);
      String s = GameUtil.formatMoneyText(requiredExp);
      text = GameUtil.formatMoneyText(maxLevel);
      BattleManager.showLogin(this, (EditBox) this.getChild2(8), s, text, "");
      this.onTransition(4004, false, (byte) 0);
      break;
    case 5:
      BattleManager.setMode(this, 3);
      uiController.open(this, 5, 5012, false, -1);
      gameFlow.showPage(this);
      gameFlow.refreshView(this);
      ((LabelItem) this.getChild2(1)).setItemType(GameWorld.core.getStat(3),
          GameWorld.core.getCount(1), 1, 0);
      break;
    case 6:
      gameFlow.pendingList = new Vector();
      this.deselect(6005);
      break;
    case 8:
      this.getChild2(8008).setFlag(256, true);
      this.getChild2(8009).setFlag(256, true);
      if (gameFlow.codeBuffer == null) {
        gameFlow.codeBuffer = new short[5];
      }

      Screen wnd = WindowManager.getInstance().findWnd(20);
      if (wnd != null) {
      }
      break;
    case 9:
      Screen wnd2 = WindowManager.getInstance().findWnd(11);
      if (wnd2 != null) {
        this.setLabels(Config.texts[443], "", Config.captions[1]);
        break;
      }
      break;
    case 10:
      notifySelected(10006);
      GridMenu gridBox = (GridMenu) this.getChild2(10007);
      gridBox.setCursor(1);
      this.getChild2(10007).setFlag(131456, true);
      this.getChild2(10016).setFlag(260, true);
      this.rebuildPlayerPanel();
      gameFlow.setMode((byte) 0, (Screen) this);
      this.tryTriggerAction(5, new IntItem(3));
      uiController.rows = new Vector();
      // Three rows are created, each with 18 slots, of which only the first seven are filled; the
      // rest stay null.
      for (int i = 0; i < 3; ++i) {
        Variant[] data = new Variant[18];
        data[0] = new IntItem(0);
        data[1] = new IntItem(0);
        data[2] = new IntItem(0);
        data[3] = new ByteValue((byte) 0);
        data[4] = new ShortValue((short) 1);
        data[5] = new BalanceMessage("");
        data[6] = new ByteValue((byte) 0);
        uiController.rows.addElement(data);
      }
      break;
    case 11:
      this.setLabels("\u88c5\u5907\u9274\u5b9a", Config.captions[0], Config.captions[1]);
      this.notifySelected(11001);
      gameFlow.bindScreen(11001, this);
      if (gameFlow.state != 3) {
        gameFlow.prepareScreen(this);
      }
      break;
    case 19:
      uiController.open(this, 2, 4, false, -1);
      uiController.open(this, gameFlow.flowMode, 2, 4, false, false);
      break;
    case 20:
      this.tryTriggerAction(0, new Variant(true));
      // A fresh 12-slot item array is made only when neither flag bit 1 nor bit 4 is set;
      // otherwise the existing slots are kept and the children are reconfigured instead.
      if ((gameFlow.flags & 1) == 0 && (gameFlow.flags & 4) == 0) {
        gameFlow.itemSlots = new Item[12];
      } else {
        this.select(10);
        this.select(12);
        this.deselect(2);
        this.deselect(5);
        ((Widget) this.getChild2(1)).param = 200101;
        ((Widget) this.getChild2(4)).param = 200121;
        ((Widget) this.getChild2(6)).pressedState = 12;
      }
      EditBox box = (EditBox) this.getChild2(3);
      box.setText("*00#(20000,6010000)");
      box = (EditBox) this.getChild2(7);
      box.setText("*00#(20000,6010000)");
      BattleManager.applyState((Screen) this);
      break;
    case 21:
      uiController.refresh((Screen) this);
      break;
    case 22:
      MenuController.showMenu(this);
      break;
    case 23:
      MenuController.openMenu((Screen) this, 1);
      break;
    case 45:
      gameFlow.setTab(this, 0);
      break;
    case 46:
      this.setLabels(MapManager.getInstance().getMapName(), (String) null, Config.captions[1]);
      gameFlow.setStatus(46);
      gameFlow.setCount(0);
      break;
    case 50:
      this.lastActionTime = System.currentTimeMillis();
      break;
    case 57:
      int[] arrCardBagIds = new int[]{57003, 57004, 57005, 57006, 57007, 57008, 57009, 57010};
      for (int i = 0; i < arrCardBagIds.length; ++i) {
        Widget sc = this.getChild2(arrCardBagIds[i]);
        sc.setFlag(131332, true);
        ((GridMenu) this.getChild2(arrCardBagIds[i])).addFlags(2, true);
      }
      break;
    case 58:
      EditBox editBox = (EditBox) this.getChild2(1);
      editBox
          .setText("*6\u8bf4\u660e:*2\u5c06\u526f\u88c5\u5907\u7684\u9644\u52a0\u5c5e\u6027\u8f6c\u79fb\u5230\u4e3b\u88c5\u5907\uff0c\u540c\u7b49\u7ea7\u540c\u79cd\u7c7b\u7684\u88c5\u5907\u624d\u80fd\u878d\u5408\uff01");
      BattleManager.setEnabled(this, true, 0);
      break;
    case 61:
      LabelItem label = (LabelItem) this.getChild2(61003);
      label.color = Config.colors[6];
      label.setSize(font.stringWidth(label.getText()), 0);
      // Centers the label horizontally once its width has been set from the text width in the
      // current font.
      label.setPosition((GameView.screenWidth - label.width) >> 1, 0);
      break;
    case 72:
      GameUtil.showPanel(this, 72001, null);
      ((GridMenu) this.getChild2(72021)).addFlags(9, true);
      break;
    case 80:
      MenuController.closeMenu(this);
      break;
    case 81:
      BattleManager.runAction(this);
      break;
    case 92:
      GameUtil.showPanel(this, 92001, null);
      ((GridMenu) this.getChild2(92004)).addFlags(1, true);
      break;
    case 97:
      this.setLabels("\u6218\u5229\u54c1", "", "");
      long l = System.currentTimeMillis();
      this.tryTriggerAction(0, new LongValue(l));
      this.tryTriggerAction(1, new IntItem(60));
      this.tryTriggerAction(2, new IntItem(1000));
      this.getChild2(97006).setFlag(131332, true);
      this.getChild2(97009).setFlag(131332, true);
      break;
    case 109:
      this.sendEvent(371);
      int[] keyCodes4 = {40, 41};
      notifySelected(1);
      for (int i = 0; i < 4; ++i) {
        LabelItem item2 = (LabelItem) this.getChild2(1 + i);
        item2.setFrames(keyCodes4);
        item2.setFlag(8192, true);
        if (i == 1) {
          // On first login the second item gets a different icon and skips the default icon
          // assignment below.
          if (MenuController2.getInstance().isFirstLogin()) {
            item2.setIcon(new Glyph(5756820, 10));
            continue;
          }
        }
        item2.setIcon(new Glyph(5756820, i));
      }
      break;
    case 110:
      this.setLabels(Config.texts[442], Config.captions[6], Config.captions[1]);
      GameUtil.showPanel(this, this.typeId + 1, null);
      getChild2(110002).setSize(0, ((EditBox) getChild2(110002)).getTotalHeight());
      break;
    case 114:
      this.setLabels(Config.texts[588], Config.texts[589], Config.captions[1]);
      for (int i = 0; i < 4; ++i) {
        LabelItem scx = (LabelItem) this.getChild2(114001 + i);
        scx.setFlag(2048, false);
      }

      notifySelected(114007);
      TextCell textCell = (TextCell) getChild2(114009);
      // The cursor is placed 20 pixels below the top of the text cell.
      this.cursor = textCell.posY + 20;
      break;
    case 116:
      label = new LabelItem("\u8df3\u8fc7", Config.colors[5], 0);
      label.color = Config.colors[5];
      notifySelected(116002);
      ((GridMenu) getChild2(116002)).setItem(label, 0);
      break;
    case 119:
      String sworn = Widget.replace("SwornStr", "str3", "data1");
      String[] statTexts = GameUtil.splitString(sworn, ",");
      this.tryTriggerAction(0, new BalanceMessage(statTexts[0]));
      GridMenu grid2 = (GridMenu) this.getChild2(9);
      grid2.setColor(0x343434);
      grid2.setFlag(512, true);
      break;
    case 120:
      gameFlow.setStep((Screen) this, 3);
      break;
    case 121:
      Widget butScreenBox = this.getChild2(121005);
      butScreenBox.setFlag(131076, true);
      gridBox = (GridMenu) this.getChild2(121004);
      gridBox.setCursor(2);
      this.getChild2(121004).setFlag(8, true);
      break;
    case 122:
      this.setLabels("\u6218\u7075\u6d17\u70b9", (String) Config.captions[0], (String) Config.captions[1]);
      this.getChild2(8).setFlag(256, true);
      this.getChild2(10).setFlag(2080, true);
      BattleManager.refreshHud(this);
      // The cursor is placed 10 pixels above the bottom edge of child 9.
      this.cursor = this.getChild2(9).posY + this.getChild2(9).height - 10;
      break;
    case 128:
      Widget wnd3 = this.getChild2(128001);
      wnd3.setFlag(2, true);
      break;
    case 210:
      SaveData.getInstance().apply(this);
      break;
    case 220:
      BattleManager.openSettings(this);
      break;
    case 229:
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
      ((EditBox) getChild2(6)).clearAll();
      ((EditBox) getChild2(6)).setText("\u79cd\u5b50\u54c1\u79cd:\u666e\u901a");
      ((LabelItem) this.getChild2(7)).setText("\u5237\u65b0");
      ((LabelItem) this.getChild2(8)).setText(Config.captions[150]);
      ((LabelItem) this.getChild2(10)).setText("\u64ad\u79cd");
      ((GridMenu) this.getChild2(11)).setItem(new LabelItem("\u64ad\u79cd\u7c7b\u578b", Config.colors[9], 0),
          0);
      break;
    case 253:
      this.setLabels(Config.texts[398], (String) Config.captions[6], (String) Config.captions[1]);
      box = (EditBox) getChild2(253005);
      String text2 = "*2\u6ce8\u610f\uff1a_*2CMWAP\u9002\u7528\u4e8e\u4e2d\u56fd\u79fb\u52a8CMWAP\u7f51\u7edc_*2CMNET\u9002\u7528\u4e8e\u4e2d\u56fd\u79fb\u52a8CMNET\uff0c\u4e2d\u56fd\u8054\u901a\uff0c\u4e2d\u56fd\u7535\u4fe1\u53caWAIFI\u7f51\u7edc\u3002";
      box.setText(text2);
      String[] pp = new String[]{"CMWAP", "CMNET", "CMWAP1"};
      LabelItem item2 = (LabelItem) getChild2(253002);
      ((LabelItem) getChild2(253003)).color = ((LabelItem) this.getChild2(253001)).color = Config.colors[6];
      for (int i = 0; i < 3; ++i) {
        label = new LabelItem(pp[i], Config.colors[0], 0);
        ((GridMenu) this.getChild2(253004)).setItem(label, i);
      }

      // The stored net setting is used directly as an index into the three names, so it must stay
      // within 0 to 2.
      item2.setText(pp[GameUtil.loadNetSetting()]);
      break;
    case 254:
      this.setLabels("\u8d26\u53f7\u7ba1\u7406", (String) Config.captions[6], (String) Config.captions[1]);
      box = (EditBox) getChild2(254001);
      String[] names = {"1\uff1a\u627e\u56de\u5bc6\u7801", "2\uff1a\u624b\u673a\u7ed1\u5b9a", "3\uff1a\u624b\u673a\u89e3\u7ed1", "4\uff1a\u90ae\u7bb1\u7ed1\u5b9a",
          "5\uff1a\u90ae\u7bb1\u89e3\u7ed1"};
      box.setText("*6\u5f53\u60a8\u7684\u8d26\u53f7\u7ed1\u5b9a\u90ae\u7bb1\u6216\u624b\u673a\u4e4b\u540e\uff0c\u53ef\u4ee5\u4f7f\u7528\u7ed1\u5b9a\u7684\u624b\u673a\u6216\u90ae\u7bb1\u627e\u56de\u60a8\u7684\u8d85\u7ea7\u5bc6\u7801\uff0c\u624b\u673a\u6216\u90ae\u7bb1\u7ed1\u5b9a\u9700\u8981\u8f93\u5165\u8d85\u7ea7\u5bc6\u7801");
      box.recalcHeights();
      // The height is recalculated first so the list can be placed 2 pixels below the text's full
      // height.
      this.getChild2(254002).setPosition(0, box.posY + box.getTotalHeight() + 2);
      for (int i = 0; i < 5; ++i) {
        item2 = new LabelItem(names[i], Config.colors[0], 0);
        ((GridMenu) this.getChild2(254002)).setItem(item2, i);
      }
      break;
    case 278:
      ((LabelItem) this.getChild2(62)).setText("\u81ea\u52a8\u8bbe\u7f6e");
      uiController.showSettings(this);
      break;
    case 375:
      this.tryTriggerAction(0, new Variant((byte) 0));
      this.tryTriggerAction(1, new Variant((byte) 0));
      break;
    case 398:
      this.tryTriggerAction(0, GameWorld.core);
      gameFlow.openPage(this);
      break;
    case 399:
      BattleManager.setMode(this, 9);
      uiController.open(this, 8, -1, false, -1);
      this.onTransition(8, false, (byte) 0);
      break;
    }

    // The scroll range is recomputed after every case, because the setup above may resize or move
    // children.
    updateContentWidth();

    // Always returns false, whatever setup ran.
    return false;
  }

  /**
   * 根据子元素的底边重新计算屏幕的滚动范围
   */
  public final void updateContentWidth() {
    // MainGameScreen keeps whatever scroll range it already has; this method never touches it.
    if (this instanceof MainGameScreen) {
      return;
    }
    // Reset before the scan so a shrinking layout can lower the range; with no qualifying children
    // the range stays 0.
    scrollRange = 0;
    boolean bFirst = false;
    for (int i = 0; i < getChildren().items.size(); ++i) {
      Widget entity = (Widget) getChildren().get(i);
      // The first child that is neither the normal-state nor focus-state child seeds the range
      // unconditionally, even if unmarked; after that only marked children can enlarge it.
      // Example: screen posY 20, first child bottom at 80 gives 60; a marked child ending at 130
      // raises it to 110, an unmarked one does not.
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
   * Returns the first LabelItem whose flags2 equals TAG, or null if none does; a TAG of 0 never
   * matches.
   */
  private Widget findChildByTag(int TAG) {
    for (int i = 0; i < getChildren().items.size(); ++i) {
      Widget entity = (Widget) getChildren().get(i);
      if (entity instanceof LabelItem && ((LabelItem) entity).flags2 != 0
          && TAG == ((LabelItem) entity).flags2) {
        return entity;
      }
    }
    return null;
  }

  public final void onBoundsChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
    this.forwardEvent(0);
  }

  public final void setPosition2(int newX, int newY) {
    // the horizontal position is always reset to 0; children are shifted along
    int offsetX = 0 - this.posX;
    int offsetY = newY - this.posY;

    this.posX = 0;
    // posY is stored as a short, so newY outside the short range wraps, while the children are
    // still shifted by the unwrapped offsetY.
    this.posY = (short) newY;

    // Only children3 is shifted, not the list returned by getChildren(); it is created in the
    // constructor, so it is never null here.
    for (int i = 0; i < this.children3.items.size(); ++i) {
      Widget entity = (Widget) this.children3.get(i);
      entity.posX += offsetX;
      entity.posY += offsetY;
    }
  }
}
