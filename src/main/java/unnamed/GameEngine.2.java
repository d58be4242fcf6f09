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
package unnamed;

import java.util.Vector;

public final class GameEngine extends MenuBase {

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
				cmd = (Variant[]) GameWorld.kList.elementAt(row);
			} else if (viewTab == 2) {
				cmd = (Variant[]) GameWorld.lList.elementAt(row);
			} else if (viewTab == 3) {
				cmd = (Variant[]) battleHelper.petList.elementAt(row);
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
				NetSender.getInstance().sendPacket(1019, new ByteValue((byte) 29), cmd[0], cmd[1]);
			} else if (WindowManager.getInstance().wndIdToKey(12) + 2 == action) {
				NetSender.getInstance().sendPacket(1019, new ByteValue((byte) 14), cmd[0], cmd[1]);
			} else if (selected.equals(Resources.textStrings[68])) {
				applyIntItem((IntItem) cmd[0]);
			} else if (selected.equals(Resources.buttonStrings[2])) {
				// Tab 1 has no row array, so gAction is sent as the id.
				if (viewTab == 1) {
					NetSender.getInstance().sendPacket(1608, new ShortValue((short) 2),
							new IntItem(18000), new IntItem(gAction));
				} else {
					NetSender.getInstance().sendPacket(1608, new ShortValue((short) 2),
							new IntItem(18000), cmd[0]);
				}
			} else if (selected.equals(Resources.buttonStrings[12])) {
				// Window 21 is opened with the description and window 12 is closed.
				Screen target = WindowManager.getInstance().getOrOpenWnd(21);
				MenuController.getInstance().startNamed(descStr, target, 1);
				WindowManager.getInstance().closeWndById(12);
			} else if (selected.equals("位置")) {
				NetSender.getInstance().sendPacket(1019, new ByteValue((byte) 42), cmd[0]);
			} else if (selected.equals(Resources.buttonStrings[13])) {
				// The dialog's confirm key is window 12's key plus 2, so confirming re-enters this
				// method and sends the byte-14 packet above.
				WindowManager.getInstance().openDialog(Resources.otherStrings[162] + descStr + Resources.otherStrings[163], 
						"",
						WindowManager.getInstance().wndIdToKey(12) + 2,
						WindowManager.getInstance().wndIdToKey(12) + 102,
						false,
						screen,
						null);
			} else if (selected.equals(Resources.buttonStrings[14])) {
				NetSender.getInstance().sendPacket(1019, new ByteValue((byte) 29), cmd[0], cmd[1]);
			} else if (selected.equals(Resources.buttonStrings[41])) {
				if (viewTab == 3) {
					NetSender.getInstance().sendPacket(1019, new ByteValue((byte) 18), cmd[0], cmd[1]);
				} else if (viewTab == 1) {
					// On tab 1 the current page from item 2 goes along with gAction.
					int currentPage = screen.getItem(2).getValue();
					NetSender.getInstance().sendPacket(1608, new ShortValue((short) 2),
							new IntItem(12003), new IntItem(gAction), new IntItem(currentPage));
				} else {
					NetSender.getInstance().sendPacket(1019, new ByteValue((byte) 30), cmd[0], cmd[1]);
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
			if (selAFG == 3 && battleHelper.petList == null) {
				GameView.setNetworkFlags(true, false);
				NetSender.getInstance().sendPacket(1019, new ByteValue((byte) 28));
				return;
			}
			showPage(obj, 1);
		} else if (g == 8) {
			Screen s = obj;
			String[] arr = null;
			int selectAFG = ((ChargeItem) s.getChild2(12001)).focusIndex;
			// 列表为空时不弹出选项菜单
			if (selectAFG == 0 ? GameWorld.kList.size() > 0 : selectAFG != 2 || GameWorld.lList.size() > 0) {
				// onMenuAction matches the picked option by these same strings, so each label here
				// must have a branch there.
				if (selectAFG == 0) {
					if (isBlacklistEnabled()) {
						arr = (new String[5]);
						arr[0] = Resources.buttonStrings[2];
						arr[1] = Resources.buttonStrings[12];
						arr[2] = Resources.buttonStrings[13];
						arr[3] = Resources.buttonStrings[14];
						arr[4] = Resources.textStrings[68];
					} else {
						arr = (new String[4]);
						arr[0] = Resources.buttonStrings[2];
						arr[1] = Resources.buttonStrings[12];
						arr[2] = Resources.buttonStrings[13];
						arr[3] = Resources.buttonStrings[14];
					}
				} else if (selectAFG == 2) {
					arr = (new String[2]);
					arr[0] = Resources.buttonStrings[2];
					arr[1] = Resources.buttonStrings[41];
				} else if (selectAFG == 3) {
					// Entry 21 of bvState decides whether tab 3 also offers "位置".
					if (((ByteValue) GameWorld.bvState.entries.elementAt(21)).value == 0) {
						arr = (new String[3]);
						arr[0] = Resources.buttonStrings[2];
						arr[1] = Resources.buttonStrings[12];
						arr[2] = Resources.buttonStrings[41];
					} else {
						arr = (new String[4]);
						arr[0] = Resources.buttonStrings[2];
						arr[1] = Resources.buttonStrings[12];
						arr[2] = "位置";
						arr[3] = Resources.buttonStrings[41];
					}
				} else if (selectAFG == 1) {
					arr = (new String[4]);
					arr[0] = Resources.buttonStrings[2];
					arr[1] = "加友";
					arr[2] = Resources.buttonStrings[12];
					arr[3] = Resources.buttonStrings[41];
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
			obj.setItem(new LabelItem(arr[type * 3 + i], Resources.colorTable[9], 0), i);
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
				battleHelper.applyMove(screen, screen.getItem(1).getValue(), position, screen.getItem(7).getValue());
			} else if (mode == 3) {
				// Modes 3 and 4 store the new page in item 1 before requesting it.
				screen.setItem(1, new IntItem(position));
				NetSender.getInstance().sendPacket(1527, new ByteValue((byte) 4), new IntItem(311), new ByteValue((byte) position));
			} else if (mode == 4) {
				screen.setItem(1, new IntItem(position));
				NetSender.getInstance().sendPacket(1527, new ByteValue((byte) 5), new ByteValue((byte) position));
			} else if (mode == 5) {
				ActionPage obj = (ActionPage) screen;
				Variant flag = obj.getItem(4);
				// Item 4's boolean picks 34 or 38 as the packet's leading short.
				int kind = flag.booleanValue ? 34 : 38;
				Variant value[] = {new Variant((short) kind), obj.getItem(2), new Variant((byte) position), new Variant((byte) 7)};
				NetSender.getInstance().sendPacket(1130, value);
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
		if (act.getId() == act.baseId + 2) {
			MessageBox.showInput(Resources.otherStrings[375], 4,
					0, ((TextCell) act.getChild2(act.getId())).getText().toString(), act);
		} else if (act.getId() == act.baseId + 5) {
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
				ca.setItem(new LabelItem(arr2[i], Resources.colorTable[6], 0), i);
			}
		} else if (act.getId() == act.baseId + 9) {
			String[] arr2 = (GameUtil.splitString(Widget.replace("SwornStr", "str3", "data1"), ","));
			int j = ((GridMenu) act.getChild2(9)).indices[0];
			((LabelItem) act.getChild2(4)).setText("【" + arr2[j] + "】");

			((LabelItem) act.getChild2(4)).color = Resources.colorTable[3];

			// Item 0 keeps the chosen suffix for the +8 step to send.
			act.setItem(0, new BalanceMessage(arr2[j]));
			act.deselect(act.baseId + 9);

			act.notifySelected(5);

			((PageView) act.getChild2(7)).clearAll();
			((PageView) act.getChild2(7)).setText(((TextCell) act.getChild2(2)).getText().toString() + arr[GameWorld.bList.size() - 2] + arr2[j]);

		} else if (act.getId() == act.baseId + 8) {
			// Submits only when GameUtil.isWideText accepts the trimmed prefix; otherwise a
			// two-second message is shown.
			if (GameUtil.isWideText(((TextCell) act.getChild2(2)).getText().toString().trim())) {
				NetSender.getInstance().sendPacket(1178, new ByteValue((byte) 0),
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
		NetSender.getInstance().sendPacket(1403, arr2);
		WindowManager.getInstance().closeWndById(93);
	}

	//添加物品到物品栏并关闭窗口
	public static void addItemToSlot(Item item) {
		Screen obj;
		// The request is sent only while window 67 is on its baseId+5 page; window 93 closes
		// either way.
		if ((obj = WindowManager.getInstance().findWnd(67)) != null) {
			if (obj.getId() == obj.baseId + 5) {
				NetSender.getInstance().sendPacket(1521, new ShortValue((short) 24), new IntItem(item.id));
				obj.setItem(0, item);
			}
		}
		WindowManager.getInstance().closeWndById(93);
	}

	//显示附魔信息
	public final void showMagicInfo(int idx, ActionPage page) {
		// magicList holds triples; entry idx shows elements idx*3+1 and idx*3+2, so idx 2 shows
		// elements 7 and 8.
		int cnt = magicList.size() / 3;
		((PageView) page.findWidget(251004)).clearAll();
		if (page != null && page.findWidget(251004) != null && idx >= 0 && idx < cnt) {
			((PageView) page.findWidget(251004)).setText("*9名称：*9"
					+ magicList.elementAt(idx * 3 + 1) + "_"
					+ "*9附魔：*9" + magicList.elementAt(idx * 3 + 2)
					+ "_*9附魔材料：*9" + page.getItem(1)
					+ "_*3附魔后效果：*3" + page.getItem(2));
			((PageView) page.findWidget(251004)).setSize(0, ((PageView) page.findWidget(251004)).getTotalHeight());
			// Runs after the view is resized to its text height.
			page.updateContentWidth();
		}
		return;
	}

	//应用追加数据
	public final void applyEnchantData(NetSender packet) {
		// Two values from offset 8 are read; the count at byte 19 then sets the sizes of the next
		// two blocks.
		Variant[] arr3 = GameUtil.readVariants(8, 2, packet);
		byte cnt;
		// A zero count returns before the window is touched.
		if ((cnt = packet.getByte(19)) == 0)
			return;
		// The first block holds 11 + cnt*4 values from index 15; cnt 2 gives 19 values.
		Variant[] arr1 = GameUtil.readVariants(11 + (cnt << 2), 15, packet);
		// The second block starts right after the first, and its length comes from the byte at 30
		// + cnt*4.
		Variant[] arr2 = GameUtil.readVariants(11 + (packet.getByte(30 + (cnt << 2)) << 2), 15 + arr1.length, packet);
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
		PageView b1 = (PageView) obj.getChild2(obj.baseId + 6);
		PageView b2 = (PageView) obj.getChild2(obj.baseId + 12);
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
		PageView rateView = (PageView) obj.getChild2(obj.baseId + 8);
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
		((ChargeItem) obj.getChild2(67009)).setRange(0, ((ChargeItem) obj.getChild2(67009)).getContentHeight() + 12);
		((GridMenu) obj.getChild2(67005)).targetId = 67007;
		obj.onTransition(obj.baseId + 5, false, (byte) 0);
		obj.onTransition(obj.baseId + 1, false, (byte) 0);
		((ActionPage) obj).updateContentWidth();
		return;
	}

	//构建物品详情
	private StringBuffer buildItemDescription(Screen screen, Item item, PageView p, byte level) {
		// The same icon cell goes into both grids, baseId+5 and baseId+10.
		LabelItem c2 = new LabelItem("", 0, 0);
		c2.setIcon(Item.loadIcon(item.iconId, true));
		c2.setBlinkTime(item.code);
		((GridMenu) screen.getChild2(screen.baseId + 5)).setItem(c2, 0);
		((GridMenu) screen.getChild2(screen.baseId + 10)).setItem(c2, 0);
		String str;
		str = GameUtil.formatCode(item.code);
		p.clearAll();
		StringBuffer sb = GameUtil.appendText((StringBuffer) null, "名称:" + str + item.label + "[追加" + level + "级]_");
		String[] arr = (new String[]{
			Resources.otherStrings[177],
			Resources.otherStrings[178],
			Resources.otherStrings[179],
			Resources.otherStrings[180],
			Resources.otherStrings[181]});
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
			lw.setItemText("请放入主装备", Resources.colorTable[6], 1);
		}
		Glyph img = new Glyph(5610000);
		rw.setItemFromImage(img, 0);
		rw.setItemText("请放入副装备", Resources.colorTable[6], 1);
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
		ca.setItemText(c.label, Resources.colorTable[6], 1);
		// A null title stops after the slot cell is updated.
		if (title == null)
			return;
		PageView txt;
		if ((txt = (PageView) obj.getChild2(5)) == null)
			return;
		txt.clearAll();
		txt.setText("消耗：_" + title);
		txt.setSize(0, txt.getTotalHeight());
		obj.getChild2(4).targetId = 5;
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
				NetSender.getInstance().sendPacket(1521, new ShortValue((short) 69), new IntItem(c.id));
			} else {
				NetSender.getInstance().sendPacket(1521, new ShortValue((short) 90), new IntItem(c.id));
			}
		} else if (type == 3) {
			obj.setItem(1, c);
			Item c1;
			if ((c1 = (Item) obj.getItemValue(0)) == null)
				return;

			if (status == 0) {
				NetSender.getInstance().sendPacket(1521, new ShortValue((short) 27), new IntItem(c1.id), new IntItem(c.id));
			} else {
				NetSender.getInstance().sendPacket(1521, new ShortValue((short) 91), new IntItem(c1.id), new IntItem(c.id));
			}
		}
		// Not reached when type 3 has no main item.
		WindowManager.getInstance().closeWndById(93);
	}
}
