/*
 * Game window form that routes key presses to per-window behavior, advances per-frame timers and
 * touch-drag scrolling, and paints window-specific overlays over the base form. The window kind is
 * typeId / 1000, so typeId 139012 gives kind 139, and handleKey, tick and paintOverlay each switch
 * on that kind. The touch position lives in static fields shared by all instances. tick compares
 * it with the last processed position and turns a drag into a scrollOffset change or passes it to
 * the focused child. Apart from kind 116, which returns early, paintOverlay runs super.paint
 * before drawOverlays, so row markers and highlighted children appear above the base content.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameForm extends BaseForm {
	/** 容器窗口: 容器 */
	private IntHashtable children3;
	private WindowManager gameManager = WindowManager.getInstance();
	/** 拖动事件: 拖动标记 */
	private boolean hasDragged = false;
	private int bottomMargin = 25;
	/** 当前焦点实体对象 */
	private Widget focusedEntity = null;
	/**
	 * Last drag position (X, Y) that tick has already handled. Being static, it is shared by every
	 * GameForm, and tick acts only when the current position differs from it.
	 */
	private static int itemCount, focusIndex;
	private boolean busy = false;
	/** 拖动标记 */
	private boolean active2 = false;
	/** 容器窗口: 上次触摸Y坐标 */
	private int lastTouchY;
	/** 容器窗口: 上次触摸X坐标 */
	private int count;
	/**
	 * Time of the first tick of a kind-50 window; zero means it has not started yet.
	 */
	private long lastActionTime = 0;
	/**
	 * Must be true for tick to process any drag movement.
	 */
	private boolean isDragged = false;
	/** 当前触摸Y坐标 */
	private static int pendingCount = 0;
	/** 当前触摸X坐标 */
	private static int dragX = 0;
	private int hoverOffset;

	/**
	 * 按窗口类型处理子控件上的按键。
	 *
	 * @param key 按键值
	 * @param widget 接收按键的子控件
	 */
	private void handleKey(int key, Widget widget) {
		// For example, typeId 22005 selects case 22.
		switch (widget.typeId / 1000) {
			case 1: {
				BaseForm form = WindowManager.getInstance().findWnd(1);
				int currentId = engine.currentId;
				WindowManager.getInstance();
				// Opens the input dialog only when the engine's current id equals window 139's key
				// plus 2 and getId() is 139012. The dialog is seeded with the text of field 1003
				// from window 1.
				if (currentId == WindowManager.wndIdToKey(139) + 2 && getId() == 139012) {
					InputDialog.show(Constants.strings[375], 48, 1, ((InputField) form.getChild(1003)).getText().toString(), form);
					return;
				}
				break;
			}
			case 2:
				if (getId() == 2015) {
					// Ids 2015 and 2016 open the same dialog with different option values (4 and
					// 65536), each seeded with its own field's text and passed parentForm.
					InputDialog.show(Constants.strings[371], 13, 4, ((InputField) getChild(2015)).getText().toString(), parentForm);
					return;
				}
				if (getId() == 2016) {
					InputDialog.show(Constants.strings[372], 13, 65536, ((InputField) getChild(2016)).getText().toString(), parentForm);
					return;
				}
				break;
			case 8:
				// Only key 27 does anything here: it closes window kind 8.
				if (key == 27) {
					WindowManager.getInstance().closeWindow(8);
					return;
				}
				break;
			case 10:
				if (getId() == 10006) {
					InputDialog.show(Constants.strings[375], 10, 0, ((InputField) getChild(10006)).getText().toString(), this);
					return;
				}
				break;
			case 21:
				actionHelper.onListKey(key, this);
				return;
			case 22:
				actionHelper.onDetailKey(key, this);
				return;
			case 28:
			case 29:
			case 30:
				panelHelper.onKey(this, key);
				return;
			case 45:
				engine.onFormKey(this, key);
				return;
			case 252:
				// Keys 28..35 map to list indices 0..7 through key - 28, so key 30 selects index
				// 2. The list is then refreshed and the selection is applied before the view is
				// redrawn.
				if (key > 27 && key < 36) {
					((ListWidget) getChild(1)).setSelectedIndex((byte) (key - 28));
					refreshChild(1);
					engine.applySelection(this);
					engine.refreshView(this);
					return;
				}
				break;
			default: {
				if (getActiveChild() == null) {
					return;
				}
				byte mode;
				// Only a list child with a positive selectMode accepts number-key selection, and
				// the cast assumes the widget is a ListWidget.
				if ((mode = ((ListWidget) widget).selectMode) > 0) {
					// 将数字键换算为列表下标
					int index;
					// keys[9] maps to index 9, and keys[7] is forced to index 8 by the later
					// check. In mode 1 a key above keys[14] is offset by 50; any other key is
					// offset by 49, so lastKey 52 gives index 3.
					if (GameView.lastKey == Constants.keys[9]) {
						index = 9;
					} else if (mode == 1 && GameView.lastKey > Constants.keys[14]) {
						index = GameView.lastKey - 50;
					} else {
						index = GameView.lastKey - 49;
					}
					if (GameView.lastKey == Constants.keys[7]) {
						index = 8;
					}
					// An out-of-range index is ignored. A valid one is selected and then confirmed
					// by feeding keys[6] to the widget.
					if (index < ((ListWidget) widget).itemCount && index >= 0) {
						((ListWidget) widget).setSelectedIndex(index);
						widget.keyPressed(Constants.keys[6]);
						break;
					}
					return;
				}
				break;
			}
		}
	}

	public final void idle() {}

	public final void closeWindowType(int type) {
		gameManager.closeWindow(type);
	}

	public final void closeWindowOf(Widget widget) {
		// Closes the kind taken from the widget's typeId, so typeId 97008 closes kind 97.
		closeWindowType(widget.typeId / 1000);
	}

	public final void focusChild(int childId) {
		// If no child has this id, nothing changes and the current focus stays.
		if (getChild(childId) != null) {
			super.setFocus(getChild(childId));
		}
	}

	public final void readStream(DataInputStream stream) {}

	public final void readBytes(byte[] data) {}

	/**
	 * The result depends only on whether the active child has typeId 6005; index is not used.
	 */
	private boolean isSpecialChildFocused(int index) {
		if (getActiveChild() == null) {
			return false;
		}
		if (getActiveChild().typeId == 6005) {
			return true;
		}
		return false;
	}

	public void tick(int frame) {
		super.tick(frame);
		// Kinds 50 and 3 skip drag handling entirely.
		if (typeId / 1000 != 50 && typeId / 1000 != 3) {
			int x = dragX;
			int y = pendingCount;
			// Each new touch position is handled once; the position is saved back at the end of
			// this block.
			if (isDragged && (itemCount != x || focusIndex != y)) {
				// 移动超过10像素视为拖动
				if (Math.abs(y - lastTouchY) > 10 || Math.abs(x - count) > 10) {
					// Moving past the threshold turns a tap into a drag, which enables content
					// scrolling below.
					busy = false;
					active2 = true;
				}
				// Except with scrollStyle 3, 30 pixels are reserved. The content scrolls only if
				// it is taller than height minus this margin.
				int margin = 0;
				if (scrollStyle != 3) {
					margin = 30;
				}
				// When style bit 1 or 4 is set, a drag in the right-hand strip pages the content
				// instead of being passed to the child.
				if ((styleFlags & 5) != 0) {
					// 在右侧滚动条区域按页滚动
					if (x > posX + width - 20 && contentHeight > height - margin && y != 0) {
						// A downward move of more than 1 pixel pages forward by 60, clamped so
						// content ends at the limit. With height 300 and scrollStyle 2 the limit
						// is 255, so contentHeight 500 stops the offset at 245.
						if (y - lastTouchY > 1) {
							int limit = height;
							if (scrollStyle == 2) {
								limit -= 5;
								limit -= 40;
							} else if (scrollStyle != -1) {
								limit -= 40;
							}
							scrollOffset += 60;
							if (contentHeight - scrollOffset < limit) {
								scrollOffset = contentHeight - limit;
							}
							lastTouchY = y;
						} else if (y - lastTouchY < 0) {
							// An upward move pages back by 60, never below 0.
							scrollOffset -= 60;
							if (scrollOffset < 0) {
								scrollOffset = 0;
							}
							lastTouchY = y;
						}
					}
				} else if (getActiveChild() != null && focusedEntity == getActiveChild() && y != 0) {
					// Otherwise the drag goes to the active child, but only if it is the recorded
					// focused entity.
					getActiveChild().pointerDragged(x, y);
				}
				// A scrolling child shorter than the screen minus 60 keeps the drag, so the window
				// itself does not scroll.
				if (getActiveChild() != null && getActiveChild().isScrolling() && getActiveChild().height < GameView.screenHeight - 60) {
					active2 = false;
				}
				// 拖动窗口内容
				if (active2 && contentHeight > height - margin && pendingCount != 0) {
					// This limit reserves 25 pixels (30 for style 2) instead of the 40 used for
					// paging; scrollStyle 3 and -1 reserve nothing.
					int limit = height;
					if (scrollStyle != 3) {
						if (scrollStyle == 2) {
							limit -= 5;
							limit -= 25;
						} else if (scrollStyle != -1) {
							limit -= 25;
						}
					}
					// The offset moves against the finger: dragging down 12 pixels lowers
					// scrollOffset by 12. The clamps run in order, so the final clamp to 0 wins
					// over the bottom limit.
					scrollOffset -= y - lastTouchY;
					if (contentHeight - scrollOffset < limit) {
						scrollOffset = contentHeight - limit;
					}
					if (scrollOffset + contentHeight < height - 25) {
						scrollOffset = height - 25 - contentHeight;
					}
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
					lastTouchY = y;
					// Clearing the drag flag means the next scroll needs another move past the
					// threshold from the updated lastTouchY.
					active2 = false;
				}
				hasDragged = true;
				// Resetting pendingCount to 0 makes the Y checks above treat the position as
				// having no current Y until a new one arrives.
				pendingCount = 0;
				itemCount = x;
				focusIndex = y;
			}
		}
		switch (typeId / 1000) {
			case 1: {
				WindowManager.getInstance();
				int key;
				// Runs only while the engine's current id equals window 3's key plus 65 and an
				// exit countdown has started.
				if ((key = WindowManager.wndIdToKey(3) + 65) == GameEngine.getInstance().currentId && exitStartTime != 0L) {
					// 倒计时10秒后离开游戏或切换分线
					long seconds;
					// Remaining time is 10 minus the whole seconds elapsed, so 3500 ms elapsed
					// gives 7. Text area 1001 is rewritten on every tick.
					if ((seconds = 10L - (System.currentTimeMillis() - exitStartTime) / 1000L) > 0L) {
						String action = "离开游戏";
						if (exitMode > 2) {
							action = "切换分线";
						}
						String text = seconds + "秒后" + action + "，按取消继续游戏";
						((TextArea) getChild(1001)).clearAll();
						((TextArea) getChild(1001)).setText(text);
						break;
					}
					// The start time is cleared before closing so the countdown cannot fire again;
					// the session then leaves using exitMode.
					exitStartTime = 0L;
					closeWindowOf(this);
					Session.getInstance().leave(exitMode);
					return;
				}
				break;
			}
			case 50:
				if (lastActionTime == 0L) {
					lastActionTime = System.currentTimeMillis();
				}
				// Kind 50 closes itself 6 seconds after its first tick and forces the engine
				// ready. Until the engine is ready it is polled every tick and the method returns.
				if (System.currentTimeMillis() - lastActionTime >= 6000L) {
					closeWindowOf(this);
					engine.ready = true;
				}
				if (!engine.ready) {
					engine.poll();
					return;
				}
				break;
			case 51:
				return;
			case 61:
				uiHelper.update(this);
				return;
			case 71: {
				int focusId;
				if ((focusId = getId()) == 71003) {
					GridPanel panel;
					if ((panel = (GridPanel) getChild(71003)) != null) {
						// For 71003, a state[0] of 0 is raised to 2.
						if (panel.state[0] == 0) {
							panel.state[0] = 2;
						}
					}
					return;
				}
				if (focusId == 71002) {
					GridPanel panel = (GridPanel) getChild(71002);
					byte selected = (byte) panel.state[0];
					byte total;
					// state[1] holds a total. For totals other than 24 and 9, only total 6 clamps
					// the selection, to at most 4.
					if ((total = (byte) panel.state[1]) != 24 && total != 9) {
						if (total == 6 && selected > total - 2) {
							panel.state[0] = total - 2;
						}
						break;
					}
					// With total 24 or 9, a selection in the last columns.length slots without a
					// kind-25 cell moves to total - 3. For example, total 9 with 3 columns affects
					// selections 7 and 8, which become 6.
					if (selected > total - panel.columns.length) {
						Cell cell;
						if ((cell = (Cell) panel.cells[selected]) == null || cell.kind != 25) {
							panel.state[0] = total - 3;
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
					int rowSize = row.size();
					// The entry at size-4 gives the index of the entry to draw, and size-2 holds
					// the invert flag. An index beyond size-6 skips the row.
					int validCount = ((IntValue)row.elementAt(rowSize - 4)).value;
					BoolValue invertLayout = (BoolValue)row.elementAt(rowSize - 2);
					boolean needInvert = invertLayout.flag;
					if (validCount > row.size() - 6) {
					} else {
						Value[] rowData = (Value[])row.elementAt(validCount);
						int type = rowData[0].getValue();
						int id = rowData[2].getValue();
						// rowData is read by position: [0] type, [1] marker value, [2] child id in
						// children3, [3] and [4] encoded X and Y, [5] paint argument.
						Widget child = (Widget) children3.get(id);
						if (child != null || type != 0) {
							// A type-0 child is painted only when it is marked and the row flag is
							// set, or whenever forceDraw is on.
							if (type == 0 && child.isMarked() && needInvert || forceDraw) {
								child.onPaintChild(graphics, child, rowData[5].getValue(), 1);
							} else {
								if (rowData[0].getValue() == 1) {
									// Each coordinate is in tenths plus a final digit. Digit 1
									// measures from the left or top, any other digit from the
									// right or bottom, so X 1201 gives 120 and X 1200 gives
									// screenWidth - 120. Bottom-anchored Y also adds 30.
									int x = rowData[3].getValue() / 10;
									int y = rowData[4].getValue() / 10;
									if ((rowData[3].getValue() % 10) != 1) {
										x = GameView.screenWidth - x;
									}
									if ((rowData[4].getValue() % 10) != 1) {
										y = GameView.screenHeight - y + 30;
									}
									// Markers are drawn only when window 3 is topmost, shifted up
									// by the active child's offsetY.
									if (WindowManager.getInstance().getWndIdFromTop(1) == 3) {
										int height = 0 ;Widget difficulty = getActiveChild();if (difficulty != null) {height = difficulty.offsetY;}
										GameEngine.getInstance().drawMarker(graphics, x, y - height, rowData[1].getValue() / 10);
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
			graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
			graphics.setFont(this.font);
			int id = typeId / 1000;
			// linkId -26858 takes a fixed sequence that skips drawOverlay and all per-kind
			// drawing.
			if (linkId == -26858) {
				super.paint(graphics);
				GameUtil.drawPanelFrame(graphics, this);
				MenuGuideGUI.getInstance().paintPopup(graphics, id, false);
				drawOverlays(graphics);
				drawTooltip(graphics);
				return;
			}
			// This first switch runs before super.paint: kind 22 prepares its lines, kind 371 lays
			// out its dialog, and kind 50's panel is drawn behind the base content.
			drawOverlay(graphics, id);
			switch (id) {
				case 22 :
					actionHelper.prepareLines(this);
					break;
				case 50 : {
					Widget mark = null;
					// Kind 50 takes the first marked child among ids 50001 and 50002 and draws a
					// full-width panel just around it.
					for (int x = 1; x < 3; x++) {
						Widget child = getChild(x + 50000);
						if (child.isMarked()) {
							mark = child;
							break;
						}
					}
					if (mark != null) {
						graphics.setClip(0, 0, Widget.getScreenWidth(), Widget.getScreenHeight());
						GameUtil.drawPanel(graphics, 0, mark.posY - 2, GameView.screenWidth, this.height + 8, 0, true, null);
					}
					break;
				}
				case 109 : {
					graphics.setColor(16777215);
					Value announce = getItem(6);
					String announceText = announce != null ? announce.toString() : "";
					if (announceText != null) {
						graphics.drawString("公测:" + Constants.announceLabel, 5, 5, 0);
					}
					Image itemImage = Glyph.findImage(51);
					if (itemImage != null) {
						// Image 51 is centered horizontally using (screenWidth - width) >> 1.
						GameUtil.drawImage(graphics, itemImage, GameView.screenWidth - itemImage.getWidth() >> 1, 20);
					}
					// Images 42 and 43 are stacked at the bottom left, 43 above 42 with a 2-pixel
					// gap.
					GameUtil.drawImage(graphics, (Image)Glyph.findImage(42),5, GameView.screenHeight - ((Image)Glyph.findImage(42)).getHeight() - 12);
					GameUtil.drawImage(graphics, (Image)Glyph.findImage(43),5, GameView.screenHeight - ((Image)Glyph.findImage(42)).getHeight() - ((Image)Glyph.findImage(43)).getHeight() - 14);
					break;
				}
				case 116 :
					GameUtil.drawFrame(graphics,  this.getChild(116001).posX - 1,getChild(116001).posY, getChild(116001).width + 2, getChild(116001).height + 1, getChild(116001).width + 2);
					if(actionHelper.lines != null) {
						// 每50毫秒向上滚动一像素
						if(System.currentTimeMillis() - ((LongValue)(getItem(0))).value > 50L) {
							// Item 2 is the vertical scroll offset, lowered by one per step; item
							// 0 is the time of the last step.
							IntValue time2 = (IntValue)getItem(2);
							time2.value--;
							((LongValue)(getItem(0))).value = System.currentTimeMillis();
						}
						int sX = getChild(116001).posY;
						int sY = getChild(116001).posY + getChild(116001).height;
						graphics.setColor(0x00ffffff);
						// sX is the top of child 116001 and sY its bottom. The clip covers that
						// span inset by 5 pixels.
						graphics.setClip(10, sX + 5, GameView.screenWidth , sY - sX - 10);
						int stringYHeight = getItem(2).getValue();
						for (int i2 = 0; i2 < actionHelper.lines.size(); i2++){
							// Lines are 20 pixels apart. They start at the bottom edge and rise as
							// the offset becomes more negative.
							graphics.drawString((String)actionHelper.lines.elementAt(i2), this.posX + 15, sY + i2 * 20 + stringYHeight, 0);
						}
						// Once the last line has moved above the top edge, the helper flushes the
						// lines.
						if(sY + actionHelper.lines.size() * 20 + stringYHeight < sX) {
							actionHelper.flushLines((BaseForm) this);
						}
						graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
					}
					// Kind 116 returns without the base paint, overlays or tooltip.
					return;
				case 371 :
					layoutSoundDialog(this);
					break;
				default :
					break;
			}
			super.paint(graphics);
			GameUtil.drawPanelFrame(graphics, this);
			drawOverlays(graphics);
			switch (id) {
				case 1 :
				case 50 : {
					GameForm num = (GameForm)WindowManager.getInstance().findWnd(1);
					// When kind 50 shows with no window 1 and loading is enabled, the loading
					// glyph is created once and drawn just above the form.
					if (id == 50 && num == null && Session.showLoading) {
						if (Session.getInstance().loadingGlyph == null) {
							Session.getInstance().loadingGlyph = new Glyph(6890000);
						}
						Session.getInstance().loadingGlyph.drawGlyph(graphics, this.posX, this.posY - Session.getInstance().loadingGlyph.getHeight() + 3, 0);
						break;
					}
					// For kinds 1 and 50, with window 1 open and player flag 8 set, a marked child
					// 1006 shows a 15-second revive countdown in window 1's text area 1001.
					if (num != null && GameWorld.player != null && (GameWorld.player.getFlags() & 8) != 0) {
						if (getChild(1006) != null) {
							if (getChild(1006).isMarked() && Session.isReviveAllowed()) {
								TextArea s = (TextArea) num.getChild(1001);
								s.clearAll();
								// For example, 4200 ms elapsed gives 15 - 4 = 11 seconds.
								long f = 15L - (System.currentTimeMillis() - Session.reviveCooldownStart) / 1000L;
								if (f > 0L) {
									s.setText(GameWorld.player.serverName + "_*2" + f + "*0秒后，选择复活模式");
									break;
								}
								s.setText(GameWorld.player.serverName + "_0*请选择复活模式");
							}
						}
					}
					break;
				}
				case 8 :
					if (getFocusedChild() != null) {
						// The focused child's layoutMode and widthScale hold an anchor point:
						// child 8004's horizontal center plus 6 and its top minus 2, both shifted
						// by scrollOffset.
						getFocusedChild().layoutMode = getChild(8004).posX + 6 + (getChild(8004).width >> 1) + this.scrollOffset;
						getFocusedChild().widthScale = getChild(8004).posY - 2 + this.scrollOffset;
					}
					this.drawSelection(graphics);
					break;
				case 10 :
					// Kind 10 returns before the tooltip and ticker if child 10006 is absent.
					if (getChild(10006) == null) {
						return;
					}
					if (getChild(10006).isMarked()) {
						GameUtil.drawLabel(graphics, this.font, labelText, 0x00ffff00, this);
						uiHelper.drawUi(graphics, this);
					}
					if (getChild(10024).isMarked()) {
						GameUtil.drawLabel(graphics, this.font, labelText, 0x00ffff00, this);
						getChild(10024);
					}
					break;
				case 55 :
					if (Session.getInstance().bannerGlyph != null) {
						Session.getInstance().bannerGlyph.drawGlyph(graphics, getChild(3).posX, getChild(3).posY - Session.getInstance().bannerGlyph.getHeight(), 0);
					}
					break;
				case 97 : {
					// 每隔一秒刷新分享物品的倒计时
					IntValue timer;
					// Item 2 is a deadline measured from start time item 0 and grows by 1000 each
					// pass, so item 1 counts down once per second. At zero the window closes.
					if ((timer = (IntValue) getItem(2)) != null && System.currentTimeMillis() - ((LongValue) getItem(0)).value > timer.value) {
						IntValue remaining = (IntValue) getItem(1);
						remaining.value--;
						if (remaining.value <= 0) {
							WindowManager.getInstance().closeWindow(97);
							break;
						}
						getItem(2).setValue(timer.value + 1000);
						TextArea text = (TextArea) getChild(97008);
						text.clearAll();
						text.addText("*0请在" + remaining.value + "秒内选择是否需要与队友分享下列物品：");
						text.scrollTo(0, text.getLineCount());
						setChildFlag(97006, false, (byte) 0);
					}
					break;
				}
				case 210 :
					ExtraView.getInstance().render(graphics);
					break;
				case 228 : {
					int currentId;
					// The farm view updates only when this kind is topmost and farmData has more
					// than 8 entries.
					if ((currentId = WindowManager.getInstance().getWndIdFromTop(1)) == 228 && engine.farmData != null && engine.farmData.size() > 8) {
						IntValue level = null;
						for(int i2 = 0; i2 < 9; i2++){
							// 每块土地占10项数据
							int iii = 1 + i2 * 10;
							int type = ((TypeValue)engine.farmData.elementAt(iii)).getValue();
							Cell seed = (Cell)((GridPanel)getChild(1)).getItem(i2);
							Glyph overlay = null;
							Glyph icon = null;
							if(seed != null){
								overlay = seed.getOverlay();
								icon = seed.getIcon();
							}
							// Within a plot's block, offset 0 is the soil type, +4 the remaining
							// seconds, +6 the reset cost and +8 the last update time.
							level = (IntValue)engine.farmData.elementAt(iii+4);
							int remainingTime = level.getValue();
							LongValue stopTime = (LongValue)engine.farmData.elementAt(iii+8);
							long lastTime2 = stopTime.value;
							if(lastTime2 != 0 && System.currentTimeMillis() - lastTime2 > 1000L && remainingTime > 0 && overlay!=null && icon!=null){
								// Remaining seconds are split into hours, minutes and seconds, so
								// 3725 gives 1:2:5. The third expression reduces to remainingTime
								// % 60.
								byte residual1 = (byte)(remainingTime / 3600);
								byte residual2 = (byte)((remainingTime % 3600) / 60);
								byte residual3 = (byte)(60 - (60 - (remainingTime % 60)));
								Value fee = (IntValue)engine.farmData.elementAt(iii+6);
								int feeValue = fee.getValue();
								seed.hint = "冷却中:" + residual1 + ":" + residual2 + ":" + residual3 + "_花费" + feeValue + "仙晶将重置该片土地";
								// Whole seconds elapsed since the last update are subtracted and
								// the timestamp is reset, so the countdown moves at most about
								// once per second.
								remainingTime -= (int) ((System.currentTimeMillis() - lastTime2) / 1000);
								stopTime.value = System.currentTimeMillis();
								((GridPanel)getChild(1)).refresh();
							}
							else if(icon != null && remainingTime == 0){
								if(type == 1){
									seed.hint = "普通的黄土地";
									seed.setOverlay(new Glyph(7222828));
								} else if(type == 2){
									seed.hint = "普通的红土地";
									seed.setOverlay(new Glyph(7202828));
								}
								seed.setIcon((Glyph) null);
								((GridPanel)getChild(1)).refresh();
							}
							// A negative result is not stored, so the previous value stays.
							if(remainingTime >= 0){
								level.setValue(remainingTime);
							}
						}
						Cell sell1 = (Cell)((GridPanel)getChild(3)).getItem(0);
						// The seed timer in item 0, with its timestamp in item 3, follows the same
						// countdown pattern for the first cell of grid 3.
						if(getItem(0) != null){
							int sell1time = ((IntValue)(getItem(0))).getValue();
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
								((IntValue)(getItem(0))).setValue(sell1time);
							}
							if(((GridPanel)getChild(3)).hasItems()){
								((GridPanel)getChild(3)).refresh();
							}
						}
					}
					break;
				}
				case 372 : {
					// Kind 372 ticks at most once per second. Item 4 holds the seconds left and
					// drops by exactly 1 per pass, item 5 is a reused message buffer, and item 6
					// is the last tick time.
					if (items2 != null && items2.size() > 6 && System.currentTimeMillis() - getItem(6).getLongValue() > 1000L) {
						IntValue amendments = (IntValue)getItem(4);
						StringBuffer lastTimerMsg = (StringBuffer)getItemValue(5);
						lastTimerMsg.setLength(0);
						int remainingTime = amendments.getValue();
						if (remainingTime > 0) {
							byte hours = (byte)(remainingTime / 3600);
							byte minutes = (byte)((remainingTime % 3600) / 60);
							int seconds = 60 - (60 - remainingTime % 60);
							lastTimerMsg.append("倒计时:" + hours + "小时" + minutes + "分" + seconds + "秒");
							amendments.value = remainingTime - 1;
							TextArea balanceDesc = (TextArea)getChild(6);
							balanceDesc.clearAll();
							balanceDesc.addText(lastTimerMsg.toString());
						}
						getItem(6).setLongValue(System.currentTimeMillis());
					}
					TextArea lineArea = (TextArea)getChild(8);
					if (lineArea != null) {
						lineArea.canMoveLine(2, false);
					}
					break;
				}
				default :
					break;
			}
			// Kinds that break out of the switch finish with the second overlay, the guide popup
			// and the tooltip. If items4 has entries, the ticker also runs and its returned offset
			// is kept for the next frame.
			paintOverlay2(graphics);
			MenuGuideGUI.getInstance().paintPopup(graphics, id, false);
			drawTooltip(graphics);
			if(this.items4 != null && this.items4.size() > 0) {
				scrollOffset2 = GameView.drawTicker(graphics, items4, scrollOffset2, this.posX, width, this.posY + 2);
			}
		}
}
