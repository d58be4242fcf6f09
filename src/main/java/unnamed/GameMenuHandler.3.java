/*
 * Runs a set of dialog and composition screens whose widgets and state values live in a NetPacket
 * passed to every method. It lays out confirm dialogs and hint popups, and drives a composition
 * screen. On that screen a recipe item (currentItem) and an optional charm go into slots, a
 * success rate is computed, and a compose request is sent through ActionSender. The packet params
 * hold that screen's state: 1 is the owned count, 3 the needed count, 5 the charm bonus, 6 the
 * charm id and 7 the material type (0 to 3). setCurrentRecipe must run before the preview or
 * compose methods do real work, and clearRecipe drops the item again. showTimedMessage starts a
 * message that checkTimeout later closes, and refreshRecipeGrid fills a filtered list from
 * Constants.entries.
 */
package unnamed;

import java.util.Vector;

public abstract class GameMenuHandler {
	public static byte mode = 0;
	public String title;
	public String message;
	public Vector items;

	public ScreenHolder owner;
	public Vector iconList = null;
	public Vector itemList2 = null;
	public int selectedIndex2 = -1;
	public Vector activeList;
	public int activeId = -1;
	public Vector cache;
	public Vector cache2;
	public int currentId;

	private int lastTick;

	/**
	 * Recipe item placed on the composition screen; null means nothing placed, which the compose
	 * and preview paths check before reading it.
	 */
	private Applicant currentItem = null;
	// [0]: time the timed message was shown, [1]: how long it stays (0 means the default)
	private long[] colorTable = new long[2];

	public UiElement hudElement;
	/**
	 * Reused scratch buffer for refreshRecipeGrid, holding seven consecutive elements per matched
	 * entry.
	 */
	private Vector matchedSlots = null;
	public static Vector sharedList = null;
	public Vector buttons2;
	public Attributes attributes = new Attributes();
	public static ScreenRoot defaultSkin;

	public Dispatcher actionDispatcher;
	public static byte connectionState = 0;

	/**
	 * The packet must really be an Event, since it is cast without a check. Each widget that stays
	 * shown adds its height to totalHeight, and that total later centres the dialog vertically.
	 * currentId, lastTick and the input source are stored only after layout is done.
	 */
	public final void layoutConfirmDialog(String heading, String body, int currentId, int lastTick, boolean showButton, InputSource source, NetPacket packet, String[] options) {
		int totalHeight = 0;

		Event event = (Event) packet;

		TextBox headingBox = (TextBox) event.getWidget(1001);
		if (heading == null || heading.equals("")) {
			event.removeWidget(1001);
		} else {
			headingBox.clear();
			headingBox.setText(heading);
			// Six extra pixels of height go to the heading, and that padded height is what gets
			// added to the total.
			headingBox.setSize(headingBox.getWidth(), headingBox.getHeight() + 6);
			totalHeight += headingBox.height;
		}

		if (body == null || body.equals("")) {
			event.removeWidget(1002);
		} else {
			((LabelWidget) event.getWidget(1002)).setText(body);
			totalHeight += ((LabelWidget) event.getWidget(1002)).height;
		}

		((LabelWidget) event.getWidget(1004)).setText(ResourceTable.labels[6]);

		// Label 1004 is shown and added here even when options are given; the options branch
		// removes it again so that the choice list takes its place.
		event.removeWidget(1009);
		event.showWidget(1004);
		event.addWidget(event.getWidget(1004));

		if (options == null) {
			event.removeWidget(1006);
			totalHeight += event.getWidget(1004).height;
		} else {
			ChoiceList choiceList = (ChoiceList) event.getWidget(1006);
			choiceList.setOptions(options);
			choiceList.layoutOptions();
			event.showWidget(1006);
			event.addWidget(event.getWidget(1006));
			event.removeWidget(1004);
			event.removeWidget(1005);
			// The choice list is centred horizontally and goes right under the heading when the
			// heading is shown, or in the heading's place otherwise.
			if (headingBox.isShown()) {
				choiceList.setPosition(Screen.width - choiceList.listWidth >> 1,
						headingBox.y + headingBox.height);
			} else {
				choiceList.setPosition(Screen.width - choiceList.listWidth >> 1,
						headingBox.y);

			}

			totalHeight += choiceList.height;
		}

		if (showButton == false) {
			event.removeWidget(1003);
		} else {
			event.setVisible(1003);
			event.showWidget(1003);
			event.addWidget(event.getWidget(1003));
			totalHeight += event.getWidget(1003).height;
		}

		// Subtraction binds tighter than the shift, so this is (Screen.height - totalHeight) / 2.
		// For example, a 320 screen and a 120 total give y 100.
		event.setPosition(0, Screen.height - totalHeight >> 1);
		event.getWidget(1001).setPosition(0, event.cursor + 10);
		event.setFlag(1001, false, (byte) 0);
		event.setFlag(1002, false, (byte) 0);

		event.layout();
		// The final height comes from the layout's top value plus a 5 pixel margin, not from
		// totalHeight.
		event.height = event.top + 5;
		this.currentId = currentId;
		this.lastTick = lastTick;
		packet.source = source;

	}

	/**
	 * A simpler popup than layoutConfirmDialog: it refills text widget 1 with six pixels of
	 * padding, sets fixed values on labels 3, 5 and 7, and records the ids and input source the
	 * same way.
	 */
	public final void setupHintLayout(String text, int currentId, int lastTick, InputSource source, NetPacket packet) {
		TextBox textBox = (TextBox) packet.getWidget(1);
		textBox.clear();
		textBox.setText(text);
		textBox.setSize(0, textBox.getHeight() + 6);
		((LabelWidget) packet.getWidget(3)).setValue(new ColorValue(6000000));
		((LabelWidget) packet.getWidget(5)).setValue(new ColorValue(6030000));
		((LabelWidget) packet.getWidget(7)).setValue(new ColorValue(6010000));
		packet.setFlag(1, false, (byte) 0);
		packet.source = source;
		this.currentId = currentId;
		this.lastTick = lastTick;
	}

	/**
	 * Types 1 and 3 count as bound. The matching applicant total goes into param 1, where later
	 * reads treat it as the owned count. currentItem must be set first.
	 */
	public final void setLoginHint(NetPacket packet) {
		int type = packet.getParam(7).getValue();
		boolean bound = false;
		if (type == 1 || type == 3) {
			bound = true;
		}
		int bonus = countBonusFor(bound, currentItem.key);
		packet.setParam(1, new IntValue(bonus));

	}

	/**
	 * Sums applicant.count over Constants.applicants. The unbound path matches type 0 with the
	 * given key. The bound path matches any type whose remainder mod 100 is 3, such as 3 or 103,
	 * and compares against currentItem.key. No match gives 0.
	 */
	private int countBonusFor(boolean bound, long key) {
		int total = 0;
		short size;
		size = (short) Constants.applicants.size();
		for (int index = 0; index < size; index++) {
			Applicant applicant = (Applicant) Constants.applicants.elementAt(index);
			if (bound == false) {
				if (applicant.type != 0 || applicant.key != key) {
					continue;
				}

				total += applicant.count;
			} else {
				if (applicant.type % 100 != 3 || applicant.key != currentItem.key) {
					continue;
				}

				total += applicant.count;
			}
		}

		return total;
	}

	/**
	 * Totals the counts of every applicant with this key, whatever its type. The short accumulator
	 * wraps once the sum passes 32767.
	 */
	private static short sumCountByItem(long key) {
		short total = 0;
		short size;
		size = (short) Constants.applicants.size();
		for (int index = 0; index < size; index++) {
			Applicant applicant;
			if ((applicant = (Applicant) Constants.applicants.elementAt(index)).key != key) {
				continue;
			}

			total += applicant.count;
		}

		return total;
	}

	/**
	 * Rebuilds the preview in the order item summary, charm slot, rate label. When the item is
	 * set, slot 0 of container 1 gets its icon and slot 1 gets text with the name, the needed
	 * count and the owned count. The owned count is coloured 2 when it is short: owned 3 against
	 * needed 5 uses colour 2, while owned 5 uses 0.
	 */
	public final void refreshResultPreview(NetPacket packet) {
		byte needed = (byte) packet.getParam(3).getValue();
		if (currentItem != null) {
			short owned = (short) packet.getParam(1).getValue();
			StringBuffer nameText = StringUtil.appendTo((StringBuffer) null,
					"*" + StringUtil.keyCode(currentItem.key).substring(1)
							+ currentItem.name);

			StringBuffer amountText;
			amountText = StringUtil.appendTo(nameText, "*0 X " + needed);
			int color = 0;
			if (owned < needed) {
				color = 2;
			}

			StringBuffer summaryText;
			summaryText = StringUtil.appendTo(amountText,
					"(" + "*" + color + owned + "*" + 0 + ")");
			Container container = (Container) packet.getWidget(1);
			LabelWidget iconLabel = new LabelWidget("", 0, 0);
			iconLabel.setApplicant(currentItem);
			container.setItem(iconLabel, 0);
			TextBox summaryBox = new TextBox(
					((Container) packet.getWidget(1)).getItemWidth(1), 18, 1, 0, 0);
			summaryBox.setText(summaryText.toString());
			container.setItem(summaryBox, 1);
		}

		// With no item placed, the rate label is reset to its fixed text with 0 and the charm slot
		// is left untouched.
		if (currentItem == null) {
			((LabelWidget) packet.getWidget(10)).setText("\u6210\u529f\u7387\uff1a0%");
			return;
		}

		// A charm id that is nonzero but unknown to Applicant.find clears the charm slots and
		// params through resetSlots instead of showing stale data.
		if (packet.getParam(6) != null
				&& packet.getParam(6).getValue() != 0) {
			Applicant charm;
			if ((charm = Applicant.find(packet.getParam(6).getValue())) != null) {
				Container slots;
				(slots = (Container) packet.getWidget(3))
						.setItem(Applicant.createIcon(charm.id, true), 2);
				StringBuffer charmText = StringUtil.appendTo((StringBuffer) null,
						charm.name + "X1(" + sumCountByItem(charm.key) + ")");
				LabelWidget charmLabel;
				(charmLabel = new LabelWidget(charmText.toString(),
						StringUtil.colorFor(charm.key),
						0)).tag = charm.item;
				slots.setItem(charmLabel, 3);
			} else {
				resetSlots(packet);
			}
		}

		int rate = calcSuccessRate(packet);
		StringBuffer rateText = StringUtil.appendTo((StringBuffer) null,
				new StringBuffer().append("\u6210\u529f\u7387\uff1a").append(rate).append("%").toString());

		((LabelWidget) packet.getWidget(10)).setText(rateText.toString());
	}

	/**
	 * Reacts to the two-option menu that handleUnitCommand opens for a filled charm slot. The
	 * first option opens menu 394 to pick a charm. The second clears the charm and recomputes the
	 * preview so that the rate drops its bonus.
	 */
	public final void handleSlotAction(NetPacket packet) {
		String choice = DialogManager.getSelectedText(10);
		if ("\u66f4\u6362".equals(choice)) {
			actionDispatcher.send(2, packet, true, null, true, (short) 0, 394);
		} else if ("\u6e05\u9664".equals(choice)) {
			resetSlots(packet);
			refreshResultPreview(packet);
		}

	}

	/**
	 * Puts the placeholder back in slot 2 and the prompt text in slot 3 of container 3. It zeroes
	 * the charm id (param 6) and the charm bonus (param 5) so that calcSuccessRate ignores the
	 * charm.
	 */
	public static void resetSlots(NetPacket packet) {
		Container slots;
		(slots = (Container) packet.getWidget(3))
				.setItem(new ColorValue(5722020, 3), 2);
		slots.setText("\u8bf7\u653e\u5165\u5408\u6210\u7b26", ResourceTable.colors[0], 3);
		packet.setParam(6, new IntValue(0));
		packet.setParam(5, new IntValue(0));
	}

	/**
	 * Maps material type 0 to 3 to one of four fixed labels; any other type gives an empty string,
	 * which leaves the prompts with no noun.
	 */
	private static String getMaterialName(NetPacket packet) {
		String name = "";
		switch (packet.getParam(7).getValue()) {
		case 0:
			name = "\u5b9d\u77f3";
			break;
		case 1:
			name = "\u5b9d\u77f3(\u7ed1\u5b9a)";
			break;
		case 2:
			name = "\u6750\u6599";
			break;
		case 3:
			name = "\u6750\u6599\uff08\u7ed1\u5b9a\uff09";
			break;
		}

		return name;
	}

	/**
	 * The command byte is read only when the packet has a source. Otherwise it stays 0, and 0
	 * matches no branch, so the call does nothing. Command 1 opens a picker, 3 handles the charm
	 * slot, 8 and 9 compose, and 5 to 7 choose the needed count.
	 */
	public final void handleUnitCommand(NetPacket packet) {
		if (packet == null) {
			return;
		}

		byte command = 0;
		if (packet.getSource() != null) {
			command = packet.getByte();
		}

		int type = packet.getParam(7).getValue();
		if (command == 1) {
			int menuId = 390;
			// Material types 2 and 3 open picker 395 instead of 390.
			if (type == 2 || type == 3) {
				menuId = 395;
			}

			actionDispatcher.send(3, packet, true,
					null, true, (short) 0, menuId);
		} else if (command == 3) {
			if (currentItem == null) {
				GameManager
						.getInstance()
						.showMessage(
								"\u8bf7\u653e\u5165" + getMaterialName(packet),
								3000L);
				return;
			}

			Container slots = (Container) packet.getWidget(3);
			// The charm slot is the element just after the first column index, and column is that
			// index halved.
			byte column = (byte) (slots.columns[0] / 2);
			LabelWidget charmSlot = (LabelWidget) slots.slots[slots.columns[0] + 1];
			// An empty slot, or one tagged -1, is acted on only when column is 1: at a rate of 100
			// or more a message is shown, otherwise the charm picker 394 opens.
			if (charmSlot == null || charmSlot.tag == -1) {
				if (column != 1) {
					return;
				}

				int rate = calcSuccessRate(packet);
				if (rate >= 100) {
					GameManager.getInstance().showMessage(
							"\u6210\u529f\u7387\u5df2\u8fbe100%\uff0c\u65e0\u9700\u653e\u5165\u5408\u6210\u7b26\u4e86\uff01",
							1000L);
				} else {
					actionDispatcher.send(2, packet,
							true, null, true, (short) 0, 394);

					return;
				}

			} else {
				// With a charm in place, column 0 sends request 1032 with subcommand 2 and the
				// charm tag; any other column offers the two options handled by handleSlotAction.
				if (column == 0) {
					IntValue[] params;
					(params = ActionSender.createParams(2))[0].setByte(2);
					params[1].setInt(charmSlot.tag);
					ActionSender.flush();
					ActionSender.send(1032, params);
				} else {
					DialogManager.showMenu(-1, -1, 1, 34, 0, new String[] { "\u66f4\u6362", "\u6e05\u9664" }, packet);

				}

			}
		} else {
			if (command == 8 || command == 9) {
				if (currentItem == null) {
					GameManager.getInstance().showMessage(
							ResourceTable.messages[62], 1000L);
					return;
				}

				// Type 1 first asks for confirmation under command id 51 plus 1 and returns, so
				// doCompose runs only on a later path.
				if (type == 1) {
					GameManager manager = GameManager.getInstance();
					GameManager.getInstance();
					manager.showConfirm(
							"\u5982\u679c\u60a8\u8eab\u4e0a\u7684\u7ed1\u5b9a\u5b9d\u77f3\u4e0d\u8db3\uff0c\u5c06\u6d88\u8017\u666e\u901a\u5b9d\u77f3\u4e00\u8d77\u5408\u6210\uff0c\u6210\u54c1\u4e3a\u7ed1\u5b9a\uff0c\u786e\u5b9a\u5408\u6210\u5417\uff1f",
							"",
							GameManager.getCommandId(51) + 1, -1,
							false, packet,
							null);

					return;
				}

				doCompose(packet);
			} else if (command == 5) {
				// Commands 5, 6 and 7 highlight one of widgets 5, 6 and 7 with colour 4 and set
				// the needed count to 3, 4 and 5. For example, command 6 gives needed 4.
				setSlotColors(packet, 4, 0, 0);
				packet.setParam(3, new IntValue(3));
			} else if (command == 6) {
				setSlotColors(packet, 0, 4, 0);
				packet.setParam(3, new IntValue(4));
			} else if (command == 7) {
				setSlotColors(packet, 0, 0, 4);
				packet.setParam(3, new IntValue(5));
			}

		}

	}

	/**
	 * Checks the item and the bound-material total, works out the batch count and sends request
	 * 1520 with seven params. It then sets param 0 to true. Commands other than 8 and 9 send a
	 * count of 0.
	 */
	public final void doCompose(NetPacket packet) {
		byte command = 0;
		if (packet.getSource() != null) {
			command = packet.getByte();
		}

		int type = packet.getParam(7).getValue();
		int owned = packet.getParam(1).getValue();
		if (currentItem == null) {
			GameManager.getInstance().showMessage(
					ResourceTable.messages[62], 1000L);

			return;
		}

		int bindFlag = 0;
		if (type == 1 || type == 3) {
			bindFlag = 3;
		}

		byte needed = (byte) packet.getParam(3).getValue();
		int bonus = 0;
		// Only type 1 adds the type-0 applicant total to what is owned when checking that enough
		// material is present.
		if (type == 1) {
			bonus = countBonusFor(false, currentItem.key);
		}

		if (type == 1 && owned + bonus < needed) {
			GameManager.getInstance().showMessage(
					ResourceTable.messages[63], 1000L);

			return;
		}

		short count = 0;
		int charmId = 0;
		if (packet.getParam(6) != null) {
			charmId = packet.getParam(6).getValue();
		}

		if (command == 8) {
			count = 1;
		} else if (command == 9) {
			// Command 9 composes as many whole batches as the owned count allows.
			count = (short) (owned / needed);
			byte remainder;
			// bound material: the bonus may complete one more batch
			if (type == 1 && (remainder = (byte) (owned % needed)) != 0 && bonus > needed - remainder) {
				count++;
			}
		}

		IntValue[] params;
		(params = ActionSender.createParams(7))[0].setByte(1);
		params[1].setInt(currentItem.item);
		params[2].setShort((short) needed);
		params[3].setShort(count);
		params[4].setInt(charmId);
		params[5].setInt(bindFlag);
		params[6].setByte(packet.getParam(7).getValue());
		ActionSender.flush();
		ActionSender.send(1520, params);

		packet.setParam(0, new IntValue(true));
	}

	/**
	 * Types 0 and 1 use (needed - 2) * 25, and any other type uses needed * 20. Both add a tenth
	 * of the charm bonus, using integer division, and clamp the result to 0 through 100. For
	 * example, type 0 with needed 4 and bonus 150 gives 50 + 15 = 65. Type 2 with needed 5 reaches
	 * 100.
	 */
	private static int calcSuccessRate(NetPacket packet) {
		byte needed = (byte) packet.getParam(3).getValue();
		short charmBonus = (short) packet.getParam(5).getValue();
		short rate;
		int type;
		if ((type = packet.getParam(7).getValue()) != 0 && type != 1) { rate = (short) (needed * 20 + charmBonus / 10); } else { rate = (short) ((needed - 2) * 25 + charmBonus / 10); } if (rate > 100) { rate = 100; } else if (rate < 0) { rate = 0;
		}

		return rate;
	}

	public final Applicant getCurrentRecipe() {
		return currentItem;
	}

	public final void setCurrentRecipe(Applicant recipe) {
		currentItem = recipe;
	}

	/**
	 * The three arguments index ResourceTable.colors for widgets 5, 6 and 7; callers pass 4 for
	 * the chosen one and 0 for the rest.
	 */
	public static void setSlotColors(NetPacket packet, int first, int second, int third) {
		packet.getWidget(5).colorValue = ResourceTable.colors[first];
		packet.getWidget(6).colorValue = ResourceTable.colors[second];
		packet.getWidget(7).colorValue = ResourceTable.colors[third];
	}

	/**
	 * Returns the composition screen to empty. Source slots and result slots get placeholders and
	 * prompt text, and the rate reads 0. Params 0, 1, 4, 5 and 6 are reset, and currentItem
	 * becomes null.
	 */
	public final void clearRecipe(NetPacket packet) {
		if (packet == null) {
			return;
		}

		int type = packet.getParam(7).getValue();
		Container sourceSlots = (Container) packet.getWidget(1);
		ColorValue placeholder = new ColorValue(5722020, 3);
		sourceSlots.setItem(placeholder, 0);
		sourceSlots.setText("\u8bf7\u653e\u5165"
				+ getMaterialName(packet), ResourceTable.colors[0], 1);
		((LabelWidget) packet.getWidget(2))
				.setValue(new ColorValue(5700000));
		Container resultSlots = (Container) packet.getWidget(3);
		// Only gem types keep the charm slots 2 and 3. Types 2 and 3 shrink the result grid to two
		// rows and replace the title and key labels.
		if (type != 2 && type != 3) {
			resultSlots.setItem(placeholder, 2);
			resultSlots.setText("\u8bf7\u653e\u5165\u5408\u6210\u7b26", ResourceTable.colors[0],
					3);
		} else {
			resultSlots.setRows(2);
			packet.setTitleAndKeys("\u6750\u6599\u5408\u6210", "\u64cd\u4f5c", "\u8fd4\u56de");
		}

		// Result slots 0 and 1 are reset on both branches, after the type-specific part.
		resultSlots.setItem(placeholder, 0);
		resultSlots.setText("\u5408\u6210\u540e"
				+ getMaterialName(packet), ResourceTable.colors[0],
				1);
		((LabelWidget) packet.getWidget(10)).setText("\u6210\u529f\u7387\uff1a0%");
		packet.setFlag(3, false, (byte) 0);
		setSlotColors(packet, 0, 0, 0);
		packet.setParam(0, new IntValue(false));
		packet.setParam(1, new IntValue(0));
		packet.setParam(4, new IntValue(0));
		packet.setParam(6, new IntValue(0));
		packet.setParam(5, new IntValue(0));
		currentItem = null;

		packet.showWidget(1);

	}

	/**
	 * Meant to be polled. Once a timed message is showing (colorTable[0] nonzero), dialog 50
	 * closes when the stored duration, or 2000 ms when it is 0, has passed. Clearing the start
	 * time makes it fire only once per message.
	 */
	public final void checkTimeout() {
		long timeout = colorTable[1] == 0L ? 2000L : colorTable[1];
		long elapsed = System.currentTimeMillis() - colorTable[0];
		if (colorTable[0] != 0L && elapsed >= timeout) {
			GameManager.getInstance().closeDialog(50);
			colorTable[0] = 0L;
		}

	}

	/**
	 * Places the timed message at top. Flag bit 1 uses the single box 50001 and takes precedence
	 * over bit 2, which uses heading 50002 above body 50003.
	 */
	public static void showStatDetail(int top, NetPacket packet) {
		packet.cursor = (short) top;
		if ((packet.flags & 1) != 0) {
			TextBox body = (TextBox) packet.getWidget(50001);
			int overflow;
			// move the box up so that it stays on screen
			packet.cursor = (short) (top - ((overflow = top + body.height - Screen.height) > 0 ? overflow : 0));

			int x;
			// The box is centred horizontally, and x falls back to 10 when the box is wider than
			// the screen.
			if ((x = Screen.width - body.getWidth() >> 1) < 0) {
				x = 10;
			}

			body.setPosition(x, packet.cursor + 5);
		} else if ((packet.flags & 2) != 0) {

			TextBox heading;
			(heading = (TextBox) packet.getWidget(50002)).setSize(
					heading.getWidth(), 0);
			heading.setPosition(Screen.width - heading.width >> 1, top + 5);
			TextBox body = (TextBox) packet.getWidget(50003);
			heading.setSize(body.getWidth(), 0);
			int x;
			if ((x = Screen.width - heading.width >> 1) < 0) {
				x = 10;
			}

			body.setPosition(x, heading.y + heading.height);

		}

	}

	/**
	 * Fills the widgets chosen by the flag bits, padding the body by 10 pixels, and sizes the
	 * packet to their total height. It stamps the start time that checkTimeout reads. A duration
	 * of 0 keeps whatever duration was stored before, not the 2000 ms default.
	 */
	public final void showTimedMessage(String heading, String text, int flags, long duration, NetPacket packet) {
		packet.flags = flags;
		TextBox headingBox = null;
		TextBox bodyBox = null;
		int totalHeight = 0;
		if ((packet.flags & 1) != 0) {
			bodyBox = (TextBox) packet.getWidget(50001);
		} else if ((packet.flags & 2) != 0) {
			headingBox = (TextBox) packet.getWidget(50002);

			bodyBox = (TextBox) packet.getWidget(50003);
		}

		if (headingBox != null && heading != null) {
			headingBox.clear();
			headingBox.setText(heading);
			totalHeight += headingBox.getHeight();
		}

		if (bodyBox != null) {
			bodyBox.clear();
			bodyBox.setText(text);
			bodyBox.setSize(0, bodyBox.getHeight() + 10);
			totalHeight += bodyBox.getHeight();
		}

		colorTable[0] = System.currentTimeMillis();
		if (duration != 0L) {
			colorTable[1] = duration;
		}

		packet.setSize(0, totalHeight);

		// All three widgets 50001 to 50003 are made visible first, and the ones not used by the
		// chosen mode are then removed.
		for (int index = 0; index < 3; index++) {
			packet.setVisible(index + 50001);
		}

		if ((packet.flags & 1) != 0) {
			packet.removeWidget(50002);
			packet.removeWidget(50003);
		} else if ((packet.flags & 2) != 0) {
			packet.removeWidget(50001);
		}

	}

	/**
	 * Lists the entries in Constants.entries that match the filter's category, where category 0
	 * means all. Each match shows a status mark, a name and a detail in the first three columns of
	 * its row. With no filter widget 45004 nothing happens.
	 */
	public final void refreshRecipeGrid(NetPacket packet, int key) {
		ChoiceList filter;
		if ((filter = (ChoiceList) packet.getWidget(45004)) == null) {
			return;
		}

		Container grid;
		(grid = (Container) packet.getWidget(45003)).setFlag(8192, true);
		// Keys 28 to 31 select filter options 0 to 3 and reset the grid's first column index
		// before the selection refresh.
		if (key > 27 && key < 32) {
			filter.selectOption(key - 28);
			packet.showWidget(45004);

			grid.columns[0] = 0;
			Dispatcher.getInstance();
			Dispatcher.refreshSelection(packet);
		}

		grid.clear();
		byte category = (byte) filter.selectedIndex;
		if (Constants.entries == null
				|| Constants.entries.size() == 0) {
			filter.targetId = -1;
			return;
		}

		int size = Constants.entries.size();
		if (matchedSlots == null) {
			matchedSlots = new Vector();
		}

		matchedSlots.removeAllElements();
		for (int index = 0; index < size; index++) {
			IntValue[] entry = (IntValue[]) Constants.entries.elementAt(index);
			if (!(category == 0 || entry[2].getValue() == category)) {
				continue;
			}

			// Fields 1, 3, 4, 5, 7 and 8 are copied in this order, so offset 0 holds field 1 and
			// offset 5 holds field 8, which become the name and the detail.
			byte[] fields = new byte[] { 1, 3, 4, 5, 7, 8 };
			for (int field = 0; field < 6; field++) {
				matchedSlots.addElement(entry[fields[field]]);
			}

			if (Dispatcher.statusTable == null) {
				continue;
			}

			// An entry with no status in Dispatcher.statusTable gets a zero ByteArg, which the
			// switch below leaves without a mark.
			if (Dispatcher.statusTable.lookup(entry[0].getValue()) != null) {
				matchedSlots.addElement(Dispatcher.statusTable.lookup(entry[0].getValue()));
			} else {
				matchedSlots.addElement(new ByteArg((byte) 0));
			}
		}

		int columnCount = grid.widths.length;
		if (matchedSlots == null
				|| matchedSlots.size() == 0) {
			// With no matches the filter stops pointing at the grid, the grid keeps one row's
			// worth of items, and the content bottom is set to the grid's bottom edge.
			filter.targetId = -1;
			grid.setRows(columnCount);
			packet.contentBottom = grid.y + grid.height;
		} else {

			filter.targetId = 45003;

			// each matched entry takes seven slots: six fields and its status
			int rows = matchedSlots.size() / 7;
			// The grid holds columnCount items per row; for example, 4 matches with 3 widths give
			// 12 items.
			grid.setRows(rows * columnCount);

			for (int row = 0; row < rows; row++) {
				int base = row * 7;
				int color = 0;
				String mark = "";
				ByteArg status;
				// States 1 to 4 each pick a mark and a colour; any other state leaves an empty
				// mark with colour 0.
				switch ((status = (ByteArg) matchedSlots.elementAt(base + 6)).state) {
				case 1:
					color = ResourceTable.colors[0];
					mark = "\uff1f";
					break;
				case 2:
					color = ResourceTable.colors[4];
					mark = "\uff01";
					break;
				case 3:
					color = ResourceTable.colors[6];
					mark = "\uff01";
					break;
				case 4:
					color = ResourceTable.colors[6];
					mark = "\uff1f";
					break;
				}

				grid.setItem(new LabelWidget(mark, color, 0), row * columnCount);
				LabelWidget nameLabel;
				(nameLabel = new LabelWidget(
						((Item) matchedSlots.elementAt(base)).getText(),
						grid.getItemWidth(row),
						grid.getItemHeight(row),
						0, 0)).colorValue = ResourceTable.colors[4];
				grid.setItem(nameLabel, row * columnCount + 1);

				LabelWidget detailLabel;
				(detailLabel = new LabelWidget(
						((Item) matchedSlots.elementAt(base + 5)).getText(),
						grid.getItemWidth(row),
						grid.getItemHeight(row),
						0, 0)).colorValue = ResourceTable.colors[4];
				grid.setItem(detailLabel, row * columnCount + 2);
			}

		}

	}

}
