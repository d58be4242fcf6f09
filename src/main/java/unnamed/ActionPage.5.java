package unnamed;
import java.util.Vector;

import work.main.MyMidlet;

/**
 * ActionPage: 负责窗口内的按键导航与滚动，并将选中控件的动作下发为网络消息。
 */
public class ActionPage extends Screen
{
	private int count;
	
	private int lastTouchY;
	
	private long lastActionTime = 0L;
	
	private static int pendingCount = 0;	
	
	private static int savedIndex;
	private static int focusIndex;

	/**
	 * 调整滚动偏移以支持上下翻页与聚焦子项对齐。
	 * @param up true 向上滚动，false 向下滚动
	 * @return 总是返回 false
	 */
	private boolean adjustScroll(boolean up)
	{
		boolean hasChild = getActiveChild() != null;

		// Without an active child, a page whose content fits within the height minus 30 has
		// nothing to scroll.
		if (!hasChild && this.scrollRange <= this.height - 30)
		{
			return false;
		}

		// Default step of 25 pixels; with an active child the step becomes that child's height, so
		// scrolling moves one child at a time.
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

			this.scrollOffset = this.scrollOffset - step;
			
			if (this.scrollOffset < 0)
			{
				this.scrollOffset = 0;
			}
		}
		else
		{
			// The visible height depends on state: 3 and -1 keep the full height, 2 loses 30
			// pixels (5 plus a 25-pixel bar), and any other state loses 25.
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
				this.scrollOffset = this.scrollOffset + step;
				// index moves by the same amount as scrollOffset so the two stay in step; every
				// later change to scrollOffset in this branch is mirrored on index, except the
				// final clamps.
				this.index = this.index + step;

				int childStep = step;
				int padding = getActiveChild().getPadding();

				// If the child's bottom (padding plus its height) lies below the window's lower
				// edge minus the 30-pixel bottom bar, scroll further by the overflow. Example:
				// posY 0, height 300, padding 260, step 40 gives 300 > 270, so 30 more pixels.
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
			
			// Clamp so the view never scrolls past the content end. Example: scrollRange 500,
			// visibleHeight 270, offset 250 leaves 250 < 270, so offset becomes 230.
			if (this.scrollRange - this.scrollOffset < visibleHeight)
			{
				this.scrollOffset = this.scrollRange - visibleHeight;
			}

			// When the content is shorter than the visible height the clamp above goes negative;
			// this pins it back to 0.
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
		if (screen.activeChild != null
				&& screen.activeChild.getKind() == 4
				&& (((Widget) screen.activeChild).styleFlags & 8) != 0)
		{
			ChargeItem chargeItem = (ChargeItem) screen.activeChild;

			if (((PageView) chargeItem.target).pressedState == 35)
			{
				NetSender.begin();

				NetSender.send(1608,
						new ShortValue(
								(short) 2),
						new IntItem(chargeItem.typeId),
						new IntItem(((PageView) chargeItem.target).pressedState),
						new IntItem(chargeItem.target.disabledState),
						new IntItem(chargeItem.target.normalState),
						new IntItem(chargeItem.target.focusState),
						new IntItem(chargeItem.getCharges()));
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

		if (actionCode == 1789450000)
		{
			option = (
				NetMessageHandler.getInstance()).getSelectedText(
					10);
		}

		// A window with no focused child but a valid normalState sends message 1608 built by hand:
		// a short 2, typeId + normalState, then every int in that label's buffer. The cast assumes
		// getChild2(normalState) is a LabelItem.
		if (screen.getActiveChild() == null && screen.normalState != -1)
		{
			Variant args[] = NetSender.allocArgs(2);
			args[0].setShortValue((short) 2);
			args[1].setIntValue(screen.typeId + screen.normalState);
			NetSender.begin();

			int buffer[] =
				((LabelItem) screen.getChild2(screen.normalState)).
					buffer;
			Variant argsCopy[] = args;

			int messageId = 1608;
			DataWriter writer = new DataWriter();
			writer.writeShort(messageId);
			if (argsCopy != null)
			{
				// Argument and buffer counts are stored in a byte, so only the first 127 entries
				// are written; longer arrays are cut short.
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
				Network.handler;
			handler.dispatchSecondary(writer.bytes.toByteArray());
		}

		// This null check comes after screen has already been dereferenced above, so a null screen
		// fails before it is reached.
		if (screen == null)
			return;

		if (screen.getActiveChild() == null)
			return;

		if (!screen.getActiveChild().isMarked())
			return;

		byte kind = screen.getActiveChild().getKind();
		int childId = screen.getActiveChild().getTypeId();

		if (kind == 2)
		{
			LabelItem label = (LabelItem) screen.getActiveChild();

			if (!label.isMarked())
				return;

			// Label ids ending in 60 to 69 first upload the contents of every selectable input
			// field, then send the label action itself.
			if (childId % 100 >= 60 && childId % 100 < 70)
			{
				Vector vector = sortIds(collectSelectableEntities());
				for (int page = 0; vector.size() > 0; page++)
				{
					// 每批最多发送 5 个输入框的内容
					byte batch = (byte) (vector.size() > 5 ? 5 : vector.size());
					Variant batchArgs[] = NetSender.allocArgs(batch + 3);
					batchArgs[0].setShortValue((short) 9);
					batchArgs[1].setByteValue(page);
					batchArgs[2].setByteValue(batch);

					for (int k = 0; k < batch; k++)
					{
						TextCell cell = (TextCell) screen.getChild2(((Variant) vector.elementAt(k)).getValue());
						if ((cell.styleFlags & 16) != 0)
							batchArgs[k + 3].setStringValue(cell.getMaskedText().toString());
						else
							batchArgs[k + 3].setStringValue(cell.getText().toString());
					}

					// Remove the items just sent from the front, so each pass of the loop handles
					// the next batch and the page counter rises.
					for (int k = 0; k < batch; k++)
					{
						vector.removeElementAt(0);
					}

					NetSender.begin();

					NetSender.send(1608,
						 batchArgs);
				}
			}

			// A label with no buffer gets the default payload {1, 0}; a buffer whose first value
			// is 0 means send nothing.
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

			Variant values[] = NetSender.allocArgs(bufferCount + 2);
			values[0].setShortValue((short) 2);
			values[1].setIntValue(childId);

			for (int k = 0; k < bufferCount; k++)
			{
				values[k + 2].setIntValue(label.buffer[k]);
			}

			NetSender.begin();

			NetSender.send(1608,
				 values);
		}
		else if (kind == 4)
		{
			// Unlike the other branches, this one reads this page's active child rather than
			// screen's.
			ChargeItem chargeItem = (ChargeItem) getActiveChild();
			int chargeCount = chargeItem.count;

			// A pending option text, read only when actionCode is 1789450000, takes precedence
			// over a normal tap.
			if (!option.equals(""))
			{
				this.handlePendingOption(
					(ActionPage) screen,
					option,
					chargeItem.getLinked(),
					childId, chargeCount);

				return;
			}

			if (screen == null)
				return;

			if (chargeItem.target == null)
				return;

			this.handleCellTap(screen, chargeItem.target, childId, kind,
				chargeItem);
		}
		else if (kind == 7)
		{
			TextCell textCell = (TextCell) this.getActiveChild();
			String text;
			if ((textCell.styleFlags & 16) != 0)
				text = textCell.getMaskedText().toString();
			else
				text = textCell.getText().toString();
			// Child 231003 takes a number. A non-empty value is parsed with Integer.parseInt, so
			// any non-numeric text throws; a zero is rejected with a prompt that closes after 3000
			// ms.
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
				NetSender.begin();
				NetSender.send(1608,
					new ShortValue(
						(short) 2),
					new IntItem(childId),
					new IntItem(value),
					new IntItem(1));
			}
			else
			{
				if (textCell.inputBox == null)
					InputBox.open("请输入", textCell.range[0], textCell.range[1], text, this);
				else
					MyMidlet.setDisplayable(new InputBox("请输入", this, this));
			}
		}
		else if (kind == 11)
		{
			if (this.applyConsumable(screen.getActiveChild()))
			{
				ChargeItem consumable = (ChargeItem) screen
					.getActiveChild();

				if (consumable != null)
				{
					NetSender.begin();
					NetSender.send(1608,
						new ShortValue(
							(short) 2),
						new IntItem(consumable.typeId),
						new IntItem(((PageView) consumable.target).pressedState),
						new IntItem(consumable.target.disabledState),
						new IntItem(consumable.target.normalState),
						new IntItem(consumable.target.focusState),
						new BalanceMessage(""),
						new IntItem(consumable.getCharges()));
				}
			}

			MenuController.showMenu(this, childId, -1, null);

			return;
		}
		else if (kind == 12)
		{
			GridMenu grid = (GridMenu) screen
				.getActiveChild();
			int cellIndex = grid.indices[0];
			// With style flag 4, round the index down to the first cell of its row. Example: 3
			// columns, index 7 gives 7 / 3 * 3 = 6.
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
					// States 100 to 199 pick a hint list by their last digit and show it as a
					// popup next to the selected cell of grid 93005 in window 93.
					if (cell.pressedState < 200 && cell.pressedState >= 100)
					{
						screen.commands = GameUtil.splitString(screen.hints[cell.pressedState % 10], "_");
						String labels[] = new String[screen.commands.length];
						for (int k = 0; k < screen.commands.length; k++)
						{
							// Each command has the form "label@value[@next]"; the text before the
							// first '@' is what the menu shows. A command with no '@' gives
							// indexOf -1, and substring then throws.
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
						GameView.setNetworkFlags(true,false);
						MenuController menu = MenuController.getInstance();
						Item item = menu.getItem();

						NetSender.begin();
						NetSender.send(1608,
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
		if (page.commands != null)
		{
			for (int i = 0; i < page.commands.length; i++)
			{
				int separator = page.commands[i].indexOf("@");

				if (selected.equals(page.commands[i].substring(0, separator)))
				{
					String parts[] = GameUtil.splitString(page.commands[i], "@");
					// A third field below 10 opens a submenu from hints[value % 10]. defaultTag
					// keeps the index of the parent entry so the next choice can read that entry's
					// third field.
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
					
					String hintParts[] = GameUtil.splitString(page.hints[widget.pressedState % 10], "_");
					
					String tagParts[] = null;
					
					// defaultTag is -1 when no submenu is open; only then is tagParts left null.
					if (defaultTag != -1)
						tagParts = GameUtil.splitString(hintParts[defaultTag], "@");
					
					String text = "";
					if (widget instanceof LabelItem)
					{
						text = ((LabelItem) widget).getText();
					}

					if (widget.pressedState < 200 && widget.pressedState >= 100)
					{
						Item item = null;
						Screen gridScreen;
						if ((gridScreen = WindowManager.getInstance().findWnd(93)) != null)
						{
							// item stays null when window 93 is not open, and the item.id read
							// below then throws.
							item = page.resources.lookupItem(gridScreen, page.resources.pool, 93005, 93004, true, ((BoolItem) gridScreen.getItem(0)).value);
						}
						GameView.setNetworkFlags(true,false);
						NetSender.begin();
						NetSender.send(1608,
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
							NetSender.begin();
							NetSender.send(1608,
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
						NetSender.begin();
						NetSender.send(1608,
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
						// When the parent submenu entry carries a code below 10, that code is sent
						// in place of pressedState.
						if (tagParts != null && tagParts.length > 2 && Integer.parseInt(tagParts[2].toString()) / 10 == 0)
						{
							state = Integer.parseInt(tagParts[2].toString()) % 10;
						}
						
						NetSender.begin();
						NetSender.send(1608,
							new ShortValue(
								(short) 2),
							new IntItem(childId),
							new IntItem(state),
							new IntItem(widget.disabledState),
							new IntItem(widget.normalState),
							new IntItem(widget.focusState),
							new IntItem(Integer.parseInt(parts[1].toString())),
							new BalanceMessage(text), new IntItem(slot));
						if (Resources.pendingFlag != 0)
						{
							Resources.pendingAction = 21;
						}
					}

					// Clear commands and defaultTag so a stale option list cannot match a later
					// selection, then close windows 28 to 30.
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
		// While action 21 is pending and the menu has queued entries, the tap attaches this
		// container to them instead of running its normal action.
		if (Resources.pendingAction == 21)
		{
			int pending = (MenuController.getInstance()).countPending(screen);
			if (pending > 0)
			{
				(MenuController.getInstance()).attachItem(screen, container, pending);
				return;
			}
		}

		// States below 10 and from 50 to 69 do not take this path; they go to the hint popup in
		// the else branch.
		if (widget.pressedState >= 10 && (widget.pressedState >= 70 || widget.pressedState < 50))
		{
			// States 10 to 19 and 100 to 199 open a menu whose type comes from the last digit.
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
					NetSender.begin();
					NetSender.send(1608,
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
					int chargeCount = chargeItem.count;
					// A charge cell whose normal and disabled states are both 0 sends nothing.
					if (widget.normalState == 0 && widget.disabledState == 0)
						return;

					NetSender.begin();
					NetSender.send(1608,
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
				NetSender.begin();
				NetSender.send(1608,
					new ShortValue(
						(short) 2),
					new IntItem(childId),
					new IntItem(widget.pressedState),
					new IntItem(widget.disabledState));
			}
		}
		else
		{
			// A state of -1 gives -1 % 10 == -1 in Java, so the check below skips the popup.
			int hintIndex = widget.pressedState % 10;
			Screen target = screen;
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
		// Only last digits 0 to 4 are valid; a state such as 15 gives index 5 and throws
		// ArrayIndexOutOfBoundsException.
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
		if (key == Resources.keyCodes[1])
		{
			if (normalState != -1 && getChild2(normalState) != null)
				getChild2(normalState).markEvent(Resources.keyCodes[6]); 
			return false;
		}

		int pressedKey = key;
		ActionPage page = this;
		Widget active = getActiveChild();
		boolean scrolled;

		// Up and down keys scroll first. scrolled is true only when moving down left the focused
		// child still below the visible area, so the key is used up by the scroll and focus stays
		// put.
		if (page.state != -1 && active != null)
		{
			if (!(active instanceof GridMenu) || (active.styleFlags & 0x10) == 0)
			{
				int padding = active.getPadding();
				if (pressedKey == Resources.keyCodes[4])
				{
					page.adjustScroll(true);
				}
				if (pressedKey == Resources.keyCodes[5])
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
			if (pressedKey == Resources.keyCodes[4])
			{
				page.adjustScroll(true);
			}
			else if (pressedKey == Resources.keyCodes[5])
			{
				page.adjustScroll(false);
			}
			scrolled = false;
		}

		if (scrolled)
			return true;

		// A grid that can still move inside itself keeps the key; focus does not leave the grid.
		if ((widget instanceof GridMenu) && ((GridMenu) widget).canMove(key))
			return false;

		int target = -1;

		if (widget == null)
			return false;

		if (key == Resources.keyCodes[2])
		{
			if (widget instanceof TextCell)
			{
				target = ((TextCell) widget).nextFocus(key);
			}
			else if (widget instanceof ChargeItem)
			{
				ChargeItem chargeItem = (ChargeItem) widget;
				// A multi-column charge item gives up left focus only from the first column.
				// Example: step 4, count 4 gives (4 + 1) % 4 == 1.
				boolean atRowStart = chargeItem.step == 1
						|| chargeItem.step > 1 && (chargeItem.count + 1) % chargeItem.step == 1;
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
		else if (key == Resources.keyCodes[3])
		{
			if (widget instanceof TextCell)
			{
				target = ((TextCell) widget).nextFocus(key);
			}
			else if (widget instanceof ChargeItem)
			{
				ChargeItem chargeItem = (ChargeItem) widget;
				// Right focus leaves only from the last column. Example: step 4, count 3 gives 4 %
				// 4 == 0.
				boolean atRowEnd = chargeItem.step == 1
						|| chargeItem.step > 1 && chargeItem.count > 0 && (chargeItem.count + 1) % chargeItem.step == 0;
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
		else if (key == Resources.keyCodes[4])
		{
			if (widget.pressedState != -1)
				if (widget instanceof PageView)
				{
					PageView pageView = (PageView) widget;
					boolean leave;
					// A page view gives up focus upward only when it is on its first line and that
					// line is not scrolled above the top, or when style flag 0x10 is set; then its
					// link selection is reset first.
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
					// A charge item gives up focus upward only from its first row, when count is
					// 0, or when it holds a single entry.
					boolean atFirstRow = chargeItem.limit > 1 && chargeItem.step > 1 && chargeItem.count - chargeItem.step < 0
							|| chargeItem.count == 0
							|| chargeItem.limit == 1;
					if (atFirstRow)
						target = widget.pressedState;
				}
				else
				{
					target = widget.pressedState;
				}
		}
		else if (key == Resources.keyCodes[5] && widget.disabledState != -1)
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
			// Targets below 1000 are local ids and are widened with the page's thousands prefix.
			// Example: typeId 87012 and target 5 give 87005.
			if (entryId < 1000)
				entryId = owner.typeId / 1000 * 1000 + entryId;

			Widget next;
			
			if ((next = (Widget) owner.getChildTable().getEntry(entryId)) != null)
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
					((GridMenu) next).resetSelection();
			}
			
			// next stays null if the lookup fails, so instanceof is false and no dispatch happens.
			if (next instanceof ChargeItem)
				host.dispatch(6, this);

			// After moving down to a shown child that lies below the top third of the screen,
			// scroll so the new focus stays visible.
			if (getActiveChild() != null
					&& getActiveChild().isShown()
					&& key == Resources.keyCodes[5]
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

		// A remembered key takes priority: key codes 9 to 18 map in order to actions 27 to 36, and
		// the current key is then ignored.
		if (GameView.lastKeyCode != 0)
		{
			if (GameView.lastKeyCode == Resources.keyCodes[9])
				handleItemAction(27, widget);
			else if (GameView.lastKeyCode == Resources.keyCodes[10])
				handleItemAction(28, widget);
			else if (GameView.lastKeyCode == Resources.keyCodes[11])
				handleItemAction(29, widget);
			else if (GameView.lastKeyCode == Resources.keyCodes[12])
				handleItemAction(30, widget);
			else if (GameView.lastKeyCode == Resources.keyCodes[13])
				handleItemAction(31, widget);
			else if (GameView.lastKeyCode == Resources.keyCodes[14])
				handleItemAction(32, widget);
			else if (GameView.lastKeyCode == Resources.keyCodes[15])
				handleItemAction(33, widget);
			else if (GameView.lastKeyCode == Resources.keyCodes[16])
				handleItemAction(34, widget);
			else if (GameView.lastKeyCode == Resources.keyCodes[17])
				handleItemAction(35, widget);
			else if (GameView.lastKeyCode == Resources.keyCodes[18])
				handleItemAction(36, widget);
		}
		else if (key == Resources.keyCodes[7])
		{
			handleItemAction(37, widget);
		}
		else if (key == Resources.keyCodes[8])
			handleItemAction(38, widget);
	}

	/**
	 * 判断控件是否还能把焦点移到相邻的控件上。
	 */
	private static boolean isInteractable(Widget widget)
	{
		// A page view with style flag 2 or 0x40 never passes focus on.
		if (widget instanceof PageView)
			if ((2 & widget.styleFlags) != 0
				|| (0x40 & widget.styleFlags) != 0)
				return false;

		// A widget counts as linked when any of its four neighbour states is set, that is, not -1.
		if (widget.normalState != -1)
			return true;
		if (widget.focusState != -1)
			return true;
		if (widget.pressedState != -1)
			return true;
		return widget.disabledState != -1;
	}
}
