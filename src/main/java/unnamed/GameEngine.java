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

public final class GameEngine extends MenuBase
{
  public static boolean enabled = true;
  public int pageIndex;
	public static long lastActionTime = 0L;
  private byte[] keyCodes = { 10, 11, 12, 13, 14, 15, 16, 17, 18, 7, 8, 0 };
  public short[] baseStats;
	public short[] gemCosts;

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
		if (instance == null)
      instance = new GameEngine();

		return instance;
	}

	/**
	 * Opens window 102, or reuses it if it is already open, relabels its buttons and shows the
	 * message's string at index 1 in its text view 102001.
	 */
	public static void showDetails(Messenger msg)
  {
    ActionPage page = (ActionPage)WindowManager.getInstance().getOrOpenWnd(102);
    page.setLabels("详细说明", "操作", "返回");
    ((PageView)page.getChild2(102001)).setText(msg.getString(1));
  }

	/**
	 * Maps the storage tab focused on the screen to a type code. The screen code divided by 1000
	 * picks which child holds the tab selector, so code 5003 reads child 5007. Groups 399 and 398
	 * return 101 and 100 directly without reading any tab. If the selector child is missing, the
	 * default label applies and gives 1, and any label not listed also gives 1.
	 */
	public static byte getStorageType(Screen screen)
  {
		String label = Resources.buttonStrings[106];
		int childId = 0;
    int group = screen.getCode() / 1000;

    // Each screen group keeps its storage tab selector under a different child id
		switch (group) {
      case 4:
        childId = 9;
        break;
      case 5:
        childId = screen.getCode() + 4;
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
      if (current.equals(Resources.buttonStrings[106])) {
        result = 1;
      } else if (current.equals(Resources.buttonStrings[48])) {
        result = 2;
      } else if (current.equals(Resources.buttonStrings[80])) {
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
    short priceSlot = ((ShortValue)GameWorld.bvState.list.elementAt(9)).value;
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
    Vector entries = (Vector)page.getObject(2);

		int currentPage = page.getVariant(0).getValue();
		int itemCount = page.getVariant(1).getValue();
		int isPrivate = page.getVariant(8).getValue();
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

    if ((code == Resources.keyCodes[1]) || (code == Resources.keyCodes[6])) {
      ChargeItem resultEl;
      // A pending move takes this confirm as its target. The cursor cell is the target index, and
      // on the storage grid 8 is added per page after the first, so cell 5 on page 3 becomes 21.
      if (Item.inputShown) {
        GridMenu gridMenu = (GridMenu)page.getChild2(action);
        int id = gridMenu.indices[0];

        if (action == 4)
        {
          int mpage = page.getVariant(0).getValue();
          id += (mpage - 1 << 3);
        }

        Item mit = (Item)page.getObject(5);
        // The count from variant 3 is capped at the item's quantity. The 移动 choice sets variant 3
        // to 0, so a plain move takes the local branch below, while a nonzero count stored by
        // applyChange is sent to the server.
        int num = page.getVariant(3).getValue() > mit.quantity ? (int)mit.quantity : page.getVariant(3).getValue();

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
          itemVector = (Vector)page.getObject(2);
          Item target = null;
          if (page.getType() == 4) {
            page.getVariant(0);
            page.getChild2(page.firstChild + 4);

            for (int k = 0; k < itemVector.size(); k++) {
              Item candidate = (Item)itemVector.elementAt(k);
              if (candidate.stock == id) {
                target = candidate;
                break;
              }
            }
          } else {
            target = battleHelper.selectItem(page, itemVector, page.firstChild + 4, 0, true, false);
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
        Item item = findItemAt(page, (Vector)page.getObject(2));
        if (page.getVariant(8).getValue() != 0) {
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
        Vector list = battleHelper.listItems(page, bPosType, -1);
        Item selected = battleHelper.selectItem(page, list, 10, 0, true, false);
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
        int curPage = page.getVariant(0).getValue() + delta;
        int comp = page.getVariant(1).getValue();

        GridMenu pGrid = (GridMenu)page.getChild2(4);

        int isPrivate = page.getVariant(8).getValue();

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
          page.setVariant(0, new Variant(curPage));
          updatePageInfo(page);
        }
        else if ((isPrivate != 0) && (curPage <= totalPages) && (curPage > 0)) {
          page.setVariant(0, new Variant(curPage));
          updatePageInfo(page);
				}
			}
      else if (action == 5) {
        Messenger.getInstance(); Messenger.sendPacket(1009, new ShortValue((short)40), new Variant(MainGameScreen.pendingCount2));
      }
      else if ((action == 6) || (action == 7)) {
        // Ask for the money amount to deposit (6) or withdraw (7)
        String prefix = (action == 6) ? "可存" : "可取";
        // State slots 15 and 16 supply the amount shown in the prompt; the OK key wndIdToKey(4) +
        // 1 is the key handleClick treats as the amount confirmation.
        int slot = (action == 6) ? 15 : 16;
        WindowManager manager = WindowManager.getInstance();
        String prompt = prefix + "钱:" + GameUtil.formatMoneyText(GameWorld.bvState.computeSlotValue(slot)) + "_*0    请输入";
        int okKey = WindowManager.getInstance().wndIdToKey(4) + 1;
        manager.openInputDialog(prompt, okKey, WindowManager.getInstance().wndIdToKey(4) + 101, page);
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
      page.notifySelected(page.getVariant(4).getValue());
    }

    // Refreshes the info panel for the item under the cursor on either item page. The amounts
    // passed are slot 16 first, then slot 15, and showStorageInfo shows them in that order.
    if ((action == 4) || (action == 10)) {
      Item item = null;
      String itemLabelText = "";
      if (action == 4)
        item = findItemAt(page, (Vector)page.getObject(2));
      else {
        byte pos = getStorageType(page);
        Vector list = battleHelper.listItems(page, pos, -1);
        item = battleHelper.selectItem(page, list, 10, 0, true, false);
      }

      if (item != null) {
        // The item text is "*", then the number parsed from the helper string after its first
        // character, then the label; parseInt throws if that remainder is not numeric.
        int index = Integer.parseInt(GameUtil.randomInt(item.code).substring(1));
        itemLabelText = "*" + index + item.label;
      }

      int amount2 = GameWorld.bvState.computeSlotValue(15);
      int withdrawableMoney = GameWorld.bvState.computeSlotValue(16);
      String withdrawText = GameUtil.formatMoneyText(withdrawableMoney);
      String storeText = GameUtil.formatMoneyText(amount2);

      showStorageInfo(page, itemLabel, withdrawText, storeText, itemLabelText);
    }
    else if (action == 9) {
      battleHelper.refreshSelection(page, 10, 0, false, -1);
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
    if (screen.getVariant(8).getValue() == 0)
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
        WindowManager.getInstance().openTimedWnd(Resources.otherStrings[17], 0L);
        return;
      }

      if ((handle == 11) && (number > ((Variant)GameWorld.bvState.list.elementAt(16)).getValue())) {
        WindowManager.getInstance().openTimedWnd("阁下没有这么多钱", 0L);
        return;
      }

      Network.sendItemOperation((short)handle, MainGameScreen.pendingCount2, number, (byte)0, (short)0, (short)0, 0);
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
      Vector list = battleHelper.listItems(page, pos, -1);
      Item item = battleHelper.selectItem(page, list, 10, 0, true, false);

      if (page.getVariant(6).getValue() != 1) {
        WindowManager.getInstance().openTimedWnd("您没有该仓库的存储权限！", 1000L);
      } else if (page.getVariant(8).getValue() == 0) {
        Network.sendItemOperation((short)29, MainGameScreen.pendingCount2, item.id, item.kind, (short)0, (short)0, 0);
        GameWorld.removeEntryById(item.id);
      } else {
        askQuantity(page, item, 1);
      }
    } else if (selected.equals("取出")) {
      Item item = findItemAt(page, (Vector)page.getObject(2));
      if (page.getVariant(7).getValue() != 1) {
        WindowManager.getInstance().openTimedWnd("您没有该仓库的提取权限！", 1000L);
      } else if (page.getVariant(8).getValue() == 0) {
        Network.sendItemOperation((short)30, MainGameScreen.pendingCount2, item.id, item.kind, (short)0, (short)0, 0);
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
      Item item = (Item)page.getObject(5);
      Messenger.getInstance(); Messenger.sendPacket(1032, new ByteValue((byte)1), new IntItem(item.id));
    } else if (selected.equals("移动")) {
      page.setVariant(3, new Variant(0));
      page.setVariant(4, new Variant(page.getId()));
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
    int pageNum = page.getVariant(0).getValue();
    int stockStart = 0;

    if (page.getVariant(8).getValue() != 0) {
      stockStart = 40 * (pageNum - 1);
    } else {
      int compSize = page.getVariant(1).getValue();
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
    screen.setVariant(8, new ByteValue(state));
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

    int group = page.getCode() / 1000;
		int value = Integer.parseInt(text);
    switch (group)
    {
      case 4:
        page.setVariant(3, new Variant(value));
        page.setVariant(4, new Variant(page.getId()));
        break;
      case 5:
        page.setVariant(1, new Variant(value));
        break;
      case 7:
        page.setVariant(4, new Variant(value));
        page.setVariant(3, new Variant(page.getId()));
    }

    WindowManager.getInstance().closeWndById(1);
    Item.inputShown = true;
	}
}
