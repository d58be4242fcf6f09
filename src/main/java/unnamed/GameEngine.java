/*
 * Handles a paged item storage window along with money deposits and withdrawals. handleAction
 * reacts to the confirm keys for each page type (the grid of stored items, the list of carried
 * items, page flips and the money buttons), builds the option menu and refreshes the info text.
 * handleClick then acts on the chosen option or on a dialog key: it either sends item operations
 * to the server or updates the local lists. Page state lives in the page's variants: 0 is the
 * current page, 1 the item count, 3 and 4 a pending count and page id, 6 and 7 the put and take
 * permissions, and 8 a private-mode flag set by initPage that switches pages from 32 to 40 slots.
 * Item.inputShown marks a pending move, so the next confirm completes it, and the static helpers
 * translate between tab labels, type codes and slot ranges.
 */
package unnamed;

import java.util.Vector;

public final class GameEngine extends GameMenuHandler
{
  public static boolean enabled = true;
  // State the screen handlers below keep between calls.
  public String account;
  public String password;
  public static byte serverId;
  public int rowIndex;
  public byte matchIndex;
  public int modeFlags;
  public int pendingStage;
  public Item[] slots;
  public HuntingUnit currentGuard;
  public BattleUnit selectedUnit;
  public int selectedSlot = -1;
  public int pendingSlot = -1;
  public int lastItemId;
  public int lastIndex = -1;
  public int storageItemId;
  public int nextPlotIndex;
  public int processedCount;
  public boolean hasAward;
  public Vector candidateList = new Vector();
  public Vector displayRows;
  public Vector itemRows;
  public Vector skillRows = new Vector();
  public Vector itemList2;
  public Vector magicList;
  public Vector pageStack;
  public Vector listEntries = new Vector();
  public Vector recentItems;
  public Vector secondaryItems;
  public ObjectVector dialogRecords;
  public Vector slotData;
  public Vector rewardData;
  public Vector logEntries = new Vector();
  public Vector options = new Vector();
  public Vector optionIds = new Vector();
  public Vector optionLabels = new Vector();
  public Vector itemVector;
  public Vector bagItems = new Vector();
  public Vector depotItems = new Vector();
  public Vector extraItems = new Vector();
  public Vector packItems = new Vector();
  public Vector storeItems = new Vector();
  public Vector pickerItems = new Vector();
  public Vector rechargeItems = new Vector();

	public GameEngine()
  {
    init();
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call; the instance field is inherited.
	 */
	public static GameEngine getInstance()
  {
		if (gameContext == null)
      gameContext = new GameEngine();

		return gameContext;
	}

	/**
	 * Opens window 102, or reuses it if it is already open, relabels its buttons and shows the
	 * message's string at index 1 in its text view 102001.
	 */
	public static void showDetails(Messenger msg)
  {
    ActionPage page = (ActionPage)WindowManager.getInstance().getOrOpenWnd(102);
    page.setLabels("详细说明", "操作", "返回");
    page.setItem(0, new IntItem(0)); // mode 0, the plain text, which window 102's keys read (1527 sets its own)
    ((PageView)page.getChild2(102001)).setText(msg.getString(1));
  }

	/**
	 * Maps the storage tab focused on the screen to a type code. The window's type id divided by
	 * 1000 picks which child holds the tab selector, so window 5 reads child 5004. Groups 399 and 398
	 * return 101 and 100 directly without reading any tab. If the selector child is missing, the
	 * default label applies and gives 1, and any label not listed also gives 1.
	 */
	public static byte getStorageType(Screen screen)
  {
		String label = Config.buttonStrings[106];
		int childId = 0;
    int group = screen.getTypeId() / 1000;

    // Each screen group keeps its storage tab selector under a different child id
		switch (group) {
      case 4:
        childId = 9;
        break;
      case 5:
        childId = screen.getTypeId() + 4;
        break;
      case 19:
        childId = 1;
        break;
      case 7:
        childId = 29;
        break;
      case 399:
        return 101;
      case 398:
        return 100;
      case 93:
        childId = 93006;
        break;
    }

		if (childId != 0) {
      ChargeItem item = (ChargeItem)screen.getChild2(childId);
      if (item != null) {
        label = item.getFocusedText();
      }
		}

    // Results are single-bit codes 1, 2, 4, 8, 16, 32 and 64, chosen by exact text comparison.
    int result = 1;
		String current = label;
    if ((current != null) && (!current.equals(""))) {
      if (current.equals(Config.buttonStrings[106])) {
        result = 1;
      } else if (current.equals(Config.buttonStrings[48])) {
        result = 2;
      } else if (current.equals(Config.buttonStrings[80])) {
        result = 4;
      } else if (current.equals("临时")) {
        result = 8;
      } else if (current.equals("人物")) {
        result = 16;
      } else if (current.equals("杂烩")) {
        result = 64;
      } else if (current.equals("命格")) {
        result = 32;
      }
		}

		return (byte)result;
	}

	/**
	 * Maps a slot number to the type owning its block: 0–99 gives 1, 100–199 gives 2, 200–299
	 * gives 4, 300–399 gives 8, 400–499 gives 100 and 500–523 gives 101, so 250 gives 4. Negative
	 * numbers and anything above 523 fall back to 1.
	 */
	public static byte getTypeByRange(int value)
  {
		if ((value >= 0) && (value <= 99)) {
      return 1;
		}
    if ((value >= 100) && (value <= 199)) {
      return 2;
		}
    if ((value >= 200) && (value <= 299)) {
      return 4;
		}
    if ((value >= 300) && (value <= 399)) {
      return 8;
		}
    if ((value >= 400) && (value <= 499)) {
      return 100;
		}
    if ((value >= 500) && (value <= 523))
      return 101;

		return 1;
	}

  /**
   * Fixed column added to each type's digit in getOffsetByType; any other type, including 16 and
   * 64, gets 1.
   */
  private static int mapTypeToColumn(byte type)
  {
    switch (type) {
      case 1:
        return 4;
      case 2:
        return 2;
      case 4:
        return 5;
      case 8:
        return 1;
      case 100:
        return 1;
      case 32:
      case 101:
        return 3;
    }
    return 1;
  }

  /**
   * Reads state entry 9, which must be a ShortValue or the cast throws, picks one decimal digit of
   * it per type, then adds the type's fixed column. With a stored 1234, type 1 takes the hundreds
   * digit 2 and adds 4 for 6, type 2 gives 3 + 2 = 5, type 4 gives 4 + 5 = 9, and type 100 gives
   * 1234 / 1000 = 1 plus 1 for 2. Types 8 and 101 use 0 plus their column, and type 64 gives 6 + 1
   * = 7.
   */
  public static int getOffsetByType(int type)
  {
    int offset = 1;
    short priceSlot = ((ShortValue)GameWorld.player.attributes.elementAt(9)).value;
    switch (type) {
      case 1:
        offset = priceSlot / 100 % 10;
        break;
      case 2:
        offset = priceSlot % 100 / 10;
        break;
      case 4:
        offset = priceSlot % 10;
        break;
      case 8:
        offset = 0;
        break;
      case 100:
        offset = priceSlot / 1000;
        break;
      case 64:
        offset = 6;
        break;
      case 101:
        offset = 0;
    }

    return offset + mapTypeToColumn((byte)type);
  }

	/**
	 * Scales the offset by 8, so an offset of 6 becomes 48.
	 */
	public static int getSlotOffset(int type)
  {
    return getOffsetByType(type) << 3;
	}

	/**
	 * Checks a slot number against the same blocks as getTypeByRange, except that type 32 covers
	 * 400–523 and so spans both the 100 and 101 blocks. Unknown types always give false.
	 */
	public static boolean isInRange(int value, int type)
  {
		switch (type) {
      case 1:
        if ((value >= 0) && (value <= 99)) {
          return true;
        }
        break;
      case 2:
        if ((value >= 100) && (value <= 199)) {
          return true;
        }
        break;
      case 4:
        if ((value >= 200) && (value <= 299)) {
          return true;
        }
        break;
      case 8:
        if ((value >= 300) && (value <= 399)) {
          return true;
        }
        break;
      case 100:
        if ((value >= 400) && (value <= 499)) {
          return true;
        }
        break;
      case 101:
        if ((value >= 500) && (value <= 523)) {
          return true;
        }
        break;
      case 32:
        if ((value >= 400) && (value <= 523)) {
          return true;
        }
        break;
    }
		return false;
	}

	/**
	 * Lower bound of each type's block, so typeToBase(getTypeByRange(v)) never exceeds v for
	 * 0–523; type 32 and any unknown type give 0, like type 1.
	 */
	public static int typeToBase(int type)
  {
		switch (type) {
      case 1:
        return 0;
      case 2:
        return 100;
			case 4:
        return 200;
			case 8:
        return 300;
			case 100:
        return 400;
			case 101:
        return 500;
		}

		return 0;
	}

	/**
	 * Refills the item grid for the current page by matching each item's stock number against the
	 * page's slot range, then updates the page counter text and moves focus to 4008. Private mode
	 * uses 40 slots a page. Otherwise a grid with fewer than 4 rows shows one page, and larger
	 * grids use 32 slots a page, rounded up.
	 */
	public static void updatePageInfo(ActionPage page) {
    Vector entries = (Vector)page.getItemValue(2);

		int currentPage = page.getItem(0).getValue();
		int itemCount = page.getItem(1).getValue();
		int isPrivate = page.getItem(8).getValue();
		GridMenu pGrid = (GridMenu)page.getChild2(4);

		byte rows = (byte)pGrid.rowHeights.length;

		int totalPages = 1; int remainderValue = 0;
		if (isPrivate != 0) {
      totalPages = itemCount / 40;
		} else if (rows < 4) {
      totalPages = 1;
		} else {
      totalPages = itemCount / 32;
      remainderValue = itemCount % 32;
			if (remainderValue != 0)
        totalPages++;

		}

		// Range of stock slots shown on the current page
		int stockStart = 0; int stockEnd = 0;
		// A non-private last page is pulled back so that it ends at the final item. With 70 items
		// there are 3 pages and a remainder of 6, so page 3 covers 64 − 26 = 38 up to 70, a full
		// 32 slots overlapping page 2. Other pages end at rows times columns times the page
		// number.
		if (isPrivate != 0) {
      stockStart = 40 * (currentPage - 1);
      stockEnd = currentPage * 40;
  	} else if ((currentPage > 1) && (currentPage >= totalPages)) {
      stockStart = 32 * (currentPage - 1) - (32 - remainderValue);
      stockEnd = itemCount;
    } else {
      stockStart = 32 * (currentPage - 1);
      stockEnd = rows * pGrid.columnWidths.length * currentPage;
    }

		pGrid.clear();
    // The cell index is the stock number minus the page start; available items also get their
    // quantity set as a flag, and every matched item gets its cost as the cell value.
    for (int i = 0; i < entries.size(); i++) {
      Item entry = (Item)entries.elementAt(i);
      if ((entry.stock >= stockStart) && (entry.stock < stockEnd)) {
        LabelItem label = new LabelItem("", 0, 0);
        label.setEvent(entry);
        if (isPrivate != 0)
          pGrid.setItem(label, entry.stock - 40 * (currentPage - 1));
        else {
          pGrid.setItem(label, entry.stock - stockStart);
        }
        if (entry.isAvailable()) {
          if (isPrivate != 0)
            pGrid.setFlag(entry.stock - 40 * (currentPage - 1), entry.quantity);
          else {
            pGrid.setFlag(entry.stock - stockStart, entry.quantity);
          }
				}

        pGrid.setValue(entry.stock - stockStart, entry.cost);
			}
		}

		// The private counter shows itemCount / 40 without rounding up.
		StringBuffer text = GameUtil.appendNumber(null, currentPage);
    if (isPrivate != 0) {
      text = GameUtil.appendText(text, "/" + itemCount / 40);
		} else {
      text = GameUtil.appendText(text, "/" + totalPages);
		}

    LabelItem numLabel = (LabelItem)page.getChild2(3);
		numLabel.setText(text.toString());

    page.onTransition(4008, false, (byte)0);
	}

	/**
	 * Only the two confirm keys, Resources.keyCodes[1] and [6], trigger actions, while the info
	 * refresh further down runs for every key. The page type chooses the behaviour: 4 is the
	 * storage grid, 10 the carried list, 1 and 2 flip pages, and 5, 6, 7 and 11 are buttons that
	 * send a request or open a dialog.
	 */
	public final void handleAction(ActionPage page, int code)
  {
    byte action = page.getType();
		String[] options = null;

    if ((code == Config.keyCodes[1]) || (code == Config.keyCodes[6])) {
      ChargeItem resultEl;
      // A pending move takes this confirm as its target. The cursor cell is the target index, and
      // on the storage grid 8 is added per page after the first, so cell 5 on page 3 becomes 21.
      if (Item.inputShown) {
        GridMenu gridMenu = (GridMenu)page.getChild2(action);
        int id = gridMenu.indices[0];

        if (action == 4)
        {
          int mpage = page.getItem(0).getValue();
          id += (mpage - 1 << 3);
        }

        Item mit = (Item)page.getItemValue(5);
        // The count from variant 3 is capped at the item's quantity. The 移动 choice sets variant 3
        // to 0, so a plain move takes the local branch below, while a nonzero count stored by
        // applyChange is sent to the server.
        int num = page.getItem(3).getValue() > mit.quantity ? (int)mit.quantity : page.getItem(3).getValue();

        if (num != 0) {
          // Request type 144 comes from the storage grid and 135 from the carried list; on the
          // list page, when selector child 9 has its second entry focused, 100 is added to the
          // target index.
          int type = action == 4 ? 144 : 135;
          resultEl = (ChargeItem)page.getChild2(9);
          if ((resultEl.focusIndex == 1) && (action == 10)) {
            id += 100;
          }

          Messenger.getInstance(); Messenger.sendPacket(1009, new ShortValue((short)type), new IntItem(mit.id), new ByteValue((byte)num), new ShortValue((short)id));
				} else {
          // With a zero count the move is done locally: the item already in the target cell, found
          // by stock number on the grid page or through battleHelper on the list, supplies its id
          // (0 when the cell is empty) to moveItemInList.
          byte storageType = getStorageType(page);
          itemVector = (Vector)page.getItemValue(2);
          Item target = null;
          if (page.getType() == 4) {
            page.getItem(0);
            page.getChild2(page.typeId + 4);

            for (int k = 0; k < itemVector.size(); k++) {
              Item candidate = (Item)itemVector.elementAt(k);
              if (candidate.stock == id) {
                target = candidate;
                break;
              }
            }
          } else {
            target = actionDispatcher.pickItem(page, itemVector, page.typeId + 4, 0, true, false);
          }

          int targetId = 0;
          if (target != null) {
            targetId = target.id;
          }
          moveItemInList(page, mit, targetId, id, storageType, 4, 0, 1);
        }

				// Move mode ends after one confirm whether or not a request was sent, and no
				// option menu is shown.
				Item.inputShown = false;
        return;
			}

      // The item under the cursor is stored as page object 5, which 查看 and the move branch read
      // later. Private mode offers only 取出 and 查看; otherwise every item adds 移动, and available
      // items also add 拆分.
      if (action == 4) {
        Item item = findItemAt(page, (Vector)page.getItemValue(2));
        if (page.getItem(8).getValue() != 0) {
          if ((item != null) && (item.isAvailable())) {
            options = new String[] { "取出", "查看" };
          } else if (item != null) {
            options = new String[] { "取出", "查看" };
          }
        }
        else if ((item != null) && (item.isAvailable())) {
          options = new String[] { "取出", "查看", "拆分", "移动" };
        } else if (item != null) {
          options = new String[] { "取出", "查看", "移动" };
        }

        page.setItem(5, item);
      }
      else if (action == 11) {
        Variant[] varList = Messenger.createFields(1);
        varList[0].setShortValue((short)150);
        Messenger.getInstance(); Messenger.sendPacket(1009, varList);
      }

      if (action == 10) {
        byte bPosType = getStorageType(page);
        Vector list = actionDispatcher.listItems(page, bPosType, -1);
        Item selected = actionDispatcher.pickItem(page, list, 10, 0, true, false);
        if ((selected != null) && (selected.isAvailable()))
        {
          options = new String[] { "放入", "查看", "拆分" };
        } else if (selected != null) {
          options = new String[] { "放入", "查看" };
        }

        page.setItem(5, selected);
      }
      else if ((action == 1) || (action == 2)) {
        // Page flip, with action 1 going back and 2 going forward, using the same page count as
        // updatePageInfo. Flips landing outside 1 to the page count are ignored, and in private
        // mode fewer than 40 items give a count of 0, so no flip is possible.
        int delta = (action == 1) ? -1 : 1;
        int curPage = page.getItem(0).getValue() + delta;
        int comp = page.getItem(1).getValue();

        GridMenu pGrid = (GridMenu)page.getChild2(4);

        int isPrivate = page.getItem(8).getValue();

        byte rows = (byte)pGrid.rowHeights.length;
        int totalPages = 1;
        if (isPrivate != 0)
          totalPages = comp / 40;
        else {
          if (rows < 4) {
            totalPages = 1;
          } else {
            totalPages = comp / 32;
            int remainder = comp % 32;
            if (remainder != 0)
              totalPages++;

          }

        }

        if ((isPrivate == 0) && (((delta == 1) && (curPage - 1 < totalPages)) || ((delta == -1) && (curPage > 0))))
        {
          page.setItem(0, new Variant(curPage));
          updatePageInfo(page);
        }
        else if ((isPrivate != 0) && (curPage <= totalPages) && (curPage > 0)) {
          page.setItem(0, new Variant(curPage));
          updatePageInfo(page);
				}
			}
      else if (action == 5) {
        Messenger.getInstance(); Messenger.sendPacket(1009, new ShortValue((short)40), new Variant(MainGameScreen.selectedTargetId));
      }
      else if ((action == 6) || (action == 7)) {
        // Ask for the money amount to deposit (6) or withdraw (7)
        String prefix = (action == 6) ? "可存" : "可取";
        // State slots 15 and 16 supply the amount shown in the prompt; the OK key wndIdToKey(4) +
        // 1 is the key handleClick treats as the amount confirmation.
        int slot = (action == 6) ? 15 : 16;
        WindowManager manager = WindowManager.getInstance();
        String prompt = prefix + "钱:" + GameUtil.formatMoneyText(GameWorld.player.readInt(slot)) + "_*0    请输入";
        int okKey = WindowManager.getInstance().wndIdToKey(4) + 1;
        manager.openListWnd(prompt, okKey, WindowManager.getInstance().wndIdToKey(4) + 101, page);
      }

      // An empty cell leaves options null, so no menu appears.
      if (options != null) {
        NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, options, page);
      }
    }

    PageView itemLabel = (PageView)page.getChild2(8);
    // While a move is pending, the page id kept in variant 4 is passed to notifySelected.
    if (Item.inputShown)
    {
      page.notifySelected(page.getItem(4).getValue());
    }

    // Refreshes the info panel for the item under the cursor on either item page. The amounts
    // passed are slot 16 first, then slot 15, and showStorageInfo shows them in that order.
    if ((action == 4) || (action == 10)) {
      Item item = null;
      String itemLabelText = "";
      if (action == 4)
        item = findItemAt(page, (Vector)page.getItemValue(2));
      else {
        byte pos = getStorageType(page);
        Vector list = actionDispatcher.listItems(page, pos, -1);
        item = actionDispatcher.pickItem(page, list, 10, 0, true, false);
      }

      if (item != null) {
        // The item text is "*", then the number parsed from the helper string after its first
        // character, then the label; parseInt throws if that remainder is not numeric.
        int index = Integer.parseInt(GameUtil.getRankSuffix(item.code).substring(1));
        itemLabelText = "*" + index + item.label;
      }

      int amount2 = GameWorld.player.readInt(15);
      int withdrawableMoney = GameWorld.player.readInt(16);
      String withdrawText = GameUtil.formatMoneyText(withdrawableMoney);
      String storeText = GameUtil.formatMoneyText(amount2);

      showStorageInfo(page, itemLabel, withdrawText, storeText, itemLabelText);
    }
    else if (action == 9) {
      actionDispatcher.refreshGrid(page, 10, 0, false, -1);
    }
	}

	/**
	 * Builds the info text from two comma-separated word lists fetched through Widget.replace.
	 * Outside private mode (variant 8 zero) both amounts are included, while private mode shows
	 * only the header and the item text. The view is then sized to its text height and focus moves
	 * to 4004.
	 */
	public static void showStorageInfo(Screen screen, PageView infoView, String firstAmount, String secondAmount, String itemText) {
    infoView.clearAll();

    String storeWords = Widget.replace("StoreStr", "str3", "data1");
    String oftenWords = Widget.replace("OftenUsedStr", "str3", "data1");
    String[] wordArr = GameUtil.splitString(storeWords, ",");
    String[] oftenArr = GameUtil.splitString(oftenWords, ",");

    String infoText = "";
    String header = wordArr[7];
    if (screen.getItem(8).getValue() == 0)
    {
      infoText = header + "：" + firstAmount + "_" + 
        oftenArr[14] + "：" + secondAmount + "_" + 
        oftenArr[15] + oftenArr[16] + oftenArr[4] + itemText;
    }
    else
    {
      infoText = header + oftenArr[15] + oftenArr[16] + oftenArr[4] + itemText;
    }

    infoView.setText(infoText);

    infoView.setSize(0, infoView.getTotalHeight());
    screen.onTransition(4004, false, (byte)0);
	}

	/**
	 * Handles dialog keys and option menu choices. Keys are offsets from wndIdToKey(4): +3 passes
	 * a count from input window 1 to askQuantity, +1 confirms a money amount typed in window 265,
	 * and +22 stores a count through applyChange. Any other key is read as the menu choice held in
	 * NetMessageHandler's selected text.
	 */
	public final void handleClick(ActionPage page, int key)
  {
		NetMessageHandler instance = NetMessageHandler.getInstance();
    String selected = instance.getSelectedText(10);

    if (key == (WindowManager.getInstance().wndIdToKey(4) + 3)) {
      Screen input = WindowManager.getInstance().findWnd(1);
			String text = getInputText(input);
      if (!text.equals(""))
      {
        int num = Integer.parseInt(text);
        askQuantity(page, null, num);
      }
      return;
    } else if (key == (WindowManager.getInstance().wndIdToKey(4) + 1)) {
      Screen input = WindowManager.getInstance().findWnd(265);
			int number = parseAmount(input);
			// Operation 11 is used on page type 7 and 10 otherwise. Non-positive amounts are
			// rejected, and for operation 11 an amount above state entry 16 shows a message
			// instead of sending.
			int handle = page.getType() == 7 ? 11 : 10;

			if (number <= 0) {
        WindowManager.getInstance().openTimedWnd(Config.otherStrings[17], 0L);
        return;
      }

      if ((handle == 11) && (number > ((Variant)GameWorld.player.attributes.elementAt(16)).getValue())) {
        WindowManager.getInstance().openTimedWnd("阁下没有这么多钱", 0L);
        return;
      }

      Network.sendItemOperation((short)handle, MainGameScreen.selectedTargetId, number, (byte)0, (short)0, (short)0, 0);
			return;
    }

    int windowId4 = WindowManager.getInstance().wndIdToKey(4);
    if (key == (windowId4 + 22)) {
			applyChange(page);
      return;
    }

    // Putting in and taking out need permission flags 6 and 7 to equal 1. Outside private mode the
    // item goes in one request, 29 to put and 30 to take, and is dropped from the local list at
    // once. Private mode asks for a quantity instead, passing 1 for put and 0 for take. The item
    // is non-null here because handleAction only offers these choices when it found one.
    if (selected.equals("放入")) {
      byte pos = getStorageType(page);
      Vector list = actionDispatcher.listItems(page, pos, -1);
      Item item = actionDispatcher.pickItem(page, list, 10, 0, true, false);

      if (page.getItem(6).getValue() != 1) {
        WindowManager.getInstance().openTimedWnd("您没有该仓库的存储权限！", 1000L);
      } else if (page.getItem(8).getValue() == 0) {
        Network.sendItemOperation((short)29, MainGameScreen.selectedTargetId, item.id, item.kind, (short)0, (short)0, 0);
        GameWorld.removeEntryById(item.id);
      } else {
        askQuantity(page, item, 1);
      }
    } else if (selected.equals("取出")) {
      Item item = findItemAt(page, (Vector)page.getItemValue(2));
      if (page.getItem(7).getValue() != 1) {
        WindowManager.getInstance().openTimedWnd("您没有该仓库的提取权限！", 1000L);
      } else if (page.getItem(8).getValue() == 0) {
        Network.sendItemOperation((short)30, MainGameScreen.selectedTargetId, item.id, item.kind, (short)0, (short)0, 0);
        removeItem(page, item.id);
      } else {
        askQuantity(page, item, 0);
      }
		}

    // These choices use the item stored as page object 5 by handleAction. 移动 clears the count in
    // variant 3 and records this page's id in variant 4 before setting Item.inputShown, so the
    // next confirm in handleAction performs a local move.
    if (selected.equals("拆分")) {
      Item.showSplitInput();
    } else if (selected.equals("查看")) {
      Item item = (Item)page.getItemValue(5);
      Messenger.getInstance(); Messenger.sendPacket(1032, new ByteValue((byte)1), new IntItem(item.id));
    } else if (selected.equals("移动")) {
      page.setItem(3, new Variant(0));
      page.setItem(4, new Variant(page.getId()));
      Item.inputShown = true;
		}
	}

	/**
	 * Finds the item whose stock number equals the grid cursor index plus the current page's start
	 * slot, using the same start rules as updatePageInfo. With 70 items, page 3 starts at 38, so
	 * cursor 4 looks for stock 42. It returns null when the vector or grid is missing or no item
	 * occupies that slot.
	 */
	private static Item findItemAt(ActionPage page, Vector vec) {
    if (vec == null)
      return null;

    int itemCount = vec.size();
    int pageNum = page.getItem(0).getValue();
    int stockStart = 0;

    if (page.getItem(8).getValue() != 0) {
      stockStart = 40 * (pageNum - 1);
    } else {
      int compSize = page.getItem(1).getValue();
      int wholePages = compSize / 32;
      int remainder = compSize % 32;
			if (remainder != 0) {
        wholePages++;
      }

      if ((pageNum > 1) && (pageNum >= wholePages))
        stockStart = 32 * (pageNum - 1) - (32 - remainder);
      else {
        stockStart = 32 * (pageNum - 1);
      }
    }

    GridMenu gridMenu = (GridMenu)page.getChild2(4);
    if (gridMenu == null)
      return null;

    int startIndex = gridMenu.indices[0];
    for (int i = 0; i < itemCount; i++) {
      Item item = (Item)vec.elementAt(i);
      if (item.stock == (startIndex + stockStart))
        return item;
		}
		return null;
	}

  /**
   * Stores the private-mode flag in variant 8, which the paging code reads. A nonzero state also
   * deselects 4005–4007 and 4011, links 4004 and 4009 to each other, resizes the grid to 40 cells
   * to match the 40-slot pages, and moves focus to 4004; a zero state only stores the flag.
   */
  public static void initPage(Screen screen, int state)
  {
    screen.setItem(8, new ByteValue(state));
    if (state != 0)
    {
      for (int i = 0; i < 3; i++) {
        screen.deselect(4005 + i);
      }
      screen.deselect(4011);
      screen.getChild2(4004).disabledState = 4009;
      ((Widget)screen.getChild2(4009)).pressedState = 4004;
      ((GridMenu)screen.getChild2(4)).resize(40);
      screen.onTransition(4004, false, (byte)0);
    }
	}

	/**
	 * Reads the number typed in input window 1 and stores it according to the screen group (code /
	 * 1000). Group 4 keeps it in variant 3 with this page's id in variant 4, group 5 stores it in
	 * variant 1, and group 7 swaps those two slots. Other groups store nothing but still close the
	 * window and turn on move mode. Integer.parseInt throws on empty or non-numeric text.
	 */
	public final void applyChange(ActionPage page) {
		Screen input = WindowManager.getInstance().findWnd(1);
		String text = getInputText(input);

    int group = page.getId() / 1000;
		int value = Integer.parseInt(text);
    switch (group)
    {
      case 4:
        page.setItem(3, new Variant(value));
        page.setItem(4, new Variant(page.getId()));
        break;
      case 5:
        page.setItem(1, new Variant(value));
        break;
      case 7:
        page.setItem(4, new Variant(value));
        page.setItem(3, new Variant(page.getId()));
    }

    WindowManager.getInstance().closeWndById(1);
    Item.inputShown = true;
	}

/*
 * Turns player choices in several game windows into packets sent through the NetSender singleton:
 * the relation list window 12, with its tabs, header row and paging, a staged title-naming dialog,
 * and the item windows 67 and 58. onMenuAction and openMenu both read the focus index of widget
 * 12001 as the current tab. That tab picks GameWorld.kList, GameWorld.lList or
 * battleHelper.petList, whose rows are Variant arrays whose first two elements go into packets.
 * applyEnchantData loads a reply into window 67's item slots before buildItemDescription and
 * buildStatLines format it. showConsumeInfo and onItemSelected fill window 58's slots, and paging
 * needs a screen title of the form "current/total".
 */

	//处理关系列表的菜单选择
	public final void onMenuAction(int action, Screen screen) {
		// Only three actions are handled: window 12's key plus 1, its key plus 2, and the fixed
		// code 1789450000; any other action goes straight to the return.
		if (action == WindowManager.getInstance().wndIdToKey(12) + 1
				|| action == WindowManager.getInstance().wndIdToKey(12) + 2
				|| action == 1789450000) {
			// Grid 12008 holds three cells per row, so the first selected index divided by 3 gives
			// the row; for example, index 7 gives row 2.
			int row = ((GridMenu) screen.getChild2(12008)).indices[0] / 3;
			int p = ((GridMenu) screen.getChild2(12008)).indices[0];
			// The selected cell's pressedState becomes gAction, which stands in for row data on
			// tab 1, where no list is read.
			int gAction = ((Widget) ((GridMenu) screen.getChild2(12008)).items4[p]).pressedState;
			Variant cmd[] = null;
			int viewTab = ((ChargeItem) screen.getChild2(12001)).focusIndex;
			// Except on tab 1, the list offset in item 4 is added so that row indexes the whole
			// list rather than the visible page; for example, row 2 with offset 10 reads element
			// 12.
			if (viewTab != 1) {
				row += screen.getItem(4).getValue();
			}
			// Tab 1 leaves cmd null, so its branches below use gAction instead of cmd.
			if (viewTab == 0) {
				cmd = (Variant[]) GameWorld.contactList.elementAt(row);
			} else if (viewTab == 2) {
				cmd = (Variant[]) GameWorld.secondaryList.elementAt(row);
			} else if (viewTab == 3) {
				cmd = (Variant[]) actionDispatcher.pendingList.elementAt(row);
			}
			String descStr = "";
			// The description is the row's second element, or the selected cell's label text when
			// there is no row.
			if (cmd != null) {
				descStr = cmd[1].toString();
			} else {
				LabelItem item;
				if ((item = (LabelItem) ((GridMenu) screen.getChild2(12008)).items4[p]) != null) {
					descStr = item.getText();
				}
			}
			String selected = NetMessageHandler.getSelectedText(10);
			// The two window-keyed actions are tested before the chosen option text; both send
			// packet 1019 with the row's first two elements, differing only in the leading byte.
			if (WindowManager.getInstance().wndIdToKey(12) + 1 == action) {
				Messenger.getInstance().sendPacket(1019, new ByteValue((byte) 29), cmd[0], cmd[1]);
			} else if (WindowManager.getInstance().wndIdToKey(12) + 2 == action) {
				Messenger.getInstance().sendPacket(1019, new ByteValue((byte) 14), cmd[0], cmd[1]);
			} else if (selected.equals(Config.textStrings[68])) {
				sendAction((IntItem) cmd[0]);
			} else if (selected.equals(Config.buttonStrings[2])) {
				// Tab 1 has no row array, so gAction is sent as the id.
				if (viewTab == 1) {
					Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2),
							new IntItem(18000), new IntItem(gAction));
				} else {
					Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2),
							new IntItem(18000), cmd[0]);
				}
			} else if (selected.equals(Config.buttonStrings[12])) {
				// Window 21 is opened with the description and window 12 is closed.
				Screen target = WindowManager.getInstance().getOrOpenWnd(21);
				MenuController.getInstance().openChat(descStr, target, 1);
				WindowManager.getInstance().closeWndById(12);
			} else if (selected.equals("位置")) {
				Messenger.getInstance().sendPacket(1019, new ByteValue((byte) 42), cmd[0]);
			} else if (selected.equals(Config.buttonStrings[13])) {
				// The dialog's confirm key is window 12's key plus 2, so confirming re-enters this
				// method and sends the byte-14 packet above.
				WindowManager.getInstance().openDialog(Config.otherStrings[162] + descStr + Config.otherStrings[163], 
						"",
						WindowManager.getInstance().wndIdToKey(12) + 2,
						WindowManager.getInstance().wndIdToKey(12) + 102,
						false,
						screen,
						null);
			} else if (selected.equals(Config.buttonStrings[14])) {
				Messenger.getInstance().sendPacket(1019, new ByteValue((byte) 29), cmd[0], cmd[1]);
			} else if (selected.equals(Config.buttonStrings[41])) {
				if (viewTab == 3) {
					Messenger.getInstance().sendPacket(1019, new ByteValue((byte) 18), cmd[0], cmd[1]);
				} else if (viewTab == 1) {
					// On tab 1 the current page from item 2 goes along with gAction.
					int currentPage = screen.getItem(2).getValue();
					Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2),
							new IntItem(12003), new IntItem(gAction), new IntItem(currentPage));
				} else {
					Messenger.getInstance().sendPacket(1019, new ByteValue((byte) 30), cmd[0], cmd[1]);
				}
			} else if (selected.equals("加友")) {
				NetMessageHandler.sendTextCommand(gAction, "");
			}
			// Runs after every branch, including those that matched nothing.
			screen.notifySelected(12008);
		}
		return;
	}
	
	//设置关系类型
	public final void setRelationType(String label, byte engine) {
		Screen obj = WindowManager.getInstance().getOrOpenWnd(12);
		// engine is the default type and a matching label overrides it, so an empty label keeps
		// the caller's value; for example, "黑名" gives 2 whatever engine is.
		byte selectAFG = engine;
		if (label.equals("临时好友")) {
			selectAFG = 1;
		} else if (label.equals("黑名")) {
			selectAFG = 2;
		} else if (label.equals("仇人")) {
			selectAFG = 3;
		}
		setHeaderRow(obj, selectAFG);
		((ChargeItem) obj.getChild2(12001)).setFocusIndex(selectAFG);
		// The first page is shown only when the incoming engine value is 0.
		if (engine == 0) {
			getInstance().showPage(obj, 1);
		}
	}
	
	public final void openMenu() {
		Screen obj;
		// Reuses window 12 if it is already open, otherwise opens it.
		if ((obj = WindowManager.getInstance().findWnd(12)) == null) {
			obj = WindowManager.getInstance().getOrOpenWnd(12);
		}
		int g;
		// The window id modulo 1000 picks the behaviour: 1 refreshes the current tab, and 8 pops
		// up the option menu for the selected row.
		if ((g = obj.getId() % 1000) == 1) {
			int selAFG = ((ChargeItem) obj.getChild2(12001)).focusIndex;
			setRelationType("", (byte) selAFG);
			setHeaderRow(obj, selAFG);
			// The pet list is loaded on demand: if it is still null, a byte-28 request is sent and
			// the method returns before showing a page or running the final transition.
			if (selAFG == 3 && actionDispatcher.pendingList == null) {
				GameView.setNetworkFlags(true, false);
				Messenger.getInstance().sendPacket(1019, new ByteValue((byte) 28));
				return;
			}
			showPage(obj, 1);
		} else if (g == 8) {
			Screen s = obj;
			String[] arr = null;
			int selectAFG = ((ChargeItem) s.getChild2(12001)).focusIndex;
			// 列表为空时不弹出选项菜单
			if (selectAFG == 0 ? GameWorld.contactList.size() > 0 : selectAFG != 2 || GameWorld.secondaryList.size() > 0) {
				// onMenuAction matches the picked option by these same strings, so each label here
				// must have a branch there.
				if (selectAFG == 0) {
					if (isBlacklistEnabled()) {
						arr = (new String[5]);
						arr[0] = Config.buttonStrings[2];
						arr[1] = Config.buttonStrings[12];
						arr[2] = Config.buttonStrings[13];
						arr[3] = Config.buttonStrings[14];
						arr[4] = Config.textStrings[68];
					} else {
						arr = (new String[4]);
						arr[0] = Config.buttonStrings[2];
						arr[1] = Config.buttonStrings[12];
						arr[2] = Config.buttonStrings[13];
						arr[3] = Config.buttonStrings[14];
					}
				} else if (selectAFG == 2) {
					arr = (new String[2]);
					arr[0] = Config.buttonStrings[2];
					arr[1] = Config.buttonStrings[41];
				} else if (selectAFG == 3) {
					// Entry 21 of bvState decides whether tab 3 also offers "位置".
					if (((ByteValue) GameWorld.player.attributes.elementAt(21)).value == 0) {
						arr = (new String[3]);
						arr[0] = Config.buttonStrings[2];
						arr[1] = Config.buttonStrings[12];
						arr[2] = Config.buttonStrings[41];
					} else {
						arr = (new String[4]);
						arr[0] = Config.buttonStrings[2];
						arr[1] = Config.buttonStrings[12];
						arr[2] = "位置";
						arr[3] = Config.buttonStrings[41];
					}
				} else if (selectAFG == 1) {
					arr = (new String[4]);
					arr[0] = Config.buttonStrings[2];
					arr[1] = "加友";
					arr[2] = Config.buttonStrings[12];
					arr[3] = Config.buttonStrings[41];
				}
				NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, arr, s);
			}
		}
		// Reached on every path except the pet-list request.
		obj.onTransition(12002, false, (byte) 0);
		return;
	}

	//设置头部行
	private static void setHeaderRow(Screen screen, int type) {
		GridMenu obj = (GridMenu) screen.getChild2(12007);
		// Twelve labels, three per tab, with type*3 giving the first; type 2 uses indices 6 to 8.
		// type must be 0 to 3.
		String[] arr = (new String[]{"姓名", "等级", "好友度", "姓名", "等级", "好友度", "姓名", "", "等级", "姓名", "被杀数", "复仇数"});
		for (int i = 0; i < 3; i++) {
			obj.setItem(new LabelItem(arr[type * 3 + i], Config.colorTable[9], 0), i);
		}
	}

	//翻页, 按 mode 处理新页码
	public final void shiftSlot(Screen screen, int offset, int current, byte mode) {
		if (screen.title == null) {
			return;
		}
		// The title must hold two integers separated by "/"; for example, "3/7" with offset -1
		// gives position 2.
		int position = Integer.parseInt(screen.title.substring(0, screen.title.indexOf("/")));
		int j = Integer.parseInt(screen.title.substring(screen.title.indexOf("/") + 1));
		// The new page must lie in 1..total and differ from current, or nothing happens.
		if ((position += offset) > 0 && position <= j) {
			if (current == position)
				return;

			// Modes 0, 1, 3, 4 and 5 are handled; any other mode does nothing.
			if (mode == 0) {
				showPage(screen, position);
			} else if (mode == 1) {
				actionDispatcher.applyMove(screen, screen.getItem(1).getValue(), position, screen.getItem(7).getValue());
			} else if (mode == 3) {
				// Modes 3 and 4 store the new page in item 1 before requesting it.
				screen.setItem(1, new IntItem(position));
				Messenger.getInstance().sendPacket(1527, new ByteValue((byte) 4), new IntItem(311), new ByteValue((byte) position));
			} else if (mode == 4) {
				screen.setItem(1, new IntItem(position));
				Messenger.getInstance().sendPacket(1527, new ByteValue((byte) 5), new ByteValue((byte) position));
			} else if (mode == 5) {
				ActionPage obj = (ActionPage) screen;
				Variant flag = obj.getItem(4);
				// Item 4's boolean picks 34 or 38 as the packet's leading short.
				int kind = flag.booleanValue ? 34 : 38;
				Variant value[] = {new Variant((short) kind), obj.getItem(2), new Variant((byte) position), new Variant((byte) 7)};
				Messenger.getInstance().sendPacket(1130, value);
				MenuController2.setProgressText(screen, position, j);
			}
		}
	}

	//结拜称号设置的各步骤
	public static void handleStage(ActionPage act) {
		// Indexed by bList.size() - 2, so bList must hold 2 to 5 entries.
		String[] arr = (new String[]{"双", "三", "四", "五"});
		// The page id relative to baseId selects the step: +2 asks for the prefix, +5 lists
		// suffixes, +9 applies the chosen suffix, and +8 submits.
		if (act.getId() == act.typeId + 2) {
			InputBox.showInput(Config.otherStrings[375], 4,
					0, ((TextCell) act.getChild2(act.getId())).getText().toString(), act);
		} else if (act.getId() == act.typeId + 5) {
			// With an empty prefix, field 2 is focused, a message is shown and the step stops.
			if (((TextCell) act.getChild2(2)).getText().toString().equals("")) {
				act.notifySelected(2);
				WindowManager.getInstance().openTimedWnd("请先输入称号前缀", 0L);
				return;
			}
			act.activate(9, true);
			GridMenu ca = (GridMenu) act.getChild2(9);
			// The same expression is split again in the +9 step, so the grid indices match the
			// suffixes there.
			String[] arr2 = (GameUtil.splitString(Widget.replace("SwornStr", "str3", "data1"), ","));
			for (int i = 0; i < arr2.length; i++) {
				ca.setItem(new LabelItem(arr2[i], Config.colorTable[6], 0), i);
			}
		} else if (act.getId() == act.typeId + 9) {
			String[] arr2 = (GameUtil.splitString(Widget.replace("SwornStr", "str3", "data1"), ","));
			int j = ((GridMenu) act.getChild2(9)).indices[0];
			((LabelItem) act.getChild2(4)).setText("【" + arr2[j] + "】");

			((LabelItem) act.getChild2(4)).color = Config.colorTable[3];

			// Item 0 keeps the chosen suffix for the +8 step to send.
			act.setItem(0, new BalanceMessage(arr2[j]));
			act.deselect(act.typeId + 9);

			act.notifySelected(5);

			((PageView) act.getChild2(7)).clearAll();
			((PageView) act.getChild2(7)).setText(((TextCell) act.getChild2(2)).getText().toString() + arr[GameWorld.bList.size() - 2] + arr2[j]);

		} else if (act.getId() == act.typeId + 8) {
			// Submits only when GameUtil.isWideText accepts the trimmed prefix; otherwise a
			// two-second message is shown.
			if (GameUtil.isWideText(((TextCell) act.getChild2(2)).getText().toString().trim())) {
				Messenger.getInstance().sendPacket(1178, new ByteValue((byte) 0),
						new BalanceMessage(((TextCell) act.getChild2(2)).getText().toString()),
						new BalanceMessage(arr[GameWorld.bList.size() - 2]),
						new BalanceMessage(act.getItem(0).toString()));
				WindowManager.getInstance().closeWndById(119);
			} else {
				WindowManager.getInstance().openTimedWnd("前缀必须全中文!", 2000L);
			}
		}
	}

	//发送装备数据并关闭窗口
	public static void sendEquipUpdate(ActionPage act, Item item) {
		// Item 2 holds a Variant array whose elements 0, 2, 4 and 5 are copied around the new
		// item's id, with element 4 narrowed to a byte.
		Variant[] arr = (Variant[]) act.getItemValue(2);
		Variant[] arr2 = (new Variant[]{
			new Variant((short) 17), new Variant(arr[0].getValue()),
			new Variant(item.id), new Variant(arr[2].getValue()), new Variant(0),
			new Variant((byte) arr[4].getValue()), new Variant(arr[5].getValue()),
			new Variant((byte) 0), new Variant((byte) 0)});
		Messenger.getInstance().sendPacket(1403, arr2);
		WindowManager.getInstance().closeWndById(93);
	}

	//添加物品到物品栏并关闭窗口
	public static void addItemToSlot(Item item) {
		Screen obj;
		// The request is sent only while window 67 is on its baseId+5 page; window 93 closes
		// either way.
		if ((obj = WindowManager.getInstance().findWnd(67)) != null) {
			if (obj.getId() == obj.typeId + 5) {
				Messenger.getInstance().sendPacket(1521, new ShortValue((short) 24), new IntItem(item.id));
				obj.setItem(0, item);
			}
		}
		WindowManager.getInstance().closeWndById(93);
	}

	//显示附魔信息
	public final void showMagicInfo(int idx, ActionPage page) {
		// itemList2 holds triples; entry idx shows elements idx*3+1 and idx*3+2, so idx 2 shows
		// elements 7 and 8.
		int cnt = itemList2.size() / 3;
		((PageView) page.getChild2(251004)).clearAll();
		if (page != null && page.getChild2(251004) != null && idx >= 0 && idx < cnt) {
			((PageView) page.getChild2(251004)).setText("*9名称：*9"
					+ itemList2.elementAt(idx * 3 + 1) + "_"
					+ "*9附魔：*9" + itemList2.elementAt(idx * 3 + 2)
					+ "_*9附魔材料：*9" + page.getItem(1)
					+ "_*3附魔后效果：*3" + page.getItem(2));
			((PageView) page.getChild2(251004)).setSize(0, ((PageView) page.getChild2(251004)).getTotalHeight());
			// Runs after the view is resized to its text height.
			page.updateContentWidth();
		}
		return;
	}

	//应用追加数据
	public final void applyEnchantData(Messenger packet) {
		// Two values from offset 8 are read; the count at byte 19 then sets the sizes of the next
		// two blocks.
		Variant[] arr3 = GameUtil.readVariantRange(8, 2, packet);
		byte cnt;
		// A zero count returns before the window is touched.
		if ((cnt = packet.getByte(19)) == 0)
			return;
		// The first block holds 11 + cnt*4 values from index 15; cnt 2 gives 19 values.
		Variant[] arr1 = GameUtil.readVariantRange(11 + (cnt << 2), 15, packet);
		// The second block starts right after the first, and its length comes from the byte at 30
		// + cnt*4.
		Variant[] arr2 = GameUtil.readVariantRange(11 + (packet.getByte(30 + (cnt << 2)) << 2), 15 + arr1.length, packet);
		byte a2 = packet.getByte(1);
		
		Screen obj;
		// Window 67 must be open here.
		Item c = (Item)
				(obj = WindowManager.getInstance().findWnd(67))
				.getItemValue(0);
		obj.setItem(1, arr1);
		obj.setItem(2, arr2);
		obj.setItem(3, arr3);
		obj.setItem(4, new ByteValue(a2 + 1));
		PageView b1 = (PageView) obj.getChild2(obj.typeId + 6);
		PageView b2 = (PageView) obj.getChild2(obj.typeId + 12);
		StringBuffer sb1 = buildItemDescription(obj, c, b1, a2);
		// a2 is the current level; the second view shows the result at level a2 + 1.
		StringBuffer sb2 = buildItemDescription(obj, c, b2, (byte) (a2 + 1));

		boolean b = false;
		// Strings 8 to 10 belong to the current level and 11 to 13 to the next; "无" is added only
		// when all current ones are empty.
		for (int i = 0; i < 3; i++) {
			String str;
			if (!(str = packet.getString(i + 8)).equals("")) {
				GameUtil.appendText(sb1, str + "_");
				b = true;
			}
			if (!(str = packet.getString(i + 11)).equals("")) {
				GameUtil.appendText(sb2, str + "_");
			}
		}
		if (!b) {
			GameUtil.appendText(sb1, "无_");
		}
		b1.clearAll();
		b2.clearAll();
		b1.setText(sb1.toString());
		b2.setText(sb2.toString());
		PageView rateView = (PageView) obj.getChild2(obj.typeId + 8);
		// arr1[2] is divided by 10 for a whole percent, so 755 shows 75%.
		StringBuffer sb3 = GameUtil.appendText((StringBuffer) null, "*6成功率:*3" + (arr1[2].getValue() / 10) + "% ");
		// When arr1[1] is 1, the level that arr1[3] holds on failure is also shown.
		if (arr1[1].getValue() == 1) {
			GameUtil.appendText(sb3, "*6失败降至:*2" + arr1[3].getValue() + "级");
		}
		rateView.clearAll();
		rateView.setText(sb3.toString());
		((ChargeItem) obj.getChild2(7)).setItems(new String[]{"普通", "特殊"});
		String[] strArr = buildStatLines(arr1, (ActionPage) obj);
		((ChargeItem) obj.getChild2(67009)).setItems(strArr);
		((ChargeItem) obj.getChild2(67009)).setSize(0, ((ChargeItem) obj.getChild2(67009)).getContentHeight() + 12);
		((GridMenu) obj.getChild2(67005)).disabledState = 67007;
		obj.onTransition(obj.typeId + 5, false, (byte) 0);
		obj.onTransition(obj.typeId + 1, false, (byte) 0);
		((ActionPage) obj).updateContentWidth();
		return;
	}

	//构建物品详情
	private StringBuffer buildItemDescription(Screen screen, Item item, PageView p, byte level) {
		// The same icon cell goes into both grids, baseId+5 and baseId+10.
		LabelItem c2 = new LabelItem("", 0, 0);
		c2.setIcon(Item.loadIcon(item.iconId, true));
		c2.setBlinkTime(item.code);
		((GridMenu) screen.getChild2(screen.typeId + 5)).setItem(c2, 0);
		((GridMenu) screen.getChild2(screen.typeId + 10)).setItem(c2, 0);
		String str;
		str = GameUtil.getRankSuffix(item.code);
		p.clearAll();
		StringBuffer sb = GameUtil.appendText((StringBuffer) null, "名称:" + str + item.label + "[追加" + level + "级]_");
		String[] arr = (new String[]{
			Config.otherStrings[177],
			Config.otherStrings[178],
			Config.otherStrings[179],
			Config.otherStrings[180],
			Config.otherStrings[181]});
		// The quality index is the code's last digit minus 5, so that digit must be 5 to 9; code
		// 1237 gives index 2.
		GameUtil.appendText(sb, "品质:" + str + arr[(int) (item.code % 10L - 5L)] + "_");
		GameUtil.appendText(sb, "追加:");
		// The buffer ends with "追加:" so the caller can append the extra lines.
		return sb;
	}

	//构建属性行, 不足时用颜色2标出
	private static String[] buildStatLines(Variant[] arr1, ActionPage act) {
		Vector lines = new Vector();
		// s starts as colour 3 and becomes 2 once any need exceeds its stock; it is never reset,
		// so every later line also uses 2.
		byte s = 3;
		Variant exarr[] = (Variant[]) act.getItemValue(3);
		// arr1[4] counts material entries of four values each, starting at index 5; entry 1 uses
		// indices 9 to 12.
		for (int i = 0; i < arr1[4].getValue(); i++) {
			if ((arr1[(i << 2) + 7].getValue()) > (arr1[(i << 2) + 8].getValue())) {
				s = 2;
			}
			lines.addElement(new String("#(" + arr1[(i << 2) + 5].getValue()
					+ ",0)*" + s
					+ arr1[(i << 2) + 6].toString()
					+ "X" + arr1[(i << 2) + 7].getValue()
					+ "*" + s
					+ "@![剩余" + arr1[(i << 2) + 8].getValue() + "]"));
		}
		int m = 3;
		String jsp[] = (new String[]{"银两", "经验", "修为", "体力", "活力", "仙晶"});
		for (int i = 0; i < 6; i++) {
			// Six currency amounts follow the materials at 5 + count*4 and are compared with the
			// stock held in item 3.
			int J1 = (arr1[5 + (arr1[4].getValue() << 2) + i].getValue());
			if (J1 != 0) {
				if (J1 > exarr[i].getValue()) {
					m = 2;
				}
				lines.addElement(new String("*" + m
						+ J1
						+ jsp[i]
						+ "*" + m
						+ "@![剩余" + exarr[i].getValue() + "]"));
			}
		}
		String result[] = new String[lines.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) lines.elementAt(i);
		}
		return result;
	}

	//重置装备槽
	public static void resetSlots(ActionPage act, boolean doReset, int a) {
		// Without doReset, nothing happens unless item 1 is set.
		if (act == null || (!doReset && act.getItemValue(1) == null))
			return;
		for (int i = 0; i < 4; i++) {
			// A full reset clears slots 0 to 3; otherwise only 1 and 3 are cleared, keeping the
			// main item and its id.
			if (doReset || (i != 0 && i != 2)) {
				act.setItem(i, (Object) null);
			}
		}
		act.setItem(4, new Variant(a));
		GridMenu lw = (GridMenu) act.getChild2(2);
		GridMenu rw = (GridMenu) act.getChild2(3);
		PageView txt = (PageView) act.getChild2(5);
		// The main cell is prompted again only on a full reset; the secondary cell always is.
		if (doReset) {
			Glyph img = new Glyph(5610000);
			lw.setItemFromImage(img, 0);
			lw.setItemText("请放入主装备", Config.colorTable[6], 1);
		}
		Glyph img = new Glyph(5610000);
		rw.setItemFromImage(img, 0);
		rw.setItemText("请放入副装备", Config.colorTable[6], 1);
		txt.clearAll();
		txt.setText("消耗：");
		txt.setSize(0, txt.getTotalHeight());
		act.onTransition(1, false, (byte) 0);
	}

	//显示消耗信息
	public final void showConsumeInfo(String title) {
		ActionPage obj;
		if ((obj = (ActionPage) WindowManager.getInstance().findWnd(58)) == null)
			return;
		int type;
		// On type 2 the main item comes from slot 0, otherwise the secondary item comes from slot
		// 1.
		Item c = (type = obj.getType()) == 2 ? (Item) obj.getItemValue(0) : (Item) obj.getItemValue(1);
		GridMenu ca = (GridMenu) obj.getChild2(type);
		int doubleStatus = obj.getItem(4).getValue();
		// Type 2 stores the main id in slot 2 and clears the secondary side through resetSlots.
		if (type == 2) {
			if (obj.getItemValue(1) == null) {
				obj.setItem(1, (Object) null);
			}
			obj.setItem(2, new Variant(c.id));
			resetSlots(obj, false, doubleStatus);

		} else if (type == 3) {
			obj.setItem(3, new Variant(c.id));
		}
		if (c == null || ca == null)
			return;
		LabelItem c2 = new LabelItem("", 0, 0);
		c2.setEvent(c);
		ca.setItem(c2, 0);
		ca.setItemText(c.label, Config.colorTable[6], 1);
		// A null title stops after the slot cell is updated.
		if (title == null)
			return;
		PageView txt;
		if ((txt = (PageView) obj.getChild2(5)) == null)
			return;
		txt.clearAll();
		txt.setText("消耗：_" + title);
		txt.setSize(0, txt.getTotalHeight());
		obj.getChild2(4).disabledState = 5;
	}

	public static void onItemSelected(Item c) {
		ActionPage obj;
		if ((obj = (ActionPage) WindowManager.getInstance().findWnd(58)) == null)
			return;

		if (c == null)
			return;
		int type = obj.getType();
		int status = obj.getItem(4).getValue();
		// Type 2 stores the main item and sends short 69 or 90 by status. Type 3 stores the
		// secondary item and sends 27 or 91 only when a main item is present.
		if (type == 2) {
			obj.setItem(0, c);
			if (status == 0) {
				Messenger.getInstance().sendPacket(1521, new ShortValue((short) 69), new IntItem(c.id));
			} else {
				Messenger.getInstance().sendPacket(1521, new ShortValue((short) 90), new IntItem(c.id));
			}
		} else if (type == 3) {
			obj.setItem(1, c);
			Item c1;
			if ((c1 = (Item) obj.getItemValue(0)) == null)
				return;

			if (status == 0) {
				Messenger.getInstance().sendPacket(1521, new ShortValue((short) 27), new IntItem(c1.id), new IntItem(c.id));
			} else {
				Messenger.getInstance().sendPacket(1521, new ShortValue((short) 91), new IntItem(c1.id), new IntItem(c.id));
			}
		}
		// Not reached when type 3 has no main item.
		WindowManager.getInstance().closeWndById(93);
	}

/*
 * Turns player actions on several game forms into requests to the server and lays out the lists
 * those forms show. Each handler reads the form's current step or focused child and the values in
 * its item slots, then calls the static NetSender.send with a numeric request code and typed
 * values. Most handlers show nothing themselves; results come back through other code. The class
 * shares inherited state with MenuBase: battleHelper, itemList2, itemRows, skillRows, displayRows,
 * the paired vectors and rowIndex. buildItemList rebuilds displayRows on every call, so
 * openShortcutWindow must store the slot and key in window 121 before the list is built.
 */

    /**
     * Dispatches on the form's step. Steps 2 and 3 open the same item menu, but step 3 first
     * requires a main item. Step 4 requires both items and then submits them. Step 5 sends the
     * link chosen in the page view.
     */
    public final void handleItemAction(Screen form) {
        byte step = form.getType();
        // Slots 2 and 3 hold the main and secondary items as Variants and are null while empty;
        // they are read before the step check but only used in steps 3 and 4.
        Variant mainEquip = (Variant) form.getItemValue(2);
        Variant subEquip = (Variant) form.getItemValue(3);
        // Item 4 picks the request variant: 0 sends subcode 28 and any other value sends 92, each
        // with both item ids.
        int mode = form.getItem(4).getValue();
        if (step == 2) {
            actionDispatcher.open(1, form, true, new String[] { "选择", "查看" }, true, (short) 0, 100);
        } else if (step == 3) {
            if (mainEquip == null) {
                form.notifySelected(2);
                WindowManager.getInstance().openTimedWnd("请放入主装备", 1000L);
                return;
            }

            actionDispatcher.open(1, form, true, new String[] { "选择", "查看" }, true, (short) 0, 100);
        } else if (step == 4) {
            // The main slot is checked before the secondary one, so focus moves to the first empty
            // slot and only one prompt shows.
            if (mainEquip == null) {
                form.notifySelected(2);
                WindowManager.getInstance().openTimedWnd("请放入主装备", 1000L);
                return;
            }

            if (subEquip == null) {
                form.notifySelected(3);
                WindowManager.getInstance().openTimedWnd("请放入副装备", 1000L);
                return;
            }

            if (mode == 0) {
                Messenger.getInstance();
                Messenger.sendPacket(1521, new ShortValue((short) 28), new IntItem(mainEquip.getValue()), new IntItem(subEquip.getValue()));
            } else {
                Messenger.getInstance();
                Messenger.sendPacket(1521, new ShortValue((short) 92), new IntItem(mainEquip.getValue()), new IntItem(subEquip.getValue()));
            }
        } else if (step == 5) {
            PageView page = (PageView) form.getChild2(5);
            ActionInfo link = page.selectedLink;
            // selectedLink is null when nothing in the page is chosen, and then no request is
            // sent.
            if (link != null) {
                Messenger.getInstance();
                ByteValue action = new ByteValue((byte) 2);
                Messenger.sendPacket(1032, action, new IntItem(link.tag));
            }
        }
    }

    /**
     * Builds a markup string of required items and six resource amounts from a reply. Field 7
     * holds the item count and each item takes five fields from field 8 on. The six required
     * amounts follow the items, and the amounts owned are in fields 1 to 6. With count 2, items
     * use fields 8 to 17, required amounts are fields 18 to 23, and field 18 is compared with
     * field 1.
     */
    public static String describeAttributes(Messenger message) {
        String[] names = new String[]{"银两", "经验", "修为", "体力", "活力", "仙晶"};
        String text = "";
        byte count = message.getByte(7);

        int index;
        // Each required item occupies five consecutive fields of the message
        for (index = 0; index < count; ++index) {
            int itemId = message.getInt(8 + index * 5);
            int iconId = message.getInt(9 + index * 5);
            String itemName = message.getString(10 + index * 5);
            short required = message.getShort(11 + index * 5);
            short owned = message.getShort(12 + index * 5);
            int color;
            // Colour 2 marks a shortfall and colour 3 marks an amount that is met; the same rule
            // is used for the resources below.
            if (owned < required) {
                color = 2;
            } else {
                color = 3;
            }

            // Entries with a zero requirement or a zero item id are left out entirely, though they
            // still take up their five fields.
            if (required != 0 && itemId != 0) {
                // Each entry has an icon tag, a colour code, name X required (owned), a link tag
                // carrying the item id, and a trailing "_" separator.
                text = text + "#(" + iconId + ",0)" + "*" + color + itemName + "X" + required + "(" + owned + ")" + "*@!(" + itemId + ")_";
            }
        }

        for (index = 0; index < 6; ++index) {
            int color;
            // 8 + count * 5 + index is the requirement for resource index and index + 1 is the
            // player's amount of it. With count 1, resource 0 compares field 13 with field 1.
            if (message.getInt(index + 1) < message.getInt(8 + count * 5 + index)) {
                color = 2;
            } else {
                color = 3;
            }

            if (message.getInt(8 + count * 5 + index) != 0) {
                // Only the first resource goes through GameUtil.formatAmount; the other five are
                // shown as plain integers.
                if (index == 0) {
                    text = text + "*" + color + names[index] + "：" + GameUtil.formatMoneyText(message.getInt(8 + count * 5 + index)) + "(" + GameUtil.formatMoneyText(message.getInt(index + 1)) + ")" + "_";
                } else {
                    text = text + "*" + color + names[index] + "：" + message.getInt(8 + count * 5 + index) + "(" + message.getInt(index + 1) + ")" + "_";
                }
            }
        }

        // Drop the trailing separator
        return text.substring(0, text.length() - 1);
    }

    /**
     * Chooses the action from the focused child's offset from baseId. Offset 5 is the slot grid,
     * 11 submits the current tab entry, 10 sends the item with item 4, and 9 sends the picked list
     * row.
     */
    public final void handleSlotAction(Screen form) {
        if (form.getId() == form.typeId + 5) {
            GridMenu slotMenu = (GridMenu) form.getChild2(form.typeId + 5);
            // An occupied first slot gets a popup of 更换 and 查看, which handleViewOrReplace handles
            // later; an empty slot sends request 1521 with subcode 30 at once.
            if (slotMenu.items4[0] != null) {
                NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, new String[]{"更换", "查看"}, form);
            } else {
                Messenger.getInstance();
                Messenger.sendPacket(1521, new ShortValue((short) 30));
            }
        } else if (form.getId() == form.typeId + 11) {
            ChargeItem tabs = (ChargeItem) form.getChild2(form.typeId + 7);
            // The tab's focus index plus one picks the form item, so tab 0 reads item 1; that item
            // holds the Variant array for the tab.
            Variant[] entries = (Variant[]) form.getItemValue(tabs.focusIndex + 1);
            Item item = (Item) form.getItemValue(0);
            Messenger.getInstance();
            Messenger.sendPacket(1521, new ShortValue((short) 29), new IntItem(item.id), new IntItem(entries[0].getValue()));
        } else if (form.getId() == form.typeId + 10) {
            Item item = (Item) form.getItemValue(0);
            if (item == null) {
                return;
            }

            Messenger.getInstance();
            Messenger.sendPacket(1032, new ByteValue((byte) 12), new IntItem(item.id), new IntItem(form.getItem(4).getValue()));
        } else if (form.getId() == form.typeId + 9) {
            ChargeItem tabs = (ChargeItem) form.getChild2(form.typeId + 7);
            Variant[] entries = (Variant[]) form.getItemValue(tabs.focusIndex + 1);
            if (entries == null) {
                return;
            }

            ChargeItem list = (ChargeItem) form.getChild2(form.typeId + 9);
            int selected = list.focusIndex;
            Messenger.getInstance();
            // A five-element prefix comes first, then four Variants per list row, and the row's id
            // is the first of the four. Row 0 reads index 5 and row 2 reads index 13.
            Messenger.sendPacket(1032, new ByteValue((byte) 2), new IntItem(entries[(selected << 2) + 5].getValue()));
        }

    }

    /**
     * Fills the info page and stat list for the focused tab. It only acts when the focused child
     * is the tab control at baseId + 7.
     */
    public final void showSuccessInfo(Screen form) {
        if (form.getId() == form.typeId + 7) {
            ChargeItem tabs = (ChargeItem) form.getChild2(form.typeId + 7);
            Variant[] entries = (Variant[]) form.getItemValue(tabs.focusIndex + 1);
            // entries[2] is divided by 10 with integer division before it is shown as a percent,
            // so 755 shows as 75%.
            StringBuffer info = GameUtil.appendText((StringBuffer) null, "*6成功率:*3" + (entries[2].getValue() / 10) + "% ");
            // The failure line is added only when entries[1] is 1, and entries[3] then gives the
            // level shown.
            if (entries[1].getValue() == 1) {
                GameUtil.appendText(info, "*6失败降至:*2" + entries[3].getValue() + "级");
            }

            PageView page = (PageView) form.getChild2(form.typeId + 8);
            // The page is cleared before the new text is set, so switching tabs replaces the text
            // instead of adding to it.
            page.clearAll();
            page.setText(info.toString());
            String[] lines = buildStatLines(entries, (ActionPage) form);
            // The lines from buildStatLines go to the child with the fixed id 67009, not to a
            // child found from baseId.
            ChargeItem statList = (ChargeItem) form.getChild2(67009);
            statList.setItems(lines);
        }

    }

    /**
     * Handles the popup opened by handleSlotAction. 查看 sends request 1032 with byte 1 and the id
     * of the item in slot 0. 更换 sends request 1521 with subcode 30, the same request an empty slot
     * sends.
     */
    public static void handleViewOrReplace(Screen form, int x, int y) {
        NetMessageHandler.getInstance();
        String choice = NetMessageHandler.getSelectedText(10);
        if (choice.equals("查看")) {
            Item item = (Item) form.getItemValue(0);
            Messenger.getInstance();
            Messenger.sendPacket(1032, new ByteValue((byte) 1), new IntItem(item.id));
        } else if (choice.equals("更换")) {
            Messenger.getInstance();
            Messenger.sendPacket(1521, new ShortValue(30));
        }

    }

    /**
     * Handles the popup for grid 251003 using the grid's selected row. itemList2 keeps three
     * elements per row with the id first, so row 2 reads element 6. Each value is turned into a
     * String and parsed, so it must read as a decimal int or parseInt throws.
     */
    public final void handleStringAction(Screen form) {
        NetMessageHandler.getInstance();
        String choice = NetMessageHandler.getSelectedText(10);
        GridMenu grid = (GridMenu) form.getChild2(251003);
        int row = grid.indices[0];
        if (choice.equals("查看")) {
            Messenger.getInstance();
            Messenger.sendPacket(1032, new ByteValue((byte) 1), new IntItem(Integer.parseInt(String.valueOf(itemList2.elementAt(row * 3)))));
        } else if (choice.equals("附魔")) {
            Messenger.getInstance();
            // 附魔 sends request 1009 with subcode 136, byte 0, the row's id and form item 0 parsed
            // as an int.
            Messenger.sendPacket(1009, new ShortValue((short) 136), new ByteValue(0), new IntItem(Integer.parseInt(String.valueOf(itemList2.elementAt(row * 3)))), new IntItem(Integer.parseInt(String.valueOf(form.getItem(0)))));
        }

    }

    /**
     * Compares the popup selection with three resource texts; any other choice is treated as a
     * line number.
     */
    public final void handleMenuAction(Screen form) {
        if (form == null) {
            return;
        }

        NetMessageHandler.getInstance();
        String choice = NetMessageHandler.getSelectedText(10);
        if (choice.equals(Config.otherStrings[402])) {
            // The form is reset first, so the Variant attached at 6 and the refresh with mode 1
            // start from a clean form.
            form.reset();
            form.setItem(6, new Variant(0L));
            showScreen((byte) 1, (Screen) form);
        } else if (choice.equals(Config.otherStrings[621])) {
            WindowManager manager = WindowManager.getInstance();
            String title = Config.otherStrings[428];
            String message = Config.otherStrings[372];
            WindowManager.getInstance();
            // Both dialog coordinates come from WindowManager.scale(10), offset by 4 and by 101.
            int left = WindowManager.wndIdToKey(10) + 4;
            WindowManager.getInstance();
            manager.openDialogEx(title, message, left, WindowManager.wndIdToKey(10) + 101, true, form, null, 4, 11);
        } else if (choice.equals(Config.otherStrings[622])) {
            // The selected row of grid 10024 indexes MenuController's secondaryList. Element 0 of
            // that row is sent with request 1081, and loading then shows with a 50000 ms wait.
            GridMenu serverList = (GridMenu) form.getChild2(10024);
            int line = serverList.indices[0];
            Variant[] server = (Variant[]) MenuController.getInstance().roles.elementAt(line);
            Messenger.getInstance();
            Messenger.sendPacket(1081, new IntItem(server[0].getValue()));
            GameView.setNetworkFlags(true, false);
            GameView.waitTimeout = 50000L;
            String[] login = GameUtil.loadLastLogin();
            // The stored login is saved again with the chosen line only when at least three fields
            // were loaded; otherwise nothing is written.
            if (login != null && login.length >= 3) {
                GameUtil.saveLastLogin(login[0], login[1], login[2], line);
            }
        } else {
            for (int index = 0; index < 9; ++index) {
                String[] numerals = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九"};
                // A choice such as 三线 sets the line (serverId, which the server login below
                // saves) to 2. When no numeral matches, it keeps its old value and the request
                // and worker still run.
                if (choice.equals(numerals[index] + "线")) {
                    serverId = (byte) index;
                    break;
                }
            }

            sendSelectedPet(form);
            NetMessageHandler.getInstance().primaryChannel.start();
        }

    }

    /**
     * Lays out the table in window 128 from itemRows. Element 0 is a header whose [2] is the row
     * count, and elements 1 to count are [name, level, attribute id]. The grid gets (count + 1) *
     * 3 cells: one header row and one row per entry.
     */
    public final void populateTable(Screen window) {
        if (window == null) {
            return;
        }
        Variant[] header = (Variant[]) itemRows.elementAt(0);
        int count = header[2].getValue();
        String[] names = new String[count];
        short[] levels = new short[count];
        short[] attrIds = new short[count];
        PageView page = (PageView) window.getChild2(128003);
        GridMenu grid = (GridMenu) window.getChild2(128002);
        grid.resize((count + 1) * 3);
        // Widgets are stacked in order: the page sits under the grid, both lower widgets under the
        // page, and the footer reaches 40 below the page bottom. They must be repositioned here
        // because the grid height changed.
        page.posY = (short) (grid.posY + grid.height);
        Widget lowerFirst = window.getChild2(128005);
        Widget lowerSecond = window.getChild2(128004);
        short below = (short) (page.posY + page.height);
        lowerSecond.posY = below;
        lowerFirst.posY = below;
        PageView footer = (PageView) window.getChild2(128001);
        footer.height = page.posY + page.height + 40;

        int index;
        for (index = 0; index < count; ++index) {
            Variant[] row = (Variant[]) itemRows.elementAt(index + 1);
            names[index] = row[0].toString();
            levels[index] = (short) row[1].getValue();
            attrIds[index] = (short) row[2].getValue();
        }

        int attrIndex = 0;
        int nameIndex = 0;
        int levelIndex = 0;
        String[] attrNames = new String[attrIds.length];
        String[] attrTable = GameUtil.splitString(Widget.replace("player_attr", "str4", "data1"), ",");

        for (index = 0; index < attrIds.length; ++index) {
            // Attribute ids are offset by 3 into the comma list, so id 0 reads the fourth name.
            attrNames[index] = attrTable[attrIds[index] + 3];
        }

        int cellCount = grid.indices[1];

        // Cells are filled column by column: name, level, attribute; the first row holds the headers
        for (int cell = 0; cell < cellCount; ++cell) {
            LabelItem label;
            // cell % 3 picks the column, and each column has its own counter. Cells 0 to 2 get
            // headers 154 to 156, cells 3 to 5 get entry 0, and cell 4 shows "LV:" with levels[0].
            switch (cell % 3) {
            case 0:
                if (nameIndex == 0) {
                    label = new LabelItem(Config.textStrings[154], Config.colorTable[9], 0);
                } else {
                    label = new LabelItem(names[nameIndex - 1], Config.colorTable[9], 0);
                }

                grid.setItem(label, cell);
                ++nameIndex;
                break;
            case 1:
                if (levelIndex == 0) {
                    label = new LabelItem(Config.textStrings[155], Config.colorTable[9], 0);
                } else {
                    label = new LabelItem("LV:" + new Integer(levels[levelIndex - 1]).toString(), Config.colorTable[9], 0);
                }

                grid.setItem(label, cell);
                ++levelIndex;
                break;
            case 2:
                if (attrIndex == 0) {
                    label = new LabelItem(Config.textStrings[156], Config.colorTable[9], 0);
                } else {
                    label = new LabelItem(attrNames[attrIndex - 1], Config.colorTable[9], 0);
                }

                grid.setItem(label, cell);
                ++attrIndex;
            }
        }

    }

    /**
     * Removes the entry from GameWorld, then reloads every open window that lists entries. findWnd
     * returns null for closed windows, which are skipped. Window 252 rebuilds rootMenu before its
     * recent slots, and window 4 removes the id from its own Vector in item 2.
     */
    public final void refreshPanels(int entryId) {
        GameWorld.removeEntryById(entryId);
        Screen window = WindowManager.getInstance().findWnd(5);
        if (window != null) {
            actionDispatcher.refreshItems(window, window.typeId + 5, false, (byte) -1, -1);
        }

        window = WindowManager.getInstance().findWnd(19);
        if (window != null) {
            actionDispatcher.refreshGrid(window, 2, 3, false, -1);
        }

        window = WindowManager.getInstance().findWnd(7);
        if (window != null) {
            actionDispatcher.refreshItems(window, 4, false, (byte) -1, -1);
        }

        window = WindowManager.getInstance().findWnd(252);
        if (window != null) {
            removeById(recentItems, entryId);
            fillRecentSlots(window);
        }

        window = WindowManager.getInstance().findWnd(4);
        if (window != null) {
            GameWorld.removeEntryFromVector(entryId, (Vector) window.getItemValue(2));
        }

        window = WindowManager.getInstance().findWnd(399);
        if (window != null) {
            actionDispatcher.refreshGrid(window, 8, -1, false, -1);
        }

        window = WindowManager.getInstance().findWnd(398);
        if (window != null) {
            actionDispatcher.refreshGrid(window, 6, -1, false, -1);
        }

    }

    /**
     * The battle mode picks the request. Modes 1 and 2 send subcodes 75 and 77 with the target's
     * code and a trailing byte 1. Mode 3 sends subcode 130 with a leading byte 0 and the target's
     * id. Any other mode sends nothing.
     */
    public final void sendSkillRequest(Item target) {
        Item selected = actionDispatcher.getSelectedItem();
        if (actionDispatcher.pickMode == 1) {
            Messenger.getInstance();
            Messenger.sendPacket(1009, new ShortValue((short) 75), new IntItem(selected.id), new IntItem((int) target.code), new ByteValue((byte) 1));
        } else if (actionDispatcher.pickMode == 2) {
            Messenger.getInstance();
            Messenger.sendPacket(1009, new ShortValue((short) 77), new IntItem(selected.id), new IntItem((int) target.code), new ByteValue((byte) 1));
        } else if (actionDispatcher.pickMode == 3) {
            Messenger.getInstance();
            Messenger.sendPacket(1009, new ShortValue((short) 130), new ByteValue((byte) 0), new IntItem(selected.id), new IntItem(target.id));
        }

    }

    /**
     * Groups 1 to 8 return their two shared vectors; any other group returns two nulls. rowIndex
     * is reset to 0 in every case, so callers start reading from the first row.
     */
    public final Vector[] getVectorPair(int group, int unused) {
        Vector[] pair = new Vector[2];
        if (group == 1) {
            pair[0] = auctionList;
            pair[1] = itemBar;
        } else if (group == 2) {
            pair[0] = buyList;
            pair[1] = keyList;
        } else if (group == 3) {
            pair[0] = applicants;
            pair[1] = bagList;
        } else if (group == 4) {
            pair[0] = dealList;
            pair[1] = equipList;
        } else if (group == 5) {
            pair[0] = enemyList;
            pair[1] = noteList;
        } else if (group == 6) {
            pair[0] = foodList;
            pair[1] = orderList;
        } else if (group == 7) {
            pair[0] = goodsList;
            pair[1] = petList;
        } else if (group == 8) {
            pair[0] = buffList;
            pair[1] = auctionList2;
        }

        rowIndex = 0;
        return pair;
    }

    /**
     * Picks an icon from the unsigned item id. Kind 99 returns the default at once. Kinds 1 to 25
     * use fixed sheets, and kind 13 takes frames[2], which is 4. Other kinds derive the image from
     * iconCode.
     */
    public static Glyph createIconForId(int itemId, int iconCode) {
        long kind = Item.toUnsigned(itemId);
        Glyph glyph = new Glyph(5920000);
        if (kind == 99L) {
            return glyph;
        } else {
            if (kind > 0L && kind <= 16L) {
                if (kind <= 10L) {
                    glyph = new Glyph(5701616, (int) kind - 1);
                } else if (kind == 16L) {
                    glyph = new Glyph(5701616, 0);
                } else {
                    int[] frames = new int[] { 0, 3, 4, 1, 2, 0 };
                    glyph = new Glyph(5711616, frames[(int) kind - 11]);
                }
            } else if (kind > 16L && kind <= 21L) {
                glyph = new Glyph(6340809, (int) kind - 17);
            } else if (kind == 22L) {
                glyph = new Glyph(5571616, 6);
            } else if (kind == 23L) {
                glyph = new Glyph(6340809, 5);
            } else if (kind == 24L) {
                glyph = new Glyph(6340809, 6);
            } else if (kind == 25L) {
                glyph = new Glyph(5531616, 10);
            } else {
                // A code whose ten-thousands digit is 5 is reduced to its last four digits. 50312
                // becomes 312, which gives image 5000000 + 3 * 10000 + 1616 = 5031616 and frame
                // 12.
                if (iconCode / 10000 == 5) {
                    iconCode %= 10000;
                }

                glyph = new Glyph(5000000 + iconCode / 100 * 10000 + 1616, iconCode % 100);
            }

            // Fall back to the default icon when the image is missing
            if (glyph.image == null) {
                glyph = new Glyph(5920000);
            }

            return glyph;
        }
    }

    /**
     * Opens or reuses window 121 and stores the slot in item 0 and the key in item 1 before the
     * list is built. keyIndex must be a valid index into the comma-separated key names used for
     * the title.
     */
    public final void openShortcutWindow(Screen window, int slot, int keyIndex) {
        Screen shortcutWindow = WindowManager.getInstance().getOrOpenWnd(121);
        shortcutWindow.getItem(0).setIntHook(slot);
        shortcutWindow.getItem(1).setIntHook(keyIndex);
        String keyNameList = Widget.replace("KEYNAME", "str3", "data1");
        String[] keyNames = GameUtil.splitString(keyNameList, ",");
        shortcutWindow.setLabels(Config.buttonStrings[95] + keyNames[keyIndex], Config.buttonStrings[0], Config.buttonStrings[1]);
        buildItemList(shortcutWindow);
    }

    /**
     * Rebuilds displayRows as rows of [icon, name, id, id]; function rows have null as the fourth
     * element. The rows are filled only when the focused child is the tab control 121007: tab 0
     * holds skills, tab 1 items, and tab 2 functions.
     */
    public final void buildItemList(Screen window) {
        window.getItem(0);
        Vector addedItems = new Vector<>();
        displayRows = new Vector<>();
        if (window.getId() == 121007) {
            ChargeItem tabs = (ChargeItem) window.getChild2(121007);
            switch (tabs.focusIndex) {
            case 0:
                for (int index = 0; index < skillRows.size(); ++index) {
                    Variant[] skill = (Variant[]) skillRows.elementAt(index);
                    // && binds tighter than ||, so a skill is taken when skill[1] / 100000000 is
                    // 1, or when it is 3 and skill[1] / 1000 lies in 319501 to 319701. For example
                    // 319600123 is taken.
                    if (skill[1].getValue() / 100000000 == 1 || skill[1].getValue() / 100000000 == 3
                            && skill[1].getValue() / 1000 >= 319501 && skill[1].getValue() / 1000 <= 319701) {
                        displayRows.addElement(new Object[] { ChildList.lookupBy(skill[2].getValue()), skill[3], skill[1], skill[1] });
                    }
                }
                break;
            case 1:
                for (int index = 0; index < GameWorld.itemEntries.size(); ++index) {
                    Item item = (Item) GameWorld.itemEntries.elementAt(index);
                    int position = 0;
                    if (Item.isInCategory(396, item.code)) {
                        int size = addedItems.size();

                        // Skip items whose code was already listed
                        for (int other = 0; other < size && item.code != ((Item) addedItems.elementAt(other)).code; ++other) {
                            ++position;
                        }

                        if (position == size) {
                            addedItems.addElement(item);
                            displayRows.addElement(new Object[] { Item.loadIcon(item.iconId, true), new BalanceMessage(item.label), new IntItem((int) item.code), new IntItem((int) item.code) });
                        }
                    }
                }
                break;
            case 2:
                // functionIds is read by the same index as Functions.names. The icon chosen for
                // each index matches what createIconForId gives for that id: index 0 is id 5 and
                // frame 4, which equals kind 5 minus 1.
                int[] functionIds = new int[] { 5, 4, 6, 10, 3, 8, 9, 7, 14, 15, 12, 13, 16, 1, 2, 11, 17, 18, 19, 20, 21, 22, 23, 24, 25 };
                String[] functionNames = Config.commandNames;
                int[] frames = new int[] { 4, 3, 5, 9, 2, 7, 8, 6 };

                for (int index = 0; index < functionNames.length; ++index) {
                    Glyph icon = null;
                    if (index < 8) {
                        icon = new Glyph(5701616, frames[index]);
                    } else if (index > 7 && index < 12) {
                        icon = new Glyph(5711616, index - 7);
                    } else if (index > 11 && index < 14) {
                        icon = new Glyph(5701616, 0);
                    } else if (index == 14) {
                        icon = new Glyph(5701616, 1);
                    } else if (index == 15) {
                        icon = new Glyph(5711616, 0);
                    } else if (index >= 16 && index <= 20) {
                        icon = new Glyph(6340809, index - 16);
                    } else if (index == 21) {
                        icon = new Glyph(5571616, 6);
                    } else if (index == 22) {
                        icon = new Glyph(6340809, 5);
                    } else if (index == 23) {
                        icon = new Glyph(6340809, 6);
                    } else if (index == 24) {
                        icon = new Glyph(5531616, 10);
                    }

                    displayRows.addElement(new Object[] { icon, new BalanceMessage(functionNames[index]), new IntItem(functionIds[index]), null });
                }
                break;
            default:
                break;
            }
        }

        window.deselect(121004);
        window.deselect(121005);
        // The tab index is read again even when the tabs were not focused. It sets the name header
        // and the row type attached as item 2: tab 0 gives 2, tab 1 gives 1 and tab 2 gives 0.
        int tab = ((ChargeItem) window.getChild2(121007)).focusIndex;
        String[] kinds = new String[] { "技能", "物品", "功能" };
        GridMenu headerGrid = (GridMenu) window.getChild2(121006);
        headerGrid.setItem(new LabelItem("图标", Config.colorTable[6], 0), 0);
        LabelItem nameHeader = new LabelItem(kinds[tab] + "名称", Config.colorTable[6], 0);
        headerGrid.setItem(nameHeader, 2);
        byte[] rowTypes = new byte[] { 2, 1, 0 };
        window.setItem(2, new Variant(rowTypes[tab]));
        // The headers and row type are set even for an empty list, but grid 121004 stays
        // deselected.
        if (displayRows.size() == 0) {
            return;
        }

        window.select(121004);
        GridMenu list = (GridMenu) window.getChild2(121004);
        int rowCount = displayRows.size();
        int columns = list.columnWidths.length;
        // The grid gets one row of cells per display row, and the window cursor is placed 10 above
        // the grid's bottom.
        list.resize(columns * rowCount);
        window.cursor = list.posY + list.height - 10;

        for (int index = 0; index < rowCount; ++index) {
            Object[] row = (Object[]) displayRows.elementAt(index);
            LabelItem iconLabel = new LabelItem("", 0, 0);
            iconLabel.setIcon((Glyph) row[0]);
            // Only column 0 (icon) and column 2 (name) are filled; with three columns, row 2 uses
            // cells 6 and 8.
            list.setItem(iconLabel, index * columns);
            String name = row[1].toString();
            list.setItem(new LabelItem(name, Config.colorTable[0], 0), index * columns + 2);
        }

    }


/*
 * Turns shortcut slots into actions (opening a window, sending a request, using an item or casting
 * a skill), decides whether a map object may be targeted under the player's current target rule,
 * and drives an attribute-point allocation screen. Shortcut rows in GameWorld.shortcuts and
 * GameWorld.altShortcuts are Variant arrays: field 0 holds the id, field 4 modulo 10 picks the
 * kind (0 function, 1 item, 2 skill), and field 3 can hold a window id. Stat allocation edits
 * gemCosts against baseStats, and index 5 of gemCosts is the pool of unassigned points.
 * allocateStat changes gemCosts and then calls showStatSummary to redraw from the differences;
 * isUnchanged and sendStats read the result. Most actions end in a NetSender packet, so callers
 * get no reply here.
 */
/**
 * Both arrays must be filled before the stat screen is used; the stat methods return at once while
 * gemCosts is null.
 */

    /**
     * Set by selectByKey to the slot index it passes on to handleMenuChoice.
     */
    public int pageIndex;
    /**
     * Time of the last skill shortcut fired outside auto-attack. It is shared by every instance
     * and limits such casts to one per 1000 ms.
     */
    public static long lastActionTime = 0L;
    /**
     * The entries are all distinct, so the first index whose code matches keyCodes[indic] in
     * selectByKey is indic itself.
     */
    private byte[] keyCodes = {10, 11, 12, 13, 14, 15, 16, 17, 18, 7, 8, 0};
    public short[] baseStats;
    public short[] gemCosts;

    /**
     * Acts only for screens 121004 and 121005 and sends packet 1523. Screen item 2 chooses which
     * row value is sent, item 1 is sent as a byte, and item 0 picks between two pairs of codes.
     */
    public final void sendPartnerAction(Screen a) {
        int id = a.getId();
        switch (id) {
            case 121004:
            case 121005:
                byte b = (byte) a.getItem(2).getValue();
                GridMenu bbb = (GridMenu) a.getChild2(id);
                GridMenu gs = (GridMenu) bbb;
                // The grid's flat selection index divided by its column count gives the row. With
                // 4 columns, index 9 selects displayRows row 2.
                Object[] n = (Object[]) displayRows.elementAt(bbb.indices[0] / gs.columnWidths.length);
                int i = 0;

                // Modes 0 and 2 read row field 2 and mode 1 reads field 3. Any other mode leaves i
                // at 0.
                switch (b) {
                    case 0:
                    case 2:
                        i = ((IntItem) n[2]).value;
                        break;

                    case 1:
                        i = ((IntItem) n[3]).value;
                        break;
                }

                int scrobj = 3;
                int tarobj = b + 10;

                // Example: with b = 1 and item 0 equal to 0, the codes become 7 and 21 instead of
                // 3 and 11.
                if ((int) a.getItem(0).getValue() == 0) {
                    scrobj = 7;
                    tarobj += 10;
                }
                Variant[] v = {new ShortValue((short) scrobj), new Variant(i),
                        new Variant((byte) a.getItem(1).getValue()), new Variant((byte) tarobj)};

                Messenger.getInstance().sendPacket(1523, v);
                GameView.setNetworkFlags(true, false);
                break;
        }
    }

    /**
     * Lists the shortcut slots as a grid: an icon, the stored label and the bound key name on each
     * row. A null screen opens or reuses window 120. indic 3 shows the primary shortcut list and
     * any other value shows the alternate list.
     */
    public final void fillPartyList(Screen a, int indic) {
        if (a == null) {
            a = WindowManager.getInstance().getOrOpenWnd(120);
        }

        // Item 0 keeps which list is shown, so later handling can tell the two lists apart.
        a.getItem(0).setIntHook(indic);
        a.select(5);
        GridMenu bbb = (GridMenu) a.getChild2(5);
        GridMenu gs = bbb;
        int hWh = gs.columnWidths.length;
        Vector vs = (indic == 3) ? GameWorld.shortcuts : GameWorld.altShortcuts;
        LabelItem head1 = new LabelItem("当前设置功能", Config.colorTable[6],
                0);

        bbb = (GridMenu) a.getChild2(6);
        bbb.setItem(head1, 0);

        head1 = new LabelItem("功能键", Config.colorTable[6], 0);
        bbb = (GridMenu) a.getChild2(6);
        bbb.setItem(head1, 1);

        int i, i1, i2;
        String s[];
        Variant[] gg;

        // A product of zero means either no columns or no shortcuts. The headers are already
        // written at this point, so the grid keeps its old size and cells.
        if (hWh * (i = vs.size()) == 0) {
            return;
        }

        // Key names come from one comma-separated resource string, and each slot's field 1 indexes
        // into it.
        s = GameUtil.splitString(Widget.replace("KEYNAME", "str3", "data1"), ",");
        // Example: 3 columns and 4 shortcuts give 12 cells, and row 2 fills cells 6, 7 and 8. i1
        // and i2 always advance together.
        gs.resize(hWh * i);
        i1 = 0;
        i2 = 0;
        while (i1 < i) {
            gg = (Variant[]) vs.elementAt(i2);
            head1 = new LabelItem("", 0, 0);
            head1.setIcon(createIconForId(gg[0].getValue(),
                    (int) gg[3].getValue()));
            gs.setItem(head1, i1 * hWh);
            gs.setItem(new LabelItem(gg[2].toString(),
                    Config.colorTable[0], 0), i1 * hWh + 1);
            gs.setItem(new LabelItem(s[gg[1].getValue()],
                    Config.colorTable[0], 0), i1 * hWh + 2);
            i1++;
            i2++;
        }

    }

    /**
     * Does nothing unless the screen has child 121004. Of the screen ids, only 121007 triggers a
     * rebuild through buildItemList.
     */
    public final void refreshIfReady(Screen a) {

        if ((GridMenu) a.getChild2(121004) == null) {
            return;
        }

        switch (a.getId()) {
            case 121007:
                buildItemList(a);
                return;
        }

    }

    /**
     * keyCodes has no duplicates, so this always ends with pageIndex = indic and fires that slot.
     * The global showingAlternate flag picks the list.
     */
    public final void selectByKey(Screen a, int indic) {

        byte b = keyCodes[indic];

        for (int i = 0; i < keyCodes.length; i++) {
            if (b == keyCodes[i]) {
                pageIndex = i;
                this.handleMenuChoice(i, MainGameScreen.showingAlternate);
                return;
            }
        }
    }

    /**
     * The tens digit of rank modulo 100 picks the target. Example: rank 183 gives 83 / 10 = 8,
     * which targets the active spirit; rank 215 gives 15 / 10 = 1, which targets the player
     * without prepareUse. If no spirit is out, a one-second notice is shown and nothing is sent.
     */
    private void runTask(Item a) {
        int i = 0;

        if ((a.rank % 100) / 10 == 1) {
            i = GameWorld.player.getId();
        } else if (a.rank % 100 / 10 == 8) {
            if (GameWorld.player.huntingUnit == null) {
                WindowManager.getInstance().openTimedWnd("没有出征的战灵", 1000L);
                return;
            } else {
                i = GameWorld.player.huntingUnit.getId();
            }
        } else {
            prepareUse(a);
            i = GameWorld.player.getId();
            // Only the general branch resets the auto-attack checks, after prepareUse has run.
            if (GameWorld.player.autoAttackOn) {
                GameWorld.player.resetAutoChecks();
            }
        }

        GameEngine.sendTaskResult(a.id, i);

    }

    /**
     * Packet 2405 carries a zero byte, the item id and the chosen target id.
     */
    private static void sendTaskResult(int a, int b) {
        Variant[] X = Messenger.createFields(3);
        X[0].setByteValue((byte) 0);
        X[1].setIntValue(a);
        X[2].setIntValue(b);
        Messenger.getInstance().sendPacket(2405, X);
    }

    /**
     * The checks run in a fixed order. AutoHuntPanel and HuntingUnit objects are refused first.
     * Type-2 units are then judged through their group, and a missing group refuses. A kind-4
     * object whose positive owner id equals the player's flag is refused. The four equipped and
     * skill rows act as an allow list that bypasses the rule. Only after all of these does the
     * player's target rule (attribute 49) decide, and an unknown rule refuses.
     */
    public final boolean canTarget(MapObject a) {
        if (a instanceof AutoHuntPanel) {
            return false;
        }

        if (a instanceof HuntingUnit) {
            return false;
        }

        boolean flag = false;
        MapObject a1 = a;

        // a unit of type 2 is checked through its group
        if (a instanceof BattleUnit
                && a.type == 2) {
            a1 = GameWorld.findGroupById(((BattleUnit) a).readInt(1));
        }
        if (a1 == null) {
            return false;
        }

        if (a.type == 4
                && ((BattleUnit) a).ownerId > 0
                && ((BattleUnit) a).ownerId == GameWorld.player.getFlag()) {
            return false;
        }

        // The row checks use a1, so a type-2 unit is matched by its group's id or group id, not by
        // its own.
        if (GameWorld.player.hasEquippedRow1(a1.getId())) {
            return true;
        }

        if (GameWorld.player.hasEquippedRow2(a1.getId())) {
            return true;
        }

        if (GameWorld.player.hasSkillRow1(a1.getGroupId())) {
            return true;
        }

        if (GameWorld.player.hasSkillRow2(a1.getGroupId())) {
            return true;
        }

        // Rule 0 allows only type-4 objects. Rule 1 allows anything except the player. Rule 2
        // allows a bonus over 100, state bit 0 or type 4. Rule 3 allows unmarked objects. Rules 4
        // to 7 allow everything except, in order: matched marks, the same flag, the same clan, or
        // the player's own role.
        switch ((byte) (GameWorld.player.readInt(49))) {
            case 0:
                flag = a.type == 4;
                break;

            case 1:
                flag = a.getId() != GameWorld.player.getId() &&
                        (!(a instanceof HuntingUnit)
                        || ((HuntingUnit) a).getKills() != GameWorld.player.getId());
                break;

            case 2:
                if (a.type == 2) {
                    // For type 2 the group's bonus and state decide, not the unit's.
                    if (((BattleUnit) a1).getBonus() > 100
                            || (((BattleUnit) a1).flags & 1) != 0) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    flag = a instanceof BattleUnit
                            && (((BattleUnit) a).getBonus() > 100
                            || (((BattleUnit) a).flags & 1) != 0)
                            || a.type == 4;
                }
                break;

            case 3:
                flag = !hasMarkedState(a1.markState);
                break;

            case 4:
                if (a.type == 64) {
                    if (isBossUnit(a)) {
                        return false;
                    }
                } else if (a.type == 2) {
                    if (a1 == null) {
                        return false;
                    }
                    if (isBossUnit(a1)) {
                        return false;
                    }
                }
                flag = true;
                break;

            case 5:
                if (a.type == 64) {
                    if (((BattleUnit) a).getFlag() == GameWorld.player.getFlag()) {
                        flag = false;
                        break;
                    } else {
                        flag = true;
                    }

                } else if (a.type == 2) {
                    if ((a instanceof HuntingUnit)
                            || ((BattleUnit) a1).getFlag() == GameWorld.player.getFlag()) {
                        flag = false;
                        break;
                    } else {
                        flag = true;
                    }
                } else {
                    flag = true;
                }
                break;

            case 6:
                if (a.type == 64 && a.getClanId() == GameWorld.player.getClanId()) {
                    return false;
                }
                flag = true;
                break;

            case 7:
                if (a.type == 64) {
                    if (isOwnedByPlayer(a)) {
                        return false;
                    }
                } else if (a.type == 2) {
                    if (a1 == null) {
                        return false;
                    }
                    if (isOwnedByPlayer(a1)) {
                        return false;
                    }
                }
                flag = true;
                break;

            default:
                break;
        }
        return flag;
    }

    /** Target rule 3 allows only unmarked objects: any non-zero mark state counts as marked. */
    private static boolean hasMarkedState(int markState) {
        return markState != 0;
    }

    /**
     * Only type-64 objects can match. The unit's attribute 15 is compared with the player's
     * attributes 28 to 32 and 37. A zero attribute returns false before any comparison, so an
     * unset value never matches.
     */
    public static boolean isBossUnit(MapObject a) {
        if (a.type == 64) {
            final int st = ((BattleUnit) a).readInt(15);
            if (st == 0) {
                return false;
            }

            int[] marks = {GameWorld.player.readInt(28), GameWorld.player.readInt(29),
                    GameWorld.player.readInt(30), GameWorld.player.readInt(31),
                    GameWorld.player.readInt(32)};
            for (int i = 0; i < marks.length; i++) {
                if (st == marks[i] || st == GameWorld.player.readInt(37)) {
                    return true;
                }
            }

            return false;

        } else {
            return false;
        }
    }

    /**
     * True only for type-64 objects whose role id equals the player's.
     */
    private static boolean isOwnedByPlayer(MapObject a) {
        if (a.type == 64) {
            if (a.getRoleId() == GameWorld.player.getRoleId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one shortcut slot: b picks the alternate list, and indic is the slot's position in that
     * list. An empty list returns without doing anything.
     */
    public final void handleMenuChoice(int indic, boolean b) {

        Vector va = GameWorld.altShortcuts;

        if (!b) {
            va = GameWorld.shortcuts;
        }

        if (va.size() == 0) {
            return;
        }

        Variant[] grav = (Variant[]) va.elementAt(indic);
        // The unsigned form of the id is used only to match item codes in the item branch. The
        // signed form drives the function and skill branches.
        long dolcon = Item.toUnsigned(
                grav[0].getValue());

        int grit = grav[0].getValue();
        // Example: a field-4 value of 12 gives kind 2, a skill.
        int refc = grav[4].getValue() % 10;

        // while auto-attacking, only skill shortcuts are handled
        if (GameWorld.player.autoAttackOn) {
            if (refc != 2
                    && GameWorld.player.cycling) {
                // Clears actionInProgress before leaving, as the other auto-attack exits in this
                // method do.
                GameWorld.player.actionInProgress = false;
                return;
            }
        }

        switch (refc) {

            case 0:

                switch (grit) {
                    case 2:
                        GameView.setNetworkFlags(true, false);
                        Messenger.getInstance().sendPacket(1006, new ShortValue((short) 21));
                        WindowManager.getInstance().getOrOpenWnd(8);
                        break;

                    case 3: {
                        Variant[] req = Messenger.createFields(2);
                        req[0].setShortValue((short) 2);
                        req[1].setIntValue(237000);
                        Messenger.getInstance().sendPacket(1608, req);
                        break;
                    }

                    case 4:
                        Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2),
                                new IntItem(190000), new IntItem(2));
                        break;

                    case 6:
                        WindowManager.getInstance().getOrOpenWnd(46);
                        break;

                    case 7: {
                        // Cycles through 0 to 4, so 4 wraps to 0. The five-entry decl array must
                        // match that range.
                        MainGameScreen.chatVisibleLines++;

                        if (MainGameScreen.chatVisibleLines > 4) {
                            MainGameScreen.chatVisibleLines = 0;
                        }
                        String[] decl = {Config.otherStrings[425], Config.otherStrings[426],
                                Config.otherStrings[427], "全部屏蔽", "自动屏蔽"};

                        WindowManager.getInstance().openTimedWnd(Config.otherStrings[483] + " *2"
                                + decl[MainGameScreen.chatVisibleLines], 1000L);
                        GameView.needsLoad = true;
                        break;
                    }

                    case 11:
                        // State bit 0x1000 blocks target cycling.
                        if ((GameWorld.player.flags & 0x1000) != 0) {
                            return;
                        }
                        // Clearing primaryTarget stops the skill branch from pulling currentTarget
                        // back to it.
                        MapObject.selectedTarget = null;
                        MapObject.hoverTarget = MapManager.getInstance().findNextTarget();
                        ((MainGameScreen) WindowManager.getInstance().getTopWnd()).updateOverlayIcon();
                        break;

                    case 12:
                    case 13:
                    case 14:
                    case 15: {
                        // Ignored while more than one page is stacked.
                        if (pageStack != null && pageStack.size() > 1) {
                            return;
                        }
                        short[] btst = {Config.keyCodes[2], Config.keyCodes[3],
                                Config.keyCodes[4], Config.keyCodes[5]};

                        // Functions 12 to 15 map to Resources.keyCodes[2] to [5]. Example: 14 uses
                        // keyCodes[4].
                        GameView.getInstance().currentKey = btst[grit - 12];

                        // If skill 17 is already held, the bar uses it and resets slot 0;
                        // otherwise the pressed key is equipped.
                        if (!((AutoHuntPanel) GameWorld.player).controller.hasAction(17)) {
                            ((AutoHuntPanel) GameWorld.player).controller.onMoveResult(
                                    GameView.getInstance().currentKey);
                        } else {
                            ((AutoHuntPanel) GameWorld.player).controller.removeAction(17);
                            ((AutoHuntPanel) GameWorld.player).controller.addAction(
                                    0);
                        }
                        break;
                    }

                    case 16:
                        WindowManager.getInstance().closeWndById(1);
                        handleAction((byte) 8);
                        break;

                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 23: {
                        Variant[] thv = new Variant[7];
                        thv[0] = new Variant(0);
                        thv[1] = new Variant(GameWorld.player.getId());
                        thv[2] = new Variant((short) 0);
                        thv[3] = new Variant((short) 0);
                        thv[4] = new Variant((short) 0);
                        // Sends the function's offset from 17 as field 5, so 17 to 21 send 0 to 4
                        // and 23 sends 6.
                        thv[5] = new Variant(grit - 17);
                        thv[6] = new Variant((short) 152);
                        Messenger.getInstance().sendPacket(1010, thv);
                        break;
                    }

                    case 22:
                        GameWorld.player.showAutoMenu();
                        break;

                    case 24:
                        break;

                    case 25:
                        Messenger.getInstance().sendPacket(1103, new ShortValue((short) 31));
                        break;

                    default:
                        // other entries open the window whose id is stored in the shortcut
                        if (grav[3].getValue() != 0) {
                            // Window 21 is replaced by window 22 with the battle helper panel
                            // while battleHelper holds a positive value.
                            if (grav[3].getValue() == 21 && actionDispatcher.getUnreadCount() > 0) {
                                if (actionDispatcher.getUnreadCount() > 0) {
                                    Screen svt = WindowManager.getInstance().getOrOpenWnd(22);
                                    actionDispatcher.openPanel(svt, "");
                                    actionDispatcher.setHint("", svt);
                                    actionDispatcher.state = 1;
                                    return;
                                }
                                WindowManager.getInstance().openTimedWnd(Config.otherStrings[554], 2000L);
                                return;
                            }

                            Screen a = WindowManager.getInstance().getOrOpenWnd(grav[3].getValue());

                            // Windows 15 and 12 need their content filled after opening. Other
                            // windows open as they are.
                            if (grav[3].getValue() == 15) {
                                buildItemList(a, -1, true);
                            } else if (grav[3].getValue() == 12) {
                                showPage(a, 1);
                                setRelationType("正式好友", (byte) 0);
                            }
                        }
                        break;
                }
                break;

            case 1:
                // Either state bit in 0x20001000 blocks item use.
                if ((GameWorld.player.flags & 0x20001000) != 0) {
                    return;
                }

                Item da = null;
                // Linear search; the first item whose code equals the unsigned slot id wins.
                for (int i = 0; i < GameWorld.itemEntries.size(); i++) {
                    if (dolcon == ((Item) GameWorld.itemEntries.elementAt(i)).code) {
                        da = (Item) GameWorld.itemEntries.elementAt(i);
                        break;
                    }
                }
                if (da == null) {
                    WindowManager.getInstance().openTimedWnd(
                            new StringBuffer().append("找不到").append(
                                    grav[2].toString()).toString(), 1000L);
                    return;
                }

                // skip while the item is still cooling down
                if (da == null || da.amount == 0 || da.updateTime == 0 || (System.currentTimeMillis() - da.updateTime)
                        >= da.amount * 1000) {
                    // Example: amount 5 last updated 3000 ms ago gives 3000 < 5000, so nothing
                    // runs. From 5000 ms on, runTask sends the use.
                    runTask(da);
                }

                break;

            case 2:
                if (!GameWorld.player.autoAttackOn) {
                    // Example: a second tap 800 ms after the last one is dropped. lastActionTime
                    // only moves when a cast passes this check.
                    if (System.currentTimeMillis() - lastActionTime
                            <= 1000L) {
                        return;
                    }
                    lastActionTime = System.currentTimeMillis();
                }

                for (int skillIndex = 0; skillIndex < GameWorld.skillEntries.size();
                        skillIndex++) {
                    Variant[] the3 = (Variant[]) GameWorld.skillEntries.elementAt(skillIndex);
                    short skub = ((ShortValue) the3[7]).value;

                    // A slot id holds the skill id times 1000 plus extra digits. Example:
                    // 319600123 gives skill 319600. Entries with field 9 non-zero are skipped.
                    if (the3[1].getValue() == grit / 1000 && the3[9].getValue() == 0) {

                        // Cooldowns are keyed by the same id / 1000 that refreshCooldown stores. A
                        // cast is refused while the time since that stamp is below the entry's
                        // field 12 in milliseconds.
                        if (((Variant) GameWorld.childStore.get(grit / 1000)) != null
                                && GameWorld.childStore.store.size() > 0
                                && (System.currentTimeMillis()
                                - ((Variant) GameWorld.childStore.get(grit
                                / 1000)).longValue)
                                < the3[12].getValue()) {
                            if (GameWorld.player.autoAttackOn) {
                                GameWorld.player.actionInProgress = false;
                            }
                            return;
                        }

                        // A primary target without state bit 0x20 replaces the current target
                        // before the cast.
                        if (MapObject.selectedTarget != null
                                && (MapObject.selectedTarget.flags & 0x20) == 0) {
                            MapObject.hoverTarget = MapObject.selectedTarget;
                        }

                        // A cast needs a current target without bit 0x20. The listed skill ids and
                        // field-8 types may cast without one, and type 1 may cast only when there
                        // is no target at all.
                        if (MapObject.hoverTarget != null
                                && (MapObject.hoverTarget.flags & 0x20) == 0
                                || skub == 1040
                                || skub == 1065
                                || the3[8].getValue() == 108
                                || the3[8].getValue() == 4
                                || the3[8].getValue() == 103
                                || the3[8].getValue() == 104
                                || MapObject.hoverTarget == null
                                && the3[8].getValue() == 1) {

                            boolean tstrevc = GameWorld.player.controller.tryStartSkill(
                                    MapObject.hoverTarget, (byte) 2, the3);

                            // A failed attempt during auto-attack clears actionInProgress so the
                            // cycle is not left waiting.
                            if (GameWorld.player.autoAttackOn && !tstrevc) {
                                GameWorld.player.actionInProgress = false;
                            }
                        }
                        return;
                    }

                    // A second id form is also matched. Example: 90012340 gives 12340 / 10 = 1234.
                    // Only entries with field 7 equal to 0 or 20 qualify, and they are sent as
                    // packet 1031 instead of a local cast.
                    if (the3[1].getValue() == grit % 90000000 / 10 && (skub == 0 || skub == 20)
                            && the3[9].getValue() == 0) {
                        Messenger.getInstance().sendPacket(1031, new IntItem(0),
                                new IntItem(0), new ShortValue((short) 2),
                                new IntItem(the3[1].getValue()), new ByteValue((byte) 0));
                        return;
                    }
                }

                // Ids whose skill part is 319501 to 319701 and that matched no entry go to
                // applyDirect.
                if ((grit / 1000) >= 319501 && (grit / 1000) <= 319701) {
                    handleEvent(grit / 1000, grit);
                    return;
                }
                break;

            default:
                break;
        }

    }

    /**
     * Starts a cooldown only when field 12 of the skill data is non-zero. It stores the current
     * time under key i / 1000, the same key the skill branch reads, and refreshes the main
     * screen's list.
     */
    public static void refreshCooldown(Variant[] data, int i) {
        if (data[12].getValue() != 0) {

            if (GameWorld.childStore.get(i / 1000) != null) {
                GameWorld.childStore.remove(i / 1000);
            }

            GameWorld.childStore.put(i / 1000, new Variant(System.currentTimeMillis()));

            MainGameScreen.getInstance().refreshListItems();

        }

    }

    /**
     * Labels five rows: attribute names 7 to 11 go into column 0 of child 8, and an input cell
     * goes into each of the first five slots of child 20. Example: with 3 columns the names land
     * at cells 0, 3, 6, 9 and 12.
     */
    public static void fillInputRows(Screen a) {
        if (a == null) {
            return;
        }

        GridMenu bbb = (GridMenu) a.getChild2(8);
        GridMenu bs = (GridMenu) a.getChild2(20);

        GridMenu gs = bbb;
        int div = gs.columnWidths.length;
        for (int i = 0; i < 5; i++) {
            gs.setItem(new LabelItem(Config.roleAttrs[i + 7],
                    Config.colorTable[9], 0), i * div);

            LabelItem head1 = new LabelItem("输入", bs.
                    getColumnWidth(0), bs.getRowHeight(0), 0, 0);
            head1.color = Config.colorTable[9];

            bs.setItem(head1, i);
        }
    }

    /**
     * Only mode 1 does anything. It stores a mount id into screen item 2, which showStatSummary
     * and allocateStat later read. Mode 0 and other values leave the item alone.
     */
    public static void sendEquipLevel(Screen ScreenA, byte mdfic) {
        switch (mdfic) {
            case 0:
                break;
            case 1:

                int mrid = 0;
                ActionPage ap = (ActionPage) WindowManager.getInstance().findWnd(47);
                // The index selected in window 47 is only a fallback; a selected mount's id
                // overrides it. The default is 0, meaning the player.
                if (ap != null) {
                    MountPanelController.getInstance().findMount(
                            mrid = MountPanelController.getSelectedIndex(ap));
                }

                if (MountPanelController.getInstance().selectedMount != null) {
                    HuntingUnit mom = MountPanelController.getInstance().selectedMount;
                    mrid = mom.getId();
                }
                ScreenA.setItem(2, new IntItem(mrid));
                break;
        }
    }

    /**
     * Redraws the allocation grid and the text panel from gemCosts and baseStats. For each of five
     * stats, column 1 gets the new value and column 2 gets the signed change. Example: 12 against
     * a base of 10 shows "(+2)" in colour 3; 8 against 10 shows "(-2)" in colour 2.
     */
    public final void showStatSummary(Screen a) {
        if (gemCosts == null) {
            return;
        }
        GridMenu bbb = (GridMenu) a.getChild2(8);
        GridMenu gs = bbb;
        int dvld = gs.columnWidths.length;

        int ploaced = 0;
        int differ = 0;
        String str = "";
        int oldrid;

        for (int i = 0; i < 5; i++) {
            gs.setItem(new LabelItem(gemCosts[i]
                    + "", Config.colorTable[0], 0), i * dvld + 1);
            differ = gemCosts[i] - baseStats[i];
            StringBuffer sb1 = GameUtil.appendText((StringBuffer) null, "(");
            str += "(";
            if (differ > 0) {
                GameUtil.appendText(sb1, "+");
                str += "+";
            }

            str += differ + ")";

            GameUtil.appendNumber(sb1, differ);
            GameUtil.appendText(sb1, ")");
            LabelItem head1 = new LabelItem(sb1.toString(), Config.colorTable[0],
                    0);
            if (differ < 0) {
                head1.color = Config.colorTable[2];
                // Only reductions count: ploaced adds the absolute value of each negative change,
                // so raising stats costs nothing here.
                ploaced -= differ;
            } else if (differ > 0) {
                head1.color = Config.colorTable[3];
            } else {
                head1.color = Config.colorTable[9];
            }
            gs.setItem(head1, i * dvld + 2);
        }

        PageView Rd = (PageView) a.getChild2(1);
        Rd.clearAll();

        String name;
        short lvl;

        int sl = a.getItem(2).getValue();
        // A non-zero item 2 names a mount id, and the header shows that mount. Zero shows the
        // player.
        if (sl != 0) {
            lvl = MountPanelController.findMount(
                    sl).getLevel();
            name =
                    MountPanelController.findMount(
                    sl).getLabel();
        } else {
            name =
                    GameWorld.player.getTitle();
            lvl = GameWorld.player.getLevel();
        }

        str = "*9名称：*0" + name + "_";

        str += "*9等级：*0" + lvl + "_";

        str += "*9未分配点数：*0" + gemCosts[5] + "_";

        str += "*9改动点数：*0" + ploaced + "_";

        // Item 4 keeps the reduced count, and item 6 keeps the cost for the confirm step.
        a.getItem(4).setIntHook(ploaced);

        // Cost is item 3 per point, capped by item 5. Example: 100 per point with 3 points is 300,
        // and a cap of 250 makes it 250.
        int intv = a.getItem(3).getValue() * Math.abs(ploaced);
        int tmp = a.getItem(5).getValue();

        if (intv > tmp) {
            intv = tmp;
        }

        a.getItem(6).setIntHook(intv);

        // highlight the cost when it exceeds what the player has
        oldrid = 0;
        if (intv > GameWorld.player.readInt(15)) {
            oldrid = 2;
        }

        str += "*9" + Config.otherStrings[167] + "*" + oldrid + "" + intv + "_";
        Rd.setText(str + "*5注：批量加点不消耗银两");
        a.onTransition(1, false, (byte) 0);

    }

    /**
     * Applies one change to a stat, then redraws. Screen type 10 steps a stat by one through
     * paired buttons. Screen type 20 sets the selected row to the typed value v. Every change
     * moves the same amount out of the pool in gemCosts[5], so a stat plus the pool stays
     * constant.
     */
    public final void allocateStat(Screen a, byte mdfic, int v) {
        if (gemCosts == null) {
            return;
        }
        if (a.getType() == 10 || a.getType() == 20) {
            int differ = 0;
            int idx = 0;
            if (a.getType() == 10) {
                // even focus index adds a point, odd removes one; two buttons per stat
                ChargeItem b = ((ChargeItem) a.getChild2(10));
                int res = b.focusIndex % 2 == 0 ? 1 : -1;
                // Example: focus 5 gives res -1 and idx 2, which lowers the third stat.
                idx = b.focusIndex >> 1;

                // Adding needs a positive pool, and removing needs a positive stat.
                if (res == 1 && gemCosts[5] <= 0) {
                    return;
                }

                if (res == -1 && gemCosts[idx] <= 0) {
                    return;
                }

                differ = res;

            } else if (a.getType() == 20) {
                GridMenu b = (GridMenu) a.getChild2(20);
                idx = b.indices[0];
                // Example: value 10, pool 4. Typing 16 needs 6 > 4 and is refused; typing 13 adds
                // 3. A negative value is refused with a message.
                if (v > gemCosts[idx]) {
                    if ((v - gemCosts[idx]) > gemCosts[5]) {
                        WindowManager.getInstance().openTimedWnd("阁下没有这么多未分配属性点数分配。", 3000L);
                        return;
                    }

                    differ += v - gemCosts[idx];
                } else {
                    if (v < 0) {
                        showNotEnoughPoints();
                        return;
                    }
                    differ -= (gemCosts[idx] - v);
                }

            }
            // A non-zero mode edits a mount: item 2 is looked up in the stable first, then the
            // roster.
            if (mdfic != 0) {
                HuntingUnit mt = MountPanelController.findInStable(a.getItem(2).getValue());
                if (mt == null) {
                    mt = MountPanelController.findInRoster(a.getItem(2).getValue());
                }
                if (a.getType() == 20 && gemCosts[idx] + differ < mt.getLevel()) {
                    showNotEnoughPoints();
                    return;

                }

                // For a mount, the change is applied only while the stat is at least the mount's
                // level.
                if (gemCosts[idx] > mt.getLevel()
                        || gemCosts[idx] == mt.getLevel()) {
                    gemCosts[idx] += differ;
                    gemCosts[5] -= differ;
                }
            } else {
                gemCosts[idx] += differ;
                gemCosts[5] -= differ;
            }
            showStatSummary(a);
        }
    }

    private static void showNotEnoughPoints() {
        WindowManager.getInstance().openTimedWnd("阁下不是骗我吧！，您哪里有那么多属性点可减", 3000L);
    }

    /**
     * Sends the whole array as one packet with its id 2403 in slot 0. For a player the layout is
     * type byte 2 followed by gemCosts[0] to [5]. Otherwise it is type byte 6, the mount id from
     * item 2, and then the same six values. gemCosts therefore needs at least six entries.
     */
    public final void sendStats(Screen a) {
        int sce = 2;
        int dec = 0;

        Variant v = a.getItem(0);
        Variant[] drav;
        if (v.booleanValue) {
            drav = new Variant[8];
            drav[1] = new Variant((byte) 2);
        } else {
            sce = 3;
            drav = new Variant[9];
            drav[1] = new Variant((byte) 6);
            drav[2] = new Variant(((IntItem) a.getItem(2)).value);
        }

        drav[0] = new Variant(2403);

        for (int i = sce; i < drav.length; i++) {
            drav[i] = new Variant(gemCosts[dec]);
            dec++;
        }
        Messenger.getInstance().sendPacket(drav);
    }

    /**
     * True when every entry of gemCosts equals baseStats. In that case it also shows text 111 with
     * a duration of 0. It stops at the first difference.
     */
    public final boolean isUnchanged() {

        boolean originalvalue = true;

        for (int i = 0; i < gemCosts.length; i++) {
            if (gemCosts[i] != baseStats[i]) {
                originalvalue = false;
                break;
            }
        }

        if (originalvalue) {
            WindowManager.getInstance().openTimedWnd(Config.textStrings[111], 0L);
        }

        return originalvalue;
    }


/*
 * Runs a panel whose state is held in modeFlags, pendingStage, the slots array and currentGuard.
 * When bit 2 of modeFlags is set it works with item slots; when bit 1 or bit 4 is set it works
 * with one HuntingUnit taken from GameWorld.handlerList (bit 1) or GameWorld.pList (otherwise).
 * handleInput and takeActionOnSlot route taps and menu choices by widget type, staging items into
 * slots 6 and up or a guard into currentGuard. sendStateUpdate submits that staging and sets
 * pendingStage to 1 for slots or 2 for a guard, and releaseResources reads those values to give
 * staged items or the guard back to GameWorld. The bagItems methods form a second flow:
 * handleBagOption stores a pending move or split on the screen, and handleBagSelect completes it
 * on the next tap.
 */

    /**
     * Shows a confirmation dialog, or nothing at all while isLocked() is true. The message depends
     * on the value in screen item 6: zero gives one fixed hint, any other value is placed between
     * two hint strings.
     */
    public final void showConfirmPrompt(Screen screen)
    {
        if (!isLocked())
        {
            int count;
            Screen dialog;

            if ((count = screen.getItem(6).getValue()) == 0)
            {
                WindowManager manager = WindowManager.getInstance();
                String message = Config.textStrings[112];
                // The result of this getInstance() call is discarded; the dialog is opened through
                // manager.
                WindowManager.getInstance();
                dialog = manager.openDialog(message, "", WindowManager.wndIdToKey(122) + 2, -1, false, screen, null);
            }
            else
            {
                WindowManager manager = WindowManager.getInstance();
                String message = Config.textStrings[109] + count + Config.textStrings[110];
                WindowManager.getInstance();
                dialog = manager.openDialog(message, "", WindowManager.wndIdToKey(122) + 2, -1, false, screen, null);
            }

            // openDialog may return null, so the labels are set only when a dialog was actually
            // created.
            if (dialog != null)
            {
                dialog.setLabels(null, "", "");
            }
        }
    }

    /**
     * Dispatches on the page's type, but only while it has an active child. Without one the type
     * stays 0, no branch matches, and the call does nothing.
     */
    public final void handleInput(ActionPage page)
    {
        byte type = 0;

        if (page.getActiveChild() != null)
        {
            type = page.getType();
        }

        if (type == 6)
        {
            // This only happens while nothing is pending; otherwise a type 6 tap is ignored.
            if (pendingStage == 0)
            {
                WindowManager manager = WindowManager.getInstance();
                WindowManager.getInstance();
                int key = WindowManager.wndIdToKey(20) + 1;
                WindowManager.getInstance();
                Screen input;
                // Opens the list window with this page as its owner, then sets settings[0] on text
                // cells 2, 4 and 6 of that window (to 5, 2 and 2).
                TextCell cell = ((TextCell)(input = manager.openListWnd("\u8bf7\u8f93\u5165", key, WindowManager.wndIdToKey(4) + 101, page)).getChild2(2));
                cell.settings[0] = 5;
                cell = ((TextCell)input.getChild2(4));
                cell.settings[0] = 2;
                cell = ((TextCell)input.getChild2(6));
                cell.settings[0] = 2;
            }
        }
        else if (type == 17)
        {
            // With nothing pending, a type 17 tap submits the staging. If a submission is already
            // pending, it clears pendingStage and sends packet 1056 with code 32, so a second tap
            // goes out as a different request.
            if (pendingStage == 0)
            {
                this.sendStateUpdate((Screen)page);
            }
            else
            {
                pendingStage = 0;
                Variant[] fields = Messenger.createFields(2);
                fields[0].setByteValue((byte)32);
                fields[1].setIntValue(GameWorld.activeUnit.getId());
                Messenger.getInstance();
                Messenger.sendPacket(1056, fields);
            }
        }
        else if (type == 18)
        {
            // Type 18 only sends code 10 after sendStateUpdate has set pendingStage; before that
            // it shows a timed message.
            if (pendingStage != 0)
            {
                Variant[] fields = Messenger.createFields(2);
                fields[0].setByteValue((byte)10);
                fields[1].setIntValue(GameWorld.activeUnit.getId());
                Messenger.getInstance();
                Messenger.sendPacket(1056, fields);
            }
            else
            {
                WindowManager.getInstance().openTimedWnd(Config.otherStrings[47], 0L);
            }
        }
        else if (type == 19)
        {
            // Cuts modeFlags down to one bit, with bit 2 taking precedence over bit 1, and clears
            // the pending stage. If neither bit is set, modeFlags stays as it is, but the packet
            // is still sent and window 20 is still closed.
            if ((modeFlags & 2) != 0)
            {
                modeFlags = 2;
                pendingStage = 0;
            }
            else if ((modeFlags & 1) != 0)
            {
                modeFlags = 1;
                pendingStage = 0;
            }

            Variant[] fields = Messenger.createFields(2);
            fields[0].setByteValue((byte)4);
            fields[1].setIntValue(GameWorld.activeUnit.getId());
            Messenger.getInstance();
            Messenger.sendPacket(1056, fields);
            WindowManager.getInstance().closeWndById(20);
        }
        else if (type == 14)
        {
            InputBox.showInput(Config.otherStrings[373], 100, 0, ((TextCell)page.getChild2(14)).getText().toString(), page.host);
        }
        else if (type == 15)
        {
            this.actionDispatcher.stepValue = 1;
            this.actionDispatcher.setStep(this.actionDispatcher.stepValue);

            // This assigns the same Vector object, not a copy, so the trimming below also removes
            // lines from MenuController's chatItems.
            MenuController2.getInstance().scrollLines = MenuController.getInstance().chatItems;

            // Example: 25 lines with a limit of 20 gives excess 5, so index 0 is removed five
            // times and the 20 newest lines remain.
            if (MenuController2.getInstance().scrollLines.size() > MainGameScreen.chatLineLimit)
            {
                // drop the oldest lines until only the limit is left
                int excess = MenuController2.getInstance().scrollLines.size() - MainGameScreen.chatLineLimit;

                for (int index = 0; index < excess; ++index)
                {
                    MenuController2.getInstance().scrollLines.removeElementAt(0);
                }
            }

            // The chat list is shown first and text cell 14 is cleared afterwards.
            MenuController.getInstance().showChatList(16, MenuController2.getInstance().scrollLines, page);
            ((TextCell)page.getChild2(14)).setText("");
        }
        else
        {
            Item item;
            if (type == 2)
            {
                // Cell i of grid 2 corresponds to slots[i]. The view menu opens only when that
                // slot holds an item.
                item = this.slots[((GridMenu)page.getChild2(2)).indices[0]];

                if (item != null)
                {
                    NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, new String[] {"\u67e5\u770b"}, page);
                }
            }
            else if (type == 5)
            {
                if (pendingStage == 0)
                {
                    // Cell i of grid 5 corresponds to slots[i + 6]. An empty cell opens a
                    // battleHelper window for choosing an item, while a filled cell offers two
                    // options.
                    item = this.slots[((GridMenu)page.getChild2(5)).indices[0] + 6];

                    if (item == null)
                    {
                        this.actionDispatcher.open(3, page, true, null, true, (short)0, -1);
                    }
                    else
                    {
                        NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, new String[] {"\u67e5\u770b", "\u5378\u4e0b"}, page);
                    }
                }
            }
            else if (type == 10)
            {
                Variant value;

                // A missing value and a zero value are both ignored, so sendMountCommand is only
                // called with a non-zero value.
                if ((value = page.getItem(1)) != null && value.getValue() != 0)
                {
                    MountPanelController.getInstance();
                    MountPanelController.sendMountCommand(value.getValue());
                }
            }
            else if (type == 12 && pendingStage == 0)
            {
                // When a guard is already staged, the three-option menu opens and the method
                // returns without showing the picker.
                if (this.currentGuard != null)
                {
                    NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, new String[] {"\u67e5\u770b", "\u66ff\u6362", "\u5378\u4e0b"}, page);
                    return;
                }

                byte listFlag = 0;
                Vector guards;

                // Bit 1 takes guards from handlerList, and listFlag 0 is passed with it. Any other
                // mode takes them from pList with listFlag 1.
                if ((modeFlags & 1) != 0)
                {
                    guards = GameWorld.handlerList;
                }
                else
                {
                    guards = GameWorld.pList;
                    listFlag = 1;
                }

                MountPanelController.getInstance().createPanelWithFlag((ActionPage)null, 1, 20, guards, listFlag);
            }
        }
    }


    /**
     * Applies the option picked in dialog 10 to the current slot item (bit 2) or to the staged
     * guard (bits 1 or 4). It returns early when that target is missing, and it always ends by
     * refreshing the slot grids if bit 2 is set.
     */
    public final void takeActionOnSlot(Screen screen)
    {
        String selected = NetMessageHandler.getSelectedText(10);
        HuntingUnit guard = null;
        Item item = null;

        if ((modeFlags & 2) != 0)
        {
            GameEngine owner = this;
            Object target = screen;
            Item slotItem = null;
            byte type = 0;

            // This repeats handleInput's type lookup to find the tapped slot: type 2 reads grid 2
            // directly, and type 5 reads grid 5 offset by 6. Any other type leaves slotItem null,
            // which causes the early return.
            if (((Screen)target).getActiveChild() != null)
            {
                type = ((Screen)target).getType();
            }

            if (type == 2)
            {
                int slot = ((GridMenu)((Screen)target).getChild2(2)).indices[0];
                slotItem = owner.slots[slot];
            }
            else if (type == 5)
            {
                int slot = ((GridMenu)((Screen)target).getChild2(5)).indices[0];
                slotItem = owner.slots[slot + 6];
            }

            item = slotItem;

            if (slotItem == null)
            {
                return;
            }
        }
        else if ((modeFlags & 1) != 0 || (modeFlags & 4) != 0)
        {
            if ((guard = this.currentGuard) == null)
            {
                return;
            }
        }

        if (selected.equals(Config.buttonStrings[2]))
        {
            // The network flags are set before either request is sent.
            GameView.setNetworkFlags(true, false);

            if ((modeFlags & 2) != 0)
            {
                Variant[] fields;
                (fields = Messenger.createFields(2))[0].setByteValue((byte)1);
                fields[1].setIntValue(item.id);
                Messenger.getInstance();
                Messenger.sendPacket(1032, fields);
            }
            else if ((modeFlags & 1) != 0 || (modeFlags & 4) != 0)
            {
                MountPanelController.getInstance();
                // The value passed to sendMountCommand is the guard's getId() result;
                // sendStateUpdate sends the same value.
                MountPanelController.sendMountCommand(guard.getId());
            }
        }
        else if (selected.equals(Config.buttonStrings[19]))
        {
            // Removing a staged entry only works before anything has been submitted. Once
            // pendingStage is non-zero, this option changes nothing, although the refresh below
            // still runs.
            if (pendingStage == 0)
            {
                if ((modeFlags & 2) != 0)
                {
                    // The cell index comes from grid 5, and the slot is offset by 6 so it matches
                    // placeInSlot. The cleared item is returned to GameWorld.
                    byte slot = (byte)((GridMenu)screen.getChild2(5)).indices[0];
                    this.slots[slot + 6] = null;
                    GameWorld.addUniqueEntry(item);
                }
                else if ((modeFlags & 1) != 0 || (modeFlags & 4) != 0)
                {
                    if ((modeFlags & 1) != 0)
                    {
                        // The guard goes back into the list it came from, using the same bit 1
                        // rule as addToStash, before currentGuard is cleared.
                        GameWorld.handlerList.addElement(guard);
                    }
                    else
                    {
                        GameWorld.pList.addElement(guard);
                    }

                    this.currentGuard = null;
                    ((LabelItem)screen.getChild2(12)).setText("\u6dfb\u52a0\u6218\u7075");
                }
            }
        }
        else if ("\u66ff\u6362".equals(selected))
        {
            Vector guards;

            if ((modeFlags & 1) != 0)
            {
                guards = GameWorld.handlerList;
            }
            else
            {
                guards = GameWorld.pList;
            }

            // Opens the guard picker from the list that matches the mode. Unlike handleInput, this
            // uses createPanel without a list flag.
            MountPanelController.getInstance().createPanel((ActionPage)null, 1, 20, guards);
        }

        this.refreshIfSlotsOpen(screen);
    }

    /**
     * Only slot mode has grids to redraw. In guard mode this does nothing.
     */
    public final void refreshIfSlotsOpen(Screen screen)
    {
        if ((modeFlags & 2) != 0)
        {
            this.refreshSlots2(screen);
        }
    }

    /**
     * Submits the staged state. It first sends any amount stored by splitStack in view 7, then
     * sends either slot mode's six staged item ids or guard mode's guard value, and records which
     * one was sent in pendingStage.
     */
    public final void sendStateUpdate(Screen screen)
    {
        int amount = ((PageView)screen.getChild2(7)).param;
        screen.getChild2(17).color = Config.colorTable[3];
        Variant[] fields = Messenger.createFields(2);

        // Amounts of zero or less are never sent. splitStack is the method that sets this count.
        if (amount > 0)
        {
            fields[0].setByteValue((byte)6);
            fields[1].setIntValue(amount);
            Messenger.getInstance();
            Messenger.sendPacket(1056, fields);
        }

        int index;

        if ((modeFlags & 2) != 0)
        {
            pendingStage = 1;
            fields = Messenger.createFields(7);
            fields[0].setByteValue((byte)9);

            // Fields 1 to 6 carry the ids of slots 6 to 11, with 0 for an empty slot. For example,
            // with only slots[7] filled, field 2 holds its id and the others hold 0.
            for (index = 1; index < 7; ++index)
            {
                fields[index].setIntValue(this.slots[index - 1 + 6] != null ? this.slots[index - 1 + 6].id : 0);
            }

            Messenger.getInstance();
            Messenger.sendPacket(1056, fields);
        }
        else if ((modeFlags & 1) != 0 || (modeFlags & 4) != 0)
        {
            // pendingStage 2 tells releaseResources that a guard, not slot items, was submitted.
            pendingStage = 2;
            index = this.currentGuard == null ? 0 : this.currentGuard.getId();
            fields = Messenger.createFields(2);
            fields[0].setByteValue((byte)8);
            fields[1].setIntValue(index);
            Messenger.getInstance();
            Messenger.sendPacket(1056, fields);
        }
    }

    /**
     * Resets labels 17 and 18 to colorTable[9]. sendStateUpdate sets label 17 to colorTable[3].
     */
    public static void resetLabels(Screen screen)
    {
        screen.getChild2(17).color = Config.colorTable[9];
        screen.getChild2(18).color = Config.colorTable[9];
    }

    /**
     * Validates the amount read from the store window (265) against a fixed cap and the player's
     * money from bvState item 15. If both checks pass, it writes the amount into view 7, where
     * sendStateUpdate picks it up.
     */
    public final void splitStack(Screen screen)
    {
        Screen store = WindowManager.getInstance().findWnd(265);
        String[] texts = GameUtil.splitString(Widget.replace("otherStr", "str3", "data1"), ",");
        int amount = this.parseAmount(store);
        int money = ((IntItem)GameWorld.player.attributes.elementAt(15)).value;

        if (amount > 200000000)
        {
            WindowManager.getInstance().openTimedWnd(texts[37], 0L);
        }
        else if (money < amount)
        {
            // The money is split into three units of 10000, 100 and 1. For example, 123456 is
            // shown as 12, 34 and 56.
            WindowManager.getInstance().openTimedWnd(texts[38] + "\u91d1" + money / 10000 + "\u94f6" + money % 10000 / 100 + "\u94dc" + money % 100, 0L);
        }
        else
        {
            PageView view;
            (view = (PageView)screen.getChild2(7)).clearAll();
            // Both the displayed text and the count field are set; sendStateUpdate uses only the
            // count.
            view.setText("*0" + GameUtil.formatMoneyText(amount));
            view.param = amount;
        }
    }

    /**
     * Stages guard as currentGuard, unless getSpeed() returns 1, in which case it shows a message
     * and returns false. Any guard that was staged before goes back into the mode's list, and the
     * new guard is removed from it.
     */
    public final boolean addToStash(HuntingUnit guard, ActionPage page)
    {
        boolean added = false;
        String[] texts = GameUtil.splitString(Widget.replace("otherStr", "str3", "data1"), ",");

        if (guard.getSpeed() != 1)
        {
            Vector guards;

            if ((modeFlags & 1) != 0)
            {
                guards = GameWorld.handlerList;
            }
            else
            {
                guards = GameWorld.pList;
            }

            if (this.currentGuard == null)
            {
                this.currentGuard = guard;
            }
            else
            {
                // The old guard is put back before the new one is removed. If the same guard is
                // staged again, it is added and then removed, so the list does not change.
                guards.addElement(this.currentGuard);
                this.currentGuard = guard;
            }

            ((LabelItem)page.getChild2(12)).setText(guard.getLabel() + " " + guard.getHpPercent() + " \u661f");
            guards.removeElement(guard);
            added = true;
        }
        else
        {
            WindowManager.getInstance().openTimedWnd(texts[50], 0L);
        }

        return added;
    }

    /**
     * Checks are made in order, and the first one that matches decides the result. Example: cost
     * 105 gives 105/100 = 1 and is refused; cost 203 passes that check but 203 % 100 = 3 refuses
     * it; after that the tier bits 16 and 1 are tested, and only an item that passes all of these
     * goes to placeInSlot.
     */
    public final void tryBuyItem(Item item, Screen screen)
    {
        String[] texts = GameUtil.splitString(Widget.replace("otherStr", "str3", "data1"), ",");

        if (item.cost / 100 == 1)
        {
            WindowManager.getInstance().openTimedWnd("\u52a0\u9501\u7269\u54c1\u65e0\u6cd5\u4ea4\u6613", 0L);
        }
        else if (item.cost % 100 == 3)
        {
            WindowManager.getInstance().openTimedWnd(texts[45], 0L);
        }
        else if ((item.tier & 16) != 0)
        {
            WindowManager.getInstance().openTimedWnd(texts[46], 1000L);
        }
        else if ((item.tier & 1) != 0)
        {
            // Bit 1 of tier shows a confirmation instead of placing the item. The item is stored
            // in screen item 1 so the confirmation handler can find it.
            screen.setItem(1, item);
            WindowManager manager = WindowManager.getInstance();
            StringBuffer message;
            (message = new StringBuffer()).append("*2").append(item.label);
            message.append("*0").append(texts[47]);
            WindowManager.getInstance();
            manager.openDialog(message.toString(), "", WindowManager.wndIdToKey(20) + 2, -1, false, screen, null);
        }
        else
        {
            this.placeInSlot(item, screen);
        }
    }

    /**
     * Stages the item in the cell selected in grid 5, which is slots[index + 6], only when that
     * slot is empty. An occupied slot is never overwritten; a message is shown instead.
     */
    public final void placeInSlot(Item item, Screen screen)
    {
        byte slot = (byte)((GridMenu)screen.getChild2(5)).indices[0];
        boolean placed = false;

        if (this.slots[slot + 6] == null)
        {
            this.slots[slot + 6] = item;
            GameWorld.addUniqueEntry(item);
            placed = true;
        }

        if (!placed)
        {
            String[] texts = GameUtil.splitString(Widget.replace("otherStr", "str3", "data1"), ",");
            WindowManager.getInstance().openTimedWnd(texts[47], 0L);
        }
    }

    /**
     * Returns whatever is still staged when the panel is released. pendingStage 2 returns
     * currentGuard. Any other non-zero stage in slot mode returns slots 6 to 11 and drops the
     * slots array. With nothing pending, guard modes return the guard and slot mode returns the
     * slot items without clearing the array.
     */
    public final void releaseResources()
    {
        if (pendingStage != 0)
        {
            if (pendingStage == 2)
            {
                if (this.currentGuard != null)
                {
                    if ((modeFlags & 1) != 0)
                    {
                        GameWorld.handlerList.addElement(this.currentGuard);
                    }
                    else
                    {
                        GameWorld.pList.addElement(this.currentGuard);
                    }

                    this.currentGuard = null;
                    return;
                }
            }
            else if ((modeFlags & 2) != 0 && this.slots != null)
            {
                for (int index = 0; index < 6; ++index)
                {
                    if (this.slots[index + 6] != null)
                    {
                        GameWorld.addUniqueEntry(this.slots[index + 6]);
                    }
                }

                this.slots = null;
                return;
            }
        }
        else if ((modeFlags & 1) == 0 && (modeFlags & 4) == 0)
        {
            if ((modeFlags & 2) != 0)
            {
                if (this.slots == null)
                {
                    return;
                }

                for (int index = 0; index < 6; ++index)
                {
                    if (this.slots[index + 6] != null)
                    {
                        GameWorld.addUniqueEntry(this.slots[index + 6]);
                    }
                }
            }
        }
        else if (this.currentGuard != null)
        {
            if ((modeFlags & 1) != 0)
            {
                GameWorld.handlerList.addElement(this.currentGuard);
            }
            else
            {
                GameWorld.pList.addElement(this.currentGuard);
            }

            this.currentGuard = null;
            return;
        }
    }

    /**
     * Shows the money from bvState item 15 in view 8. Screens without view 8 are left as they are.
     */
    public static void showTotalCount(Screen screen)
    {
        if (screen.getChild2(8) != null)
        {
            String[] texts = GameUtil.splitString(Widget.replace("otherStr", "str3", "data1"), ",");
            int money = ((IntItem)GameWorld.player.attributes.elementAt(15)).value;
            ((PageView)screen.getChild2(8)).clearAll();
            ((PageView)screen.getChild2(8)).setText("*9" + texts[39] + "\uff1a" + GameUtil.formatMoneyText(money));
        }
    }

    /**
     * Rebuilds both grids from the slots array. For example, index 8 goes to grid 5, cell 2. An
     * item that reports isAvailable() also gets its quantity shown as the cell flag.
     */
    public final void refreshSlots2(Screen screen)
    {
        ((GridMenu)screen.getChild2(2)).clear();
        ((GridMenu)screen.getChild2(5)).clear();
        int count = this.slots.length;

        for (int index = 0; index < count; ++index)
        {
            Item item;

            if ((item = this.slots[index]) != null)
            {
                // the first six slots go to grid 2, the rest to grid 5
                int grid = index < 6 ? 2 : 5;
                int cell = index < 6 ? index : index - 6;
                LabelItem label;
                (label = new LabelItem("", 0, 0)).setEvent(item);
                ((GridMenu)screen.getChild2(grid)).setItem(label, cell);

                if (item.isAvailable())
                {
                    ((GridMenu)screen.getChild2(grid)).setFlag(cell, item.quantity);
                }
            }
        }
    }

    /**
     * Reacts to taps on the bag grid. If handleBagOption has stored a pending move (selectedSlot ≥
     * 0 and mode item 2 > 0), this tap picks the destination. Otherwise it opens the option menu
     * for the tapped item.
     */
    public final void handleBagSelect(Screen screen)
    {
        if (screen.getType() == 2)
        {
            if (this.selectedSlot >= 0)
            {
                int mode = 0;
                Variant modeItem;

                if ((modeItem = screen.getItem(2)) != null)
                {
                    mode = modeItem.getValue();
                }

                if (mode > 0)
                {
                    // move the item picked before to the slot picked now
                    int fromSlot = this.selectedSlot;
                    int toSlot = ((GridMenu)screen.getChild2(2)).indices[0];

                    if (mode > 0)
                    {
                        Item splitItem = null;
                        int splitCount = 0;

                        // Modes 1 and 5 read the item and count to move from screen data;
                        // handleBagOption stores mode 5 with the item in data 3. Modes 2, 3 and 4
                        // leave splitItem null, so they always do a full swap.
                        if (mode == 1)
                        {
                            this.storeSelection(screen, screen.typeId + 5, screen.typeId + 4, screen.typeId + 6, true);
                            splitItem = (Item)screen.getItemValue(5);
                            splitCount = screen.getItem(6).getValue();
                        }
                        else if (mode == 2)
                        {
                            screen.getItem(4);
                        }
                        else if (mode != 3 && mode == 5)
                        {
                            this.storeSelection(screen, 2, 1, -1, true);
                            splitItem = (Item)screen.getItemValue(3);
                            splitCount = screen.getItem(4).getValue();
                        }

                        // only part of the stack is moved: the server splits it
                        if (splitItem != null && splitItem.quantity > splitCount)
                        {
                            if (Item.isInCategory(40, splitItem.kind))
                            {
                                toSlot += 100;
                            }

                            Messenger.getInstance();
                            Messenger.sendPacket(1009, new ShortValue((short)135), new IntItem(splitItem.id), new ByteValue((byte)splitCount), new ShortValue((short)toSlot));
                            return;
                        }
                    }
                    else
                    {
                        this.storeSelection(screen, screen.typeId + 5, screen.typeId + 4, screen.typeId + 6, true);
                    }

                    byte page;
                    // The page offset turns grid cells into stored positions. For example, offset
                    // 20 with fromSlot 1 and toSlot 3 gives positions 21 and 23.
                    int offset = typeToBase(page = getStorageType(screen));
                    int fromPosition = fromSlot + offset;
                    int toPosition = toSlot + offset;
                    int count = 0;
                    Vector items = null;

                    // Mode 2 uses depotItems, 4 uses extraItems, 5 uses bagItems, and any other
                    // mode except 3 uses packItems. Mode 3 leaves count at 0, so nothing is
                    // swapped.
                    if (mode == 2)
                    {
                        count = (items = this.depotItems).size();
                    }
                    else if (mode != 3)
                    {
                        if (mode == 4)
                        {
                            count = (items = this.extraItems).size();
                        }
                        else if (mode == 5)
                        {
                            count = (items = this.bagItems).size();
                        }
                        else
                        {
                            count = (items = this.packItems).size();
                        }
                    }

                    int fromId = 0;
                    int toId = 0;

                    for (int index = 0; index < count; ++index)
                    {
                        Item item;

                        // The two positions are swapped between the two items, and each item's id
                        // is recorded. The else-if stops an item that was just moved from matching
                        // again. An empty end leaves its id at 0.
                        if ((item = (Item)items.elementAt(index)).slot == fromPosition)
                        {
                            item.slot = (short)toPosition;
                            fromId = item.id;
                        }
                        else if (item.slot == toPosition)
                        {
                            item.slot = (short)fromPosition;
                            toId = item.id;
                        }
                    }

                    if (mode == 2)
                    {
                        this.actionDispatcher.refreshItems(screen, 4, false, page, -1);
                    }
                    else if (mode != 3)
                    {
                        if (mode == 5)
                        {
                            this.actionDispatcher.refreshItems(screen, 2, false, page, -1);
                        }
                        else
                        {
                            this.actionDispatcher.refreshItems(screen, screen.typeId + 5, false, page, -1);
                        }
                    }

                    // The grid is redrawn before the server is told. The command carries both ids
                    // and the new positions.
                    Network.sendItemOperation((short)28, fromId, toId, (byte)0, (short)toPosition, (short)fromPosition, 0);
                    return;
                }
            }

            Item item;

            if ((item = this.actionDispatcher.pickItem(screen, MenuController.getInstance().pool, 2, 4, true, false)) != null)
            {
                String[] options;

                // The third option appears only when isAvailable() is true. handleBagOption treats
                // it as a split request.
                if (item.isAvailable())
                {
                    options = new String[] {Config.buttonStrings[2], Config.otherStrings[347], Config.buttonStrings[142]};
                }
                else
                {
                    options = new String[] {Config.buttonStrings[2], Config.otherStrings[347]};
                }

                NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, options, screen);
            }
        }
    }

    /**
     * Carries out the option chosen for the picked bag item. Network flags are switched on first,
     * and every branch that ends without sending anything switches them off again.
     */
    public final void handleBagOption(Screen screen)
    {
        Item item = this.actionDispatcher.pickItem(screen, MenuController.getInstance().pool, 2, 3, true, false);
        String selected = NetMessageHandler.getSelectedText(10);
        String[] texts = GameUtil.splitString(Widget.replace("otherStr_2", "str3", "data1"), ",");
        GameView.setNetworkFlags(true, false);

        if (selected.equals(Config.buttonStrings[2]))
        {
            Variant[] fields;
            (fields = Messenger.createFields(2))[0].setByteValue((byte)1);
            fields[1].setIntValue(item.id);
            Messenger.getInstance();
            Messenger.sendPacket(1032, fields);
            return;
        }

        if (selected.equals(texts[16]))
        {
            // The amount sent is 1, or the whole quantity for an item where isAvailable() is true.
            byte count = 1;

            if (item.isAvailable())
            {
                count = (byte)item.quantity;
            }

            // Checks are made in order: tier bit 1 asks for confirmation and stores the id and
            // count in screen items 0 and 1 for the confirmation handler; cost / 100 above 1 or
            // equal to 1 is refused; and cost % 100 == 3 is refused further down.
            if ((item.tier & 1) != 0)
            {
                GameView.setNetworkFlags(false, false);
                WindowManager manager = WindowManager.getInstance();
                String message = "*2" + item.label + Config.otherStrings[596];
                WindowManager.getInstance();
                manager.openDialog(message, "", WindowManager.wndIdToKey(19) + 2, -1, false, screen, null);
                screen.setItem(0, new Variant(item.id));
                screen.setItem(1, new Variant(count));
            }
            else if (item.cost / 100 > 1)
            {
                GameView.setNetworkFlags(false, false);
                WindowManager.getInstance().openTimedWnd(texts[17], 0L);
            }
            else if (item.cost / 100 == 1)
            {
                GameView.setNetworkFlags(false, false);
                WindowManager.getInstance().openTimedWnd("\u9501\u5b9a\u7269\u54c1\u65e0\u6cd5\u8d60\u9001\uff01", 0L);
            }
            else
            {
                if (item.cost % 100 != 3)
                {
                    Variant[] fields;
                    (fields = Messenger.createFields(4))[0].setShortValue((short)81);

                    // The recipient is the first value in label 3's buffer when it has one;
                    // otherwise it is MapObject.unitRef's id.
                    if (((LabelItem)screen.getChild2(3)).buffer != null)
                    {
                        fields[1].setIntValue(((LabelItem)screen.getChild2(3)).buffer[0]);
                    }
                    else
                    {
                        fields[1].setIntValue(MapObject.current.getId());
                    }

                    fields[2].setIntValue(item.id);
                    fields[3].setByteValue(count);
                    Messenger.getInstance();
                    Messenger.sendPacket(1009, fields);
                    return;
                }

                GameView.setNetworkFlags(false, false);
                WindowManager.getInstance().openTimedWnd("\u9501\u5b9a\u7269\u54c1\u65e0\u6cd5\u8d60\u9001\uff01", 0L);
            }
        }
        else if (selected.equals(Config.buttonStrings[142]))
        {
            // A split request sends nothing now. It stores mode 5 and the item in screen items 2
            // and 3, records the source cell in selectedSlot, and asks for an amount starting at
            // "1"; handleBagSelect reads these on the next tap.
            GameView.setNetworkFlags(false, false);

            if (this.selectedSlot < 0)
            {
                this.storeSelection(screen, 2, -1, -1, false);
            }

            screen.setItem(2, new IntItem(5));
            screen.setItem(3, item);
            this.selectedSlot = ((GridMenu)screen.getChild2(2)).indices[0];
            WindowManager manager = WindowManager.getInstance();
            WindowManager.getInstance();
            Screen input = manager.openDialogEx("", "\u8f93\u5165\u8981\u62c6\u5206\u6570\u91cf", WindowManager.wndIdToKey(19) + 22, 104, true, screen, null, 2, 3);
            ((TextCell)input.getChild2(1003)).setText("1");
        }
    }

    /**
     * Does nothing if the screen or its child 1 is missing. The grid is reloaded only for type 1,
     * and then pickItem runs again on grid 2 with its fifth argument set to false.
     */
    public final void refreshBag(Screen screen)
    {
        if (screen != null && screen.getChild2(1) != null)
        {
            if (screen.getType() == 1)
            {
                this.actionDispatcher.refreshGrid(screen, 2, 3, false, -1);
            }

            this.actionDispatcher.pickItem(screen, MenuController.getInstance().pool, 2, 4, false, false);
        }
    }

/*
 * Drives a gem inlay and removal dialog and a player action list that both work through Ticket
 * screens, their numbered components and params. setupInlayDialog lays out the dialog from the
 * command in param 1. handleInlay then routes each confirm by the focused component, either
 * opening an item picker whose result attachGem writes into a grid, or sending a packet that
 * fillGemCounts helps fill. The picker mode stored in param 0 is what attachGem later reads to
 * pick its grid. openActionMenu, handlePlayerQuery and handleTradeAction share candidateList (the rows buildItemList shows),
 * selectedUnit and GameWorld.gRegistry, so a unit picked in the list is the target of every later
 * packet.
 */
  public short[] shortValues;

  /**
   * Handles a confirm on the inlay dialog by focused component: 1 is the item grid, 3 the gem
   * grid, 8 the slot picker and 4 the confirm label. Command 2932 switches the removal path, and
   * 2937 sets the auto-buy field.
   */
  public final void handleInlay(Screen screen1) {
    if (screen1.items2 == null) return;
    byte focusId = screen1.getType();
    GridMenu grid = (GridMenu) screen1.getChild2(1);
    // Cell 1 of grid 1 is the text beside the item icon; a positive level there means an item is
    // placed, and that same level is sent as the item value in the packet.
    LabelItem grid_0_0 = (LabelItem) grid.items4[1];
    int command = screen1.getItem(1).getValue();
    if (focusId == 1) {
      GridMenu myBag1 = grid;
      // setupInlayDialog puts icons on even cells and text on odd cells, so k 0 and 2 are the
      // first and second icon cells.
      byte k = (byte) myBag1.indices[0];
      if (grid_0_0 != null && grid_0_0.itemId > 0) {
        if (k == 0) {
          // With an item already placed, the first cell offers a two-choice menu whose answer
          // handleReplaceOrClear processes.
          NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0,
              new String[]{"查看", "替换"},
              screen1);
          return;
        }
        if (k == 2) {
          // The slot picker grid 8 always opens on its first cell; its confirm is handled by the
          // focusId 8 branch below.
          GridMenu affect = (GridMenu) screen1.getChild2(8);
          affect.indices[0] = 0;
          screen1.select(8);
          screen1.notifySelected(8);
          MenuController2.advanceQueuesOnAction(6);
        }
      } else {
        if (k == 0) {
          // Mode 36 is stored after opening, so attachGem sends the picked item to grid 1.
          actionDispatcher.open(1, screen1, true, new String[]{"选择", "查看"}, true, (short) 0, 100, 4);
          screen1.setItem(0, new Variant((byte) 36));
          return;
        }
        if (k == 2) {
          // The tip list is split on commas and read by fixed index, here and in every branch
          // below, so its order must stay stable.
          String str_tip_7 = Widget.replace("otherStr_2", "str3", "data1");
          String[] str_tips = GameUtil.splitString(str_tip_7, ",");
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[5], 1000L);
        }
      }
    } else if (focusId == 3) {
      GridMenu affect = (GridMenu) screen1.getChild2(3);
      byte k = (byte) affect.indices[0];
      // gem_count and op are filled by the branches and go to the shared picker call at the end;
      // for example, k 2 in insert mode gives 391 and op 38. Odd k keep 100 and 0.
      int gem_count = 100;
      int op = 0;
      String str_tip_7 = Widget.replace("otherStr_2", "str3", "data1");
      String[] str_tips = GameUtil.splitString(str_tip_7, ",");
      if (command == 2932) {
        LabelItem label2 = (LabelItem) affect.items4[1];
        // In removal mode, every cell but the first needs a gem in cell 1 of this grid first.
        if (k == 0 || (label2 != null && label2.itemId > 0)) {
          if (k == 0) {
            // Mode 37 is not 36, 65 or 84, so attachGem fills grid 3. Component 8 is hidden so the
            // picker replaces the slot list.
            actionDispatcher.open(1, screen1, true, null, true, (short) 0, gem_count, 4);
            screen1.deselect(8);
            screen1.setItem(0, new Variant((byte) 37));
            return;
          }
          if (k == 2) {
            GridMenu affect2 = (GridMenu) screen1.getChild2(8);
            affect2.indices[0] = 0;
            screen1.select(8);
            screen1.notifySelected(8);
            MenuController2.advanceQueuesOnAction(5);
            return;
          }
          // k 4 does not return and falls through to the shared picker call with 393 and 40.
          if (k == 4) {
            gem_count = 393;
            op = 40;
          }
        } else {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[5], 1000L);
          return;
        }
      } else if (grid_0_0 != null && grid_0_0.itemId > 0) {
        if (k == 0) {
          gem_count = 390;
          op = 63;
        } else if (k == 2) {
          gem_count = 391;
          op = 38;
        } else if (k == 4) {
          LabelItem label_17 = (LabelItem) screen1.getChild2(7);
          // When the two buffer values of component 7 add up to 1000 or more, the press is ignored
          // without a message.
          if (label_17.buffer[0] + label_17.buffer[1] >= 1000) return;
          LabelItem labelItem23 = (LabelItem) affect.items4[5];
          // A filled third slot offers the two-choice menu; choosing the first option there
          // reopens the picker with the same 392 and 39 set below.
          if (labelItem23.itemId > 0) {
            NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0,
                new String[]{"替换", "清除"},
                screen1);
            return;
          }
          op = 39;
          gem_count = 392;
        }
      } else {
        WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[5], 1000L);
        return;
      }
      // This call passes seven arguments, one fewer than the mode 36 and 37 calls, which pass a
      // trailing 4.
      actionDispatcher.open(2, screen1, true, null, true, (short) 0, gem_count);
      // op is stored as a short; attachGem reads it through intValue, so ops 38, 39, 40 and 63 all
      // route to grid 3.
      screen1.setItem(0, new Variant((short) op));
    } else if (focusId == 8) {
      GridMenu myBag23 = (GridMenu) screen1.getChild2(8);
      byte k = (byte) myBag23.indices[0];
      // k is the picked icon cell and k+1 its text cell; level 255 marks an empty slot.
      LabelItem labelItem21 = (LabelItem) myBag23.items4[k + 1];
      LabelItem labelItem24;
      String string_T;
      // In removal mode the picked slot is copied into grid 3, and otherwise into grid 1, which
      // grid still refers to.
      if (command == 2932) {
        if (labelItem21.itemId == 255) {
          WindowManager.getInstance().openTimedWnd("该位置还未镶嵌宝石", 1000L);
          return;
        }
        GridMenu myBag24 = (GridMenu) screen1.getChild2(3);
        grid = myBag24;
        labelItem24 = (LabelItem) myBag24.items4[3];
        string_T = labelItem21.getText();
        screen1.notifySelected(3);
        int int_k_T = myBag23.indices[0];
        // Stores the row of the pick: selection divided by the column count, so selection 4 in a
        // two-column grid gives 2.
        labelItem24.itemCode = int_k_T / myBag23.columnWidths.length;
      } else {
        labelItem24 = (LabelItem) grid.items4[3];
        string_T = labelItem21.getText() + "(已镶嵌)";
        screen1.notifySelected(1);
      }
      // Levels 0 and 255 mean no gem, so the label falls back to a slot name numbered row plus
      // one.
      if (labelItem21.itemId != 0 && labelItem21.itemId != 255) {
        labelItem24.setText(string_T);
        labelItem24.color = labelItem21.color;
        MenuController2.advanceQueuesOnAction(6);
      } else {
        labelItem24.setText("凹槽 " + (k / myBag23.columnWidths.length + 1));
        MenuController2.advanceQueuesOnAction(7);
      }
      // Cell 2 of the target grid gets the gem icon, or the placeholder glyph when itemCode is
      // zero or below.
      grid.setItemFromImage(labelItem21.itemCode <= 0 ? new Glyph(5610000) : Item.loadIcon(labelItem21.itemCode, true), 2);
      // Stores the one-based row. The focusId 4 branch subtracts one again, so a pick at selection
      // 2 in two columns stores 2 and is sent as 1.
      labelItem24.itemId = k / myBag23.columnWidths.length + 1;
      screen1.deselect(8);
    } else if (focusId == 4) {
      GridMenu myBag25 = (GridMenu) screen1.getChild2(3);
      LabelItem labelItem22 = (LabelItem) myBag25.items4[1];
      LabelItem labelItem23 = (LabelItem) myBag25.items4[3];
      String str_tip_7 = Widget.replace("otherStr_2", "str3", "data1");
      String[] str_tips = GameUtil.splitString(str_tip_7, ",");
      Variant[] m;
      if (command == 2932) {
        // Removal needs an item, a chosen gem and a positive level in cell 5, checked in that
        // order, with a distinct message for each.
        if (labelItem22 == null || labelItem22.itemId == 0 || labelItem22.itemId == -1) {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[5], 1000L);
          return;
        }
        if (labelItem23 == null || labelItem23.itemId == 0 || labelItem23.itemId == -1) {
          WindowManager.getInstance().openTimedWnd("请选择要摘除的宝石", 1000L);
          return;
        }
        LabelItem labelItem26 = (LabelItem) myBag25.items4[5];
        if (labelItem26 == null || labelItem26.itemId <= 0) {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + "摘除符", 1000L);
          return;
        }
        // Removal packet: 59, byte 0, item level, gem itemCode and the cell 5 level, sent below
        // with id 1521.
        m = Messenger.createFields(5);
        m[0].setShortValue((short) 59);
        m[1].setByteValue(0);
        m[2].setIntValue(labelItem22.itemId);
        m[3].setIntValue(labelItem23.itemCode);
        m[4].setIntValue(labelItem26.itemId);
      } else {
        if (grid_0_0 == null || grid_0_0.itemId <= 0) {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[5], 1000L);
          return;
        }
        int j = grid_0_0.itemId;
        byte cost_v = (byte) 3;
        LabelItem labelItem_3 = (LabelItem) grid.items4[3];
        if (labelItem_3 == null || labelItem_3.itemId <= 0) {
          WindowManager.getInstance().openTimedWnd(str_tips[6], 1000L);
          return;
        }
        int k = labelItem_3.itemId - 1;
        if (labelItem22 == null || labelItem22.itemId <= 0) {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[7], 1000L);
          return;
        }
        if (labelItem23 == null || labelItem23.itemId <= 0) {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[8], 1000L);
          return;
        }
        // Insert packet of eight fields: 55, byte 0, item level, then gem levels from
        // fillGemCounts starting at index 3. Index 5 is then set to 0 after that fill, index 6
        // holds the zero-based slot and index 7 the auto-buy flag.
        m = Messenger.createFields(8);
        m[0].setShortValue((short) 55);
        m[1].setByteValue(0);
        m[2].setIntValue(j);
        m = fillGemCounts(screen1, cost_v, m, (byte) cost_v);
        m[5].setIntValue(0);
        m[6].setIntValue(k);
        int isAutoBuy = 0;
        if (command == 2937) isAutoBuy = 1;
        m[7].setIntValue(isAutoBuy);
      }
      // The returned instance is not kept; sendPacket is called statically.
      Messenger.getInstance();
      Messenger.sendPacket(1521, m);
    }
  }

  /**
   * Puts a picked item into the selected cell of a grid chosen from param 0: modes 36, 65 and 84
   * pick grid 1 and any other mode picks grid 3. The icon goes into cell k and a text label
   * carrying the item's level into k+1, so k is expected to be an icon cell. It does nothing when
   * the screen, the item or the grid is null.
   */
  public static void attachGem(Screen screen, Item item) {
    if (screen != null && item != null) {
      int rsType;
      byte level = (byte) screen.getItem(0).getValue();
      if (level == 36 || level == 65 || level == 84) rsType = 1;
      else rsType = 3;
      GridMenu grid = (GridMenu) screen.getChild2(rsType);
      if (grid != null) {
        byte k = (byte) grid.indices[0];
        LabelItem labelItem = new LabelItem("", grid.getColumnWidth(k), grid.getRowHeight(k), 0, 0);
        labelItem.setIcon(item.getIcon());
        labelItem.setIconId(item.iconId);
        grid.setItem(labelItem, k);
        LabelItem labelItem2 = new LabelItem(item.label, GameUtil.getFrameIndex(item.iconId), 0);
        labelItem2.itemId = item.level;
        grid.setItem(labelItem2, k + 1);
      }
    }
  }

  /**
   * For each row of grid 3, writes the level from the row's text cell (column 1) into fields[i+3],
   * or 0 when that cell is empty or not positive. With two columns and two rows it reads cells 1
   * and 3 into fields 3 and 4, so the array must be longer than the row count plus 3. It returns
   * the array it was given.
   */
  private static Variant[] fillGemCounts(Screen screen, byte requiredCount, Variant[] fields, byte actualCount) {
    GridMenu grid = (GridMenu) screen.getChild2(3);
    byte startRow = (byte) grid.rowHeights.length;
    byte cols = (byte) grid.columnWidths.length;
    for (int i = 0; i < startRow; i++) {
      LabelItem labelItem = (LabelItem) grid.items4[i * cols + 1];
      if (labelItem != null && labelItem.itemId > 0) {
        fields[i + 3].setIntValue(labelItem.itemId);
      } else {
        fields[i + 3].setIntValue(0);
      }
    }
    return fields;
  }

  /**
   * Acts on the text chosen in the option menus opened by handleInlay. The button string sends a
   * packet with byte 1 and the placed item's level, and only when an item is placed. The replace
   * option reopens the same picker as handleInlay, and the clear option resets a cell on screen
   * only.
   */
  public final void handleReplaceOrClear(Screen screen) {
    String selected = NetMessageHandler.getSelectedText(10);
    byte menuType = screen.getType();
    // The value is read and discarded.
    screen.getItem(1);
    if (Config.buttonStrings[2].equals(selected)) {
      GridMenu grid = (GridMenu) screen.getChild2(1);
      LabelItem labelItem = (LabelItem) grid.items4[1];
      if (labelItem != null && labelItem.itemId > 0) {
        // Network flags are set before the send and only when a packet is actually sent.
        GameView.setNetworkFlags(true, false);
        Variant[] dst = Messenger.createFields(2);
        dst[0].setByteValue(1);
        dst[1].setIntValue(labelItem.itemId);
        Messenger.getInstance();
        Messenger.sendPacket(1032, dst);
      }
      return;
    }
    // Reproduces the pickers of handleInlay: mode 36 for grid 1, or mode 39 with 392 for grid 3;
    // focus ids other than 1 and 3 do nothing.
    if ("替换".equals(selected)) {
      if (menuType == 1) {
        actionDispatcher.open(1, screen, true, new String[]{"选择", "查看"}, true, (short) 0, 100, 4);
        screen.setItem(0, new Variant((byte) 36));
      } else if (menuType == 3) {
        screen.setItem(0, new Variant((byte) 39));
        actionDispatcher.open(2, screen, true, null, true, (short) 0, 392);
      }
    } else if ("清除".equals(selected)) {
      // The focus id is used directly as the component number of the grid to clear.
      GridMenu myBag = (GridMenu) screen.getChild2(menuType);
      String str_tip_7 = Widget.replace("otherStr_2", "str3", "data1");
      String[] str_tips = GameUtil.splitString(str_tip_7, ",");
      byte k = (byte) myBag.indices[0];
      myBag.setItemFromImage(new Glyph(5610000), k);
      myBag.setItemText(str_tips[10] + str_tips[9], Config.colorTable[0], k + 1);
    }
  }

  /**
   * In removal mode, grids 1 and 2 are hidden and grid 3 gets three slots; otherwise grid 1 is
   * reset to its placeholders and grid 3 gets two slots. Grid 3 is then resized to twice the slot
   * count, icons at k<<1 and text at (k<<1)+1. For example, three slots give six cells with texts
   * at 1, 3 and 5 from tips 12 to 14. Component 6 is cleared and component 7 emptied before the
   * refresh.
   */
  public static void setupInlayDialog(Screen screen) {
    if (screen == null) return;
    int command = screen.getItem(1).getValue();
    Glyph gem_slot_icon = new Glyph(5610000);
    LabelItem gem_slot_cost_CF = (LabelItem) screen.getChild2(4);
    gem_slot_cost_CF.color = Config.colorTable[9];
    LabelItem gem_slot_cost_3 = (LabelItem) screen.getChild2(5);
    int gem_slot_count = 2;
    String str_tip_7 = Widget.replace("otherStr_2", "str3", "data1");
    String[] str_tips = GameUtil.splitString(str_tip_7, ",");
    // 2932 opens the dialog in gem removal mode
    if (command == 2932) {
      gem_slot_count = 3;
      screen.deselect(1);
      screen.deselect(2);
      screen.notifySelected(3);
      gem_slot_cost_CF.setText("确定摘除");
      gem_slot_cost_3.setText("摘除消耗：");
      screen.setLabels("宝石摘除", "操作", "返回");
    } else {
      GridMenu grid = (GridMenu) screen.getChild2(1);
      grid.indices[0] = 0;
      screen.notifySelected(1);
      grid.setItemFromImage(gem_slot_icon, 0);
      grid.setItemFromImage(gem_slot_icon, 2);
      grid.setItemText(str_tips[10] + str_tips[5], Config.colorTable[0], 1);
      grid.setItemText(str_tips[6], Config.colorTable[0], 3);
      gem_slot_cost_CF.setText("确定镶嵌");
      // 2938 changes only the confirm caption and otherwise follows the insert path.
      if (command == 2938) gem_slot_cost_CF.setText("确认更换");
      gem_slot_cost_3.setText("镶嵌消耗:(优先消耗绑定)");
      ((LabelItem) screen.getChild2(2)).setIcon(new Glyph(5700000));
    }
    GridMenu grid = (GridMenu) screen.getChild2(3);
    grid.resize(gem_slot_count << 1);
    grid.indices[0] = 0;
    for (byte k = 0; k < gem_slot_count; k++) {
      grid.setItemFromImage(gem_slot_icon, k << 1);
      if (command == 2932) grid.setItemText(str_tips[k+12], Config.colorTable[0], (k << 1) + 1);
      else grid.setItemText(str_tips[10] + str_tips[k+7], Config.colorTable[0], (k << 1) + 1);
    }
    PageView chatView = (PageView) screen.getChild2(6);
    chatView.clearAll();
    LabelItem gem_slot_need_2 = (LabelItem) screen.getChild2(7);
    gem_slot_need_2.setText("");
    screen.onTransition(1, false, (byte) 0);
  }

  /**
   * Gets or opens window 15. Unless action is -1, it stores the action in param 0 and, for actions
   * 1, 4, 5, 6, 12 and 13, replaces the action list items; other actions keep the current items.
   * The unit grid is always rebuilt with the flag true.
   */
  public final void openActionMenu(int action) {
    Screen screen = WindowManager.getInstance().getOrOpenWnd(15);
    if (action != -1) {
      screen.getItem(0).setIntHook(action);
      String[] menuItems = null;
      switch (action) {
        case 1:
          menuItems = new String[]{Config.otherStrings[99], Config.textStrings[21], Config.textStrings[22], Config.textStrings[65]};
          break;
        case 12:
          menuItems = new String[]{Config.buttonStrings[2], "招收"};
          break;
        case 13:
          menuItems = new String[]{"切磋"};
          break;
        case 4:
          menuItems = new String[]{Config.textStrings[121], Config.textStrings[21], Config.textStrings[22], Config.textStrings[65]};
          break;
        case 5:
          menuItems = new String[]{Config.textStrings[122], Config.textStrings[21], Config.textStrings[22], Config.textStrings[65]};
          break;
        case 6:
          menuItems = new String[]{Config.textStrings[131], Config.textStrings[21], Config.textStrings[22], Config.textStrings[65]};
      }
      if (menuItems != null) {
        ChargeItem actionList = (ChargeItem) screen.getChild2(15005);
        actionList.setItems(menuItems);
      }
    }
    buildItemList(screen, action, true);
  }

  /**
   * 15002 opens text input seeded with the current query text. 15003 looks up that text among unit
   * titles. 15004 acts on the unit in the selected row, depending on the action in param 0.
   */
  public final void handlePlayerQuery(Screen screen) {
    int actionId = screen.getId();
    if (actionId == 15002) {
      InputBox.showInput(Config.otherStrings[374], 20, 0, ((TextCell) screen.getChild2(15002)).getText().toString(), screen.host);
    }
    if (actionId == 15003) {
      String text = ((TextCell) screen.getChild2(15002)).getText().toString();
      // An empty list shows a message and ends the search before any lookup.
      int count = candidateList.size();
      if (count <= 0) {
        WindowManager.getInstance().openTimedWnd(Config.otherStrings[3], 1000L);
        return;
      }
      byte matched = 0;
      for (int i = 0; i < count; i++) {
        BattleUnit unit = (BattleUnit) candidateList.elementAt(i);
        if (unit.getTitle().equals(text)) {
          matched = 1;
          // The match is moved to the front so that it is row 0 once the list is rebuilt, and
          // focus and selection move to that row.
          if (count > 1) {
            candidateList.removeElementAt(i);
            candidateList.insertElementAt(unit, 0);
          }
          screen.notifySelected(15004);
          GridMenu myBag = (GridMenu) screen.getChild2(15004);
          myBag.indices[0] = 0;
          buildItemList(screen, screen.getItem(0).getValue(), false);
          break;
        }
      }
      if (matched == 0) {
        WindowManager.getInstance().openTimedWnd("没有您所要查询的玩家", 1000L);
      }
    } else if (actionId == 15004) {
      int count = candidateList.size();
      if (count <= 0) {
        WindowManager.getInstance().openTimedWnd(Config.otherStrings[3], 1000L);
        screen.notifySelected(15003);
        return;
      }
      GridMenu grid = (GridMenu) screen.getChild2(15004);
      // The row is the selection divided by the column count, and the first cell of that row holds
      // the title.
      int row = grid.indices[0] / grid.columnWidths.length;
      // A selection past the list end, or a title that no longer matches, rebuilds the list with
      // the flag true and acts on no unit.
      if (row >= candidateList.size()) {
        buildItemList(screen, screen.getItem(0).getValue(), true);
        return;
      }
      BattleUnit unit = (BattleUnit) candidateList.elementAt(row);
      LabelItem labelItem = (LabelItem) grid.items4[row * grid.columnWidths.length];
      if (!labelItem.getText().equals(unit.getTitle())) {
        buildItemList(screen, screen.getItem(0).getValue(), true);
        return;
      }
      selectedUnit = unit;
      GameWorld.activeUnit = unit;
      int command = screen.getItem(0).getValue();
      if (command == 9 || command == 10 || command == 11) {
        // Commands 9, 10 and 11 map to trade types 0, 1 and 2. ruleType is updated only for types
        // 0 and 1.
        byte tradeType = (byte) (command - 9);
        Variant[] fields = Messenger.createFields(3);
        fields[0].setByteValue(1);
        fields[1].setIntValue(unit.getId());
        fields[2].setByteValue(tradeType);
        Messenger.getInstance();
        Messenger.sendPacket(1056, fields);
        if (command != 11) {
          MenuController2 ctrl = MenuController2.getInstance();
          ctrl.ruleType = tradeType;
        }
        WindowManager.getInstance().openTimedWnd("已发送请求交易", 1000L);
      } else if (command == 7) {
        // With a pending trade for the unit, the window is closed and a message shown instead of
        // sending.
        if (hasPendingTrade(GameWorld.activeUnit.getId())) {
          WindowManager.getInstance().closeWndById(15);
          WindowManager.getInstance().openTimedWnd(Config.otherStrings[396], 2000L);
        } else {
          Variant[] fields = Messenger.createFields(3);
          fields[0].setByteValue(2);
          fields[1].setIntValue(GameWorld.player.getId());
          fields[2].setIntValue(GameWorld.activeUnit.getId());
          Messenger.getInstance();
          Messenger.sendPacket(1157, fields);
        }
      } else if (command == 8) {
        Messenger.getInstance();
        Messenger.sendPacket(1608, new Variant((short) 2), new Variant(210070), new Variant(GameWorld.activeUnit.getId()));
      } else {
        // Every other command shows the action list texts as an option menu, using type 2 for
        // command 0 and 1 otherwise.
        int shopType = 1;
        if (command == 0) shopType = 2;
        ChargeItem actionList = (ChargeItem) screen.getChild2(15005);
        NetMessageHandler.showOptionMenu(-1, -1, shopType, 72, 0, actionList.getItemTexts(), screen);
      }
    }
  }

  /**
   * Matches the chosen text against resource strings in order and sends the matching packet for
   * selectedUnit; the first match wins. Without a selected unit nothing happens, and a null
   * selection only updates GameWorld.gRegistry.
   */
  public final void handleTradeAction() {
    String selection = NetMessageHandler.getSelectedText(10);
    if (selectedUnit == null) return;
    GameWorld.activeUnit = selectedUnit;
    if (selection != null) {
      if (selection.equals(Config.otherStrings[99])) {
        sendAction(new IntItem(selectedUnit.getId()));
      } else if (selection.equals(Config.textStrings[21]) || selection.equals(Config.buttonStrings[2])) {
        Variant[] cmd = Messenger.createFields(3);
        cmd[0].setShortValue((short) 2);
        cmd[1].setIntValue(18000);
        cmd[2].setIntValue(selectedUnit.getId());
        Messenger.getInstance();
        Messenger.sendPacket(1608, cmd);
      } else if (selection.equals(Config.textStrings[22])) {
        NetMessageHandler.sendTextCommand(selectedUnit.getId(), selectedUnit.getTitle());
      } else if (selection.equals(Config.textStrings[23])) {
        Messenger.getInstance();
        Messenger.sendPacket(1019, new ByteValue((byte) 29), new IntItem(selectedUnit.getId()), new BalanceMessage(selectedUnit.getTitle()));
      } else if (selection.equals(Config.textStrings[24])) {
        Variant[] fields = Messenger.createFields(3);
        fields[0].setByteValue(1);
        fields[1].setIntValue(selectedUnit.getId());
        fields[2].setByteValue(0);
        Messenger.getInstance();
        Messenger.sendPacket(1056, fields);
        // ruleType follows the byte sent: 0 here, 1 in the next branch. The later trade branch
        // sends type 2 and leaves it unchanged.
        MenuController2 ctrl = MenuController2.getInstance();
        ctrl.ruleType = 0;
      } else if (selection.equals("战灵交易")) {
        Variant[] fields = Messenger.createFields(3);
        fields[0].setByteValue(1);
        fields[1].setIntValue(selectedUnit.getId());
        fields[2].setByteValue(1);
        Messenger.getInstance();
        Messenger.sendPacket(1056, fields);
        MenuController2 ctrl = MenuController2.getInstance();
        ctrl.ruleType = 1;
      } else if (selection.equals(Config.textStrings[65])) {
        Screen inputScreen = WindowManager.getInstance().getOrOpenWnd(21);
        MenuController.getInstance().openChat(selectedUnit.getTitle(), inputScreen, 1);
      } else if (selection.equals(Config.textStrings[131])) {
        Messenger.getInstance();
        Messenger.sendPacket(1107, new ShortValue((short) 29), new IntItem(selectedUnit.getId()));
      } else if (selection.equals(Config.textStrings[153])) {
        Messenger.getInstance();
        Messenger.sendPacket(1006, new ShortValue((short) 37), new IntItem(GameWorld.activeUnit.getId()));
      } else if (selection.equals(Config.textStrings[157])) {
        // As in handlePlayerQuery, a pending trade closes window 15 and shows a message instead of
        // sending.
        if (hasPendingTrade(GameWorld.activeUnit.getId())) {
          WindowManager.getInstance().closeWndById(15);
          WindowManager.getInstance().openTimedWnd(Config.otherStrings[396], 2000L);
        } else {
          Messenger.getInstance();
          Messenger.sendPacket(1158, new ByteValue((byte) 2), new IntItem(GameWorld.player.getId()), new IntItem(GameWorld.activeUnit.getId()));
        }
      } else if (selection.equals("坐骑交易")) {
        Messenger.getInstance();
        Messenger.sendPacket(1056, new ByteValue((byte) 1), new IntItem(GameWorld.activeUnit.getId()), new ByteValue((byte) 2));
      } else if (selection.equals("招收")) {
        Messenger.getInstance();
        Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(164099), new IntItem(selectedUnit.getId()));
      }
    }
  }

  /**
   * Returns {x, y, width} for a list: focusX plus 25, padding minus the code looked up for
   * labelOpt, and a width of 80, or 60 with a narrow font. For example, focusX 40 gives x 65.
   */
  public static int[] computeLayout(Widget widget, int labelOpt) {
    int[] result = new int[3];
    int label_w = ((ChargeItem) widget).getFocusX();
    result[0] = label_w + 25;
    result[1] = ((ChargeItem) widget).getPadding() - Widget.lookupCode(labelOpt);
    result[2] = 80;
    // narrower column when the font is small
    if (Config.smallFont.charWidth('\u56fd') < 18) result[2] = 60;
    return result;
  }

/*
 * Builds several menu screens by filling grid, list and text widgets from shared vectors: GameData
 * lists plus candidateList, recordList, listEntries, stashItems and selectedItems. Widgets are
 * looked up by numeric id on the passed Screen, and each screen uses its own id range (11xxx,
 * 12xxx, 13xxx, 15xxx). The 11xxx screen keeps a small state machine in uiMode, lastItemId,
 * pendingSlot and selectedIndex. handleSelect sets these when it sends a network request, and
 * cancelSelection reads and resets them before the item grids are rebuilt. Other rebuild methods
 * only read the data vectors, except updateDetail, which also writes into the selected record.
 */
    /**
     * Fills grid 15004 with the candidate units, one row of name, attribute
     * label and level per unit.
     */
    private void buildItemList(Screen screen, int mode, boolean refresh) {
        // With refresh set, candidateList is rebuilt from scratch; otherwise the existing list is
        // redrawn unchanged. Objects with status 2 or 4 are always skipped, and in mode 1 player
        // units are skipped too.
        if (refresh) {
            candidateList.removeAllElements();
            int count = GameWorld.groupList.size();
            for (int i = 0; i < count; i++) {
                MapObject obj = (MapObject) GameWorld.groupList.elementAt(i);
                if (mode == 1 && isOwnedByPlayer(obj)) {
                    continue;
                }
                if (obj.type != 2 && obj.type != 4) {
                    candidateList.addElement(obj);
                }
            }
        }
        // The rest of the method casts every candidate to BattleUnit, so candidateList must hold
        // only such objects when it is non-empty.
        GridMenu grid = (GridMenu) screen.getChild2(15004);
        grid.clear();
        int cols = grid.columnWidths.length;
        int numItems = candidateList.size();
        // With no candidates the grid gets exactly one row (cols cells) holding a message in cell
        // 0, and focus moves to 15002, whose text is cleared. Setting nextFocusId to -1 keeps
        // 15003 from moving focus into the empty grid.
        if (numItems <= 0) {
            screen.notifySelected(15002);
            screen.getChild2(15003).disabledState = -1;
            grid.resize(cols);
            grid.pressedState = -1;
            grid.setFlag(256, true);
            String label = Config.otherStrings[3];
            if (mode == 1) {
                label = Config.otherStrings[474];
            }
            ((TextCell) screen.getChild2(15002)).setText("");
            grid.setItem(new LabelItem(label, Config.colorTable[9], 0), 0);
        } else {
            // Links focus from 15003 into the grid and back, undoing what the empty branch set.
            screen.getChild2(15003).disabledState = 15004;
            grid.pressedState = 15003;
            grid.setFlag(256, false);
            grid.resize(cols * numItems);
            // Keeps the selection inside the new cell range; e.g. 3 columns and 2 units give 6
            // cells, so a selection of 8 is clamped to 5.
            if (grid.indices[0] >= numItems * cols) {
                grid.indices[0] = numItems * cols - 1;
            }
            String[] genderLabels = GameUtil.splitString(Widget.replace("player_attr", "str4", "data1"), ",");
            int focusX = grid.getColumnWidth(0) - 2;
            for (int r = 0; r < numItems; r++) {
                BattleUnit chara = (BattleUnit) candidateList.elementAt(r);
                // The label index is 2 plus a tenth of stat 12, so a stat of 25 picks
                // genderLabels[4]; the stat must stay low enough that the index fits the split
                // array. The third cell is property 4 followed by a short suffix string.
                String[] cells = { chara.getTitle(),
                    genderLabels[2 + chara.readInt(12) / 10],
                    new StringBuffer().append(chara.getText(4)).append(Config.buttonStrings[150]).toString() };
                for (int c = 0; c < cols; c++) {
                    LabelItem li = new LabelItem(cells[c], grid.getColumnWidth(c), grid.getRowHeight(c), 0, 0);
                    li.color = Config.colorTable[9];
                    if (c == 0) {
                        // The first column's label is narrowed to two pixels less than its column
                        // width, with flag 2048 cleared.
                        li.setSize(focusX, 0);
                        li.setFlag(2048, false);
                    }
                    grid.setItem(li, r * cols + c);
                }
            }
        }
        // The scrollable height ends 10 pixels above the grid's bottom edge.
        screen.scrollRange = grid.posY + grid.height - 10;
    }

    /**
     * Shows the details of the selected record in panel 13003 and its six
     * slot icons in grid 13002.
     */
    public final void updateDetail(boolean refresh, Screen screen) {
        if (screen.getChild2(13003) == null) {
            return;
        }
        // Flag 256 is set on grid 13002 before it and panel 13003 are cleared, so every path
        // starts from empty widgets.
        screen.getChild2(13002).setFlag(256, true);
        PageView info = (PageView) screen.getChild2(13003);
        info.clearAll();
        ((GridMenu) screen.getChild2(13002)).clear();
        String[] entry = getSelectedRow(13001, screen);
        Item item = null;
        if (entry != null) {
            // Column 0 of the record is the id looked up in the inventory; item stays null if the
            // record or the item is missing, and the name line then shows 0 and an empty name.
            item = GameWorld.findEntryInVector(Integer.parseInt(entry[0]), GameWorld.itemEntries);
        }
        String itemName = "";
        long itemLevel = 0L;
        if (item != null) {
            itemName = item.name;
            itemLevel = item.code;
        }
        if (refresh && entry != null) {
            StringBuffer header = GameUtil.appendText(null, new StringBuffer()
                .append("*9").append(Config.otherStrings[405]).toString());
            int numPages = Integer.parseInt(entry[3]);
            // Column 3 counts filled slots. Only while fewer than six are filled does the header
            // append the next slot number (count + 1) and column 2; e.g. a count of 2 appends 3.
            if (numPages < 6) {
                GameUtil.appendNumber(header, Integer.parseInt(entry[3]) + 1);
                GameUtil.appendText(header, entry[2]);
            }
            info.appendText(header.toString(), false);
        }
        StringBuffer nameLine = GameUtil.appendText(null, Config.otherStrings[6]);
        GameUtil.appendText(nameLine, GameUtil.getRankSuffix(itemLevel));
        GameUtil.appendText(nameLine, itemName);
        info.appendText(nameLine.toString(), false);
        LabelItem categoryLabel = new LabelItem(Config.otherStrings[10], 35, 19, 0, 0);
        categoryLabel.color = Config.colorTable[9];
        ((GridMenu) screen.getChild2(13002)).setItem(categoryLabel, 0);
        // item is only non-null when entry is non-null, so entry can be written here. The record
        // is changed in place: the slot at index 4 + 2 × count is set to "0" and the count is
        // raised by one. For example, a count of 2 writes entry[8] and makes the count 3, so the
        // count must be below 6 to stay inside the six slot pairs.
        if (!refresh && item != null) {
            hasAward = true;
            screen.labels[2] = "";
            entry[4 + 2 * Integer.parseInt(entry[3])] = "0";
            entry[3] = Integer.toString(1 + Integer.parseInt(entry[3]));
            ((LabelItem) screen.getChild2(13005)).setEvent(item);
            StringBuffer line = GameUtil.appendText(null, new StringBuffer().append("*9").append(Config.otherStrings[255]).append("：").toString());
            // The quality text is strings[360] when grade / 100 is exactly 1 (grade 100..199),
            // otherwise strings[361].
            StringBuffer qualLine = (item.grade / 100 == 1) ? GameUtil.appendText(line, new StringBuffer().append("*9").append(Config.otherStrings[360]).toString()) : GameUtil.appendText(line, new StringBuffer().append("*9").append(Config.otherStrings[361]).toString());
            info.appendText(qualLine.toString(), false);
            StringBuffer qualLine2 = GameUtil.appendText(null, new StringBuffer().append("*9").append(Config.otherStrings[118]).append("：").toString());
            GameUtil.appendNumber(qualLine2, GameUtil.unsignedByte(item.level));
            info.appendText(qualLine2.toString(), false);
            StringBuffer effLine = GameUtil.appendText(null, new StringBuffer().append("*9").append(Config.otherStrings[479]).toString());
            GameUtil.appendNumber(effLine, item.durability);
            GameUtil.appendText(effLine, "/");
            GameUtil.appendNumber(effLine, item.maxDurability);
            info.appendText(effLine.toString(), false);
        }
        // The panel is resized to its text height only after all lines have been added.
        info.setSize(0, info.getTotalHeight());
        if (entry != null) {
            // Slot i reads its id from entry[4 + 2i]. Once hasAward is set, the most recently
            // added slot (count − 1) gets glyph 5620000; other empty slots get 5610000. Any
            // non-zero id replaces either placeholder with the item's icon.
            for (byte i = 0; i < 6; i++) {
                Glyph placeholder = null;
                int slot = Integer.parseInt(entry[4 + i * 2]);
                if (hasAward && 2 * (Integer.parseInt(entry[3]) - 1) == i * 2) {
                    placeholder = new Glyph(5620000);
                } else if (slot == 0) {
                    placeholder = new Glyph(5610000);
                }
                if (slot != 0) {
                    placeholder = Item.loadIcon(slot, true);
                }
                LabelItem slotItem = new LabelItem("", 0, 0);
                slotItem.setIcon(placeholder);
                ((GridMenu) screen.getChild2(13002)).setItem(slotItem, i + 1);
            }
            // With refresh set this is the only toggle and the method returns. Otherwise control
            // falls through to the toggle below, which applies the same flag again.
            toggleControls(refresh, screen);
            if (refresh) {
                return;
            }
        }
        toggleControls(refresh, screen);
    }

    /**
     * Resolve the selected row from grid 13001 to a parsed String[] entry.
     */
    public final String[] getSelectedRow(int gridId, Screen screen) {
        // Returns the record under grid 13001's selection. It returns null when recordList is
        // empty or the selection index is past its end, e.g. a selection of 4 with 3 records.
        int size = recordList.size();
        if (size <= 0) {
            return null;
        }
        GridMenu grid = (GridMenu) screen.getChild2(13001);
        int idx = grid.indices[0];
        if (idx < size) {
            return (String[]) recordList.elementAt(idx);
        }
        return null;
    }

    /**
     * Fill grid 13001 with one icon per record.
     */
    public final void fillEntryList(int gridId, Screen screen) {
        ((GridMenu) screen.getChild2(13001)).clear();
        int count = recordList.size();
        if (count <= 0) {
            return;
        }
        // Cell i always matches recordList index i, which getSelectedRow relies on. Column 1 is
        // both the icon id and the cell's numeric value.
        for (int i = 0; i < count; i++) {
            String[] row = (String[]) recordList.elementAt(i);
            LabelItem li = new LabelItem("", 0, 0);
            li.setIcon(Item.loadIcon(Integer.parseInt(row[1]), true));
            li.setBlinkTime((long) Integer.parseInt(row[1]));
            ((GridMenu) screen.getChild2(13001)).setItem(li, i);
        }
    }

    /**
     * Switches the 13xxx screen between two states. The refresh state shows and selects list 13001
     * and hides 13004 and 13005. The other state hides the list, shows 13004 and 13005, and
     * selects 13005.
     */
    private static void toggleControls(boolean refresh, Screen screen) {
        if (refresh) {
            screen.activate(13001, true);
            screen.deselect(13004);
            screen.deselect(13005);
            screen.onTransition(13001, false, (byte) 0);
            return;
        }
        screen.deselect(13001);
        screen.select(13004);
        screen.select(13005);
        screen.onTransition(13005, false, (byte) 0);
    }

    /**
     * Moves the entries whose type column is 1 to the front, keeping the
     * order within both groups.
     */
    public static void sortEntries() {
        int count = GameWorld.contactList.size();
        Vector group1 = new Vector(5);
        Vector group2 = new Vector(5);
        // This is a stable partition: entries typed A(2), B(1), C(3), D(1) come out as B, D, A, C.
        // The groups together always hold count entries, so the refill loop below reads every one.
        for (int i = 0; i < count; i++) {
            Variant[] entry = (Variant[]) GameWorld.contactList.elementAt(i);
            if (entry[2].getValue() == 1) {
                group1.addElement(entry);
            } else {
                group2.addElement(entry);
            }
        }
        GameWorld.contactList.removeAllElements();
        int n1 = group1.size();
        for (int i = 0; i < count; i++) {
            Variant[] entry;
            if (i < n1) {
                entry = (Variant[]) group1.elementAt(i);
            } else {
                entry = (Variant[]) group2.elementAt(i - n1);
            }
            GameWorld.contactList.addElement(entry);
        }
    }

    /**
     * Shows one page of up to 7 rows from the list chosen by the tab of menu 12001; page numbers
     * start at 1. Tab 1 only records the page and asks the server for that page's rows, then
     * returns. Tab 3 asks the server for its list when pendingList is still null, and then returns
     * through the null check below.
     */
    public final void showPage(Screen screen, int page) {
        GridMenu grid = (GridMenu) screen.getChild2(12008);
        ChargeItem menu = (ChargeItem) screen.getChild2(12001);
        int tab = menu.focusIndex;

        Vector source = null;
        grid.clear();
        grid.indices[0] = 0;

        if (tab == 0) {
            source = GameWorld.contactList;
        } else if (tab == 1) {
            // this tab's rows come from the server
            screen.setItem(2, new IntItem(page));
            Messenger.getInstance();
            Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(12000), new IntItem(0), new IntItem(page));
            return;
        } else if (tab == 2) {
            source = GameWorld.secondaryList;
        } else if (tab == 3) {
            source = actionDispatcher.pendingList;
            if (source == null) {
                Messenger.getInstance();
                Messenger.sendPacket(1019, new ByteValue((byte) 28));
            }
        }
        if (source == null) {
            return;
        }
        // Pages are rounded up: 15 rows give 15/7 + 1 = 3 pages and 14 give 2. An empty source
        // still counts as one page.
        int totalPages = (source.size() % 7 == 0) ? (source.size() / 7) : (source.size() / 7 + 1);
        if (source.size() == 0) {
            totalPages = 1;
        }
        screen.setItem(3, new IntItem(totalPages));
        screen.setItem(2, new IntItem(page));
        MenuController2.setProgressText(screen, page, totalPages);
        if (source.size() <= 0) {
            screen.deselect(12008);
            return;
        }
        screen.activate(12008, false);
        // The start index is (page − 1) × 7. On page 3 of 15 rows, 15 − 14 = 1 row is visible, and
        // param 4 records the start index 14.
        int remaining = source.size() - (page - 1) * 7;
        int visible = (remaining > 7) ? 7 : remaining;
        grid.resize(3 * visible);
        screen.setItem(4, new IntItem((page - 1) * 7));
        for (int i = 0; i < visible; i++) {
            Variant[] row = (Variant[]) source.elementAt((page - 1) * 7 + i);
            // Type-1 rows with column 4 at 10 or more get colors[3]. Rows of any other type get
            // colors[10], and the remaining type-1 rows get colors[0].
            int color = (row[4].getValue() >= 10 && row[2].getValue() == 1)
                ? Config.colorTable[3]
                : (row[2].getValue() != 1)
                    ? Config.colorTable[10]
                    : Config.colorTable[0];
            LabelItem nil = new LabelItem(row[1].toString(), grid.getColumnWidth(i), grid.getRowHeight(i), 0, 0);
            nil.color = color;
            grid.setItem(nil, 3 * i);
            LabelItem vtxt = new LabelItem(row[3].toString(), grid.getColumnWidth(i), grid.getRowHeight(i), 0, 0);
            vtxt.color = color;
            int vtIdx = 3 * i + 1;
            // On tab 2 column 3 goes into the third cell and column 4 is not shown, so each row's
            // middle cell stays empty.
            if (tab == 2) {
                vtIdx = 3 * i + 2;
            }
            grid.setItem(vtxt, vtIdx);
            if (tab != 2) {
                LabelItem prc = new LabelItem(row[4].toString(), grid.getColumnWidth(i), grid.getRowHeight(i), 0, 0);
                prc.color = color;
                grid.setItem(prc, 3 * i + 2);
            }
        }
        if (visible != 0) {
            screen.notifySelected(12008);
        }
        screen.scrollRange = grid.posY + grid.height - 10;
    }

    /**
     * Handles the select key on the 11xxx screen. While list 11003 is active or uiMode is 3, it
     * runs the action menu 11006 for the focused list entry. Otherwise it sends an item request
     * for the item selected in grid 11001.
     */
    public final void handleSelect(Screen screen) {
        if (screen.getChild2(11003).isPinned() || uiMode == 3) {
            ChargeItem btnMenu2 = (ChargeItem) screen.getChild2(11003);
            int bt = btnMenu2.focusIndex;
            // A focus index outside listEntries shows strings[50] and stops.
            if ((bt < 0 || bt >= listEntries.size()) && 0 <= listEntries.size()) {
                WindowManager.getInstance().openTimedWnd(Config.otherStrings[50], 0L);
                return;
            }
            if (screen.getChild2(11006).isPinned()) {
                ChargeItem actionMenu = (ChargeItem) screen.getChild2(11006);
                int menuIdx = actionMenu.focusIndex;
                String[] selRow = null;
                // Action 0 requires column 2 not to exceed column 3 and column 4 not to exceed
                // column 5, the same pairs updateLabels shows as "a/b". It then sends operation 93
                // with selectedCode and the row's id and enters mode 3.
                if (menuIdx == 0) {
                    if (bt >= 0 && bt < listEntries.size()) {
                        selRow = (String[]) listEntries.elementAt(bt);
                        if (Integer.parseInt(selRow[2]) > Integer.parseInt(selRow[3])) {
                            WindowManager.getInstance().openTimedWnd(Config.otherStrings[51], 0L);
                            return;
                        }
                        if (Integer.parseInt(selRow[4]) > Integer.parseInt(selRow[5])) {
                            WindowManager.getInstance().openTimedWnd(Config.otherStrings[52], 0L);
                            return;
                        }
                    }
                    selectedIndex = bt;
                    if (bt >= 0 && bt < listEntries.size()) {
                        selRow = (String[]) listEntries.elementAt(bt);
                        Network.sendItemOperation((short) 93, selectedCode, Integer.parseInt(selRow[0]), (byte) 0, (short) 0, (short) 0, 0);
                        uiMode = 3;
                    }
                } else if (menuIdx == 1) {
                    selectedIndex = bt;
                    cancelSelection(screen);
                    uiMode = 3;
                }
                screen.deselect(11006);
                if (0 < listEntries.size()) {
                    screen.notifySelected(11003);
                }
            } else {
                screen.select(11006);
                screen.notifySelected(11006);
            }
        } else {
            // Player values 15 and 40 are added together for the check further down.
            int selItem = ((IntItem) GameWorld.player.attributes.elementAt(15)).value;
            int selLv = ((IntItem) GameWorld.player.attributes.elementAt(40)).value;
            Item equipTarget = null;
            if (uiMode == 1) {
                String[] selRow = getSelectedEntry(11001, screen);
                if (selRow != null) {
                    equipTarget = GameWorld.findEntryInVector(Integer.parseInt(selRow[0]), GameWorld.itemEntries);
                }
            } else {
                equipTarget = getSelectedRecord(11001, screen);
            }
            if (equipTarget != null) {
                lastItemId = equipTarget.id;
                // The checks run in order, so the first match wins. Mode 4 sends packet 1009 with
                // code 142. An inventory item matching pendingSlot sends operation 89 with that
                // slot. Mode 1 sends operation 88 with selectedCode.
                if (uiMode == 4) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1009, new ShortValue((short) 142), new IntItem(lastItemId));
                } else if (GameWorld.findEntryInVector(pendingSlot, GameWorld.itemEntries) != null) {
                    Network.sendItemOperation((short) 89, equipTarget.id, pendingSlot, equipTarget.kind, (short) 0, (short) 0, 0);
                } else if (uiMode == 1) {
                    Network.sendItemOperation((short) 88, equipTarget.id, selectedCode, equipTarget.kind, (short) 0, (short) 0, 0);
                } else if ((40 + GameUtil.unsignedByte(equipTarget.level)) * GameUtil.unsignedByte(equipTarget.level) <= selItem + selLv || equipTarget.level <= 10) {
                    pendingSlot = -1;
                    Network.sendItemOperation((short) 87, equipTarget.id, GameWorld.player.getId(), equipTarget.kind, (short) 0, (short) 0, 0);
                } else {
                    // When the threshold is not met no request is sent and a fixed text message is
                    // shown instead.
                    WindowManager.getInstance().openTimedWnd("阁下身上的银两不足，我无法提供鉴定服务！", 1000L);
                }
            }
        }
    }

    public final void cancelSelection(Screen screen) {
        // The item is looked up before lastItemId is reset to -1, because the reset would make the
        // lookup fail.
        Item equipItem = GameWorld.findEntryInVector(lastItemId, GameWorld.itemEntries);
        // A pending slot other than -1 becomes -2, so the inventory lookup in handleSelect no
        // longer finds it.
        if (pendingSlot != -1) {
            pendingSlot = -2;
        }
        lastItemId = -1;
        // In mode 3 nothing is redrawn; the mode falls back to 0 only when selectedIndex is
        // outside listEntries.
        if (uiMode == 3) {
            if (selectedIndex < 0 || selectedIndex >= listEntries.size()) {
                uiMode = 0;
            }
            return;
        }
        if (equipItem == null) {
            return;
        }
        // The cell under grid 11001's selection is emptied before the grid is rebuilt.
        // populateSelected then repaints it only in mode 1.
        GridMenu grid = (GridMenu) screen.getChild2(11001);
        int curIdx = grid.indices[0];
        ((GridMenu) screen.getChild2(11001)).setItem((Widget) null, curIdx);
        updateDetailPanel(screen);
        populateItems(11001, screen);
        populateSelected(11001, screen);
    }

    /**
     * Moves the 11xxx screen to list view by hiding grid 11001 and showing list 11003. Flag 32 is
     * set on the list, labels 2 and 0 are set, and the detail panel is refreshed. Focus goes to
     * the list only when it has entries.
     */
    public final void initView(Screen screen) {
        screen.deselect(11001);
        screen.select(11003);
        if (0 < listEntries.size()) {
            screen.notifySelected(11003);
        }
        screen.getChild2(11003).setFlag(32, true);
        screen.labels[2] = Config.buttonStrings[13];
        screen.labels[0] = Config.textStrings[16];
        updateLabels(screen);
    }

    /**
     * Redraws panel 11002 only while list 11003 is active. For the focused entry it shows two
     * lines: strings[366] with columns 2/3 and strings[367] with columns 4/5. The scrollable
     * height always ends 20 pixels above the panel's bottom edge, even when no entry is focused.
     */
    public final void updateLabels(Screen screen) {
        if (screen.getChild2(11003) != null && screen.getChild2(11003).isPinned()) {
            PageView detailLabel = (PageView) screen.getChild2(11002);
            detailLabel.clearAll();
            String[] selRow = null;
            int selIdx = ((ChargeItem) screen.getChild2(11003)).focusIndex;
            if (selIdx >= 0 && selIdx < listEntries.size()) {
                selRow = (String[]) listEntries.elementAt(selIdx);
                StringBuffer firstLine = GameUtil.appendText(GameUtil.appendText(null, Config.otherStrings[366]), selRow[2]);
                GameUtil.appendText(firstLine, "/");
                GameUtil.appendText(firstLine, selRow[3]);
                detailLabel.appendText(firstLine.toString(), false);
                StringBuffer secondLine = GameUtil.appendText(GameUtil.appendText(null, Config.otherStrings[367]), selRow[4]);
                GameUtil.appendText(secondLine, "/");
                GameUtil.appendText(secondLine, selRow[5]);
                detailLabel.appendText(secondLine.toString(), false);
            }
            short top = screen.getChild2(11002).posY;
            screen.scrollRange = top + screen.getChild2(11002).height - 20;
        }
    }

    /**
     * Fills list 11003 with column 1 of every entry and sizes it to its content plus 24 pixels.
     * The detail panel 11002 is then placed 4 pixels below the list. When listEntries is empty the
     * list is only cleared and the panel keeps its position.
     */
    public final void rebuildList(Screen screen) {
        ((ChargeItem) screen.getChild2(11003)).clearItems();
        int count = listEntries.size();
        if (count <= 0) {
            return;
        }
        String[] cmdNames = new String[count];
        for (int i = 0; i < count; i++) {
            String[] ent = (String[]) listEntries.elementAt(i);
            cmdNames[i] = ent[1];
        }
        if (count > 0) {
            screen.notifySelected(11003);
        }
        ChargeItem menu = (ChargeItem) screen.getChild2(11003);
        menu.setItems(cmdNames);
        menu.setSize(0, menu.getContentHeight() + 24);
        Widget detail = screen.getChild2(11002);
        short top = screen.getChild2(11003).posY;
        detail.setPosition(0, top + screen.getChild2(11003).height + 4);
    }

    /**
     * Does anything only in mode 1 with a non-empty selectedItems. Entries whose item is no longer
     * in the inventory are skipped, and the slot counter packs the remaining cells without gaps.
     */
    public final void populateSelected(int gridId, Screen screen) {
        int count = selectedItems.size();
        if (count <= 0 || uiMode != 1) {
            return;
        }
        GridMenu grid = (GridMenu) screen.getChild2(11001);
        grid.clear();
        int slot = 0;
        for (int i = 0; i < count; i++) {
            String[] entry = (String[]) selectedItems.elementAt(i);
            Item item = GameWorld.findEntryInVector(Integer.parseInt(entry[0]), GameWorld.itemEntries);
            if (item != null) {
                LabelItem li = new LabelItem("", 0, 0);
                li.setEvent(item);
                ((GridMenu) screen.getChild2(11001)).setItem(li, slot);
                ++slot;
            }
        }
        updateDetailPanel(screen);
    }

    /**
     * Core list builder: fills grid 11001 with items based on the current
     * mode.
     */
    public final void populateItems(int gridId, Screen screen) {
        GridMenu grid = (GridMenu) screen.getChild2(11001);
        grid.clear();
        int slot = 0;

        // Modes 0 and 3 list inventory items that pass isInRange(flags, 1), have lock state 0 and
        // are in category 110 or 100. Modes 2 and 4 list stashItems instead. In mode 1 the grid is
        // only cleared, and populateSelected fills it.
        if (uiMode == 0 || uiMode == 3) {
            // ── Inventory mode ──
            int count = GameWorld.itemEntries.size();
            for (int i = 0; i < count; i++) {
                Item it = (Item) GameWorld.itemEntries.elementAt(i);
                if (!isInRange(it.flags, 1) || it.lockState != 0)
                    continue;
                if (Item.isInCategory(110, it.code)
                    || Item.isInCategory(100, it.code)) {
                    LabelItem li = new LabelItem("", 0, 0);
                    li.setEvent(it);
                    ((GridMenu) screen.getChild2(11001)).setItem(li, slot);
                    ++slot;
                }
            }
        } else if (uiMode == 2 || uiMode == 4) {
            // ── Listed items, lock state taken from the inventory copy ──
            int count = stashItems.size();
            for (int i = 0; i < count; i++) {
                // Each stash item's lock state is overwritten in place from the first inventory
                // item with the same id; a stash item with no match keeps its own value. Only
                // items whose resulting lock state is 0 are shown.
                Item stashIt = (Item) stashItems.elementAt(i);
                int bpCount = GameWorld.itemEntries.size();
                for (int j = 0; j < bpCount; j++) {
                    if (stashIt.id != ((Item) GameWorld.itemEntries.elementAt(j)).id)
                        continue;
                    stashIt.lockState = ((Item) GameWorld.itemEntries.elementAt(j)).lockState;
                    break;
                }
                if (stashIt.lockState == 0) {
                    LabelItem li = new LabelItem("", 0, 0);
                    li.setEvent(stashIt);
                    ((GridMenu) screen.getChild2(11001)).setItem(li, slot);
                    ++slot;
                }
            }
        }
    }


/*
 * Drives the option menus, info panel and paging of a shop and inventory screen. Every entry point
 * branches on the screen's type byte and on the static MenuBase state that all methods share:
 * shopType, viewMode, pageOffset, items and slotBase. handleAction, handleSubAction, checkScroll,
 * onPageChange and handleEvent first resolve the focused entry, either from MenuBase.items by grid
 * index and page offset, from findPlotAt when shopType is 98, or from battleHelper slots on
 * inventory screens. They then send a packet through NetSender, open a WindowManager dialog or
 * rebuild the option list. initPage resets pageOffset and the grid before paging, and the static
 * Item.inputShown flag carries a pending move from one call to the next.
 */

    /**
     * Acts on the label picked from the pop-up menu, read with getSelectedText(10). Each branch
     * compares that label against resource strings and returns after doing one action. Branches
     * that open a dialog first reset the network flags to false,false.
     */
    public final void handleAction(final Screen screen) {
        GameView.setNetworkFlags(true, false);
        final String name = NetMessageHandler.getSelectedText(10);
        final byte type = screen.getType();
        // Type 1 is the shop grid. Every other type is treated as a pick from battleHelper's
        // inventory slots.
        if (type == 1) {
            Item selectedItem2;
            // With shopType 98 the entry comes from findPlotAt. Otherwise findSelectedItem looks
            // it up by stock, matching the grid index plus 9 × pageOffset.
            if (GameMenuHandler.menuLevel == 98) {
                selectedItem2 = this.findPlotAt(screen);
            } else {
                selectedItem2 = this.findSelectedItem(screen);
            }
            if (Config.buttonStrings[2].equals(name)) {
                // Packet 1032 carries two fields: a selector byte and an identifier. Plots send
                // selector 1 with their id, and shop items send selector 2 with their long code
                // narrowed to int.
                final Variant[] createFields = Messenger.createFields(2);
                if (GameMenuHandler.menuLevel == 98) {
                    createFields[0].setByteValue(1);
                    createFields[1].setIntValue(selectedItem2.id);
                } else {
                    createFields[0].setByteValue(2);
                    createFields[1].setIntValue((int) selectedItem2.code);
                }
                Messenger.getInstance();
                Messenger.sendPacket(1032, createFields);
                // Returns focus to child 1, the shop grid, after the request is sent.
                screen.notifySelected(1);
                return;
            }
            if (Config.buttonStrings[9].equals(name)) {
                GameView.setNetworkFlags(false, false);
                // Opens the quantity dialog, with its keys derived from window id 7.
                showTradeDialog(screen, selectedItem2, 7);
                return;
            }
            if ("\u5151\u6362".equals(name)) { //兑换
                GameView.setNetworkFlags(false, false);
                final WindowManager instance = WindowManager.getInstance();
                WindowManager.getInstance();
                // The confirm key is the window-7 base plus 1 and the cancel key is that base plus
                // 101. Child 1003 of the returned dialog is the count field, preset to "1".
                final int n = WindowManager.wndIdToKey(7) + 1;
                WindowManager.getInstance();
                ((TextCell) instance.openDialogEx("\u8bf7\u8f93\u5165\u8981\u5151\u6362\u7684\u4e2a\u6570", "", n, WindowManager.wndIdToKey(7) + 101, true, screen, null, 2, 3).getChild2(1003)).setText("1");
                return;
            }
            if ("\u56de\u8d2d".equals(name)) { //回购
                // Sends role command 9 with pendingCount2, the entry id, a count of 1 and the
                // current shopType. It then removes the entry from MenuBase.items by id and
                // repaginates. When items is null, nothing is removed.
                Network.sendRoleCommand((byte)9, MainGameScreen.selectedTargetId, selectedItem2.id, (short)1, GameMenuHandler.menuLevel);
                if (this.items != null) {
                    this.removeById(this.items, selectedItem2.id);
                    this.updatePaging(screen);
                    return;
                }
            }
        } else {
            // The slot pick happens before any label test, so every branch below works on the same
            // pickItem.
            final Item pickItem = this.actionDispatcher.pickItem(screen, MenuController.getInstance().pool, 4, 0, true, false);
            if (Config.buttonStrings[2].equals(name)) {
                final Variant[] createFields2;
                (createFields2 = Messenger.createFields(2))[0].setByteValue(1);
                createFields2[1].setIntValue(pickItem.id);
                Messenger.getInstance();
                Messenger.sendPacket(1032, createFields2);
                screen.notifySelected(4);
                return;
            }
            if (Config.buttonStrings[10].equals(name)) {
                GameView.setNetworkFlags(false, false);
                // cost packs two digits that are tested separately. For example, cost 105 gives
                // 105 / 100 = 1 and 105 % 100 = 5, so the first check already stops the sale and
                // shows a timed notice.
                if (pickItem.cost / 100 == 1) {
                    WindowManager.getInstance().openTimedWnd("\u8be5\u7269\u54c1\u5df2\u52a0\u9501,\u65e0\u6cd5\u51fa\u552e", 0L);
                    screen.notifySelected(4);
                    return;
                }
                if (pickItem.cost % 100 == 5) {
                    WindowManager.getInstance().openTimedWnd("\u5bf9\u4e0d\u8d77\uff0c\u8be5\u7269\u54c1\u65e0\u6cd5\u51fa\u552e\uff01", 0L);
                    screen.notifySelected(4);
                    return;
                }
                // A result of 0 or less blocks the sale. In viewMode 0 computePrice clamps to 0,
                // so 0 is the blocking value there. In other modes it returns item.price
                // unchanged.
                final int price2 = computePrice(screen, pickItem);
                if (price2 <= 0) {
                    WindowManager.getInstance().openTimedWnd("\u8be5\u7269\u54c1\u65e0\u6cd5\u51fa\u552e", 0L);
                    return;
                }
                // Both resource strings are comma lists. Index 15 of the first and indexes 3 and 4
                // of the second must exist, or the array access throws.
                final String[] splitString = GameUtil.splitString(Widget.replace("OftenUsedStr", "str3", "data1"), ",");
                final String[] splitString2 = GameUtil.splitString(Widget.replace("otherStr_2", "str3", "data1"), ",");
                final WindowManager instance2 = WindowManager.getInstance();
                // The *2 and *0 markers are embedded in the text exactly as elsewhere in this
                // file. The formatted price comes last.
                final String string = splitString2[3] + "*2" + pickItem.label + "*0" + splitString[15] + "_" + splitString2[4] + ":" + GameUtil.formatMoneyText(price2);
                final WindowManager instance3 = WindowManager.getInstance();
                WindowManager.getInstance();
                // Plain confirm dialog with no input field. Its keys are the window-7 base plus 2
                // and plus 102, which keeps them apart from the quantity dialog's +1/+101 pair.
                instance2.openDialog(string, "", instance3.wndIdToKey(7) + 2, WindowManager.wndIdToKey(7) + 102, false, screen, null);
                return;
            } else {
                // substring(2, 4) takes the two characters at positions 2 and 3 of petStrings[36].
                // That string must be at least four characters long.
                if (Config.buttonStrings[3].equals(name) || Config.petStrings[36].substring(2, 4).equals(name)) {
                    this.openLearnText(name, screen);
                    screen.notifySelected(4);
                    return;
                }
                if ("\u79fb\u52a8".equals(name)) {
                    GameView.setNetworkFlags(false, false);
                    // Starts a move by storing the item in screen slot 2, the screen id in slot 3
                    // and a count of 0 in slot 4, then raising Item.inputShown. onPageChange
                    // completes the move on the next type-4 pick, and handleEvent uses slot 3 to
                    // restore focus.
                    screen.setItem(2, pickItem);
                    screen.setItem(3, new Variant(screen.getId()));
                    screen.setItem(4, new Variant(0));
                    Item.inputShown = true;
                    return;
                }
                if (Config.buttonStrings[5].equals(name)) {
                    this.openLearnText(name, screen);
                    screen.notifySelected(4);
                    return;
                }
                if (Config.buttonStrings[142].equals(name)) {
                    GameView.setNetworkFlags(false, false);
                    // Stores a fresh pick in slot 2 before opening the split input. onPageChange
                    // later reads slot 4, and a non-zero count there sends packet 1009 instead of
                    // a local move.
                    screen.setItem(2, this.actionDispatcher.pickItem(screen, MenuController.getInstance().pool, 4, 0, true, false));
                    Item.showSplitInput();
                }
            }
        }
    }

    /**
     * Chooses the label set for the focused entry and shows it as an option menu. When no branch
     * assigns an array, for example on another screen type or an empty slot, no menu appears.
     */
    private void buildOptions(final Screen screen) {
        String[] array = null;
        final byte type;
        if ((type = screen.getType()) == 1) {
            // viewMode 4 offers the exchange label in place of the trade button.
            if (GameMenuHandler.menuIndex == 4) {
                array = new String[] { Config.buttonStrings[2], "\u5151\u6362" };
            } else if (GameMenuHandler.menuLevel == 98) {
                array = new String[] { Config.buttonStrings[2], Config.buttonStrings[145] };
            } else {
                array = new String[] { Config.buttonStrings[2], Config.buttonStrings[9] };
            }
        } else if (type == 4) {
            final Item pickItem;
            // Items whose code is in category 100 or 110, but not in 50, get a fixed list. Only
            // viewMode decides whether itemMenuLabels[9] is added.
            final long code = (pickItem = this.actionDispatcher.pickItem(screen, MenuController.getInstance().pool, 4, 0, true, false)).code;
            if ((Item.isInCategory(100, code) || Item.isInCategory(110, code)) && !Item.isInCategory(50, code)) {
                if (GameMenuHandler.menuIndex > 0) {
                    array = new String[] { Config.itemMenuLabels[1], Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[6] };
                } else {
                    array = new String[] { Config.itemMenuLabels[1], Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[6], Config.itemMenuLabels[9] };
                }
            } else if (Item.isInCategory(50, code)) {
                if (GameMenuHandler.menuIndex > 0) {
                    array = new String[] { Config.itemMenuLabels[1], Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[6] };
                } else {
                    array = new String[] { Config.itemMenuLabels[1], Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[6] };
                }
            } else {
                final Item pickItem2;
                // A second pick with -1 in place of 0 can return null. In that case the method
                // returns without showing a menu.
                if ((pickItem2 = this.actionDispatcher.pickItem(screen, MenuController.getInstance().pool, 4, -1, true, false)) == null) {
                    return;
                }
                if (GameMenuHandler.menuIndex > 0) {
                    // With viewMode above 0, category 73 also counts toward the list that leads
                    // with itemMenuLabels[1]. isAvailable() adds itemMenuLabels[3].
                    if (!Item.isInCategory(37, pickItem2.code) && !Item.isInCategory(73, pickItem2.code) && !Item.isInCategory(30, pickItem2.code) && !Item.isInCategory(100, pickItem2.code)) {
                        if (pickItem2.isAvailable()) {
                            array = new String[] { Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[3], Config.itemMenuLabels[6] };
                        } else {
                            array = new String[] { Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[6] };
                        }
                    } else if (pickItem2.isAvailable()) {
                        array = new String[] { Config.itemMenuLabels[1], Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[3], Config.itemMenuLabels[6] };
                    } else {
                        array = new String[] { Config.itemMenuLabels[1], Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[6] };
                    }
                } else if (!Item.isInCategory(37, pickItem2.code) && !Item.isInCategory(30, pickItem2.code) && !Item.isInCategory(100, pickItem2.code)) {
                    if (pickItem2.isAvailable()) {
                        array = new String[] { Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[3], Config.itemMenuLabels[6], Config.itemMenuLabels[9] };
                    } else {
                        array = new String[] { Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[6], Config.itemMenuLabels[9] };
                    }
                } else if (pickItem2.isAvailable()) {
                    array = new String[] { Config.itemMenuLabels[1], Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[3], Config.itemMenuLabels[6], Config.itemMenuLabels[9] };
                } else {
                    array = new String[] { Config.itemMenuLabels[1], Config.itemMenuLabels[0], Config.itemMenuLabels[2], Config.itemMenuLabels[6], Config.itemMenuLabels[9] };
                }
            }
        }
        if (array != null) {
            if (type == 4) {
                // Numbered options are switched on only for inventory menus, before showOptionMenu
                // reads the flag.
                NetMessageHandler.numberedOptions = true;
            }
            NetMessageHandler.showOptionMenu(-1, -1, 1, 0, 0, array, screen);
        }
    }

    /**
     * Resolves the entry for a paged list (type 2) or for the recent item (type 4) and passes it
     * to handleTypedItem. Other types, or a missing entry, do nothing.
     */
    public final void showDetail(final Screen screen) {
        final byte type = screen.getType();
        if (screen == null) {
            return;
        }
        Item item = null;
        if (type == 2) {
            item = this.findPagedItem(screen);
        } else if (type == 4) {
            item = this.getRecentItem(screen);
        }
        if (item == null) {
            return;
        }
        this.showDetail(type, screen, item);
    }

    /**
     * Reacts to a scroll or focus change. labelItem.buffer holds the paging state: index 0 is the
     * current page (1-based), index 1 is the page count and index 2 is the page size. Index 3
     * mirrors the focused row.
     */
    public final void checkScroll(final Screen screen) {
        final byte type;
        if ((type = screen.getType()) == 1) {
            final ChargeItem chargeItem = (ChargeItem)screen.getChild2(1);
            final LabelItem labelItem;
            if ((labelItem = (LabelItem)screen.getChild2(7)).buffer != null && labelItem.buffer.length > 0) {
                // Copies the ChargeItem focus into buffer[3] before updateLayout(screen, 0)
                // redraws with the same page.
                labelItem.buffer[3] = chargeItem.focusIndex;
            }
            this.updateLayout(screen, 0);
            return;
        }
        if (type == 2) {
            final Item item;
            if ((item = this.findPagedItem(screen)) == null) {
                return;
            }
            // Type 2 offers buttonStrings 2 and 9, and type 4 offers 2 and 3. handleSubAction is
            // the method that handles these labels.
            NetMessageHandler.showOptionMenu(-1, -1, 1, 0, 0, new String[] { Config.buttonStrings[2], Config.buttonStrings[9] }, screen);
            return;
        }
        else if (type == 4) {
            final Item recentItem;
            if ((recentItem = this.getRecentItem(screen)) == null) {
                return;
            }
            NetMessageHandler.showOptionMenu(-1, -1, 1, 0, 0, new String[] { Config.buttonStrings[2], Config.buttonStrings[3] }, screen);
        }
        else if (type == 5) {
            final LabelItem labelItem2;
            // Type 5 steps back a page only when the current page is above 1.
            if ((labelItem2 = (LabelItem)screen.getChild2(7)).buffer != null && labelItem2.buffer[0] > 1) {
                this.updateLayout(screen, -1);
            }
        }
        else if (type == 6) {
            final LabelItem labelItem3;
            // Type 6 steps forward only when there is more than one page and the current page is
            // below the count. With buffer[0]=2 and buffer[1]=3 it moves to page 3.
            if ((labelItem3 = (LabelItem)screen.getChild2(7)).buffer != null && labelItem3.buffer[1] > 1 && labelItem3.buffer[0] < labelItem3.buffer[1]) {
                this.updateLayout(screen, 1);
            }
        }
    }

    /**
     * Handles picks from the menus that checkScroll builds. It uses the same entry resolution as
     * showDetail and returns early when no entry is found.
     */
    public final void handleSubAction(final Screen screen) {
        final String name = NetMessageHandler.getSelectedText(10);
        Item item = null;
        final byte type;
        if ((type = screen.getType()) == 2) {
            item = this.findPagedItem(screen);
        } else if (type == 4) {
            item = this.getRecentItem(screen);
        }
        if (item == null) {
            return;
        }
        if (Config.buttonStrings[2].equals(name)) {
            final Variant[] createFields;
            (createFields = Messenger.createFields(2))[0].setByteValue(2);
            createFields[1].setIntValue((int)item.code);
            Messenger.getInstance();
            Messenger.sendPacket(1032, createFields);
            return;
        }
        if (Config.buttonStrings[9].equals(name)) {
            // Key offset 252 keeps this dialog's keys apart from the window-7 keys that
            // handleAction uses.
            showTradeDialog(screen, item, 252);
            return;
        }
        if (Config.buttonStrings[3].equals(name)) {
            this.openLearnText(name, screen);
        }
    }

    /**
     * Builds the quantity dialog text for an item and opens it with a count field preset to "1".
     * keyOffset picks the window id, and the confirm and cancel keys are its base plus 1 and plus
     * 101.
     */
    private static void showTradeDialog(final Screen screen, final Item item, final int keyOffset) {
        final String[] splitString = GameUtil.splitString(Widget.replace("OftenUsedStr", "str3", "data1"), ",");
        final StringBuffer appendStr = GameUtil.appendText(null, Config.buttonStrings[9] + "*2" + item.label + "*0" + splitString[15]);
        final String s = "*2(\u8be5\u7269\u54c1\u5728\u8d2d\u4e70\u540e\u5c06";
        // The note appended depends on cost. A cost above 0 whose last two digits are not 04, such
        // as 201, gets the first tail. Any cost ending in 04, such as 204, gets the second tail. A
        // cost of 0 gets no note, and in Java a negative cost never gives % 100 == 4, so it gets
        // none either.
        if (item.cost > 0 && item.cost % 100 != 4) {
            GameUtil.appendText(appendStr, s);
            GameUtil.appendText(appendStr, "\u4e0e\u60a8\u7ed1\u5b9a\uff0c\u65e0\u6cd5\u8fdb\u884c\u4ea4\u6613!)");
        } else if (item.cost % 100 == 4) {
            GameUtil.appendText(appendStr, s);
            GameUtil.appendText(appendStr, "\u65e0\u6cd5\u5206\u89e3!)");
        }
        final String[] splitString2 = GameUtil.splitString(Widget.replace("otherStr_2", "str3", "data1"), ",");
        final WindowManager instance = WindowManager.getInstance();
        final String string = appendStr.toString();
        // The first entry of the otherStr_2 list becomes the dialog's second text argument.
        final String s2 = splitString2[0];
        final WindowManager instance2 = WindowManager.getInstance();
        WindowManager.getInstance();
        ((TextCell) instance.openDialogEx(string, s2, instance2.wndIdToKey(keyOffset) + 1, WindowManager.wndIdToKey(keyOffset) + 101, true, screen, null, 2, 3).getChild2(1003)).setText("1");
    }

    /**
     * Handles paging and selection. Type 31 pages forward, type 3 pages back, and types 1 and 4
     * act on the focused entry. A screen without an owner keeps type -1 and falls through every
     * branch.
     */
    public final void onPageChange(final Screen screen) {
        byte type = -1;
        if (screen.getOwner() != null) {
            type = screen.getType();
        }
        if (type == 31) {
            final GridMenu gridLayout = (GridMenu)screen.getChild2(1);
            if (GameMenuHandler.menuLevel != 98) {
                // pageOffset counts grid rows and moves by 4, the height initPage gives the grid.
                // With 40 items and 9 columns and 4 rows: 40/9 = 4, minus 4 gives 0, plus 1 for
                // the remainder gives 1. Since 1 > 0, it advances to offset 4. At offset 4 the
                // same sum, 1 > 4, is false, so it stops.
                if (items.size() / gridLayout.columnWidths.length - gridLayout.rowHeights.length + ((items.size() % 9 != 0) ? 1 : 0) > GameMenuHandler.menuPage) {
                    GameMenuHandler.menuPage += 4;
                    MenuController.resetScroll(screen);
                    this.updatePaging(screen);
                }
                return;
            }
            int n;
            // Plot mode keeps the page number in screen item 0 and the page count in item 1. The
            // next page is clamped to the count.
            if ((n = screen.getItem(0).getValue() + 1) >= screen.getItem(1).getValue()) {
                n = screen.getItem(1).getValue();
            }
            screen.setItem(0, new Variant(n));
            this.updatePaging(screen);
        } else if (type == 3) {
            if (GameMenuHandler.menuLevel == 98) {
                int n2;
                // Going back never goes below page 1.
                if ((n2 = screen.getItem(0).getValue() - 1) <= 0) {
                    n2 = 1;
                }
                screen.setItem(0, new Variant(n2));
                this.updatePaging(screen);
                return;
            }
            if (GameMenuHandler.menuPage > 0) {
                GameMenuHandler.menuPage -= 4;
                MenuController.resetScroll(screen);
                this.updatePaging(screen);
            }
        } else if (type == 1) {
            if (GameMenuHandler.menuLevel == 98) {
                if (this.findPlotAt(screen) != null) {
                    this.buildOptions(screen);
                    return;
                }
            } else if (this.findSelectedItem(screen) != null) {
                this.buildOptions(screen);
                return;
            }
        } else if (type == 4) {
            // When a move or split is pending, this pick names the target slot. baseIndex shifts
            // the pick index, and typeToBase turns the storage type into an offset added to the
            // grid index.
            if (Item.inputShown) {
                final Item pickItem = this.actionDispatcher.pickItem(screen, MenuController.getInstance().pool, screen.typeId + 4, 0, true, false);
                final byte storageType;
                final int base = typeToBase(storageType = getStorageType(screen));
                final Item item = (Item)screen.getItemValue(2);
                final int value = screen.getItem(4).getValue();
                final int n3 = ((GridMenu)screen.getChild2(4)).indices[0];
                // A non-zero count from slot 4 is capped at the item's quantity and sent as packet
                // 1009 with the target slot. With count 10 and quantity 6, the packet carries 6.
                if (value != 0) {
                    int i;
                    if (value > item.quantity) {
                        i = (int)item.quantity;
                    } else {
                        i = value;
                    }
                    Messenger.getInstance();
                    Messenger.sendPacket(1009, new ShortValue((short) 135), new IntItem(item.id), new ByteValue((byte)i), new ShortValue((short) (n3 + base)));
                } else {
                    // A count of 0 moves the whole stack locally. The target's id is 0 when the
                    // destination slot is empty.
                    int id = 0;
                    if (pickItem != null) {
                        id = pickItem.id;
                    }
                    this.moveItemInList((ActionPage)screen, item, id, n3, storageType, 4, 0, 0);
                }
                // Cleared only on this path, so the next type-4 pick behaves as a normal
                // selection.
                Item.inputShown = false;
                return;
            }
            if (this.actionDispatcher.pickItem(screen, MenuController.getInstance().pool, 4, 0, true, false) != null) {
                this.buildOptions(screen);
            }
        }
    }

    /**
     * Prepares a screen for first display by zeroing pageOffset, focusing the grid and clearing
     * the info panel. In viewMode 0 or 2 it also clears text 7001 and sizes the grid to columns ×
     * 4 cells, one page of four rows. It then refreshes the inventory slots.
     */
    public final void initPage(final Screen screen) {
        if (screen == null) {
            return;
        }
        GameMenuHandler.menuPage = 0;
        screen.notifySelected(1);
        this.showItemInfo(null, screen);
        if (GameMenuHandler.menuIndex == 0 || GameMenuHandler.menuIndex == 2) {
            GameUtil.runSetVarScript(screen, 7001, "");
            final GridMenu gridLayout;
            (gridLayout = (GridMenu)screen.getChild2(1)).resize(gridLayout.columnWidths.length * 4);
        }
        else {
            screen.notifySelected(18);
        }
        screen.onTransition(1, false, (byte)0);
        this.actionDispatcher.refreshGrid(screen, 4, 0, false, -1);
    }

    public final void handleEvent(final Screen screen) {
        // Requires the grid child, because every branch below reads from it.
        if (screen == null || screen.getChild2(1) == null) {
            return;
        }
        if (Item.inputShown) {
            // Restores focus to the screen id that the move branch saved in slot 3.
            screen.notifySelected(screen.getItem(3).getValue());
        }
        final byte type;
        // Types 18 to 21 only repaginate, and type 29 only refreshes the slots. Neither updates
        // the info panel.
        if ((type = screen.getType()) == 18 || type == 19 || type == 20 || type == 21) {
            this.updatePaging(screen);
            return;
        }
        if (type == 29) {
            this.actionDispatcher.refreshGrid(screen, 4, 0, false, -1);
            return;
        }
        if (type == 1 || type == 4) {
            Item item;
            if (type == 1) {
                if (GameMenuHandler.menuLevel == 98) {
                    item = this.findPlotAt(screen);
                } else {
                    item = this.findSelectedItem(screen);
                }
            } else {
                item = this.actionDispatcher.pickItem(screen, MenuController.getInstance().pool, 4, 0, true, false);
            }
            this.showItemInfo(item, screen);
        }
    }

    /**
     * Rebuilds the info PageView, then sizes it and moves the controls below it. An item is named
     * and priced only on type 1, or on type 4 outside viewMode 4. Otherwise the labels are drawn
     * with empty values.
     */
    public final void showItemInfo(final Item item, final Screen screen) {
        if (screen.getChild2(2) == null) {
            return;
        }
        String item2 = "";
        String s = "";
        String s2 = "";
        String str = "";
        final String[] splitString = GameUtil.splitString(Widget.replace("otherStr_2", "str3", "data1"), ",");
        final byte type = screen.getType();
        switch (GameMenuHandler.menuIndex) {
            // viewMode 0 formats two balances read from GameWorld.bvState.values at positions 15
            // and 40. The second one appears on the extra line added further down.
            case 0: {
                s = splitString[2] + "\u94f6\u4e24";
                s2 = GameUtil.formatMoneyText(((IntItem)GameWorld.player.attributes.elementAt(15)).value);
                str = GameUtil.formatMoneyText(((IntItem)GameWorld.player.attributes.elementAt(40)).value);
                break;
            }
            case 2: {
                // viewMode 2 takes the currency name from screen item 0 and the balance from item
                // 1. The name is also appended after the price.
                item2 = screen.getItem(0).toString();
                s = splitString[2] + item2;
                s2 = screen.getItem(1).getValue() + "";
                break;
            }
        }
        boolean b = false;
        if (item != null && ((type == 4 && GameMenuHandler.menuIndex != 4) || type == 1)) {
            b = true;
        }
        // Computed even when item is null, in which case computePrice returns 0.
        final int price = computePrice(screen, item);
        final PageView pageView;
        (pageView = (PageView)screen.getChild2(2)).clearAll();
        StringBuffer sb = GameUtil.appendText(null, Config.otherStrings[6]);
        if (b) {
            GameUtil.appendText(sb, GameUtil.getRankSuffix(item.code));
            GameUtil.appendText(sb, item.label);
        }
        pageView.appendText(sb.toString(), false);
        if (GameMenuHandler.menuIndex == 4) {
            String str3 = "";
            sb = GameUtil.appendText(null, "*9\u9700\u8981\uff1a");
            if (item != null && b) {
                // viewMode 4 replaces the price line with a requirement line built from score and
                // name, then a quantity line showing grade.
                sb = GameUtil.appendText(sb, "#(" + item.score + ",0)*0" + item.name);
                str3 = str3 + item.grade;
            }
            pageView.appendText(sb.toString(), false);
            sb = GameUtil.appendText(null, "*9\u6570\u91cf\uff1a*0" + str3);
        } else {
            sb = GameUtil.appendText(null, "*9" + Config.otherStrings[411]);
            if (GameMenuHandler.menuLevel == 99 || GameMenuHandler.menuLevel == 98) {
                String str4 = "";
                // Unlike the % 100 tests elsewhere, this compares cost with exactly 3.
                if (item != null && item.cost == 3) {
                    str4 = "(\u50a8\u5907\u91d1)";
                }
                sb = GameUtil.appendText(sb, str4);
            }
            GameUtil.appendText(sb, "\uff1a*0");
            if (b) {
                // Type 4 outside viewMode 0 shows a price of 0. viewMode 0 formats the price as
                // money, and other cases print the raw integer.
                if (GameMenuHandler.menuIndex != 0 && type == 4) {
                    GameUtil.appendNumber(sb, 0L);
                } else if (GameMenuHandler.menuIndex == 0) {
                    GameUtil.appendText(sb, GameUtil.formatMoneyText(price));
                } else {
                    GameUtil.appendNumber(sb, price);
                }
                GameUtil.appendText(sb, " " + item2);
            }
        }
        pageView.appendText(sb.toString(), false);
        if (GameMenuHandler.menuIndex != 4) {
            if (GameMenuHandler.menuIndex == 0) {
                GameUtil.appendText(sb = GameUtil.appendText(null, "*9\u50a8\u5907\u91d1"), "\uff1a*0");
                GameUtil.appendText(sb, str);
                pageView.appendText(sb.toString(), false);
            }
            GameUtil.appendText(sb = GameUtil.appendText(null, "*9" + s), "\uff1a*0");
            GameUtil.appendText(sb, s2);
            pageView.appendText(sb.toString(), false);
        }
        if (type == 1) {
            this.showDetail(1, screen, item);
        } else if (type == 4) {
            this.showDetail(4, screen, item);
        }
        // The panel is sized to its text height first, so that child 29 can be placed directly
        // below it.
        pageView.setSize(0, pageView.getTotalHeight());
        screen.getChild2(29).setPosition(0, pageView.posY + pageView.height);
        // In plot mode child 30 is selected and children 31 and 30 get their own param values.
        // Otherwise child 30 is deselected.
        if (GameMenuHandler.menuLevel == 98) {
            screen.select(30);
            ((Widget) screen.getChild2(31)).param = 703000;
            ((Widget) screen.getChild2(30)).param = 700201;
        } else {
            screen.deselect(30);
            ((Widget) screen.getChild2(31)).param = 700201;
        }
        screen.onTransition(1, false, (byte)0);
        // Puts the cursor 10 units above the bottom edge of child 4.
        screen.cursor = screen.getChild2(4).posY + screen.getChild2(4).height - 10;
    }

    /**
     * Returns 0 for a null item and item.price outside viewMode 0. In viewMode 0 it picks a
     * per-mille rate from screen items 5 to 8, based on cost % 100 == 3 and on category 100 or
     * 209.
     */
    public static int computePrice(final Screen screen, final Item item) {
        int n = 0;
        if (item != null) {
            n = item.price;
            if (GameMenuHandler.menuIndex == 0) {
                int n2 = 0;
                if (screen.getItem(5) != null) {
                    if (item.cost % 100 != 3) {
                        if (Item.isInCategory(100, item.code) || Item.isInCategory(209, item.code)) {
                            n2 = screen.getItem(5).getValue();
                        } else {
                            n2 = screen.getItem(6).getValue();
                        }
                    } else if (Item.isInCategory(100, item.code) || Item.isInCategory(209, item.code)) {
                        n2 = screen.getItem(7).getValue();
                    } else {
                        n2 = screen.getItem(8).getValue();
                    }
                }
                // Only type 4 applies the rate, with integer division from left to right. Example:
                // price 500, rate 800 and quantity 3 give 500*800/1000*3 = 1200, and for category
                // 100 with level 2 that becomes 600. If item 5 is null the rate stays 0, so the
                // price is 0.
                if (screen.getType() == 4) {
                    if (!Item.isInCategory(100, item.code) && !Item.isInCategory(209, item.code)) {
                        n = item.price * n2 / 1000 * item.quantity;
                    } else {
                        n = item.price * n2 / 1000 * item.quantity / item.level;
                    }
                }
                // Negative results are clamped to 0.
                if (n <= 0) {
                    n = 0;
                }
            }
        }
        return n;
    }

    /**
     * Returns the first item whose stock equals the absolute grid position. For example, grid
     * index 5 with pageOffset 4 looks for stock 5 + 36 = 41. It returns null when items is null or
     * there is no grid.
     */
    public final Item findSelectedItem(final Screen screen) {
        if (this.items == null) {
            return null;
        }
        final int size = this.items.size();
        if (screen.getChild2(1) != null) {
            final int n = ((GridMenu)screen.getChild2(1)).indices[0] + 9 * GameMenuHandler.menuPage;
            for (int i = 0; i < size; ++i) {
                final Item item;
                if ((item = (Item)this.items.elementAt(i)).stock == n) {
                    return item;
                }
            }
        }
        return null;
    }

    public final Item findPagedItem(final Screen screen) {
        final ChargeItem chargeItem;
        if ((chargeItem = (ChargeItem)screen.getChild2(2)) != null) {
            final LabelItem labelItem;
            if ((labelItem = (LabelItem)screen.getChild2(7)).buffer != null && labelItem.buffer.length > 0) {
                // The page start is the page size times the number of earlier pages. With
                // buffer[2]=8, buffer[0]=3 and focusIndex 2, the index is 16 + 2 = 18, and it is
                // used only when it lies inside MenuBase.items.
                final short pageStart = (short)(labelItem.buffer[2] * (labelItem.buffer[0] - 1));
                final short n = (short)(chargeItem.focusIndex + pageStart);
                if (this.items != null && n >= 0 && n < this.items.size()) {
                    return (Item)this.items.elementAt(n);
                }
            }
        }
        return null;
    }

/*
 * Drives several game UI screens. It pages a shared item list into grid menus and keeps a list of
 * recently used items. It also lays out a paged text list and redraws a nine-plot panel and a
 * reward panel from flat Vectors of boxed values. It steps through a list of dialog records and
 * sends network packets for item effects. Methods share the items, recentItems, slotData,
 * rewardData, dialogRecords and pendingAction fields. They reach screen children by fixed ids.
 * initPanels must run before refreshView for the same panel, because refreshView reads slotData
 * and rewardData at fixed offsets that initPanels sizes and fills.
 */
    /**
     * Maps the focused cell of grid child 1 to an index in items, using the 1-based page kept in
     * screen item 0. For example, page 2 with cell 5 gives 5 + 36 = 41. It returns null when items
     * is null, when the grid is absent, or when that index is past the end.
     */
    private Item findPlotAt(final Screen screen) {
        if (this.items == null) {
            return null;
        }
        final int size = this.items.size();
        final int intValue = screen.getItem(0).getValue();
        if (screen.getChild2(1) != null) {
            // 36 plots per page
            final int n = ((GridMenu)screen.getChild2(1)).indices[0] + (intValue - 1) * 36;
            if (n < size) {
                return (Item)this.items.elementAt(n);
            }
            return null;
        }
        return null;
    }
    
    /**
     * Cells of grid child 4 are filled newest first by fillRecentSlots, so cell k holds
     * recentItems[size - k - 1]. Here that index is b - 1, where b = size - k. With 5 entries,
     * cell 0 gives index 4. A cell at or past the list size gives null. The byte cast only holds
     * for lists under 128 entries.
     */
    private Item getRecentItem(final Screen screen) {
        final GridMenu list;
        if ((list = ((GridMenu)screen.getChild2(4))) != null && this.recentItems != null) {
            final byte b;
            if ((b = (byte)(this.recentItems.size() - list.indices[0])) > 0) {
                return (Item)this.recentItems.elementAt(b - 1);
            }
        }
        return null;
    }
    
    /**
     * Stacks the bottom children, then rebuilds one page of the text list in child 2 for the
     * category kept in label 7's buffer. An n of 0 resets to page 1. Any other n is added to the
     * stored page number.
     */
    public final void updateLayout(final Screen screen, final int n) {
        // Child 4 sits 23 pixels above the bottom of the screen height, and each later child is
        // placed above those already placed, so all heights must be final before this runs.
        screen.getChild2(4).setPosition(0, GameView.screenHeight - 23 - screen.getChild2(4).height);
        screen.getChild2(3).setPosition(0, GameView.screenHeight - 23 - screen.getChild2(3).height - screen.getChild2(4).height);
        // Children 6, 5 and 7 share the row above child 3. Each is bottom-aligned at the same
        // offset with a 2-pixel gap, so they overlap rather than stack.
        screen.getChild2(6).setPosition(0, GameView.screenHeight - 23 - screen.getChild2(3).height - screen.getChild2(4).height - screen.getChild2(6).height - 2);
        screen.getChild2(5).setPosition(0, GameView.screenHeight - 23 - screen.getChild2(3).height - screen.getChild2(4).height - screen.getChild2(5).height - 2);
        screen.getChild2(7).setPosition(0, GameView.screenHeight - 23 - screen.getChild2(3).height - screen.getChild2(4).height - screen.getChild2(7).height - 2);
        final ChargeItem list = (ChargeItem)screen.getChild2(1);
        final LabelItem labelItem = (LabelItem)screen.getChild2(7);
        // buffer holds: current page, page count, rows per page, category
        final byte b = (labelItem.buffer == null || labelItem.buffer.length <= 0) ? 0 : ((byte)labelItem.buffer[3]);
        final Vector[] vectorPair;
        // When no pair or no first vector comes back, nothing is changed, including items.
        if ((vectorPair = this.getVectorPair(b + 1, 0)) != null && vectorPair[0] != null) {
            this.items = vectorPair[0];
            this.secondaryItems = vectorPair[1];
            final ChargeItem list2;
            (list2 = (ChargeItem)screen.getChild2(2)).height = (short)(screen.getChild2(5).posY - list.posY - list.height);
            list2.setCellSize(100, 23);
            // Entries per page are rows of 23 pixels times 3. For example, a height of 115 gives 5
            // rows and 15 entries.
            final byte n2 = (byte)(list2.height / 23 * 3);
            final short n3 = (short)vectorPair[0].size();
            byte n4;
            byte n5;
            byte n6;
            // Stepping keeps the stored page count. Pages before the last are full, and the last
            // gets the remainder. With 40 items at 15 per page, page 3 holds 40 % 15 = 10.
            if (n != 0 && labelItem.buffer != null && labelItem.buffer.length > 0) {
                n5 = (byte)(labelItem.buffer[0] + n);
                n4 = (byte)labelItem.buffer[1];
                if (n5 < n4) {
                    n6 = n2;
                }
                else {
                    n6 = (byte)((n3 % n2 == 0) ? n2 : (n3 % n2));
                }
            }
            else {
                // On a reset, a list shorter than one page is a single page holding every item.
                // Otherwise 40 items at 15 per page give 2 full pages plus a remainder, so 3
                // pages, with page 1 full.
                n5 = 1;
                if (n2 > n3) {
                    n4 = 1;
                    n6 = (byte)n3;
                }
                else {
                    final byte b2 = (byte)(n3 / n2);
                    n4 = (n3 % n2 == 0) ? b2 : (byte)(b2 + 1);
                    n6 = n2;
                }
            }
            // Index of the first item on the current page. For example, page 3 at 15 per page
            // starts at 30.
            final short n7 = (short)(n2 * (n5 - 1));
            // Stored for the next call, which reads the page, page count and category back from
            // these slots.
            labelItem.buffer = new int[] { n5, n4, n2, b };
            labelItem.setText(new StringBuffer().append(n5).append("/").append(n4).toString());
            final String[] array = new String[n6];
            for (int i = 0; i < n6; ++i) {
                final Item item = (Item)this.items.elementAt(i + n7);
                // Each line puts the item's iconId in a "#(id,0)" tag ahead of its label.
                array[i] = new StringBuffer().append("#(").append(item.iconId).append(",0)").append(item.label).toString();
            }
            // Focus goes back to the first line so it never points past the end of a shorter page.
            list2.focusIndex = 0;
            list2.setItems(array);
            final PageView pageView;
            (pageView = (PageView)screen.getChild2(3)).clearAll();
            // Shows the value of player state entry 17 after a fixed prefix. fillRecentSlots
            // writes the same text.
            pageView.setText(new StringBuffer().append("*9\u6301\u6709\u4ed9\u6676\uff1a*0").append(((IntItem)GameWorld.player.attributes.elementAt(17)).value).toString());
            screen.onTransition(2, false, (byte)0);
            return;
        }
    }
    
    /**
     * Fills grid child 4 with at most indices[1] recent items. With 7 recent items and 5 cells,
     * indices 6 down to 2 are shown. recentItems must not be null here.
     */
    public final void fillRecentSlots(final Screen screen) {
        final GridMenu list;
        if ((list = ((GridMenu)screen.getChild2(4))) == null) {
            return;
        }
        list.clear();
        final short size = (short)this.recentItems.size();
        final byte b = (byte)((size > list.indices[1]) ? list.indices[1] : size);
        // newest entries first
        for (byte b2 = 0; b2 < b; ++b2) {
            final Item item = (Item)this.recentItems.elementAt(size - b2 - 1);
            final LabelItem labelItem;
            (labelItem = new LabelItem("", 0, 0)).setEvent(item);
            list.setItem(labelItem, b2);
            // A quantity badge is shown only for items whose isAvailable returns true.
            if (item.isAvailable()) {
                list.setFlag(b2, item.quantity);
            }
        }
        final PageView pageView;
        (pageView = (PageView)screen.getChild2(3)).clearAll();
        pageView.setText(new StringBuffer().append("*9\u6301\u6709\u4ed9\u6676\uff1a*0").append(((IntItem)GameWorld.player.attributes.elementAt(17)).value).toString());
    }
    
    /**
     * Looks up id n in GameWorld.itemPool. If found, any entry with that id is dropped from
     * recentItems and the pool's item is appended. This keeps ids unique and the newest entry
     * last. Ids not in the pool leave the list unchanged.
     */
    public final void moveToRecent(final int n) {
        final int size = GameWorld.itemEntries.size();
        final byte b = (byte)this.recentItems.size();
        for (int n2 = 0; n2 < size; ++n2) {
            final Item item = (Item)GameWorld.itemEntries.elementAt(n2);
            if (n == item.id) {
                // The bound b is read before removal, and the loop breaks right after one removal,
                // so no index past the shrunken list is read.
                for (int i = 0; i < b; ++i) {
                    if (((Item)this.recentItems.elementAt(i)).id == n) {
                        this.recentItems.removeElementAt(i);
                        break;
                    }
                }
                this.recentItems.addElement(item);
                return;
            }
        }
    }
    
    /**
     * Removes only the first item with id n. Returning at once avoids reading past the shrunken
     * vector. A null vector is ignored.
     */
    private static void removeById(final Vector vector, final int n) {
        if (vector == null) {
            return;
        }
        for (int size = vector.size(), i = 0; i < size; ++i) {
            final Item item;
            if ((item = (Item)vector.elementAt(i)).id == n) {
                vector.removeElementAt(i);
                return;
            }
        }
    }
    
    /**
     * A b of 0 builds the nine-plot panel and its slotData. A b of 1 sizes and zeroes rewardData.
     * Other values do nothing.
     */
    public final void initPanels(final Screen screen, final byte b) {
        if (b == 0) {
            if (this.slotData == null) {
                this.slotData = new Vector();
            }
            // 9 plots, 10 values each
            this.slotData.setSize(90);
            final GridMenu list;
            (list = (GridMenu)screen.getChild2(228001)).setFlag(8192, true);
            for (int i = 0; i < 9; ++i) {
                int n = i * 10;
                final LabelItem labelItem = new LabelItem("", 0, 0);
                final Glyph glyph = new Glyph(7212828);
                // The offsets refreshView reads are: 1 for the soil kind, 2 and 3 for state bytes,
                // 4 for a name index base, 5 for a flag int and 8 for the harvest amount. Offset 0
                // holds the plot's own index.
                this.slotData.setElementAt(new ByteValue((byte)i), n++);
                this.slotData.setElementAt(new ByteValue((byte)0), n++);
                this.slotData.setElementAt(new ByteValue((byte)0), n++);
                this.slotData.setElementAt(new ByteValue((byte)0), n++);
                this.slotData.setElementAt(new ByteValue((byte)0), n++);
                this.slotData.setElementAt(new IntItem(0), n++);
                this.slotData.setElementAt(new IntItem(0), n++);
                this.slotData.setElementAt(new IntItem(0), n++);
                this.slotData.setElementAt(new IntItem(0), n++);
                this.slotData.setElementAt(new LongValue(0L), n);
                labelItem.setOverlay(glyph);
                list.setItem(labelItem, i);
            }
            ((GridMenu)screen.getChild2(2)).setItem(new LabelItem("", Config.colorTable[5], 0), 0);
            final Glyph glyph2 = new Glyph(7201616);
            final LabelItem labelItem2;
            (labelItem2 = new LabelItem("", 0, 0)).setOverlay(glyph2);
            ((GridMenu)screen.getChild2(3)).setItem(labelItem2, 0);
            ((LabelItem)screen.getChild2(4)).setText("\u8d2d\u4e70");
            ((LabelItem)screen.getChild2(5)).setText("\u5347\u7ea7\u571f\u5730");
            screen.onTransition(1, false, (byte)0);
            return;
        }
        if (b == 1) {
            if (this.rewardData == null) {
                this.rewardData = new Vector();
            }
            // Layout read by refreshView: bytes at 0 to 2, a packed amount at 3, an entry count at
            // 4, then five byte/int pairs from 5. For example, entry 2 uses 9 and 10.
            this.rewardData.setSize(15);
            for (int i = 0; i < 4; ++i) {
                if (i != 3) {
                    this.rewardData.setElementAt(new ByteValue((byte)0), i);
                }
                else {
                    this.rewardData.setElementAt(new IntItem(0), 3);
                }
            }
            this.rewardData.setElementAt(new ByteValue((byte)0), 4);
            for (int i = 0; i < 5; ++i) {
                // The shift doubles i, so the pairs sit at 5/6, 7/8 and so on up to 13/14, which
                // fills all 15 slots.
                final int n5 = i << 1;
                this.rewardData.setElementAt(new ByteValue((byte)0), n5 + 5);
                this.rewardData.setElementAt(new IntItem(0), n5 + 6);
            }
        }
    }
    
    /**
     * A b of 0 updates the purchase panel from screen items. A b of 1 redraws the nine plot cells
     * from slotData. A b of 2 or 7 redraws the reward panel from rewardData.
     */
    public final void refreshView(final Screen screen, final byte b, final int n) {
        if (b == 0) {
            final int value = screen.getItem(2).getValue();
            final int value2 = screen.getItem(1).getValue();
            ((GridMenu)screen.getChild2(1)).setFlag(8192, false);
            // Child 5 is selected only when screen item 2 is positive, and deselected otherwise.
            if (value <= 0) {
                screen.deselect(5);
            }
            else {
                screen.select(5);
            }
            ((LabelItem)((GridMenu)screen.getChild2(2)).items4[0]).setText(new StringBuffer().append("X").append(value2).toString());
            return;
        }
        if (b == 1) {
            for (int n11 = 0; n11 < 9; ++n11) {
                final LabelItem labelItem = (LabelItem)((GridMenu)screen.getChild2(1)).items4[n11];
                Glyph icon = labelItem.getIcon();
                final int n12 = n11 * 10;
                final byte value9 = ((ByteValue)this.slotData.elementAt(n12 + 1)).value;
                final byte value10 = ((ByteValue)this.slotData.elementAt(n12 + 2)).value;
                final byte value11 = ((ByteValue)this.slotData.elementAt(n12 + 3)).value;
                final int value13;
                // A nonzero int at offset 5 sets the soil overlay and makes sure the cell has an
                // icon. The local icon is then non-null, so the state branches below are skipped.
                // When the int is zero, only the local is cleared, not the label's icon, so those
                // branches always run.
                if ((value13 = ((IntItem)this.slotData.elementAt(n12 + 5)).value) != 0) {
                    if (value9 == 1) {
                        labelItem.hint = "\u666e\u901a\u7684\u9ec4\u571f\u5730";
                        labelItem.setOverlay(new Glyph(7222828));
                    }
                    else if (value9 == 2) {
                        labelItem.hint = "\u666e\u901a\u7684\u7ea2\u571f\u5730";
                        labelItem.setOverlay(new Glyph(7202828));
                    }
                    if (icon == null) {
                        labelItem.setIcon(new Glyph(7251616));
                        icon = labelItem.getIcon();
                    }
                }
                else {
                    icon = null;
                }
                if (icon == null) {
                    // With every state value zero, the overlay follows the soil kind. Kind 0 marks
                    // a plot that is not yet opened.
                    if (value13 == 0 && value11 == 0 && value10 == 0) {
                        if (value9 == 1) {
                            labelItem.hint = "\u666e\u901a\u7684\u9ec4\u571f\u5730";
                            labelItem.setOverlay(new Glyph(7222828));
                        }
                        else if (value9 == 2) {
                            labelItem.hint = "\u666e\u901a\u7684\u7ea2\u571f\u5730";
                            labelItem.setOverlay(new Glyph(7202828));
                        }
                        else if (value9 == 0) {
                            // only the next plot to open shows its price
                            if (this.nextPlotIndex - 1 == n11) {
                                // The price comes from screen item 4, which must be an IntItem.
                                final int value14 = ((IntItem)screen.getItem(4)).value;
                                labelItem.hint = new StringBuffer().append("\u5f85\u5f00\u53d1_\u82b1\u8d39").append(value14).append("\u4ed9\u6676\u5f00\u53d1\u8be5\u7247\u571f\u5730").toString();
                            }
                            else {
                                labelItem.hint = null;
                            }
                            labelItem.setOverlay(new Glyph(7212828));
                        }
                    }
                    else if (value11 == 1 && value13 == 0) {
                        // The name index is offset 4 plus 145 into UiRes.buttonStrings. The amount
                        // at offset 8 is split as 1234567 → 67 and 45, then (1234567 - 45 - 67) /
                        // 10000 = 123.
                        final int n13 = ((ByteValue)this.slotData.elementAt(n11 * 10 + 4)).value + 145;
                        final int value15 = ((IntItem)this.slotData.elementAt(n11 * 10 + 8)).value;
                        final int n14 = value15 % 100;
                        final int n15 = value15 % 10000 / 100;
                        final int n16 = (value15 - n15 - n14) / 10000;
                        labelItem.hint = new StringBuffer().append(Config.buttonStrings[n13]).append("\u6447\u94b1\u6811_\u6536\u83b7:").append(n16).append("\u91d1").append(n15).append("\u94f6").append(n14).append("\u94dc").toString();
                        labelItem.setOverlay(new Glyph(753602));
                    }
                    else if (value11 == 2 && value13 == 0) {
                        final int n53 = ((ByteValue)this.slotData.elementAt(n11 * 10 + 4)).value + 145;
                        final int value16 = ((IntItem)this.slotData.elementAt(n11 * 10 + 8)).value;
                        labelItem.hint = new StringBuffer().append(Config.buttonStrings[n53]).append("\u6447\u94b1\u6811_\u6536\u83b7:").append(value16).append("\u7ecf\u9a8c").toString();
                        labelItem.setOverlay(new Glyph(753602));
                    }
                }
            }
            return;
        }
        if (b == 2 || b == 7) {
            int n2 = n;
            if (b == 7) {
                n2 = ((GridMenu)screen.getChild2(11)).layoutMode;
            }
            final byte value3 = ((ByteValue)this.rewardData.elementAt(1)).value;
            final byte value4;
            // Child 8 is selected only when rewardData[2] is positive.
            if ((value4 = ((ByteValue)this.rewardData.elementAt(2)).value) <= 0) {
                screen.deselect(8);
            }
            else {
                screen.select(8);
            }
            ((GridMenu)screen.getChild2(11)).layoutMode = n2;
            ((PageView)screen.getChild2(12)).clearAll();
            if (n2 == 1) {
                ((PageView)screen.getChild2(12)).setText("\u91d1\u94b1\u7c7b\u578b");
            }
            else {
                ((PageView)screen.getChild2(12)).setText("\u7ecf\u9a8c\u7c7b\u578b");
            }
            // money is packed as gold * 10000 + silver * 100 + copper
            final int value5 = ((IntItem)this.rewardData.elementAt(3)).value;
            final int n3 = value5 % 100;
            final int n4 = value5 % 10000 / 100;
            final int n5 = (value5 - n4 - n3) / 10000;
            // Cursors on grids 1 to 5 are hidden, then shown only on grid value3. So value3 must
            // be a grid id from 1 to 5, and it also indexes buttonStrings at +145.
            for (int i = 1; i < 6; ++i) {
                ((GridMenu)screen.getChild2(i)).cursorVisible = false;
            }
            ((PageView)screen.getChild2(6)).clearAll();
            ((PageView)screen.getChild2(6)).setText(new StringBuffer().append("\u79cd\u5b50\u54c1\u79cd:").append(Config.buttonStrings[value3 + 145]).toString());
            ((PageView)screen.getChild2(9)).clearAll();
            if (n2 == 1) {
                ((PageView)screen.getChild2(9)).setText(new StringBuffer().append("\u83b7\u5f97\u50a8\u5907\u91d1:").append(n5).append("\u91d1").append(n4).append("\u94f6").append(n3).append("\u94dc").toString());
            }
            else {
                ((PageView)screen.getChild2(9)).setText(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c:").append(value5).toString());
            }
            ((GridMenu)screen.getChild2(value3)).cursorVisible = true;
            // Loops over the count held at rewardData[4]. Entry j labels grid j + 1 with the name
            // at 146 + j, so the selected entry matches 145 + value3. That entry shows the total
            // at index 3 instead of its own pair value.
            final byte value6 = ((ByteValue)this.rewardData.elementAt(4)).value;
            for (int j = 0; j < value6; ++j) {
                final int n6 = j << 1;
                this.rewardData.elementAt(n6 + 5);
                final int value8 = ((IntItem)this.rewardData.elementAt(n6 + 6)).value;
                final LabelItem labelItem = (LabelItem)((GridMenu)screen.getChild2(j + 1)).items4[0];
                final int n7 = value8 % 100;
                final int n8 = value8 % 10000 / 100;
                final int n9 = (value8 - n8 - n7) / 10000;
                final int n10 = j + 146;
                if (n2 == 1) {
                    if (j + 1 == value3) {
                        labelItem.hint = new StringBuffer().append(Config.buttonStrings[n10]).append("\u79cd\u5b50_\u6536\u83b7:").append(n5).append("\u91d1").append(n4).append("\u94f6").append(n3).append("\u94dc").toString();
                    }
                    else {
                        labelItem.hint = new StringBuffer().append(Config.buttonStrings[n10]).append("\u79cd\u5b50_\u6536\u83b7:").append(n9).append("\u91d1").append(n8).append("\u94f6").append(n7).append("\u94dc").toString();
                    }
                }
                else if (j + 1 == value3) {
                    labelItem.hint = new StringBuffer().append(Config.buttonStrings[n10]).append("\u83b7\u5f97\u7ecf\u9a8c:").append(value5).toString();
                }
                else {
                    labelItem.hint = new StringBuffer().append(Config.buttonStrings[n10]).append("\u83b7\u5f97\u7ecf\u9a8c:").append(value8).toString();
                }
            }
        }
    }
    
    /**
     * Clears grid 1 and counts pages of 36, with at least 1 page: 0 items gives 1 page, 36 gives
     * 1, and 37 gives 2. It then shows one item's info and refills the grid. A pendingAction of 98
     * selects page mode; anything else selects stock-slot mode.
     */
    public final void updatePaging(final Screen screen) {
        final byte type = screen.getType();
        final GridMenu list;
        (list = (GridMenu)screen.getChild2(1)).clear();
        if (this.items == null) {
            return;
        }
        final int size = this.items.size();
        int pages;
        if (size % 36 == 0) {
            pages = (size == 0) ? 1 : (size / 36);
        }
        else {
            pages = size / 36 + 1;
        }
        if (size > 18) {
            screen.getChild2(3).isMarked();
        }
        else {
            screen.getChild2(3);
        }
        list.indices[0] = 0;
        // Types 3 and 31 skip the info panel. Otherwise the first item is shown when its stock is
        // 0, or else the last item when its stock is 0. In page mode, the item under the focused
        // cell is shown, and that cell was just reset to 0.
        if (type != 3 && type != 31 && this.items.size() > 0) {
            final Item item = (Item)this.items.elementAt(0);
            if (this.pendingAction != 98) {
                if (item.stock == 0) {
                    this.showItemInfo(item, screen);
                }
                else {
                    final Item item2;
                    if ((item2 = (Item)this.items.elementAt(this.items.size() - 1)).stock == 0) {
                        this.showItemInfo(item2, screen);
                    }
                }
            }
            else {
                this.showItemInfo(this.findPlotAt(screen), screen);
            }
        }
        screen.deselect(30);
        if (this.pendingAction == 98) {
            // The stored page is clamped so that it still exists after the list shrinks. Items 0
            // and 1 then hold the page and the count that findPlotAt reads.
            int intValue = screen.getItem(0).getValue();
            if (intValue > pages) {
                intValue = pages;
            }
            screen.setItem(0, new Variant(intValue));
            screen.setItem(1, new Variant(pages));
            screen.select(30);
            ((PageView)screen.getChild2(30)).clearAll();
            final PageView pageView = (PageView)screen.getChild2(30);
            pageView.appendText(new StringBuffer().append(intValue).append("/").append(pages).toString(), false);
            this.populatePlots(list, (byte)1, size, intValue);
        }
        else {
            this.populatePlots(list, (byte)0, size, 0);
        }
        // An empty list passes null so the info panel is cleared.
        if (size == 0) {
            this.showItemInfo(null, screen);
        }
    }
    
    /**
     * Shows record n of dialogRecords in a dialog. Each record holds a kind at [0], a caption at [1]
     * and body text at [2]. An n above the count is ignored. An n equal to the count ends the
     * sequence.
     */
    public final void showRecord(final Screen screen, final int n) {
        final int size = this.dialogRecords.size();
        if (n <= size) {
            final Variant[] array = (Variant[])this.dialogRecords.get(n);
            ((PageView)screen.getChild2(3)).clearAll();
            if (n >= size) {
                final Variant item;
                final int value = (item = screen.getItem(0)).getValue();
                final byte b = (byte)screen.getItem(1).getValue();
                final byte b2 = (byte)screen.getItem(2).getValue();
                this.dialogRecords = null;
                this.processedCount = 0;
                WindowManager.getInstance().closeWndById(55);
                // The closing packet goes out only when screen items 1 and 2 both equal 1. It
                // carries the value of item 0.
                if (b == 1 && b2 == 1) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1608, new ShortValue((short)2), new IntItem(74011), new IntItem(value));
                }
                return;
            }
            // Kind 0 hides both grids and sets a hover sprite. Kind 1 shows grid 1 with the
            // record's caption. Kind 2 shows grid 2 with the player name and resizes the text
            // view. Other kinds only clear the text and count the record.
            if (array[0].getValue() == 0) {
                screen.deselect(1);
                screen.deselect(2);
                MainGameScreen.getInstance().hoverSprite = new Glyph(6890000);
                ((GridMenu)screen.getChild2(1)).color = 5500300;
                screen.onTransition(1, false, (byte)0);
                ((PageView)screen.getChild2(3)).setText(new StringBuffer().append(array[2].toString()).append("_(\u6309\u4efb\u610f\u952e\u53ef\u7ee7\u7eed)").toString());
            }
            else if (array[0].getValue() == 1) {
                screen.deselect(2);
                MainGameScreen.getInstance().hoverSprite = null;
                screen.activate(1, true);
                screen.deselect(2);
                ((GridMenu)screen.getChild2(1)).setItemText(array[1].toString(), Config.colorTable[0], 0);
                ((GridMenu)screen.getChild2(1)).color = 5500301;
                screen.onTransition(1, false, (byte)0);
                ((PageView)screen.getChild2(3)).setText(new StringBuffer().append(array[2].toString()).append("_(\u6309\u53d6\u6d88\u5173\u95ed)").toString());
            }
            else if (array[0].getValue() == 2) {
                screen.deselect(1);
                MainGameScreen.getInstance().hoverSprite = null;
                screen.activate(2, true);
                screen.deselect(1);
                ((GridMenu)screen.getChild2(2)).setItemText(GameWorld.player.getTitle(), Config.colorTable[0], 0);
                ((GridMenu)screen.getChild2(2)).color = 5500301;
                ((PageView)screen.getChild2(3)).height = (short)(screen.height - ((GridMenu)screen.getChild2(1)).height + 10);
                screen.onTransition(2, false, (byte)0);
                ((PageView)screen.getChild2(3)).setText(new StringBuffer().append(array[2].toString()).append("_(\u6309\u53d6\u6d88\u5173\u95ed)").toString());
            }
            ++this.processedCount;
        }
    }
    
    /**
     * Mode 0 places each item at its stock value, within a 36-cell window starting at 9 *
     * menuPage. With menuPage 2 the window covers stock 18 to 53, so stock 20 goes to cell 2. At
     * most 36 items are placed. Mode 1 places items in order for the 1-based page n2.
     */
    private void populatePlots(final GridMenu list, final byte b, final int n, final int n2) {
        int n3 = 0;
        if (b == 0) {
            for (int i = 0; i < n; ++i) {
                final Item item;
                if ((item = (Item)this.items.elementAt(i)).stock >= 9 * menuPage && n3 < 36 && item.stock < 9 * (menuPage + 4)) {
                    final LabelItem labelItem;
                    (labelItem = new LabelItem("", 0, 0)).setEvent(item);
                    list.setItem(labelItem, item.stock - 9 * menuPage);
                    ++n3;
                }
            }
            return;
        }
        if (b == 1) {
            int n4;
            int n5;
            // Page n2 starts at (n2 - 1) * 36. For example, page 3 starts at 72.
            if (n2 == 1) {
                n5 = (n4 = 0);
            }
            else {
                n5 = (n4 = (n2 - 1) * 36);
            }
            int n6;
            // When the items from the start form an exact positive multiple of 36, the end is one
            // page on. Otherwise the end is the list end. For example, 80 items on page 3 places
            // 72 to 79.
            if ((n - n4) % 36 == 0 && n - n4 > 0) {
                n6 = n4 + 36;
            }
            else {
                n6 = n;
            }
            while (n4 < n6) {
                final Item item = (Item)this.items.elementAt(n4);
                final LabelItem labelItem2;
                (labelItem2 = new LabelItem("", 0, 0)).setEvent(item);
                // Cells are numbered from the page start, so item 72 on page 3 goes to cell 0.
                list.setItem(labelItem2, n4 - n5);
                ++n4;
            }
        }
    }
    
    /**
     * Each record adds three strings, so options grows in triples of two numbers and a text,
     * and readers (showItemList) must step by 3.
     */
    public final void addRecord(final int n, final int n2, final String s) {
        this.options.addElement(Integer.toString(n));
        this.options.addElement(Integer.toString(n2));
        this.options.addElement(s);
    }
    
    /**
     * optionIds holds numeric strings. An index out of range gives 0 and sends nothing. A positive
     * id is sent as a byte in packet 2032 together with s, after the network flags are set. A
     * non-numeric entry makes parseInt throw.
     */
    public final void applyItemEffect(final int n, final String s) {
        int int1 = 0;
        if (this.optionIds.size() > n) {
            int1 = Integer.parseInt((String)this.optionIds.elementAt(n));
        }
        if (int1 > 0) {
            GameView.setNetworkFlags(true, false);
            Messenger.getInstance();
            Messenger.sendPacket(2032, new ShortValue((short)0), new ShortValue((short)0), new IntItem(0), new ShortValue((short)0), new ByteValue((byte)int1), new ByteValue((byte)101), new BalanceMessage(s));
        }
        // Window 6 closes whenever optionIds is non-empty, even when no packet was sent.
        if (this.optionIds.size() > 0) {
            WindowManager.getInstance().closeWndById(6);
        }
    }

/*
 * Runs several menu screens. It builds a dialogue panel from a flat list of option triples, and it
 * moves items between a page and storage, asking for a quantity first when needed. It fills the
 * equipment grids from the world's item lists and turns grid clicks into network packets. Screens
 * are read through numbered child lookups and stored values: slot 0 holds the owner object, slot 1
 * a held item and slot 2 an item vector. The field selectedCode is shared state: mapSlotIndex
 * writes it and showItemInfo reads it straight after, so updateSlot must run before the lookup.
 */


    // options holds triples of (type, value, text)
    public final void showItemList(Screen screen) {
        // Each entry takes three vector slots, so the count is size divided by three; one or two
        // leftover elements at the end are ignored.
        int actionCount = this.options.size() / 3;
        String actor = "";
        int actionIndex = -1;
        int entryCount = 0;
        // optionIds is rebuilt from empty so that its positions line up with the labels array
        // built below. It gets one value per type-3 entry, then the value of the first type-1
        // entry.
        this.optionIds.removeAllElements();
        int flag = 0;
        // The first pass only counts type-3 and type-1 entries to size the label array; the second
        // pass reads the fields.
        for (int i = 0; i < actionCount; i++) {
            int rootType = Integer.parseInt((String) this.options.elementAt(i * 3));
            if (rootType == 3 || rootType == 1) {
                entryCount++;
            }
        }
        // The array is the counted total minus one, so with one type-1 entry and N type-3 entries
        // it has exactly N slots for the type-3 texts.
        String[] labels = new String[entryCount - 1];
        int labelIndex = 0;
        for (int i2 = 0; i2 < actionCount; i2++) {
            int rootType = Integer.parseInt((String) this.options.elementAt(i2 * 3));
            int rootValue = Integer.parseInt((String) this.options.elementAt(i2 * 3 + 1));
            String entryText = (String) this.options.elementAt(i2 * 3 + 2);
            // Type 0 sets the speaker text, and a later one overwrites an earlier one. Type 1
            // records just the first index it meets. Type 2 raises the flag, and type 3
            // contributes a label and its value.
            if (rootType == 0) {
                actor = entryText;
            } else if (rootType == 1) {
                if (actionIndex == -1) {
                    actionIndex = i2;
                }
            } else if (rootType == 2) {
                flag = 1;
            } else if (rootType == 3) {
                labels[labelIndex++] = entryText;
                this.optionIds.addElement(Integer.toString(rootValue));
            }
        }
        // The type-1 value is appended after every type-3 value, so its index in optionIds
        // equals labels.length. With three labels, for example, it lands at index 3.
        if (actionIndex != -1) {
            String actionValue = (String) this.options.elementAt(actionIndex * 3 + 1);
            this.optionIds.addElement(actionValue);
        }
        // The flag decides whether child 6005 is activated or deselected. It also changes the
        // speaker prefix below.
        if (flag != 0) {
            screen.activate(6005, true);
        } else {
            screen.deselect(6005);
        }
        ((PageView) screen.getChild2(6004)).clearAll();
        // Nothing is written to the text view unless a type-0 entry supplied non-empty text; the
        // view was cleared just above either way.
        if (!actor.equals("")) {
            MapObject speaker;
            // The speaker is looked up by MainGameScreen.pageIndex. That index is reset to 0 after
            // a successful lookup, so a later call does not prefix the same speaker again; if
            // nothing is found, the index stays and the text is shown unprefixed.
            if ((speaker = GameWorld.findItemById(MainGameScreen.pageIndex)) != null) {
                if (flag != 0) {
                    // With the flag raised the prefix is " _" and has no icon; otherwise the
                    // speaker's icon comes first, followed by ":_".
                    actor = new StringBuffer().append(" _").append(actor).toString();
                } else {
                    actor = new StringBuffer().append(((CharacterState) speaker).getName()).append(":_").append(actor).toString();
                }
                MainGameScreen.pageIndex = 0;
            }
            ((PageView) screen.getChild2(6004)).setText(actor);
            ((PageView) screen.getChild2(6004)).layout();
        }
        ChargeItem logo;
        (logo = (ChargeItem) screen.getChild2(6006)).setSize(0, labels.length * 24);
        MenuController.setupMenu(logo, null, true, labels);
        screen.onTransition(6004, false, (byte) 0);
    }

    /**
     * The new item is appended to the page's item vector in value slot 2 with no duplicate check,
     * and the same instance is returned to the caller.
     */
    public static Item addItem(ActionPage targetPage, int itemId, int kind, int count) {
        Vector entryList = (Vector) targetPage.getItemValue(2);
        Item item = new Item(itemId, kind, count);
        entryList.addElement(item);
        return item;
    }

    /**
     * Removes the first entry whose id matches and stops; if no entry matches, the vector is left
     * unchanged.
     */
    private static void removeItem(ActionPage targetPage, int itemId) {
        Vector itemEntries = (Vector) targetPage.getItemValue(2);
        int n = itemEntries.size();
        for (int i = 0; i < n; i++) {
            Item entry = (Item) itemEntries.elementAt(i);
            if (entry.id == itemId) {
                itemEntries.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Linear search that returns the first entry whose id equals the argument, or null when none
     * matches or the vector is empty.
     */
    public static Item findItem(ActionPage targetPage, int ownerId) {
        Vector itemEntries = (Vector) targetPage.getItemValue(2);
        int n = itemEntries.size();
        for (int i = 0; i < n; i++) {
            Item entry = (Item) itemEntries.elementAt(i);
            if (entry.id == ownerId) {
                return entry;
            }
        }
        return null;
    }

    // action is the mode (1 = deposit) when an item is given, else the amount typed in
    private void askQuantity(Screen screen, Item selectedItem, int action) {
        // The original argument is kept as the typed amount, because action is reused below as the
        // transfer mode.
        int amount = action;
        // A stack of more than one usable item opens an input dialog that shows the quantity as
        // the upper limit, then returns without sending anything. The dialog text and limit depend
        // on whether mode 1 was passed.
        if (selectedItem != null && selectedItem.quantity > 1 && selectedItem.isAvailable()) {
            String dialogTitle;
            String dialogMsg;
            if (action == 1) {
                dialogTitle = new StringBuffer().append("可存入个数上限:").append(selectedItem.quantity).toString();
                dialogMsg = "请输入存入数量：";
            } else {
                dialogTitle = new StringBuffer().append("可提取个数上限:").append(selectedItem.quantity).toString();
                dialogMsg = "请输入提取数量：";
            }
            WindowManager windowManage = WindowManager.getInstance();
            WindowManager.getInstance();
            windowManage.openDialog(dialogTitle, dialogMsg, WindowManager.wndIdToKey(4) + 3, -1, true, screen, null);
            return;
        }
        // With no item given, the target is found from the window. Window 4010 takes the storage
        // pick and uses mode 1; any other window takes the item under the page cursor and uses
        // mode 0.
        if (selectedItem == null) {
            if (screen.getId() == 4010) {
                byte containerType = getStorageType(screen);
                Vector candidates = this.actionDispatcher.listItems(screen, containerType, -1);
                selectedItem = this.actionDispatcher.pickItem(screen, candidates, 10, 0, true, false);
                action = 1;
            } else {
                selectedItem = findItemAt((ActionPage) screen, (Vector) screen.getItemValue(2));
                action = 0;
            }
            // The typed amount must lie between 1 and the item's quantity. With a quantity of 5,
            // typing 0 or 6 shows a one-second message and sends nothing.
            if (amount <= 0 || amount > selectedItem.quantity) {
                WindowManager.getInstance().openTimedWnd("请输入正确的数值！", 1000L);
                return;
            }
        } else {
            // A single item, or a stack that is not available, moves in full without a prompt, and
            // the caller's action is kept as the mode.
            amount = selectedItem.quantity;
        }
        GameView.setNetworkFlags(true, false);
        Messenger.getInstance();
        // Mode and amount are both narrowed to bytes by the cast, so an amount above 127 is sent
        // as a negative byte value.
        Messenger.sendPacket(1009, new ShortValue((short) 128), new IntItem(MainGameScreen.selectedTargetId), new ByteValue((byte) action), screen.getItem(8), new IntItem(selectedItem.id), new ByteValue((byte) amount));
        // Mode 0 drops the item from the page's own vector. Any other mode removes it from the
        // world entries and redraws storage grid 10.
        if (action == 0) {
            removeItem((ActionPage) screen, selectedItem.id);
            return;
        }
        GameWorld.removeEntryById(selectedItem.id);
        this.actionDispatcher.refreshItems(screen, 10, false, (byte) -1, -1);
    }

    /**
     * Stats 15 and 16 are formatted as money. Stat 16 is passed first and stat 15 second to the
     * storage info view in child 8.
     */
    public final void showTitledDialog(Screen screen) {
        int accountBase = GameWorld.player.readInt(15);
        int available = GameWorld.player.readInt(16);
        String titledText = GameUtil.formatMoneyText(available);
        String accountText = GameUtil.formatMoneyText(accountBase);
        showStorageInfo(screen, (PageView) screen.getChild2(8), titledText, accountText, "");
    }

    /**
     * Opens window 5 or reuses it, selects child 4 and puts focus on index 3, then redraws the
     * grid at screenId + 5 before looking at the active child.
     */
    public final void handleAction(byte action) {
        Screen depositScreen;
        (depositScreen = WindowManager.getInstance().getOrOpenWnd(5)).notifySelected(4);
        ((ChargeItem) depositScreen.getChild2(4)).setFocusIndex(3);
        this.actionDispatcher.refreshGrid(depositScreen, depositScreen.typeId + 5, 0, false, -1);
        // Follow-up work happens only when child 5012 exists. Active child 5020 redraws the grid
        // again, the grid child reselects from the bag list, and anything else shows the slot popup.
        if (depositScreen.getChild2(5012) != null) {
            int activeId = depositScreen.getActiveChild().typeId;
            if (activeId == 5020) {
                this.actionDispatcher.refreshGrid(depositScreen, depositScreen.typeId + 5, 0, false, -1);
                return;
            }
            if (activeId == depositScreen.typeId + 5) {
                this.actionDispatcher.pickItem(depositScreen, MenuController.getInstance().pool, depositScreen.typeId + 5, 0, false, false);
                return;
            }
            this.showItemInfo(depositScreen);
        }
    }

    /**
     * The active child's typeId modulo 100 gives the box id; a typeId of 5010, for example, gives
     * box 10.
     */
    private void updateSlot(Screen stackScreen) {
        if (stackScreen.getActiveChild() == null) {
            return;
        }
        mapSlotIndex(stackScreen.getActiveChild().typeId % 100, stackScreen);
    }

    private void mapSlotIndex(int boxId, Screen stackScreen) {
        GridMenu equip = (GridMenu) stackScreen.getChild2(boxId);
        int equipIndex = equip.indices[0];
        // The cursor index selects a code from a fixed table, so the cursor must stay below 8 in
        // box 2 and below 12 in box 10. Any other box leaves selectedCode at its previous value.
        byte[] indexMap1 = new byte[]{13, 1, 2, 3, 8, 9, 4, 5};
        byte[] indexMap3 = new byte[]{11, 7, 0, 6, 14, 0, 12, 17, 0, 10, 0, 0};
        if (boxId == 2) {
            this.selectedCode = indexMap1[equipIndex];
            return;
        }
        if (boxId == 10) {
            this.selectedCode = indexMap3[equipIndex];
        }
    }

    public final void showItemInfo(Screen stackScreen) {
        updateSlot(stackScreen);
        if (stackScreen.getActiveChild() == null) {
            return;
        }
        // The first world entry whose kind equals selectedCode is taken as the item in that slot.
        int n = GameWorld.entryList.size();
        Item equip = null;
        for (int i = 0; i < n; i++) {
            Item item = (Item) GameWorld.entryList.elementAt(i);
            if (item.kind == this.selectedCode) {
                equip = item;
                break;
            }
        }
        GridMenu grid = (GridMenu) stackScreen.getChild2(stackScreen.getType());
        int equipIndex = grid.indices[0];
        // An occupied slot shows the item popup at the cursor cell. The popup mode is screenId /
        // 1000 + 1000, so screen 5000 gives mode 1005.
        if (equip != null) {
            MenuController2.getInstance().showItemPopup(((GridMenu) stackScreen.getChild2(stackScreen.getType())).getItemX(equipIndex, false, true), ((GridMenu) stackScreen.getChild2(stackScreen.getType())).getItemY(equipIndex, false), equip, 0);
            MenuController2.getInstance().setPopupMode(stackScreen.typeId / 1000 + 1000);
            return;
        }
        // An empty slot shows its name only for codes 1 to 14, and code 0 shows nothing. Code 13
        // reads name 19 directly, while other codes go through indexMap4 to pick a name from the
        // comma-split list.
        if (this.selectedCode != 0 && this.selectedCode <= 14) {
            String[] equipNameArray = GameUtil.splitString(Widget.replace("EquipName", "str3", "data1"), ",");
            int[] indexMap4 = new int[]{0, 0, 1, 2, 4, 5, 8, 10, 7, 3, 6, 9, 11, 13, 12};
            String[] lines = new String[1];
            StringBuffer buf = new StringBuffer();
            if (this.selectedCode == 13) {
                GameUtil.appendText(buf, equipNameArray[19]);
            } else {
                GameUtil.appendText(buf, equipNameArray[indexMap4[this.selectedCode]]);
            }
            lines[0] = buf.toString();
            MenuController2.getInstance().showPopupLines(((GridMenu) stackScreen.getChild2(stackScreen.getType())).getItemX(equipIndex, false, true), ((GridMenu) stackScreen.getChild2(stackScreen.getType())).getItemY(equipIndex, false), lines);
            MenuController2.getInstance().setPopupMode(stackScreen.typeId / 1000 + 1000);
        }
    }

    public final void refreshSlots(Screen stackScreen) {
        byte[] indexMap2 = new byte[]{2, 1, 0, 3, 4, 5, 11, 10};
        byte[] layout = new byte[]{13, 8, 25, 7, 12, 25, 14, 9, 25, 6, 25, 25};
        // Both grids are first filled from their tables, and the items in the world list are then
        // placed over those cells.
        fillIconCells(stackScreen, indexMap2, (byte) 2);
        fillIconCells(stackScreen, layout, (byte) 10);
        int n = GameWorld.entryList.size();
        for (int i = 0; i < n; i++) {
            Item item = (Item) GameWorld.entryList.elementAt(i);
            LabelItem item2;
            if (item != null) {
                LabelItem slot = new LabelItem("", 0, 0);
                slot.setEvent(item);
                // linearMap turns an item kind into a cell index inside its grid. Kinds listed in
                // equipKinds go to grid 2, and every other kind goes to grid 10.
                byte[] linearMap = new byte[]{0, 1, 2, 3, 6, 7, 3, 1, 4, 5, 9, 0, 6, 0, 4, 2, 5, 7, 11};
                byte[] equipKinds = new byte[]{2, 1, 13, 3, 8, 9, 4, 5};
                boolean isEquip = false;
                for (int j = 0; j < equipKinds.length; j++) {
                    if (item.kind == equipKinds[j]) {
                        isEquip = true;
                        break;
                    }
                }
                // Kind 17 gets badge frame 9 on top of the normal placement.
                if (item.kind == 17) {
                    slot.setBadgeFrame((byte) 9);
                }
                int slotIdx = isEquip ? 2 : 10;
                if (item.kind > linearMap.length) {
                    item2 = null;
                } else {
                    ((GridMenu) stackScreen.getChild2(slotIdx)).setItem(slot, linearMap[item.kind]);
                    ((GridMenu) stackScreen.getChild2(slotIdx)).setValue(linearMap[item.kind], item.cost);
                    // Row and frameIndex record the grid id and cell, so the overlay below takes
                    // its frame from the same table that filled that grid: indexMap2 for row 2 and
                    // layout otherwise.
                    slot.row = slotIdx;
                    slot.frameIndex = linearMap[item.kind];
                    item2 = slot;
                }
            } else {
                item2 = null;
            }
            byte[] slotMap = item2.row == 2 ? indexMap2 : layout;
            item2.setOverlay(new Glyph(5722020, slotMap[item2.frameIndex]));
        }
        // Children 5 and 11 are transitioned after every slot has been placed.
        stackScreen.onTransition(5, false, (byte) 0);
        stackScreen.onTransition(11, false, (byte) 0);
    }

    public final void onMenuAction2(int clickedCode, Screen stackScreen) {
        MapObject mapObject;
        // Nothing happens without an owner object in value slot 0, since both the item lists and
        // the packets depend on its type.
        if ((mapObject = (MapObject) stackScreen.getItemValue(0)) == null) {
            return;
        }
        if (1789450000 == clickedCode) {
            Item equipmentItem;
            // Slot screens of type 3 and 5 find the item by slot kind. Any other type takes the
            // item picked in the grid at screenId + 6.
            if (stackScreen.getType() != 3 && stackScreen.getType() != 5) {
                equipmentItem = this.actionDispatcher.pickItem(stackScreen, MenuController.getInstance().pool, stackScreen.typeId + 6, 0, true, false);
            } else {
                equipmentItem = findSelectedItem2(stackScreen);
            }
            // The menu text selected in list 10 decides the operation. The first option sends
            // packet 1032 to view the item, and the second equips it in one of two ways depending
            // on the owner type.
            String pkStr = NetMessageHandler.getSelectedText(10);
            if ("查看".equals(pkStr)) {
                GameView.setNetworkFlags(true, false);
                Messenger.getInstance();
                Messenger.sendPacket(1032, new ByteValue((byte) 1), new IntItem(equipmentItem.id));
                return;
            }
            if ("装备".equals(pkStr)) {
                if (mapObject instanceof AutoHuntPanel) {
                    Network.sendItemOperation((short) 5, equipmentItem.id, 0, (byte) 51, equipmentItem.slot, (short) 0, 0);
                    return;
                }
                if (mapObject instanceof HuntingUnit) {
                    int pk2 = ((HuntingUnit) mapObject).getId();
                    Messenger.getInstance();
                    Messenger.sendPacket(1009, new ShortValue((short) 97), new ByteValue(0), new IntItem(equipmentItem.id), new IntItem(pk2), new IntItem(51), new IntItem(equipmentItem.slot));
                    return;
                }
            } else {
                // This option stores the item in value slot 1. A later type-6 button click then
                // treats it as the source to move onto the picked target.
                if ("吞噬".equals(pkStr)) {
                    stackScreen.setItem(1, equipmentItem);
                    return;
                }
                // Unequipping sends the item's own kind as the slot and then updates the panel
                // helper. The equip branch returns without that update.
                if ("卸下".equals(pkStr)) {
                    if (mapObject instanceof AutoHuntPanel) {
                        Network.sendItemOperation((short) 6, equipmentItem.id, 0, equipmentItem.kind, equipmentItem.slot, (short) 0, 0);
                    } else if (mapObject instanceof HuntingUnit) {
                        int pk4 = ((HuntingUnit) mapObject).getId();
                        Messenger.getInstance();
                        Messenger.sendPacket(1009, new ShortValue((short) 98), new ByteValue(0), new IntItem(equipmentItem.id), new IntItem(pk4), new IntItem(equipmentItem.kind),
                                new IntItem(equipmentItem.slot));
                    }
                    this.dispatcher.setState(0);
                }
            }
        }
    }

    public final void openEquipPanel(Screen stackScreen) {
        MapObject mapObject;
        if ((mapObject = (MapObject) stackScreen.getItemValue(0)) != null) {
            // A HuntingUnit gets a portrait built from stats 1 and 14, and its icon is set when
            // the stage is a multiple of 10 (stage 20 yes, 25 no). An AutoHuntPanel clears the
            // icon and shows an avatar instead.
            if (mapObject instanceof HuntingUnit) {
                LabelItem portrait = (LabelItem) stackScreen.getChild2(4);
                int statValue = mapObject.readInt(1);
                ((HuntingUnit) mapObject).getIconFrame();
                portrait.setAnimation(GameUtil.buildIcon(statValue, 0, 0, mapObject.readInt(14)));
                if (((HuntingUnit) mapObject).getStage() % 10 == 0) {
                    ((LabelItem) stackScreen.getChild2(4)).setIcon(((HuntingUnit) mapObject).getIconFrame());
                }
            } else if (mapObject instanceof AutoHuntPanel) {
                ((LabelItem) stackScreen.getChild2(4)).setIcon(null);
                ((LabelItem) stackScreen.getChild2(4)).setItemType(mapObject.getRoleId(), GameWorld.player.readInt(1), 1, 0);
            }
        }
        GridMenu upperGrid = (GridMenu) stackScreen.getChild2(3);
        GridMenu lowerGrid = (GridMenu) stackScreen.getChild2(5);
        // Both grids are walked using the upper grid's cell count, and their cells are numbered as
        // one row: the upper grid first, then the lower one.
        int unlocked = countLevelTiers(stackScreen);
        if (upperGrid != null && lowerGrid != null) {
            for (int i = 0; i < upperGrid.indices[1]; i++) {
                LabelItem upperSlot;
                if (upperGrid.items4[i] == null) {
                    upperSlot = new LabelItem("", 0, 0);
                } else {
                    upperSlot = (LabelItem) upperGrid.items4[i];
                }
                // slots beyond the unlocked level tiers show the locked frame
                int upperFrame = i < unlocked ? 17 : 25;
                Glyph upperGlyph;
                (upperGlyph = upperSlot.getOverlay() == null ? new Glyph(5722020, upperFrame) : upperSlot.getOverlay()).setClip(upperFrame);
                upperSlot.setOverlay(upperGlyph);
                upperGrid.setItem(upperSlot, i);
                LabelItem lowerSlot;
                if (lowerGrid.items4[i] == null) {
                    lowerSlot = new LabelItem("", 0, 0);
                } else {
                    lowerSlot = (LabelItem) lowerGrid.items4[i];
                }
                // Lower cells count after the upper ones. With 4 upper cells and 6 unlocked tiers,
                // all upper cells and lower cells 0 and 1 get frame 17, while lower cells 2 and 3
                // get 25.
                int lowerFrame = i + upperGrid.indices[1] < unlocked ? 17 : 25;
                Glyph lowerGlyph;
                (lowerGlyph = lowerSlot.getOverlay() == null ? new Glyph(5722020, lowerFrame) : lowerSlot.getOverlay()).setClip(lowerFrame);
                lowerSlot.setOverlay(lowerGlyph);
                lowerGrid.setItem(lowerSlot, i);
            }
        }
        // Contents are drawn after the frames, and then grid 6 is refreshed and transitioned.
        refreshPanel(stackScreen);
        this.actionDispatcher.refreshGrid(stackScreen, 6, -1, false, -1);
        stackScreen.onTransition(6, false, (byte) 0);
    }

    /**
     * The owner type picks the list: an AutoHuntPanel uses the world's entryMap, and a HuntingUnit
     * uses the nStore entry keyed by its getId() value. Any other owner, or no owner, gives null.
     */
    private static Vector getItemList(Screen stackScreen) {
        Vector itemTable = null;
        MapObject owner;
        if ((owner = (MapObject) stackScreen.getItemValue(0)) == null) {
            return null;
        }
        if (owner instanceof AutoHuntPanel) {
            itemTable = GameWorld.entryMap;
        } else if (owner instanceof HuntingUnit) {
            itemTable = (Vector) GameWorld.listCache.get(((HuntingUnit) owner).getId());
        }
        return itemTable;
    }

    public final void refreshPanel(Screen stackScreen) {
        Vector entries = getItemList(stackScreen);
        GridMenu redGrid = (GridMenu) stackScreen.getChild2(3);
        GridMenu greenGrid = (GridMenu) stackScreen.getChild2(5);
        if (redGrid != null && greenGrid != null) {
            // Every cell's highlight, blink and value is cleared first, so a null list leaves both
            // grids empty.
            for (int i = 0; i < redGrid.indices[1]; i++) {
                ((LabelItem) redGrid.items4[i]).setOverlay((Glyph) null);
                ((LabelItem) redGrid.items4[i]).setBlinkTime(0L);
                ((LabelItem) greenGrid.items4[i]).setOverlay((Glyph) null);
                ((LabelItem) greenGrid.items4[i]).setBlinkTime(0L);
                redGrid.setValue(i, 0);
                greenGrid.setValue(i, 0);
            }
            if (entries == null) {
                return;
            }
            int entryCount = entries.size();
            // Kinds 51 to 54 fill red cells 0 to 3, and kinds 55 to 58 fill green cells 0 to 3;
            // kind 56, for example, lands in green cell 1. Kinds of 59 and above are not placed.
            for (int j = 0; j < entryCount; j++) {
                Item equip;
                if ((equip = (Item) entries.elementAt(j)) != null) {
                    if (equip.kind < 55) {
                        ((LabelItem) redGrid.items4[equip.kind - 51]).setEvent(equip);
                        redGrid.setValue(equip.kind - 51, equip.cost);
                    } else if (equip.kind < 59) {
                        ((LabelItem) greenGrid.items4[equip.kind - 55]).setEvent(equip);
                        greenGrid.setValue(equip.kind - 55, equip.cost);
                    }
                }
            }
        }
    }

    // one tier for every ten levels from level 20 up to 90
    private static int countLevelTiers(Screen stackScreen) {
        // The owner in value slot 0 is cast without a null check. Level 45 passes the thresholds
        // 20, 30 and 40, giving 3. Level 90 and above gives 8, and below 20 gives 0.
        short level = ((MapObject) stackScreen.getItemValue(0)).getLevel();
        int count = 0;
        for (int threshold = 20; threshold < 100; threshold += 10) {
            if (level >= threshold) {
                count++;
            }
        }
        return count;
    }

    private Item findSelectedItem2(Screen stackScreen) {
        Vector entries;
        if ((entries = getItemList(stackScreen)) == null) {
            return null;
        }
        // Type 3 covers kinds 51 to 54, and type 5 is shifted by 4. A type-5 screen with its
        // cursor on cell 2 looks for kind 57.
        int offset = stackScreen.getType() == 3 ? 0 : 4;
        int pickedIndex = ((GridMenu) stackScreen.activeChild).indices[0];
        int kind = pickedIndex + offset + 51;
        int total = entries.size();
        for (int i = 0; i < total; i++) {
            Item entry = (Item) entries.elementAt(i);
            if (kind == entry.kind) {
                return entry;
            }
        }
        return null;
    }

    public final void onButtonClick(ActionPage stackScreen) {
        byte type;
        // Every type except 6 drops the item held in value slot 1, so a pending held selection
        // survives only clicks on the type-6 page.
        if ((type = stackScreen.getType()) != 6 && stackScreen.getItemValue(1) != null) {
            stackScreen.setItem(1, (Object) null);
        }
        if (type == 7) {
            Messenger.getInstance();
            Messenger.sendPacket(1009, new ShortValue((short) 162));
            return;
        }
        if (type == 8) {
            GameView.setNetworkFlags(true, false);
            Messenger.getInstance();
            Messenger.sendPacket(1009, new ShortValue((short) 166));
            return;
        }
        if (type == 9) {
            Messenger.getInstance();
            Messenger.sendPacket(1009, new ShortValue((short) 61), new ByteValue(4));
            return;
        }
        // Type 1 switches the owner to the world's bvState and rebuilds the panel, unless the
        // owner is already an AutoHuntPanel.
        if (type == 1) {
            if (stackScreen.getItemValue(0) instanceof AutoHuntPanel) {
                return;
            }
            stackScreen.setItem(0, GameWorld.player);
            openEquipPanel(stackScreen);
            return;
        }
        if (type == 2) {
            MountPanelController.getInstance().createPanel(null, 1, 398, GameWorld.handlerList);
            return;
        }
        // Type 6 uses the picked item as the target and the held item as the source. An empty
        // target cell sends id 0, together with the cursor index. The held item is cleared after
        // the move, and the picked item then opens its equip menu.
        if (type == 6) {
            Item selectedItem = this.actionDispatcher.pickItem(stackScreen, MenuController.getInstance().pool, stackScreen.typeId + 6, 0, true, false);
            Item sourceItem = (Item) stackScreen.getItemValue(1);
            int targetIndex = ((GridMenu) stackScreen.activeChild).indices[0];
            if (sourceItem != null) {
                int targetId = 0;
                if (selectedItem != null) {
                    targetId = selectedItem.id;
                }
                moveItemInList(stackScreen, sourceItem, targetId, targetIndex, (byte) 100, 6, -1, 0);
                stackScreen.setItem(1, (Object) null);
            }
            if (selectedItem != null) {
                showEquipMenu(stackScreen, selectedItem);
            }
            return;
        }
        // On slot pages, an occupied slot opens a two-option menu for viewing or unequipping,
        // which onMenuAction2 handles.
        if ((type == 3 || type == 5) && findSelectedItem2(stackScreen) != null) {
            NetMessageHandler.getInstance();
            NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, new String[]{"查看", "卸下"}, stackScreen);
        }
    }

    public final void showUnsealHint(ActionPage stackScreen) {
        if (stackScreen.getType() != 3 && stackScreen.getType() != 5) {
            return;
        }
        // An occupied slot gets the item popup. An empty one gets a level hint only if its
        // combined index is at or beyond the unlocked tier count.
        int equipIndex = ((GridMenu) stackScreen.activeChild).indices[0];
        Item selectedItem;
        if ((selectedItem = findSelectedItem2(stackScreen)) != null) {
            MenuController2.getInstance().showItemPopup(((GridMenu) stackScreen.activeChild).getItemX(equipIndex, false, true), ((GridMenu) stackScreen.activeChild).getItemY(equipIndex, false), selectedItem, 0);
            MenuController2.getInstance().setPopupMode(stackScreen.typeId / 1000 + 1000);
            return;
        }
        int startOffset = countLevelTiers(stackScreen);
        if (stackScreen.getType() == 3 || stackScreen.getType() == 5) {
            int baseOffset = stackScreen.getType() == 3 ? 0 : 4;
            int slotIndex;
            if ((slotIndex = ((GridMenu) stackScreen.activeChild).indices[0]) + baseOffset >= startOffset) {
                // The level required is (slot + offset + 2) * 10, which matches the threshold
                // where countLevelTiers unlocks that index. On a type-5 screen, cursor 1 gives (1
                // + 4 + 2) * 10 = 70.
                MenuController2.getInstance().showPopupLines(((GridMenu) stackScreen.activeChild).getItemX(slotIndex, false, true), ((GridMenu) stackScreen.activeChild).getItemY(slotIndex, false),
                        new String[]{new StringBuffer().append("解封需").append((slotIndex + baseOffset + 2) * 10)
                        .append("级").toString()});
                MenuController2.getInstance().setPopupMode(stackScreen.typeId / 1000 + 1000);
            }
        }
    }

    public final void onItemTouch(ActionPage stackScreen) {
        byte type;
        // Types 11, 6 and 7 each send a single request packet with no item data.
        if ((type = stackScreen.getType()) == 11) {
            Messenger.getInstance();
            Messenger.sendPacket(1009, new ShortValue((short) 169));
            return;
        }
        if (type == 6) {
            Messenger.getInstance();
            Messenger.sendPacket(1009, new ShortValue((short) 164));
            return;
        }
        if (type == 7) {
            Messenger.getInstance();
            Messenger.sendPacket(1009, new ShortValue((short) 165));
            return;
        }
        // Type 8 acts on the recharge item picked at screenId + 8. Category-80 items send packet
        // 179 and are forgotten locally, while other items send packet 59 with the network flags
        // set.
        if (type == 8) {
            Item item;
            if ((item = this.actionDispatcher.pickItem(stackScreen, MenuController.getInstance().pool, stackScreen.typeId + 8, 0, true, false)) != null) {
                if (Item.isInCategory(80, item.code)) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1009, new ShortValue((short) 179), new IntItem(item.id));
                    refreshPanels(item.id);
                    return;
                }
                GameView.setNetworkFlags(true, false);
                Messenger.getInstance();
                Messenger.sendPacket(1009, new ShortValue((short) 59), new IntItem(item.id));
            }
            return;
        }
        GridMenu grid;
        // Types 1 to 5 look at the first cell of the grid whose child id equals the type. State 1
        // sends packet 171; otherwise frameIndex 1 sends packet 167; both carry the cell's row.
        if (type > 0 && 5 >= type && (grid = (GridMenu) stackScreen.getChild2(type)) != null) {
            LabelItem remName;
            if ((remName = (LabelItem) grid.items4[0]) != null) {
                if (remName.state == 1) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1009, new ShortValue((short) 171), new IntItem(remName.row));
                    return;
                }
                if (remName.frameIndex == 1) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1009, new ShortValue((short) 167), new IntItem(remName.row));
                }
            }
        }
    }

/*
 * Drives an item panel in a game client: it turns player settings into reward cells and option
 * flags, and turns button and menu actions on the panel into network packets, dialogs or local
 * slot updates. handleAction is the entry point. It dispatches on the active child's key modulo
 * 100 and on the action code, and hands chosen menu text to handleMenuCommand, which calls
 * openLearnText for two of its commands. Item.inputShown is shared state: it is set when a
 * quantity input opens, and then the next confirm moves or splits the stored item instead of
 * opening a menu. GameWorld lists and inherited fields such as targetKind and lastIndex
 * carry data between these steps.
 */

   /**
    * Reads settings 67, 71 and 72 and takes each value divided by 1000 as an item id. Each
    * positive id gets a label in cells 0 to 2 of grid child 12, and that child is selected. For
    * example, setting 67 = 42005 gives id 42 in cell 0.
    */
   public final void loadRewardCells(Screen screen) {
      if (screen == null) {
         return;
      }
      int first = GameWorld.player.readInt(67);
      int second = GameWorld.player.readInt(71);
      int third = GameWorld.player.readInt(72);
      int firstId = first / 1000;
      int secondId = second / 1000;
      int thirdId = third / 1000;
      GridMenu grid;
      (grid = (GridMenu)screen.getChild2(12)).resize(3);
      int[] ids = new int[]{firstId, secondId, thirdId};
      if (grid != null) {
         for(int index = 0; index < 3; ++index) {
            int id = ids[index];
            if (id > 0) {
               if (grid != null) {
                  grid.setItemFromImage(Item.loadIcon(id, true), index);
               }
               screen.select(12);
            }
         }
      }
      // Integer division truncates toward zero, so settings from -999 to 999 give id 0. An id of 0
      // neither fills a cell nor counts here, so child 12 is deselected only when all three
      // settings are -1000 or less.
      if (firstId < 0 && secondId < 0 && thirdId < 0) {
         screen.deselect(12);
      }
   }

   // A set bit in setting 73 turns the matching option off.
   public static void loadOptionFlags() {
      // Each of bits 1, 2, 4, 8 and 16 maps to its own OptionFlags field. For example, flags = 5
      // leaves bit1Clear and bit4Clear false and sets the other three to true.
      int flags;
      if (((flags = GameWorld.player.readInt(73)) & 1) != 0) {
         MainGameScreen.soundEnabled = false;
      } else {
         MainGameScreen.soundEnabled = true;
      }
      if ((flags & 2) != 0) {
         MainGameScreen.vibrationEnabled = false;
      } else {
         MainGameScreen.vibrationEnabled = true;
      }
      if ((flags & 4) != 0) {
         MainGameScreen.hintsEnabled = false;
      } else {
         MainGameScreen.hintsEnabled = true;
      }
      if ((flags & 8) != 0) {
         MainGameScreen.effectsEnabled = false;
      } else {
         MainGameScreen.effectsEnabled = true;
      }
      if ((flags & 0x10) != 0) {
         MainGameScreen.shadowsEnabled = false;
         // The early return only skips the true assignment below, which gives the same result as
         // the if/else pairs above.
         return;
      }
      MainGameScreen.shadowsEnabled = true;
   }

   /**
    * For each icon byte, builds a label with empty text whose image is an ImageRef with a fixed
    * first argument and that byte. The label goes into the cell with the same index in grid
    * gridId, and that cell's state is reset to 0.
    */
   private static void fillIconCells(Screen screen, byte[] icons, byte gridId) {
      for(int index = 0; index < icons.length; ++index) {
         LabelItem label = new LabelItem("", 0, 0);
         label.setIcon(new Glyph(5722020, icons[index]));
         ((GridMenu)screen.getChild2(gridId)).setItem(label, index);
         ((GridMenu)screen.getChild2(gridId)).setFlag(index, 0);
      }
   }

   /**
    * Sends item operation 28 to the server first, then mirrors the move in a local list. Mode 1
    * uses the Vector stored in page item 2 and sends the raw slot. Any other mode uses
    * GameWorld.bagEntries and sends the slot plus typeToBase(storageType).
    */
   private void moveItemInList(ActionPage page, Item item, int targetId, int slot, byte storageType, int gridId, int actionKey, int mode) {
      Vector entries;
      if (mode == 1) {
         entries = (Vector)page.getItemValue(2);
         Network.sendItemOperation((short)28, item.id, targetId, item.kind, (short)slot, item.stock, 0);
      } else {
         entries = GameWorld.itemEntries;
         Network.sendItemOperation((short)28, item.id, targetId, item.kind, (short)(typeToBase(storageType) + slot), item.stock, 0);
      }

      // The server request has already gone out at this point, so a missing list only skips the
      // local mirror.
      if (entries == null) {
         return;
      }

      int size = entries.size();

      // Swap the slot of the entry that currently occupies the target slot.
      for(int index = 0; index < size; ++index) {
         Item entry = (Item)entries.elementAt(index);
         // Bag entries are matched to the moving item by slotCategory of their stock. Entries in
         // the page list are matched by kind.
         if (GameWorld.itemEntries == entries) {
            if (getTypeByRange(entry.stock) == getTypeByRange(item.stock)) {
               if (entry.stock == slot) {
                  entry.stock = item.stock;
               } else if (entry.stock == item.stock) {
                  item.stock = (short)(typeToBase(storageType) + slot);
               }
            }
         } else if (GameWorld.itemEntries != entries && entry.kind == item.kind) {
            // The occupant of the target slot takes the moving item's old stock, and the moving
            // item takes the target slot. Example with the occupant listed first: item stock 3
            // moves to slot 7, the occupant at 7 becomes 3, then the item becomes 7.
            if (entry.stock == slot) {
               entry.stock = item.stock;
            } else if (entry.stock == item.stock) {
               item.stock = (short)slot;
            }
         }
      }

      // Mode 1 refreshes the page. Other modes redraw the selection on gridId with actionKey.
      if (mode == 1) {
         updatePageInfo(page);
         return;
      }
      actionDispatcher.refreshGrid(page, gridId, actionKey, false, -1);
   }

   /**
    * Does nothing without an active child. The selected item comes from the bag list (MenuController.pool) on grid slotBase
    * + 5. childType is the child's key modulo 100, so a key of 5005 gives 5.
    */
   public final void handleAction(int action, Screen screen) {
      if (screen.getActiveChild() != null) {
         Item selected = actionDispatcher.pickItem(screen, MenuController.getInstance().pool, screen.typeId + 5, 0, true, false);
         final int childType = screen.getActiveChild().getTypeId() % 100;
         // While the quantity input is open, screen item 2 holds the value handleMenuCommand
         // stored there: the screen id or the active child's slotBase.
         if (Item.inputShown) {
            screen.notifySelected(screen.getItem(2).getValue());
         }

         // Dialog confirmations arrive as window 5's key plus an offset. +1 is sent by the dialog
         // opened for child type 7 below, +2 by the flagged-item dialog in openLearnText, and +22
         // applies a change to the page.
         if (action == WindowManager.getInstance().wndIdToKey(5) + 1) {
            Messenger.getInstance();
            Messenger.sendPacket(1009, new ShortValue((short)61), new ByteValue(getStorageType(screen)));
         } else if (action == WindowManager.getInstance().wndIdToKey(5) + 2) {
            NetMessageHandler.sendRequest(selected, selected.quantity);
            this.refreshPanels(selected.id);
         } else if (action == WindowManager.getInstance().wndIdToKey(5) + 22) {
            this.applyChange((ActionPage)screen);
         }

         // -1 and 1789450000 are the two confirm actions. For child types 5, 2 and 10, the second
         // one routes to handleMenuCommand instead of the default handling.
         if (action == -1 || action == 1789450000) {
            if (childType == 5) {
               if (Item.inputShown) {
                  byte storageType = getStorageType(screen);
                  int base = typeToBase(storageType);
                  int slot = ((GridMenu)screen.getChild2(childType)).indices[0];
                  Item moving = (Item)screen.getItemValue(0);
                  // The entered amount is clamped to the stack size. With quantity 10 and 15
                  // entered, amount is 10.
                  int amount = screen.getItem(1).getValue() > moving.quantity ? (int)moving.quantity : screen.getItem(1).getValue();
                  int targetId = 0;
                  if (selected != null) {
                     targetId = selected.id;
                  }

                  // An amount of zero or the whole stack moves the stack locally through
                  // moveItemInList. A partial amount sends packet 135 with the absolute slot, base
                  // + slot, and leaves the local list as it is. The amount is cast to byte, so 200
                  // is sent as -56.
                  if (amount != 0) {
                     if (amount != moving.quantity) {
                        Messenger.getInstance();
                        Messenger.sendPacket(1009, new ShortValue((short)135), new IntItem(moving.id), new ByteValue((byte)amount), new ShortValue((short)slot + base));
                     } else {
                        this.moveItemInList((ActionPage)screen, moving, targetId, slot, storageType, 5, 5012, 0);
                     }
                  } else {
                     this.moveItemInList((ActionPage)screen, moving, targetId, slot, storageType, 5, 5012, 0);
                  }

                  // Clearing the flag makes the next confirm open menus again instead of moving an
                  // item.
                  Item.inputShown = false;
               } else if (selected != null) {
                  if (action == 1789450000) {
                     this.handleMenuCommand(screen);
                  } else {
                     this.showEquipMenu(screen, selected);
                  }
               }
            } else if (childType == 4) {
               actionDispatcher.refreshGrid(screen, screen.typeId + 5, 0, false, -1);
            } else {
               if (childType != 2 && childType != 10) {
                  if (6 == childType) {
                     // Storage types 4 and 8 are sent as 3 and 4. Types 1 and 2 are sent unchanged
                     // with packet 56.
                     byte storageType = getStorageType(screen);
                     if (storageType == 4) {
                        storageType = 3;
                     }

                     if (storageType == 8) {
                        storageType = 4;
                     }

                     Messenger.getInstance();
                     Messenger.sendPacket(1009, new ShortValue((short)56), new ByteValue(storageType));
                     GameView.setNetworkFlags(true, false);
                  } else if (7 == childType) {
                     byte storageType = getStorageType(screen);
                     int level = getOffsetByType(storageType);
                     byte maxLevel;
                     switch(storageType) {
                     case 1:
                        maxLevel = 7;
                        break;
                     case 2:
                        maxLevel = 5;
                        break;
                     case 4:
                        maxLevel = 5;
                        break;
                     case 8:
                        maxLevel = 1;
                        break;
                     case 100:
                        maxLevel = 3;
                        break;
                     default:
                        maxLevel = 1;
                     }

                     int column = mapTypeToColumn(storageType);
                     // Points come from element 17 of the player's values, which must be an
                     // IntItem.
                     int points = ((IntItem)GameWorld.player.attributes.elementAt(17)).value;
                     int[] thresholds = new int[]{20, 50, 100, 180};
                     if (level >= maxLevel) {
                        WindowManager.getInstance().openTimedWnd(Config.otherStrings[16], 0L);
                     } else if (points >= thresholds[level - column]) {
                        StringBuffer buffer = GameUtil.appendText((StringBuffer)null, Config.otherStrings[69] + (level - column + 1) + Config.otherStrings[492] + thresholds[level - column] + Config.otherStrings[493]);
                        // + binds tighter than <<, so the color is (level + 1) * 8. Level 2 gives
                        // 24.
                        GameUtil.appendNumber(buffer, level + 1 << 3);
                        GameUtil.appendText(buffer, Config.otherStrings[491]);
                        // Confirming this dialog returns window 5's key + 1, which handleAction
                        // answers with packet 61.
                        WindowManager.getInstance().openDialog(buffer.toString(), "", WindowManager.getInstance().wndIdToKey(5) + 1, -1, false, screen, null);
                     } else {
                        int missing = thresholds[level - column] - points;
                        WindowManager.getInstance().openTimedWnd(Config.otherStrings[32] + Integer.toString(missing) + Config.otherStrings[494], 0L);
                     }
                  } else if (childType == 8) {
                     Messenger.getInstance();
                     Messenger.sendPacket(1608, new Variant((short)2), new Variant(280000));
                  } else if (childType == 12) {
                     GridMenu grid;
                     // Cell 0 sends 72, cell 1 sends 88 and any other cell sends 89. An empty cell
                     // sends nothing.
                     int cellIndex = (grid = (GridMenu)screen.getChild2(12)).indices[0];
                     LabelItem label = (LabelItem)grid.items4[cellIndex];
                     if (cellIndex == 0 && label != null) {
                        Messenger.getInstance();
                        Messenger.sendPacket(1521, new Variant((short)72), new Variant(0));
                     } else if (cellIndex == 1 && label != null) {
                        Messenger.getInstance();
                        Messenger.sendPacket(1521, new Variant((short)88), new Variant(0));
                     } else if (label != null) {
                        Messenger.getInstance();
                        Messenger.sendPacket(1521, new Variant((short)89), new Variant(0));
                     }
                  }
               } else if (action == 1789450000) {
                  this.handleMenuCommand(screen);
               } else {
                  // The option menu appears only when some entry matches targetKind. For
                  // targetKind 17, the second option is replaced by a literal label.
                  this.mapSlotIndex(childType, screen);
                  if (this.findSelectedItem(false, screen) != null) {
                     String[] options = new String[]{Config.buttonStrings[2], Config.buttonStrings[19]};
                     if (selectedCode == 17) {
                        options = new String[]{Config.buttonStrings[2], "\u57f9\u517b"};
                     }

                     NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, options, screen);
                  }
               }
            }
         }
      }
   }

   /**
    * Returns the first entry in GameWorld.entryList whose kind equals targetKind, or null.
    * getStashSlots runs only when the list is non-empty. With send set, the method also issues
    * item operation 6 for that entry and selects slot 0.
    */
   private Item findSelectedItem(boolean send, Screen screen) {
      int size;
      if ((size = GameWorld.entryList.size()) <= 0) {
         return null;
      } else {
         this.updateSlot(screen);

         for(int index = 0; index < size; ++index) {
            Item entry;
            if ((entry = (Item)GameWorld.entryList.elementAt(index)).kind == selectedCode) {
               if (send) {
                  Network.sendItemOperation((short)6, entry.id, 0, getItemCategory(entry), entry.stock, (short)0, 0);
                  this.dispatcher.setState(0);
               }

               return entry;
            }
         }

         return null;
      }
   }

   /**
    * Types 8 and 4 hide the buttons at slotBase + 7 and + 8, and show slotBase + 6 only for type
    * 4. Types 1 and 2 select the fixed ids 6, 7 and 8, with no slotBase offset. Children 5 and 11
    * always get a transition afterwards.
    */
   public final void updateButtonVisibility(Screen screen) {
      if (getStorageType(screen) == 8 || getStorageType(screen) == 4) {
         if (getStorageType(screen) == 8) {
            screen.deselect(screen.typeId + 6);
         } else {
            screen.select(screen.typeId + 6);
         }

         screen.deselect(screen.typeId + 7);
         screen.deselect(screen.typeId + 8);
      } else if (getStorageType(screen) == 2 || getStorageType(screen) == 1) {
         screen.select(6);
         screen.select(7);
         screen.select(8);
      }

      screen.onTransition(5, false, (byte)0);
      screen.onTransition(11, false, (byte)0);
   }

   /**
    * Compares the text chosen in menu 10 against button strings, and only the first matching
    * branch of the chain runs. The buttonStrings[19] check at the end is separate from the chain.
    */
   private void handleMenuCommand(Screen screen) {
      String command = NetMessageHandler.getSelectedText(10);
      Item selected = actionDispatcher.pickItem(screen, MenuController.getInstance().pool, screen.typeId + 5, 0, true, false);
      if (command.equals(Config.buttonStrings[2])) {
         // When the active child is not the main grid, the item comes from the targetKind match
         // instead of the grid selection.
         if (screen.getActiveChild().typeId != screen.typeId + 5) {
            selected = this.findSelectedItem(false, screen);
         }

         GameView.setNetworkFlags(true, false);
         Messenger.getInstance();
         Messenger.sendPacket(1032, new ByteValue((byte)1), new IntItem(selected.id));
      } else if (command.equals(Config.buttonStrings[3]) || command.equals(Config.textStrings[133].substring(0, 2))) {
         // The item is still on cooldown.
         if (selected != null && selected.cost != 0 && selected.updateTime != 0L && System.currentTimeMillis() - selected.updateTime < (long)(selected.cost * 1000)) {
            // cost is read as seconds. With cost 5 and updateTime 3000 ms ago, 3000 < 5000, so
            // this window shows for 1000 ms and nothing else runs.
            WindowManager.getInstance().openTimedWnd("\u51b7\u5374\u65f6\u95f4\u672a\u5230", 1000L);
            return;
         }

         this.openLearnText(command, screen);
      } else if (command.equals(Config.buttonStrings[4])) {
         // Stores the item, a zero and the screen id, then raises inputShown, so handleAction's
         // next confirm moves this item.
         screen.setItem(0, selected);
         screen.setItem(1, new Variant(0));
         screen.setItem(2, new Variant(screen.getId()));
         Item.inputShown = true;
      } else if (command.equals(Config.buttonStrings[5])) {
         GameView.setNetworkFlags(true, false);
         this.openLearnText(command, screen);
      } else if (Config.otherStrings[387].equals(command)) {
         // Builds one list from handlerList followed by secondaryList. Either list may be null and
         // is then skipped.
         Vector entries = new Vector();
         if (GameWorld.handlerList != null) {
            for(int index = 0; index < GameWorld.handlerList.size(); ++index) {
               entries.addElement((HuntingUnit)GameWorld.handlerList.elementAt(index));
            }
         }

         if (GameWorld.secondaryList != null) {
            for(int index = 0; index < GameWorld.secondaryList.size(); ++index) {
               entries.addElement((HuntingUnit)GameWorld.secondaryList.elementAt(index));
            }
         }

         // screen now refers to the new mount panel, and the selected item's id is stored in its
         // item 4.
         screen = MountPanelController.getInstance().createPanel((ActionPage)null, 2937, 5, entries);
         screen.setItem(4, new Variant(selected.id));
      } else if (command.equals(Config.buttonStrings[8])) {
         GameView.setNetworkFlags(true, false);
         Messenger.getInstance();
         Messenger.sendPacket(1009, new ShortValue((short)59), new IntItem(selected.id));
      } else if (command.equals("\u57f9\u517b")) {
         GameView.setNetworkFlags(true, false);
         Messenger.getInstance();
         Messenger.sendPacket(1608, new ShortValue((short)2), new IntItem(376000));
      } else if (command.equals(Config.buttonStrings[142])) {
         // Same storage as the other quantity command above, except that item 2 holds the active
         // child's slotBase instead of the screen id.
         Item.showSplitInput();
         screen.setItem(0, selected);
         screen.setItem(1, new Variant(0));
         screen.setItem(2, new Variant(screen.getActiveChild().typeId));
      } else if (command.equals("\u53d1\u9001")) {
         WindowManager.getInstance().getOrOpenWnd(21);
         Screen chat = WindowManager.getInstance().findWnd(21);
         String prefix = "";
         GridMenu grid = (GridMenu)screen.getChild2(screen.typeId + 5);
         // The text is a letter for the storage type plus the grid's first selected index, so type
         // 2 with cell 4 gives "c4". Other storage types give only the index. The text goes into
         // field 21010 when battleState is 1 or 5, otherwise into 21001.
         int cellIndex = grid.indices[0];
         switch(getStorageType(screen)) {
         case 1:
            prefix = "a";
            break;
         case 2:
            prefix = "c";
            break;
         case 4:
            prefix = "r";
            break;
         case 8:
            prefix = "n";
         }

         if (chat != null) {
            if (actionDispatcher.state != 1 && actionDispatcher.state != 5) {
               ((TextCell)chat.getChild2(21001)).setText("" + prefix + cellIndex);
            } else {
               ((TextCell)chat.getChild2(21010)).setText("" + prefix + cellIndex);
            }
         }
      } else if (command.equals("\u5bf9\u6bd4")) {
         // Builds the two fields by hand: short 151 followed by the item id.
         Variant[] fields;
         (fields = Messenger.createFields(2))[0].setShortValue((short)151);
         fields[1].setIntValue(selected.id);
         Messenger.getInstance();
         Messenger.sendPacket(1009, fields);
      }

      if (command.equals(Config.buttonStrings[19])) {
         this.findSelectedItem(true, screen);
      }
   }

   /**
    * Acts only when screen item 2 is positive and window 1 is open. The text in field 1003 is
    * parsed and stored in screen item 4 if it is 1 to quantity, and window 1 is closed. Otherwise
    * the field is reset: with quantity 8, an entry of 12 becomes 8. Non-numeric text makes
    * parseInt throw NumberFormatException.
    */
   public final void submitQuantity(Screen screen, Vector slots, int index, int screenId, byte fromType, byte toType) {
      Screen dialog = WindowManager.getInstance().findWnd(1);
      Item item = actionDispatcher.pickItem(screen, slots, 2, 3, true, false);
      if (screen.getItem(2).getValue() > 0) {
         if (dialog == null) {
            return;
         }

         TextCell input;
         int amount = Integer.parseInt((input = (TextCell)dialog.getChild2(1003)).getText().toString());
         if (item.quantity >= amount && amount > 0) {
            screen.setItem(4, new IntItem(amount));
            WindowManager.getInstance().closeWndById(1);
         } else {
            input.setText("" + item.quantity);
         }
      }
   }

   /**
    * When inactive, saves the grid's selected index in lastIndex and sets both states to -1. When
    * active, clears lastIndex and applies the given states.
    */
   public final void setSlotState(Screen screen, int childId, int pressedState, int disabledState, boolean active) {
      if (!active) {
         GridMenu grid = (GridMenu)screen.getChild2(childId);
         lastIndex = grid.indices[0];
         grid.pressedState = -1;
         grid.disabledState = -1;
         return;
      }

      lastIndex = -1;
      ((Widget)screen.getChild2(childId)).pressedState = pressedState;
      screen.getChild2(childId).disabledState = disabledState;
   }

   /**
    * Maps an item to a category by the first type that matches, in a fixed order that is not
    * numeric: type 3 is checked after 7, and 169 after 15. An item with types 0 and 1 gets 1, and
    * an item with no listed type gets 0.
    */
   private static byte getItemCategory(Item item) {
      if (Item.isInCategory(0, item.code)) {
         return 1;
      }
      if (Item.isInCategory(1, item.code)) {
         return 2;
      }
      if (Item.isInCategory(2, item.code)) {
         return 3;
      }
      if (Item.isInCategory(4, item.code)) {
         return 4;
      }
      if (Item.isInCategory(5, item.code)) {
         return 5;
      }
      if (Item.isInCategory(8, item.code)) {
         return 6;
      }
      if (Item.isInCategory(10, item.code)) {
         return 7;
      }
      if (Item.isInCategory(7, item.code)) {
         return 8;
      }
      if (Item.isInCategory(3, item.code)) {
         return 9;
      }
      if (Item.isInCategory(6, item.code)) {
         return 10;
      }
      if (Item.isInCategory(9, item.code)) {
         return 11;
      }
      if (Item.isInCategory(15, item.code)) {
         return 12;
      }
      if (Item.isInCategory(169, item.code)) {
         return 13;
      }
      if (Item.isInCategory(14, item.code)) {
         return 14;
      }
      if (Item.isInCategory(26, item.code)) {
         return 15;
      }
      return 0;
   }

   /**
    * Picks the item according to which window the screen is: 7 uses its bag grid, 5 uses the main
    * grid and 252 uses findStoreItem. When no item is found, nothing happens.
    */
   private void openLearnText(String command, Screen screen) {
      WindowManager windows = WindowManager.getInstance();
      Item item = null;
      if (screen.getTypeId() == WindowManager.wndIdToKey(7)) {
         item = actionDispatcher.pickItem(screen, MenuController.getInstance().pool, 4, 0, true, false);
      } else if (screen.getTypeId() == WindowManager.wndIdToKey(5)) {
         item = actionDispatcher.pickItem(screen, MenuController.getInstance().pool, screen.typeId + 5, 0, true, false);
      } else if (screen.getTypeId() == WindowManager.wndIdToKey(252)) {
         item = this.getRecentItem(screen);
      }

      if (item != null) {
         if (command.equals(Config.buttonStrings[3])) {
            // Items of type 100 or 110 skip this branch and go to the list requests further down.
            if (!Item.isInCategory(100, item.code) && !Item.isInCategory(110, item.code)) {
               if (Item.isInCategory(50, item.code)) {
                  Messenger.getInstance();
                  Messenger.sendPacket(1503, new Variant((byte)1), new Variant(item.id));
                  return;
               }

               // Types 30 and 82 fall through to the code-range check. All other items are used
               // straight away unless type 23 picks a special action.
               if (!Item.isInCategory(30, item.code)) {
                  if (!Item.isInCategory(82, item.code)) {
                     if (Item.isInCategory(23, item.code)) {
                        // Within type 23, the first match among 54, 52, 55, 56, 51 and 61 wins. 54
                        // and 52 open the picker with pickMode 1 or 2. 55 and 56 send the same
                        // packet with last field 1 or 2.
                        if (Item.isInCategory(54, item.code)) {
                           actionDispatcher.pickMode = 1;
                           GameView.setNetworkFlags(false, false);
                           actionDispatcher.open(1, screen, true, null, true, (short)0, -1);
                           return;
                        }

                        if (Item.isInCategory(52, item.code)) {
                           actionDispatcher.pickMode = 2;
                           GameView.setNetworkFlags(false, false);
                           actionDispatcher.open(1, screen, true, null, true, (short)0, -1);
                           return;
                        }

                        if (Item.isInCategory(55, item.code)) {
                           Messenger.getInstance();
                           Messenger.sendPacket(1608, new Variant((short)2), new Variant(115000), new Variant(item.id), new Variant(1));
                           return;
                        }

                        if (Item.isInCategory(56, item.code)) {
                           Messenger.getInstance();
                           Messenger.sendPacket(1608, new Variant((short)2), new Variant(115000), new Variant(item.id), new Variant(2));
                           return;
                        }

                        if (Item.isInCategory(51, item.code)) {
                           Messenger.getInstance();
                           Messenger.sendPacket(1009, new Variant((short)68), new Variant(item.id));
                           WindowManager.getInstance().getOrOpenWnd(13);
                           return;
                        }

                        if (Item.isInCategory(61, item.code)) {
                           actionDispatcher.pickMode = 3;
                           sendTaskResult(item.id, GameWorld.player.getRoleId());
                           return;
                        }

                        sendTaskResult(item.id, GameWorld.player.getRoleId());
                        return;
                     }

                     sendTaskResult(item.id, GameWorld.player.getRoleId());
                     return;
                  }
               }

               long code = Item.toUnsigned((int) item.code);
               // Codes 3400000100 to 3400000499 inclusive (taken unsigned, as the category checks
               // take them) open storage window 11 in mode 2. storageItemId is set before packet
               // 86 is sent and the panel is set up. Window 5 is then hidden and child 5 of the
               // storage panel gets focus.
               if (code >= 3400000100L && code <= 3400000499L) {
                  Screen storagePanel = windows.getOrOpenWnd(11);
                  storageItemId = item.id;
                  uiMode = 2;
                  Messenger.getInstance();
                  Messenger.sendPacket(1009, new Variant((short)86), new Variant(storageItemId));
                  this.populateItems(11001, storagePanel);
                  this.initView(storagePanel);
                  windows.closeWnd5(5);
                  storagePanel.notifySelected(5);
                  return;
               }

               if (Item.isInCategory(62, item.code)) {
                  WindowManager.getInstance().getOrOpenWnd(151);
                  return;
               }

               if (Item.isInCategory(82, item.code)) {
                  Messenger.getInstance();
                  Messenger.sendPacket(1009, new Variant((short)4), new Variant(item.id));
                  return;
               }

               // Type 30 or 82 items outside the code range and not of type 62 or 82 reach this
               // call.
               this.runTask(item);
               return;
            }

            // Types 209 and 12 request a list and open window 47 with their own title and list
            // byte, 2 or 18. Any other type 100 or 110 item is sent as operation 5.
            if (Item.isInCategory(209, item.code)) {
               Messenger.getInstance();
               Messenger.sendPacket(1009, new Variant((short)99), new Variant(item.id));
               Screen listPanel;
               (listPanel = windows.getOrOpenWnd(47)).setLabels("\u6218\u7075\u5217\u8868", Config.buttonStrings[6], Config.buttonStrings[1]);
               listPanel.setItem(1, new ByteValue((byte)2));
               this.showItemList(item);
               return;
            }

            if (Item.isInCategory(12, item.code)) {
               Messenger.getInstance();
               Messenger.sendPacket(1009, new Variant((short)100), new Variant(item.id));
               Screen listPanel;
               (listPanel = windows.getOrOpenWnd(47)).setLabels("\u5750\u9a91\u5217\u8868", Config.buttonStrings[6], Config.buttonStrings[1]);
               listPanel.setItem(1, new Variant((byte)18));
               this.showItemList(item);
               return;
            }

            Network.sendItemOperation((short)5, item.id, 0, getItemCategory(item), item.stock, (short)0, 0);
            return;
         }

         if (command.equals(Config.buttonStrings[5])) {
            GameView.setNetworkFlags(false, false);
            // A bindState of 100 to 199, such as 150, gives 1 here and blocks the command, as does
            // flag bit 2.
            if (item.bindState / 100 == 1) {
               WindowManager.getInstance().openTimedWnd("\u9501\u5b9a" + Config.otherStrings[590], 1000L);
               return;
            }

            if ((item.flags & 2) != 0) {
               WindowManager.getInstance().openTimedWnd(Config.otherStrings[590], 1000L);
               return;
            }

            // Flag bit 1 asks for confirmation with the price as the text color. The reply goes to
            // window 5's key + 2 or window 7's key + 103. On other windows nothing is shown.
            if ((item.flags & 1) != 0) {
               StringBuffer buffer = GameUtil.appendText((StringBuffer)null, "*2");
               GameUtil.appendNumber(buffer, item.price);
               GameUtil.appendText(buffer, Config.otherStrings[14]);
               if (screen.getTypeId() != WindowManager.wndIdToKey(7)) {
                  if (screen.getTypeId() == WindowManager.wndIdToKey(5)) {
                     windows.openDialog(buffer.toString(), "", WindowManager.wndIdToKey(5) + 2, -1, false, screen, null);
                  }
                  return;
               }

               windows.openDialog(buffer.toString(), "", WindowManager.wndIdToKey(7) + 103, -1, false, screen, null);
            } else {
               // Unflagged items are requested at full quantity. The panels are refreshed unless
               // the item has type 37.
               NetMessageHandler.sendRequest(item, item.quantity);
               if (Item.isInCategory(37, item.code)) {
                  return;
               }

               this.refreshPanels(item.id);
            }
         }
      }
   }


    private void showEquipMenu(Screen bg1, Item bp1) {
        String[] options = null;
        byte storageType = getStorageType(bg1);
        Item item2 = bp1;
        long code = item2.code;
        switch (storageType) {
        case 1:
        case 2:
            if ((Item.isInCategory(100, code) && !Item.isInCategory(209, code) || Item.isInCategory(110, code))
                    && !Item.isInCategory(50, code) && !Item.isInCategory(60, code)
                    && !Item.isInCategory(209, code) && !Item.isInCategory(12, code)) {
                options = new String[] {
                    Config.itemMenuLabels[1], Config.itemMenuLabels[0],
                    Config.itemMenuLabels[2], Config.itemMenuLabels[4],
                    Config.itemMenuLabels[5], Config.itemMenuLabels[6],
                    Config.itemMenuLabels[7]
                };
            } else if (Item.isInCategory(60, code)) {
                options = new String[] {
                    Config.itemMenuLabels[1], Config.itemMenuLabels[0],
                    Config.itemMenuLabels[2], Config.itemMenuLabels[4],
                    Config.itemMenuLabels[5], Config.itemMenuLabels[6]
                };
            } else if (Item.isInCategory(50, code)) {
                options = new String[] {
                    Config.itemMenuLabels[1], Config.itemMenuLabels[0],
                    Config.itemMenuLabels[2],
                    Config.itemMenuLabels[5], Config.itemMenuLabels[6]
                };
            } else if (Item.isInCategory(396, code) || Item.isInCategory(37, code)) {
                if (bp1 != null && bp1.isAvailable()) {
                    options = new String[] {
                        Config.itemMenuLabels[1], Config.itemMenuLabels[0],
                        Config.itemMenuLabels[2], Config.itemMenuLabels[3],
                        Config.itemMenuLabels[5], Config.itemMenuLabels[6]
                    };
                } else {
                    options = new String[] {
                        Config.itemMenuLabels[1], Config.itemMenuLabels[0],
                        Config.itemMenuLabels[2],
                        Config.itemMenuLabels[5], Config.itemMenuLabels[6]
                    };
                }
            } else if (Item.isInCategory(39, code) || Item.isInCategory(40, code)
                    || Item.isInCategory(209, code) || Item.isInCategory(12, code)) {
                if (bp1 != null && bp1.isAvailable()) {
                    options = new String[] {
                        Config.itemMenuLabels[0], Config.itemMenuLabels[2],
                        Config.itemMenuLabels[3],
                        Config.itemMenuLabels[5], Config.itemMenuLabels[6]
                    };
                } else if (Item.isInCategory(209, code) || Item.isInCategory(12, code)) {
                    options = new String[] {
                        Config.itemMenuLabels[0], Config.itemMenuLabels[2],
                        Config.itemMenuLabels[4],
                        Config.itemMenuLabels[5], Config.itemMenuLabels[6]
                    };
                } else {
                    options = new String[] {
                        Config.itemMenuLabels[0], Config.itemMenuLabels[2],
                        Config.itemMenuLabels[5], Config.itemMenuLabels[6]
                    };
                }
            } else if (bp1 != null && bp1.isAvailable()) {
                options = new String[] {
                    Config.itemMenuLabels[0], Config.itemMenuLabels[2],
                    Config.itemMenuLabels[3],
                    Config.itemMenuLabels[5], Config.itemMenuLabels[6]
                };
            } else {
                options = new String[] {
                    Config.itemMenuLabels[0], Config.itemMenuLabels[2],
                    Config.itemMenuLabels[5], Config.itemMenuLabels[6]
                };
            }
            break;
        case 4:
            if ((bp1.tier & 2) != 0) {
                options = new String[] {
                    Config.itemMenuLabels[0], Config.itemMenuLabels[3],
                    Config.itemMenuLabels[5]
                };
            } else {
                options = new String[] {
                    Config.itemMenuLabels[0], Config.itemMenuLabels[3],
                    Config.itemMenuLabels[5], Config.itemMenuLabels[6]
                };
            }
            if (Item.toUnsigned((int) code) > Item.toUnsigned(-594967297)
                    && Item.toUnsigned((int) code) <= Item.toUnsigned(-494967297)) {
                if ((bp1.tier & 2) != 0) {
                    options = new String[] {
                        Config.itemMenuLabels[1], Config.itemMenuLabels[0],
                        Config.itemMenuLabels[2], Config.itemMenuLabels[5]
                    };
                } else {
                    options = new String[] {
                        Config.itemMenuLabels[1], Config.itemMenuLabels[0],
                        Config.itemMenuLabels[2], Config.itemMenuLabels[5],
                        Config.itemMenuLabels[6]
                    };
                }
            }
            break;
        case 8:
            options = new String[] {
                Config.itemMenuLabels[0], Config.itemMenuLabels[5],
                Config.itemMenuLabels[6], Config.itemMenuLabels[8]
            };
            break;
        case 100:
            if (!Item.isInCategory(79, code) && !Item.isInCategory(80, code)) {
                if (Item.isInCategory(81, code)) {
                    options = new String[] {
                        "1\u67e5\u770b", "2\u88c5\u5907", "3\u541e\u566c"
                    };
                }
            } else {
                options = new String[] { "1\u67e5\u770b" };
            }
            break;
        }
        if (options != null) {
            NetMessageHandler.numberedOptions = true;
            NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, options, bg1);
        }
    }

    public static void showCurrencyInfo(Screen bg1, int childId) {
        int silver = ((IntItem) GameWorld.player.attributes.elementAt(15)).value;
        int reserveMoney = GameWorld.player.readInt(40);
        StringBuffer buffer;
        StringBuffer buffer1 = GameUtil.appendText(
                buffer = GameUtil.appendText(
                        (StringBuffer) null,
                        (new StringBuffer()).append("*0\u94f6\u4e24:")
                                .append(GameUtil.formatMoneyText(silver))
                                .append("_*0\u50a8\u5907\u91d1:")
                                .append(GameUtil.formatMoneyText(reserveMoney))
                                .append("_*0 \u4ed9\u6676:").toString()),
                (new StringBuffer()).append("").append(GameWorld.player.readInt(17))
                        .toString());
        ((PageView) bg1.getChild2(childId)).clearAll();
        ((PageView) bg1.getChild2(childId)).setText(buffer1.toString());
    }

    public final void sendPetAttributes(Screen bg1) {
        int[] primaryMap = { 1, 3, 5 };
        int[] secondaryMap = { 2, 4, 6 };
        int[] slotIndexes = { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27 };
        int[] attrCodes = {
                21031, 21011, 21021, 22031, 22021, 22011, 24011,
                24021, 23011, 23021, 25021, 25011
        };
        int petCode = (((IntItem) bg1.getItem(2)).value + 1) * 100000
                + (((IntItem) bg1.getItem(0)).value + 1) * 100
                + (((IntItem) bg1.getItem(2)).value + 1) * 10
                + ((IntItem) bg1.getItem(1)).value + 1;
        DataWriter writer;
        (writer = new DataWriter()).writeShort(1001);
        bg1.getClass();
        String name = ((TextCell) bg1.getChild2(10006)).getText().toString();
        try {
            writer.writeString(name);
        } catch (Exception e) {
        }
        writer.writeIntValue(petCode);
        writer.writeByteValue(
                (((IntItem) bg1.getItem(0)).value + 1) * 10
                        + (((IntItem) bg1.getItem(1)).value + 1));
        if (((IntItem) bg1.getItem(2)).value == 0) {
            writer.writeByteValue(primaryMap[((IntItem) bg1.getItem(1)).value]);
        } else {
            writer.writeByteValue(secondaryMap[((IntItem) bg1.getItem(1)).value]);
        }
        writer.writeIntValue(HttpSender.protocolVersion);
        String[] parts = GameUtil.splitString(
                Widget.replace("player_attr", "str4", "data1"), ",");
        writer.writeIntValue(attrCodes[((IntItem) bg1.getItem(3)).value
                + (((IntItem) bg1.getItem(0)).value << 1)]);
        writer.writeString(parts[slotIndexes[((IntItem) bg1.getItem(3)).value
                + (((IntItem) bg1.getItem(0)).value << 1)]]);
        bg1.getClass();
        GridMenu menu;
        int slot = (menu = (GridMenu) bg1
                .getChild2(10024)).indices[0] % 3;
        writer.writeByteValue(slot);
        NetMessageHandler handler = this.connection;
        DataWriter writerCopy = writer;
        handler.dispatchSecondary(writer.bytes.toByteArray());
        GameView.setNetworkFlags(true, false);
        String[] lastLogin;
        if ((lastLogin = GameUtil.loadLastLogin()) != null && lastLogin.length >= 3) {
            GameUtil.saveLastLogin(lastLogin[0], lastLogin[1], lastLogin[2], slot);
        }
    }

    public final void sendSelectedPet(Screen bg1) {
        if (this.account == null) {
            return;
        }
        bg1.getClass();
        GridMenu menu;
        int rowIndex = (menu = (GridMenu) bg1
                .getChild2(10016)).indices[0] / 2;
        Vector rows;
        if ((rows = (Vector) bg1.getItemValue(9)) == null) {
            return;
        }
        Variant[] fields;
        if (rowIndex >= 0 && rowIndex < rows.size()
                && (fields = (Variant[]) rows.elementAt(rowIndex)) != null) {
            int netSetting = GameUtil.loadNetSetting();
            DataWriter writer;
            (writer = new DataWriter()).writeShort(1090);
            writer.writeString(this.account);
            writer.writeString(this.password);
            writer.writeString(fields[1].toString());
            writer.writeIntValue(1);
            writer.writeByteValue(netSetting);
            writer.writeIntValue(311);
            writer.writeString(NetMessageHandler.loadClientId());
            GameUtil.saveAccount(this.account, this.password);
            GameUtil.reportLogin(rowIndex, netSetting, serverId,
                    fields[1].toString(), fields[0].toString());
            NetMessageHandler handler = this.connection;
            DataWriter writerCopy = writer;
            handler.dispatchPrimary(writer.bytes.toByteArray());
            GameView.setNetworkFlags(false, true);
            GameUtil.saveLastLogin(this.account, this.password,
                    fields[1].toString(), 0);
            return;
        }
    }

    private void checkAndSaveAccount(Screen bg1, String account, String password) {
        if (account.trim().equals("")) {
            WindowManager.getInstance().openTimedWnd(
                    Config.otherStrings[376], 1000L);
            bg1.getClass();
            bg1.notifySelected(2015);
            return;
        }
        if (!GameUtil.isAlnumText(account.trim())) {
            WindowManager.getInstance().openTimedWnd(
                    Config.otherStrings[377], 1000L);
            bg1.getClass();
            bg1.notifySelected(2015);
            return;
        }
        if (password.trim().equals("")) {
            WindowManager.getInstance().openTimedWnd(
                    Config.otherStrings[378], 1000L);
            bg1.getClass();
            bg1.notifySelected(2016);
            return;
        }
        if (!GameUtil.isAlnumText(password.trim())) {
            WindowManager.getInstance().openTimedWnd(
                    Config.otherStrings[379], 1000L);
            bg1.getClass();
            bg1.notifySelected(2016);
            return;
        }
        WindowManager.getInstance().getOrOpenWnd(10);
        this.account = account;
        this.password = password;
        WindowManager.getInstance().closeWndById(2);
        startConnection(true, (String) null);
    }

    public final void handleUiEvent(Screen bg1) {
        bg1.getClass();
        String user = ((TextCell) bg1.getChild2(2015)).getText()
                .toString();
        bg1.getClass();
        String pass = ((TextCell) bg1.getChild2(2016)).getText()
                .toString();
        int typeId;
        int id = typeId = bg1.getActiveChild().typeId;
        bg1.getClass();
        if (id == 2015) {
            String message = Config.otherStrings[371];
            bg1.getClass();
            InputBox.showInput(message, 13, 4,
                    ((TextCell) bg1.getChild2(2015)).getText()
                            .toString(), bg1.host);
            return;
        }
        bg1.getClass();
        if (typeId == 2016) {
            String message = Config.otherStrings[372];
            bg1.getClass();
            InputBox.showInput(message, 13, 65536,
                    ((TextCell) bg1.getChild2(2016)).getText()
                            .toString(), bg1.host);
            return;
        }
        bg1.getClass();
        if (typeId == 2006) {
            String[] savedAccount = GameUtil.loadSelectedAccount(
                    "PET_OL_Login_Acount", 1, 0);
            String[] savedLine = GameUtil.loadSelectedAccount(
                    "PET_OL_Login_Line", 1, 0);
            int netSetting = GameUtil.loadNetSetting();
            if (savedAccount != null
                    && user.equals(savedAccount[0])
                    && pass.equals(savedAccount[1])
                    && !" ".equals(savedLine[3])) {
                if (this.isConnecting()) {
                    return;
                }
                this.sendLoginRequest(savedAccount[0], savedAccount[1],
                        savedLine[3]);
                String[] lastLogin;
                if ((lastLogin = GameUtil.loadLastLogin()) == null
                        || lastLogin.length < 4
                        || lastLogin.length >= 4
                        && !savedAccount[0].equals(lastLogin[0])) {
                    GameUtil.saveLastLogin(savedAccount[0], savedAccount[1],
                            savedLine[3], 0);
                }
                return;
            }
            if (!user.equals("") && !pass.equals("")) {
                GameUtil.saveAccount(user, pass);
                GameUtil.reportLogin(0, netSetting, serverId, "", "");
            }
            this.checkAndSaveAccount(bg1, user, pass);
            return;
        }
        bg1.getClass();
        if (typeId == 2007) {
            String[] saved;
            if ((saved = GameUtil.loadSelectedAccount(
                    "PET_OL_Login_Acount", 1, 0)) != null) {
                this.checkAndSaveAccount(bg1, user, pass);
                return;
            }
            if (!Messenger.getInstance().sendEnterRequest()) {
                return;
            }
            LabelItem bd1;
            (bd1 = new LabelItem("正在注册...", Config.colorTable[9], 0))
                    .setSize(90, 24);
            bg1.getClass();
            bd1.typeId = 2099;
            bd1.setPosition(GameView.screenWidth - bd1.width >> 1,
                    (GameView.screenHeight >> 1) - 40);
            bd1.setMarked(true);
            bg1.onChildRemoved(bd1);
            bg1.getClass();
            bg1.notifySelected(2099);
            return;
        }
        bg1.getClass();
        if (typeId == 2010) {
            WindowManager.getInstance().getOrOpenWnd(253);
            return;
        }
        bg1.getClass();
        if (typeId == 2011) {
            WindowManager wnd = WindowManager.getInstance();
            String title = Config.otherStrings[400];
            WindowManager.getInstance();
            int posX = WindowManager.wndIdToKey(2) + 2;
            WindowManager.getInstance();
            wnd.openDialog(title, "", posX,
                    WindowManager.wndIdToKey(2) + 102, false, bg1, null);
            return;
        }
        bg1.getClass();
        if (typeId == 2008) {
            setupLoginScreen(0);
            return;
        }
        bg1.getClass();
        if (typeId == 2009) {
            WindowManager wnd = WindowManager.getInstance();
            String title = Config.otherStrings[400];
            WindowManager.getInstance();
            int posX = WindowManager.wndIdToKey(2) + 5;
            WindowManager.getInstance();
            wnd.openDialog(title, "", posX,
                    WindowManager.wndIdToKey(2) + 101, false, bg1, null);
            return;
        }
        bg1.getClass();
        if (typeId == 2025) {
            bg1.getClass();
            GridMenu menu;
            if ((menu = (GridMenu) bg1
                    .getChild2(2026)).getItemCount() == 0) {
                bg1.getClass();
                bg1.deselect(2026);
                return;
            }
            String[] accounts;
            if ((accounts = GameUtil.loadAccounts()) != null) {
                int length;
                if ((length = accounts.length) > 5) {
                    length = 5;
                }
                GridMenu menu2 = menu;
                menu.resize(length * menu.columnWidths.length);
                for (int index = 0; index < length; index++) {
                    LabelItem bd1;
                    (bd1 = new LabelItem("", 0, 0, 0, 0)).setText(accounts[index]);
                    bd1.styleFlags = 2048;
                    menu.setItem(bd1, index << 1);
                    LabelItem bd2;
                    (bd2 = new LabelItem("", 0, 0, 0, 0)).setIcon(new Glyph(52));
                    menu.setItem(bd2, (index << 1) + 1);
                }
            } else {
                menu.resize(3);
            }
            int cursor = 0;
            GridMenu menu2 = menu;
            menu.indices[0] = cursor;
            bg1.getClass();
            Screen.switchTo(bg1, 2026, true, true);
            return;
        }
        bg1.getClass();
        if (typeId == 2026) {
            bg1.getClass();
            GridMenu menu;
            int length = (menu = (GridMenu) bg1
                    .getChild2(2026)).columnWidths.length;
            GridMenu menu2 = menu;
            int slot;
            int row = (slot = menu.indices[0]) / length;
            if (slot > 0) {
                if ((slot + 1) % length == 0) {
                    int index4 = slot;
                    GridMenu menu5 = menu2;
                    if (menu2.items4[index4] != null) {
                        bg1.setItem(1, new IntItem(row));
                        bg1.getClass();
                        bg1.deselect(2026);
                        bg1.getClass();
                        bg1.notifySelected(2015);
                        WindowManager wnd = WindowManager.getInstance();
                        WindowManager.getInstance();
                        int posX = WindowManager.wndIdToKey(2) + 6;
                        WindowManager.getInstance();
                        wnd.openDialog("您确定要从列表中删除此账号吗？", "", posX,
                                WindowManager.wndIdToKey(2) + 101, false, bg1, null);
                        return;
                    }
                }
            }
            this.applyLoginInfo(bg1,
                    GameUtil.loadSelectedAccount(
                            "PET_OL_Login_Acount", 1, row),
                    GameUtil.loadSelectedAccount(
                            "PET_OL_Login_Line", 1, 0));
        }
    }

    public final void sendLoginRequest(String account, String password, String lineInfo) {
        DataWriter writer;
        int netSetting = GameUtil.loadNetSetting();
        startConnection(false, (String) null);
        (writer = new DataWriter()).writeShort(1067);
        writer.writeString(account);
        writer.writeString(password);
        writer.writeString(lineInfo);
        writer.writeIntValue(311);
        writer.writeString(NetMessageHandler.loadClientId());
        writer.writeByteValue(netSetting);
        this.account = account;
        this.password = password;
        NetMessageHandler handler = this.connection;
        DataWriter writerCopy = writer;
        handler.dispatchPrimary(writer.bytes.toByteArray());
        this.connection.primaryChannel.start();
    }

    public static void applyLoginInfo(Screen bg1, String[] account, String[] line) {
        if (account != null) {
            bg1.getClass();
            ((TextCell) bg1.getChild2(2015)).setText(account[0]);
            bg1.getClass();
            ((TextCell) bg1.getChild2(2016)).setText(account[1]);
            String[] cnNumbers = {
                "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"
            };
            if ((serverId = (byte) Integer.parseInt(line[2])) == -1) {
                bg1.getClass();
                ((LabelItem) bg1
                        .getChild2(2022)).setText("无");
            } else {
                String lineName = line[3];
                bg1.getClass();
                ((LabelItem) bg1.getChild2(2022))
                        .setText(
                                (new StringBuffer()).append(lineName).append("  ")
                                        .append(cnNumbers[serverId]).append("线")
                                        .toString());
            }
            int lineCode = Integer.parseInt(line[1]);
            bg1.notifyResult(lineCode);
            GameUtil.saveNetSetting(lineCode);
            GameUtil.saveAccount(account[0], account[1]);
            String extra = "";
            if (line.length > 4) {
                extra = line[4];
            }
            GameUtil.reportLogin(Integer.parseInt(line[0]), lineCode,
                    serverId, line[3], extra);
        } else {
            bg1.getClass();
            ((TextCell) bg1.getChild2(2015)).setText("");
            bg1.getClass();
            ((TextCell) bg1.getChild2(2016)).setText("");
            bg1.getClass();
            ((LabelItem) bg1.getChild2(2022))
                    .setText("无");
            NetMessageHandler.busy = false;
            bg1.getClass();
            ((LabelItem) bg1.getChild2(2020))
                    .setText((new StringBuffer())
                            .append(((BalanceMessage) bg1.getItem(0)).getText())
                            .append(Config.otherStrings[351]).toString());
            GameUtil.saveNetSetting(0);
            bg1.getClass();
            ((LabelItem) bg1.getChild2(2007)).setIcon(new Glyph(5756820, 10));
        }
        bg1.getClass();
        bg1.deselect(2026);
        bg1.getClass();
        bg1.notifySelected(2015);
    }

    public final void sendAccountInfo(String account, String password) {
        DataWriter writer;
        (writer = new DataWriter()).writeShort(1055);
        writer.writeByteValue(5);
        writer.writeString(account);
        writer.writeString(password);
        NetMessageHandler handler = this.connection;
        DataWriter writerCopy = writer;
        handler.dispatchPrimary(writer.bytes.toByteArray());
    }

    public static void sendItemAction(int value) {
        Variant[] fields;
        (fields = Messenger.createFields(7))[0].setIntValue(0);
        fields[1].setIntValue(GameWorld.player.getId());
        fields[2].setShortValue((short) 0);
        fields[3].setShortValue((short) 0);
        fields[4].setShortValue((short) 0);
        fields[5].setIntValue(value);
        fields[6].setShortValue((short) 152);
        Messenger.getInstance();
        Messenger.sendPacket(1010, fields);
    }

    // Picks the server address and, if requested, restarts the connection thread
    public final void startConnection(boolean z, String address) {
        Object unused = null;
        NetMessageHandler.batched = true;
        String url;
        if (address != null) {
            url = address;
        } else if (NetMessageHandler.busy) {
            url = NetMessageHandler.getServerAddress("http://", true);
        } else {
            url = Config.otherStrings[5];
        }
        this.connection.primaryChannel.title = url;
        BaseThread.threadCount = 0;
        BaseThread.sequence = 0;
        if (z) {
            resetConnection();
            this.connection.primaryChannel.start();
        }
        GameView.reinitialize();
        GameView.setNetworkFlags(false, true);
    }

    // Displays network traffic statistics (sent/received KB, online time)
    public static void showFlowStatistics() {
        Screen bg1;
        (bg1 = WindowManager.getInstance().getOrOpenWnd(102))
                .setItem(0, new IntItem(3));
        bg1.setLabels("流量统计", "清除", "返回");
        bg1.getClass();
        PageView page;
        (page = (PageView) bg1.getChild2(102001)).clearAll();
        page.setText("*0");
        String[] flowData = GameUtil.loadSelectedAccount(
                "PET_OL_FlowData", 1, 0);
        long sent = 0L;
        long received = 0L;
        int savedMinutes = 0;
        if (flowData != null) {
            sent = Long.parseLong(flowData[0]);
            received = Long.parseLong(flowData[1]);
            savedMinutes = Integer.parseInt(flowData[2]);
        }
        long sessionMinutes = (System.currentTimeMillis() - GameView.lastPingTime)
                / 60000L;
        page.setText((new StringBuffer()).append("*9在线时长：*0")
            .append((System.currentTimeMillis() - GameView.lastSyncTime) / 60000L)
            .append("分钟").toString());
        page.setText((new StringBuffer()).append("*9接收数据：*0")
            .append((received + GameView.lastLoadTime) / 1024L).append("KB")
            .toString());
        page.setText((new StringBuffer()).append("*9发送数据：*0")
            .append((sent + GameView.lastSaveTime) / 1024L).append("KB")
            .toString());
        page.setText((new StringBuffer()).append("*9总时长：*0")
            .append((savedMinutes + sessionMinutes) / 60L).append("小时")
            .append((savedMinutes + sessionMinutes) % 60L).append("分钟")
            .toString());
        page.setSize(0, page.getTotalHeight());
    }

    // Accumulates and saves network traffic and session time statistics
    public static void saveFlowData() {
        int minutes = (int) ((System.currentTimeMillis() - GameView.lastPingTime)
                / 60000L);
        GameView.lastPingTime = System.currentTimeMillis();
        String[] flowData = GameUtil.loadSelectedAccount(
                "PET_OL_FlowData", 1, 0);
        long sent = 0L;
        long received = 0L;
        int savedMinutes = 0;
        if (flowData != null) {
            sent = Long.parseLong(flowData[0]);
            received = Long.parseLong(flowData[1]);
            savedMinutes = Integer.parseInt(flowData[2]);
        }
        GameUtil.reportFlow(GameView.lastSaveTime + sent,
                GameView.lastLoadTime + received, minutes + savedMinutes);
        GameView.lastSaveTime = 0L;
        GameView.lastLoadTime = 0L;
    }

    public static void handleActivatePet(ActionPage aw1) {
        byte type;
        if ((type = aw1.getType()) == 2) {
            Messenger.getInstance();
            Messenger.sendPacket(
                    1608,
                    new ShortValue((short) 2),
                    new IntItem(
                            376009));
            GameView.setNetworkFlags(true, true);
            return;
        }
        if (type == 4) {
            GridMenu menu = (GridMenu) aw1.getChild2(4);
            GridMenu menu2 = menu;
            int cell;
            if ((cell = menu.indices[0]) % 4 == 1) {
                int cellIndex = cell;
                GridMenu menu4 = menu2;
                Widget item;
                if ((item = menu2.items4[cellIndex]) != null) {
                    if (((LabelItem) item).getText().equals("激活")) {
                        Messenger.getInstance();
                        Messenger.sendPacket(1103,
                                new ShortValue(
                                        (short) 36),
                                new Variant((byte) 0),
                                new Variant(item.disabledState),
                                new Variant(item.pressedState));
                        return;
                    }
                    Messenger.getInstance();
                    Messenger.sendPacket(
                            1103,
                            new ShortValue(
                                    (short) 34),
                            new Variant(item.disabledState),
                            new Variant(item.pressedState));
                }
            }
        }
    }

    public static void handleItemCommand(ActionPage aw1) {
        byte type;
        if ((type = aw1.getType()) == 2) {
            ActionPage aw2;
            if ((aw2 = (ActionPage) WindowManager.getInstance()
                    .findWnd(600))
                    .getActiveChild() instanceof GridMenu) {
                GridMenu menu;
                int cell = (menu = (GridMenu) aw2
                        .getActiveChild()).indices[0];
                GridMenu menu2 = (GridMenu) aw2.getActiveChild();
                int cellIndex = cell;
                GridMenu menu3 = menu2;
                Widget item = menu2.items4[cellIndex];
                Messenger.getInstance();
                Messenger.sendPacket(
                        1103,
                        new ShortValue(
                                (short) 35),
                        new Variant(item.disabledState),
                        new Variant(item.pressedState));
                Variant[] fields = new Variant[] {
                        new Variant(
                                (short) 33),
                        new Variant(item.disabledState)
                };
                Messenger.getInstance();
                Messenger.sendPacket(
                        1103, fields);
            }
            return;
        }
        if (type == 3) {
            GridMenu menu = (GridMenu) aw1.getChild2(3);
            GridMenu menu2 = menu;
            int cell;
            if ((cell = menu.indices[0]) % 2 == 1) {
                int cellIndex = cell;
                GridMenu menu4 = menu2;
                Widget item;
                if ((item = menu2.items4[cellIndex]) != null) {
                    Messenger.getInstance();
                    Messenger.sendPacket(
                            1103,
                            new ShortValue(
                                    (short) 37),
                            new Variant(((LabelItem) item).buffer[0]));
                }
            }
        }
    }

    /*
     * Members the pieces above call that no piece holds.
     */

    /**
     * Called once by the constructor: creates the list of recently used items that moveToRecent
     * and fillRecentSlots work on.
     */
    private void init()
    {
        this.recentItems = new Vector();
    }

    /**
     * The text typed into the input field (child 1003) of dialog window 1.
     */
    public static String getInputText(Screen screen)
    {
        return ((TextCell)screen.getChild2(1003)).getText().toString();
    }

    /**
     * The amount typed into text cell 2 of list window 265; empty text gives 0.
     */
    public final int parseAmount(Screen screen)
    {
        String text = ((TextCell)screen.getChild2(2)).getText().toString();
        if (text.equals(""))
        {
            return 0;
        }
        return Integer.parseInt(text);
    }

    /**
     * True while the player may invite (no team, or an active team of their own): the friend
     * tab's menu then also offers the invite entry that sendAction handles.
     */
    public final boolean isBlacklistEnabled()
    {
        return GameMenuHandler.getTeamState() <= 1;
    }

    /**
     * Marks the item as the one being used: it becomes the newest entry of the recent list.
     */
    private void prepareUse(Item item)
    {
        this.moveToRecent(item.id);
    }

    /**
     * True while a staged submission (pendingStage 1 or 2) waits for its reply.
     */
    public final boolean isLocked()
    {
        return pendingStage != 0;
    }

    /**
     * Shows (done false) or stops (done true) the blinking cursor cell that marks a pending move
     * on the listed grids; a negative id is skipped.
     */
    private void storeSelection(Screen screen, int firstId, int secondId, int thirdId, boolean done)
    {
        int[] ids = new int[] { firstId, secondId, thirdId };
        for (int i = 0; i < ids.length; i++)
        {
            if (ids[i] >= 0 && screen.getChild2(ids[i]) instanceof GridMenu)
            {
                ((GridMenu)screen.getChild2(ids[i])).cursorVisible = !done;
            }
        }
    }

    /**
     * Keeps the item on window 47 (item 4), the list the item's request fills.
     */
    public final void showItemList(Item item)
    {
        Screen panel = WindowManager.getInstance().findWnd(47);
        if (panel != null)
        {
            panel.setItem(4, new Variant(item.id));
        }
    }

    /**
     * True while GameView's connecting flag (set through setNetworkFlags) is up, so a second
     * login request is not sent.
     */
    public final boolean isConnecting()
    {
        return GameView.isConnecting();
    }

    /**
     * Drops the connection state before the connection thread is started again, and queues the
     * client's info (1073), which opens the new connection and which the server answers with its
     * server list.
     */
    public final void resetConnection()
    {
        this.connection.reset();
        this.sendClientInfo();
    }

    /**
     * Set while a dialog waits for the player's answer (WindowManager.openDialog); isBusy reports
     * it and setStatus changes it.
     */
    public boolean waitingReply;

    /**
     * Account and password of a registration in progress; the ACCOK reply saves them.
     */
    public static String[] pendingLogin;

    /**
     * State kept across a session; a full world reset drops it.
     */
    public static Vector savedState;

    public final boolean isBusy()
    {
        return this.waitingReply;
    }

    public final void setStatus(boolean waiting, String text)
    {
        this.waitingReply = waiting;
        if (text != null) {
            WindowManager.getInstance().openWaitWnd(text);
        }
    }

    /**
     * True when any of the bits in mask are set in value.
     */
    public static boolean hasBit(short value, int mask)
    {
        return (value & mask) != 0;
    }

    /** Tiles (GridNode) of the player's walk, found by Pathfinder; the first is the one last reached. */
    public static Vector path;
    /** Set while the player walks a path this class started; a move by hand ends it. */
    public boolean trackingMove;

    /** The player moved by hand or died: the tracked walk ends. */
    public final void onPlayerMoved() {
        this.trackingMove = false;
        cancelPath();
    }

    /** True when the object is in GameWorld.markedObjects. */
    public final boolean isMarked(MapObject object) {
        return GameWorld.markedObjects != null && GameWorld.markedObjects.contains(object);
    }

    /** Drops the player's path and ends auto walking. */
    public static void cancelPath() {
        if (path != null) {
            path.removeAllElements();
            path = null;
        }
        if (GameWorld.player != null) {
            GameWorld.player.autoWalking = false;
        }
    }

    /**
     * True while trade window 20 is open with this unit as the partner (GameWorld.activeUnit,
     * whose id the trade packets carry).
     */
    public static boolean hasPendingTrade(int unitId)
    {
        return WindowManager.getInstance().findWnd(20) != null && GameWorld.activeUnit != null
                && GameWorld.activeUnit.getId() == unitId;
    }

    // ---- members the action pages call (ActionPage) ----

    /** Control 7005 of the shop opens the option menu of the focused entry. */
    public final void openOptions(Screen screen)
    {
        this.buildOptions(screen);
    }

    /**
     * Confirm on the destination list (window 45): the chosen row of grid 45003 goes to the
     * server as control 45001 of the page (request 1608, sub 2), which answers with the tile to
     * walk to.
     */
    public final void confirmHunt(ActionPage page)
    {
        GridMenu grid = (GridMenu) page.getChild2(45003);
        if (grid == null || grid.columnWidths.length == 0)
        {
            return;
        }
        // The row counts among the entries of the kind shown (45004's focus, 0 all).
        Messenger.getInstance();
        Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(45001),
                new IntItem(grid.indices[0] / grid.columnWidths.length), new IntItem(((ChargeItem) page.getChild2(45004)).focusIndex));
    }

    /** An option chosen in the recharge window (72) is confirmed like its confirm control. */
    public final void openRechargeMenu(ActionPage page)
    {
        MenuController2.getInstance().confirmRecharge(page);
    }

    /** Objects marked on the area map (window 46): the player and GameWorld.markedObjects. */
    public Vector markers = new Vector();

    /** Named points of the area map, each Variant[] {name, x, y}, filled from the server. */
    public Vector points = new Vector();

    /** Window that shows the area map, and ticks counted since its last request. */
    public int mapWndId;
    public int mapTicks;

    public final void refreshMarkers()
    {
        this.markers.removeAllElements();
        if (GameWorld.player != null)
        {
            this.markers.addElement(GameWorld.player);
        }
        if (GameWorld.markedObjects != null)
        {
            for (int i = 0; i < GameWorld.markedObjects.size(); i++)
            {
                this.markers.addElement(GameWorld.markedObjects.elementAt(i));
            }
        }
    }

    public final void setStatus(int wndId)
    {
        this.mapWndId = wndId;
    }

    public final void setCount(int ticks)
    {
        this.mapTicks = ticks;
    }

    /**
     * Called on every tick of the area map: after interval ticks the map data is asked for again
     * (request 1023/63, as when the map is opened).
     */
    public final void sendRequest(int interval)
    {
        if (WindowManager.getInstance().findWnd(this.mapWndId) == null)
        {
            return;
        }
        if (++this.mapTicks >= interval)
        {
            this.mapTicks = 0;
            Messenger.getInstance();
            Messenger.sendPacket(1023, new ShortValue((short) 63));
        }
    }

    /**
     * A key on the area map (window 46) after the main screen has taken it: a direction key moves
     * the player by hand, which ends a tracked walk.
     */
    public final void selectMode(int key)
    {
        if (key == Config.keyCodes[2] || key == Config.keyCodes[3] || key == Config.keyCodes[4]
                || key == Config.keyCodes[5])
        {
            this.onPlayerMoved();
        }
    }

    /** A tap on the area map puts the page's position marker there. */
    public final void handleTap(int x, int y, ActionPage page)
    {
        page.cursorX = x;
        page.cursorY = y;
    }

    // ---- members the in-world HUD (MainGameScreen) uses ----

    /**
     * Timed key prompt of the HUD: [0] seconds shown, [1] the key (1 to 9) that answers it,
     * [2] the text and [3] the start time (longValue). The answer is 1179/2; null when none.
     */
    public Variant[] pendingTextBox;

    /** True while the server-wide team search runs; the HUD shows its banner meanwhile. */
    public boolean showTeamBanner;

    /**
     * Team request kept while auto attack runs: stopping auto attack in state 1 sends 1403/29
     * and clears all three.
     */
    public static int pendingTeamState;
    public static int pendingCode;
    public static int pendingState;

    /** Set to 1 when the crystal shop is asked for (1508). */
    public static int purchaseMode;

    /** Number of server lines the player can switch between; -1 until it is known. */
    public static int lineCount = -1;

    /** Marker mode of the current map; with 0 the minimap shows no markers. */
    public static int mapType;

    public static int getMapType()
    {
        return mapType;
    }

    /** Draws the bar of a timed action while one runs (fading): fadeStep ms from startTime. */
    public final void paintMain(javax.microedition.lcdui.Graphics g)
    {
        if (this.fading) {
            this.drawLoading(g, this.fadeStep, this.startTime);
        }
    }

    /**
     * A menu, a trade or the cancel key takes over from walking: the tracked walk and the path
     * end; with stopActions the player's queued actions are dropped as well.
     */
    public final void closeAll(boolean stopActions)
    {
        this.onPlayerMoved();
        if (stopActions && GameWorld.player != null && GameWorld.player.controller != null) {
            GameWorld.player.controller.clearActions();
        }
    }

    /**
     * A mount picked from a list of type 3 (a type the server sets) goes back to the server like
     * the other server lists: 1608/2 with the page's focused id, the list type and the mount id.
     */
    public final void onMountChosen(ActionPage page, int mountId)
    {
        Messenger.getInstance();
        Messenger.sendPacket(1608, new Variant((short) 2), new Variant(page.getId()), new Variant(3), new Variant(mountId));
    }

    /** Marker drawn on the NPCs (display types 2-7) a player below level 10 is guided to. */
    private static Glyph marker;

    public static Glyph getMarker() {
        if (marker == null) {
            marker = new Glyph(5501616, 2);
        }
        return marker;
    }
}
