/*
 * Runs one shared mount list window (window 47) and a mount detail window (window 242). The list
 * rows are built from HuntingUnit objects held in GameWorld.handlerList and GameWorld.pList, and
 * each row pairs an icon cell with a text cell. Each window keeps its own state in numbered page
 * item slots. For window 47, setupPanel writes slots 0 to 6 and the list, interact and select
 * handlers read them. For window 242, applyMountState writes slots 0 to 5, and handleAction reads
 * them to build Messenger packets. The static canEdit flag and the singleton's mode and
 * selectedMount fields carry state between the two windows and the server messages that fill them.
 */
package unnamed;

import java.util.Vector;

public final class MountPanelController {
   private MenuController mountManager = MenuController.getInstance();
   /**
    * Only lookupMountName reads this object, through its slots array.
    */
   private MenuController2 mountInfo = MenuController2.getInstance();
   // Alternating pairs: the mount object, then its label text
   public Vector entries = null;
   /**
    * setupPanel stores the list's panelMode here and applyMountState stores the detail view mode.
    * handleAction compares it with 2 to choose command 34 and window code 2874.
    */
   public int mode = 0;
   /**
    * Set by applyMountState from the message's mount id, and again by handleAction from page slot
    * 2.
    */
   public HuntingUnit selectedMount = null;
   private static MountPanelController instance = null;
   /**
    * Cleared each time a list panel is set up or loaded. applyMountState sets it from message byte
    * 18, but forces it to false while window 154, 20 or 21 is open. updateTabs reads it when tab 0
    * is shown.
    */
   public static boolean canEdit = true;
   /**
    * Filled by the static block with the same array as LabelConstants.statusNames, so the
    * labels[n] option texts compare equal to the statusNames[n] checks in handleSelect.
    */
   private static String[] labels;
   /**
    * Wall-clock time of the last accepted tickMountTimers pass, which is used to run the timers at
    * most once per second.
    */
   private static long lastRefreshTime;

   /**
    * Creates the controller on the first call. Later calls return that same object, so every
    * caller shares entries, mode and selectedMount.
    */
   public static MountPanelController getInstance() {
      if (instance == null) {
         instance = new MountPanelController();
      }

      return instance;
   }

   /**
    * A null page opens window 47 or reuses it if it is already open. The style passed to
    * setupPanel is 0 here, so only panelMode 2 can switch the panel to style 1.
    */
   public final Screen createPanel(ActionPage page, int panelMode, int target, Vector mounts) {
      if (page == null) {
         page = (ActionPage)WindowManager.getInstance().getOrOpenWnd(47);
      }

      setupPanel(page, panelMode, target, 0);
      GridMenu grid = (GridMenu)page.getChild2(4);
      fillMountRows(page, mounts, grid, panelMode, false);
      return page;
   }

   /**
    * The page argument is not read. The panel is always window 47 from WindowManager, and the
    * given style goes through setupPanel.
    */
   public final Screen createPanelWithFlag(ActionPage page, int panelMode, int target, Vector mounts, byte style) {
      ActionPage panel = (ActionPage)WindowManager.getInstance().getOrOpenWnd(47);
      setupPanel(panel, panelMode, target, style);
      GridMenu grid = (GridMenu)panel.getChild2(4);
      fillMountRows(panel, mounts, grid, panelMode, false);
      return panel;
   }

   /**
    * Sets up the layout of the page slots that the rest of the list code reads. Slot 0 holds the
    * edit flag, slot 1 the list type, slot 2 the target window id, slot 3 a 255-entry parameter
    * array, slots 4 and 5 zeros, and slot 6 the style.
    */
   private void setupPanel(ActionPage page, int panelMode, int target, int style) {
      MenuController.prepareScreen(page);
      GridMenu grid;
      // When the grid is taller than the screen, it is cut to 6 cells, which is three icon and
      // text rows.
      if ((grid = (GridMenu)page.getChild2(4)).computeTotalHeight() > GameView.screenHeight) {
         grid.resize(6);
      }

      this.mode = panelMode;
      // Example: panelMode 2 with style 0 becomes style 1, so slot 6 stores 1, and fillMountRows
      // and handleInteract later act on that 1.
      if (panelMode == 2 || style == 1) {
         page.setLabels("坐骑列表", "操作", "返回");
         style = 1;
      }

      if (style == 2) {
         page.setLabels("战灵坐骑列表", "操作", "返回");
         page.deselect(8);
         page.deselect(9);
      }

      // Children 8 and 9 are placed 5 pixels below the grid. The height is measured after any
      // resize, so they follow the shortened grid.
      page.getChild2(8).setPosition(0, grid.posY + grid.computeTotalHeight() + 5);
      page.getChild2(9).setPosition(0, grid.posY + grid.computeTotalHeight() + 5);
      // Puts the selection back on the first cell, which is row 0's icon.
      grid.indices[0] = 0;
      page.setItem(0, new Variant(false));
      canEdit = false;
      page.setItem(1, new Variant(panelMode));
      page.setItem(2, new Variant(target));
      page.setItem(3, new Variant[255]);
      page.setItem(4, new Variant(0));
      page.setItem(5, new Variant(0));
      page.setItem(6, new Variant(style));
   }

   /**
    * Does nothing unless window 47 is already open. The list type stored in slot 1 is passed as
    * the panelMode, so the mode switches in fillMountRows see that value.
    */
   public final void refreshPanel(Vector mounts, boolean keepScroll) {
      ActionPage page;
      if ((page = (ActionPage)WindowManager.getInstance().findWnd(47)) != null) {
         GridMenu grid = (GridMenu)page.getChild2(4);
         this.fillMountRows(page, mounts, grid, page.getItem(1).getValue(), keepScroll);
      }
   }

   /**
    * Returns the matching stable mounts in the order of ids. An empty ids array gives an empty
    * Vector.
    */
   public static Vector findMountsByIds(Variant[] ids, Vector mounts) {
      Vector result = new Vector();

      // Matches compare getId against each id, so a mount listed under several ids appears once
      // per match. The mounts argument is never read; the stable is always searched.
      for(int i = 0; i < ids.length; ++i) {
         for(int j = 0; j < GameWorld.handlerList.size(); ++j) {
            HuntingUnit mount;
            if ((mount = (HuntingUnit)GameWorld.handlerList.elementAt(j)).getId() == ids[i].getValue()) {
               result.addElement(mount);
            }
         }
      }

      return result;
   }

   /**
    * For each stable mount whose attribute 5 is above 3 and whose last action was more than a
    * second ago, the attribute is lowered by one. Example: a value of 10 becomes 9 on one pass.
    * Values of 3 or less are not touched, so the count stops at 3.
    */
   public static void tickMountTimers() {
      if (System.currentTimeMillis() - lastRefreshTime > 1000L) {
         lastRefreshTime = System.currentTimeMillis();
         if (GameWorld.handlerList.size() > 0) {
            for(int i = 0; i < GameWorld.handlerList.size(); ++i) {
               HuntingUnit mount;
               int remaining;
               if ((remaining = (mount = (HuntingUnit)GameWorld.handlerList.elementAt(i)).readInt(5)) > 3 && System.currentTimeMillis() - mount.getLastActionTime() > 1000L) {
                  ((Variant)mount.attributes.elementAt(5)).setIntHook(--remaining);
                  mount.setLastActionTime(System.currentTimeMillis());
               }
            }
         }

      }
   }

   /**
    * Message layout: a short list type at field 1, a byte count at field 2, then one int id and
    * one string per entry at fields 2i+3 and 2i+4. With a count of 2, the fields read are 3, 4, 5
    * and 6. A count of 0 returns before the page changes.
    */
   public final void loadMountList(ActionPage page, Messenger message) {
      if (page == null) {
         page = (ActionPage)WindowManager.getInstance().getOrOpenWnd(47);
      }

      short listType = message.getShort(1);
      byte count;
      if ((count = message.getByte(2)) == 0) {
         return;
      }

      page.setItem(0, new Variant(false));
      canEdit = false;
      page.setItem(1, new Variant(listType));
      GridMenu grid = (GridMenu)page.getChild2(4);
      if (this.entries == null) {
         this.entries = new Vector();
      }

      // Becomes 1 as soon as one id is neither the player nor in handlerList, and stays 1 for the
      // rest of the loop. It then picks the roster capacity in the title and the 坐骑列表 labels.
      int fromRoster = 0;

      for(int i = 0; i < count; ++i) {
         int id = message.getInt(i * 2 + 3);
         String text = message.getString(i * 2 + 4);
         MapObject target;
         // Each id is looked up first as the player, then in handlerList, then in pList. An id
         // found in none of them adds no row.
         if (id == GameWorld.player.getId()) {
            target = GameWorld.player;
         } else if ((target = findInStable(id)) == null) {
            fromRoster = 1;
            target = findInRoster(id);
         }

         if (target != null) {
            boolean found = false;

            // The loop counts pairs, so size >> 1 is the number of mounts. A repeated id gets its
            // new label in place and keeps its row position.
            for(int j = 0; j < this.entries.size() >> 1; ++j) {
               if (id == ((MapObject)this.entries.elementAt(j * 2)).getId()) {
                  this.entries.setElementAt("名称:" + target.getName() + "_" + text, j * 2 + 1);
                  found = true;
                  break;
               }
            }

            if (!found) {
               this.entries.addElement(target);
               this.entries.addElement("名称:" + target.getName() + "_" + text);
            }
         }
      }

      grid.indices[0] = 0;
      // The grid holds two cells per mount, the icon at 2i and the text at 2i+1, so its size
      // equals the size of entries.
      grid.resize(this.entries.size());

      for(int i = 0; i < this.entries.size() >> 1; ++i) {
         LabelItem icon = new LabelItem("", grid.getColumnWidth(0), grid.getRowHeight(0), 4, 0);
         MapObject entry;
         // AutoHuntPanel entries get an icon built from their role id with the third argument 1.
         // All other entries use attribute 1 as the icon id and attribute 13 as the last argument.
         if ((entry = (MapObject)this.entries.elementAt(i * 2)) instanceof AutoHuntPanel) {
            icon.setAnimation(GameUtil.buildIcon(entry.getRoleId(), 0, 1, 0));
         } else {
            // Extra icons are loaded only when the stage is a multiple of 10. Example: stage 20
            // loads them and stage 21 does not.
            if (entry instanceof HuntingUnit && ((HuntingUnit)entry).getStage() % 10 == 0) {
               icon.loadIcons(((HuntingUnit)entry).getHpRaw());
            }

            int iconId = entry.readInt(1);
            ((HuntingUnit)entry).getHpRaw();
            icon.setAnimation(GameUtil.buildIcon(iconId, 0, 0, entry.readInt(13)));
         }

         icon.itemId = entry.getId();
         grid.setItem(icon, i * 2);
         new PageView(150, 45, 1000, 0, 0);
         String label = (String)this.entries.elementAt(i * 2 + 1);
         // The text cell sits in column 1, 16 pixels narrower than the column. The icon is made
         // taller when the text wraps, so the two cells of a row line up.
         PageView text = GridMenu.addInputItem(grid, i, (i << 1) + 1, label.substring(0, label.length()), grid.getColumnWidth(1) - 16, 0);
         if (icon.height < text.getTotalHeight()) {
            icon.setSize(0, text.getTotalHeight());
         }

         grid.setItem(text, i * 2 + 1);
      }

      if (fromRoster == 1) {
         page.setLabels("坐骑列表", "操作", "返回");
      }

      // The ColorStr list supplies colors[0], which is inserted between each label and its value
      // in the title.
      String[] colors = GameUtil.splitString(Widget.replace("ColorStr", "str3", "data1"), ",");
      ((PageView)page.getChild2(8)).setText(buildTitle(fromRoster, colors));
   }

   /**
    * Title text is the colored labels[0], then colors[0], then the number of free places. Example:
    * a capacity of 8 holding 5 mounts shows 3. fillMountRows passes its style here, so style 1
    * counts free roster places and other styles count free stable places.
    */
   private static String buildTitle(int fromRoster, String[] colors) {
      return fromRoster == 1 ? GameUtil.colorize(9, labels[0]) + colors[0] + (GameWorld.player.getRosterCapacity() - GameWorld.pList.size()) : GameUtil.colorize(9, labels[0]) + colors[0] + (GameWorld.player.getStableCapacity() - GameWorld.handlerList.size());
   }

   /**
    * Returns at once if page, grid or mounts is null. An empty list clears the title view, hands
    * focus to child 9 and shows only the title, without resizing the grid.
    */
   private void fillMountRows(ActionPage page, Vector mounts, GridMenu grid, int panelMode, boolean keepScroll) {
      if (page != null && grid != null && mounts != null) {
         int listType = page.getItem(1).getValue();
         int style = page.getItem(6).getValue();
         String[] colors = GameUtil.splitString(Widget.replace("ColorStr", "str3", "data1"), ",");
         ((PageView)page.getChild2(8)).clearAll();
         // Without keepScroll, the list scrolls back to the top. refreshPanel can pass true to
         // keep the position during live updates.
         if (!keepScroll) {
            grid.scrollOffset = 0;
         }

         if (mounts.size() == 0) {
            page.notifySelected(9);
            ((Widget)page.getChild2(9)).pressedState = -1;
            page.deselect(grid.index);
            ((PageView)page.getChild2(8)).setText(buildTitle(style, colors));
            return;
         }

         byte count = (byte)mounts.size();
         // indices[0] / 2 is the selected row. Example: with 3 mounts and indices[0] at 8, row 4
         // is past the end, so the selection goes back to 0.
         if (grid.indices[0] / 2 >= count) {
            grid.indices[0] = 0;
         }

         String[] common = GameUtil.splitString(Widget.replace("OftenUsedStr", "str3", "data1"), ",");
         // Five colored field labels. order picks four of them, and shown[k] lines up with
         // values[k] in the row loop below.
         String[] fieldNames = new String[]{GameUtil.colorize(6, common[0]), GameUtil.colorize(6, common[1]), GameUtil.colorize(6, common[5]), GameUtil.colorize(6, labels[12]), GameUtil.colorize(6, labels[13])};
         // Both the default and mode 2926 show fields 0 to 3. Mode 2928 replaces field 3 with the
         // labels[13] field, and its value comes from lookupMountName.
         byte[] order = new byte[]{0, 1, 2, 3};
         if (panelMode == 2926) {
            order = new byte[]{0, 1, 2, 3};
         } else if (panelMode == 2928) {
            order = new byte[]{0, 1, 2, 4};
         }

         String[] shown = new String[order.length];

         for(int k = 0; k < order.length; ++k) {
            shown[k] = fieldNames[order[k]];
         }

         ((PageView)page.getChild2(8)).setText(buildTitle(style, colors));
         grid.resize(count << 1);
         if (style == 2) {
            grid.updateHeight();
            page.updateContentWidth();
         }

         // Maps getSpeed to a state label: 0 gives labels[3], 1 gives labels[4], 2 gives
         // labels[5], and anything above 2 gives labels[14].
         byte[] stateLabels = new byte[]{3, 4, 5, 14};

         for(int i = 0; i < count; ++i) {
            HuntingUnit mount = (HuntingUnit)mounts.elementAt(i);
            LabelItem icon = new LabelItem("", grid.getColumnWidth(0), grid.getRowHeight(0), 4, 0);
            icon.itemId = mount.getId();
            int iconId = mount.readInt(1);
            mount.getHpRaw();
            icon.setAnimation(GameUtil.buildIcon(iconId, 0, 0, mount.readInt(14)));
            if (mount.getStage() % 10 == 0) {
               icon.loadIcons(mount.getHpRaw());
            }

            grid.setItem(icon, i << 1);
            String[] values = new String[]{mount.getLabel(), Integer.toString(mount.getDamage()) + " (" + mount.getHpPercent() + "星)", "", mount.loadDisplayName()};
            long state;
            // Example: a getSpeed of 7 picks index 3, so the text is labels[14] followed by (7秒).
            byte stateIndex = (state = mount.getSpeed()) > 2L ? 3 : (byte)((int)state);
            values[2] = labels[stateLabels[stateIndex]];
            // The state text is replaced by 骑乘 only when stateIndex is 1 and the panel is mode 8,
            // list type 2 or style 1. In every other case the label chosen above stays.
            values[2] = panelMode != 8 && listType != 2 && style != 1 || stateIndex != 1 ? values[2] : "骑乘";
            if (state > 2L) {
               values[2] = values[2] + "(" + state + "秒)";
            }

            // Passing null gives a new buffer, which the field loop below extends.
            StringBuffer buffer = GameUtil.appendText((StringBuffer)null, "");
            if (panelMode == 2928) {
               values[3] = lookupMountName(mount.getId());
            }

            for(int k = 0; k < shown.length; ++k) {
               // The field whose label matches labels[12] is left out for mounts whose attribute 8
               // is 0. The comparison rebuilds the colored string for every field, so it depends
               // on colorize returning equal text for equal input.
               if (!shown[k].equals(GameUtil.colorize(6, labels[12])) || mount.readInt(8) != 0) {
                  GameUtil.appendText(buffer, shown[k]);
                  GameUtil.appendText(buffer, colors[0]);
                  GameUtil.appendText(buffer, values[k] + "_");
               }
            }

            String text = buffer.toString();
            // The substring drops the "_" after the last value. The icon takes the height of the
            // text cell so the row's two cells match.
            icon.setSize(0, GridMenu.addInputItem(grid, i, (i << 1) + 1, text.substring(0, text.length() - 1), grid.getColumnWidth(1) - 16, 0).height);
         }

      }
   }

   /**
    * Looks for a slot whose value equals the id and returns the text of the slot two places after
    * it. Example: a match at slot 3 returns slot 5. If slots is null or nothing matches, it
    * returns "".
    */
   private String lookupMountName(int id) {
      String name = "";
      if (this.mountInfo.slots == null) {
         return name;
      } else {
         for(int i = 0; i < this.mountInfo.slots.length; ++i) {
            if (id == this.mountInfo.slots[i].getValue()) {
               return this.mountInfo.slots[i + 2].toString();
            }
         }

         return name;
      }
   }

   /**
    * Returns the selected mount's id, not a row number. Any selected cell is rounded down to the
    * row's even icon cell. Example: cell 5 reads cell 4. An empty cell gives -1.
    */
   public static int getSelectedIndex(ActionPage page) {
      GridMenu grid = (GridMenu)page.getChild2(4);
      int row = grid.indices[0] >> 1 << 1;
      LabelItem icon;
      return (icon = (LabelItem)grid.items4[row]) == null ? -1 : icon.itemId;
   }

   /**
    * The stable is searched before the roster, so an id present in both gives the stable entry.
    */
   public static HuntingUnit findMount(int id) {
      HuntingUnit mount;
      if ((mount = findInStable(id)) == null) {
         mount = findInRoster(id);
      }

      return mount;
   }

   /**
    * Returns the first unit, stable before roster, whose template code matches. Units with no
    * template are skipped, and null means no match.
    */
   public static HuntingUnit findMountByCode(int code) {
      for(int i = 0; i < GameWorld.handlerList.size(); ++i) {
         HuntingUnit mount;
         if ((mount = (HuntingUnit)GameWorld.handlerList.elementAt(i)).template != null && mount.template.code == code) {
            return mount;
         }
      }

      for(int i = 0; i < GameWorld.pList.size(); ++i) {
         HuntingUnit mount;
         if ((mount = (HuntingUnit)GameWorld.pList.elementAt(i)).template != null && mount.template.code == code) {
            return mount;
         }
      }

      return null;
   }

   public static HuntingUnit findInStable(int id) {
      for(int i = 0; i < GameWorld.handlerList.size(); ++i) {
         if (((HuntingUnit)GameWorld.handlerList.elementAt(i)).getId() == id) {
            return (HuntingUnit)GameWorld.handlerList.elementAt(i);
         }
      }

      return null;
   }

   public static HuntingUnit findInRoster(int id) {
      for(int i = 0; i < GameWorld.pList.size(); ++i) {
         if (((HuntingUnit)GameWorld.pList.elementAt(i)).getId() == id) {
            return (HuntingUnit)GameWorld.pList.elementAt(i);
         }
      }

      return null;
   }

   /**
    * There are three paths. A pick for window 21 is written into that window. List types other
    * than 0 and 2 are routed by page type. List types 0 and 2 open the mount option menu or send
    * the auto flag.
    */
   public final void handleInteract(ActionPage page) {
      GridMenu grid;
      if ((grid = (GridMenu)page.getChild2(4)) == null) {
         return;
      }

      int listType = page.getItem(1).getValue();
      int mountId;
      HuntingUnit mount = findMount(mountId = getSelectedIndex(page));
      // Applies only while window 21 is open, is waiting for action 21, and the focus is on a
      // grid. The chosen row goes into child 1 of window 21, and this window then closes.
      if (WindowManager.getInstance().findWnd(21) != null && Config.pendingAction == 21 && page.getActiveChild() instanceof GridMenu) {
         ActionPage target = (ActionPage)WindowManager.getInstance().findWnd(Config.pendingAction);
         GridMenu focused = (GridMenu)page.getActiveChild();
         // Example: cell 7 is row 3. Select mode 1 appends e3 and select mode 2 appends h3.
         int row = focused.indices[0] / 2;
         if (target != null) {
            TextCell cell = (TextCell)target.getChild2(1);
            if (Config.selectMode == 1) {
               cell.appendText("e" + row);
            }

            if (Config.selectMode == 2) {
               cell.appendText("h" + row);
            }
         }

         WindowManager.getInstance().closeWndById(page.getTypeId() / 1000);
         return;
      }

      // Page type 4 dispatches on the list type: 2937 sends packet 1009 and 3 hands the choice to
      // GameEngine. Other list types send 1608 when slot 5 is not a multiple of 10, and otherwise
      // open the 选择 and 查看 menu that handleSelect answers. setupPanel leaves slot 5 at 0, which
      // leads to the menu.
      if (listType != 0 && listType != 2) {
         if (page.getType() == 4) {
            int itemId = Item.getIdByCode(page.getItem(4).getValue());
            if (listType == 2937) {
               Messenger.getInstance();
               Messenger.sendPacket(1009, new ShortValue((short)109), new Variant(page.getItem(4).getValue()), new Variant(mountId));
            } else if (listType == 3) {
               GameEngine.getInstance().onMountChosen(page, mountId);
            } else {
               if (page.getItem(5).getValue() % 10 != 0) {
                  Variant[] args = new Variant[]{new Variant((short)2), new Variant(page.getId()), new Variant(listType), new Variant(mountId), new Variant(itemId)};
                  Messenger.getInstance();
                  Messenger.sendPacket(1608, args);
                  return;
               }

               if (page.getItem(1).getValue() == 1) {
                  NetMessageHandler.getInstance();
                  NetMessageHandler.showOptionMenu(-1, -1, 1, 36, 0, new String[]{"选择", "查看"}, page);
               } else {
                  NetMessageHandler.getInstance();
                  NetMessageHandler.showOptionMenu(-1, -1, 1, 36, 0, new String[]{"选择", "查看"}, page);
               }
            }
         } else if (page.getType() == 9) {
            // The flag is 1 only when slot 6 holds style 1. Any other style, or a missing slot,
            // sends 0.
            int autoFlag = 0;
            page.getItem(6);
            if (page.getItem(6) != null && page.getItem(6).getValue() == 1) {
               autoFlag = 1;
            }

            Messenger.getInstance();
            Messenger.sendPacket(1006, new ShortValue((short)31), new ByteValue((byte)0), new IntItem(autoFlag));
         }

         return;
      }

      if (listType == 0 || listType == 2) {
         getInstance();
         int pageKind;
         // The option texts are the ones handleSelect tests for. Speed 1 keeps labels[3]. Speed 0
         // or 2 shows labels[4] for list type 0 and 骑乘 for list type 2. A speed above 2 shows
         // labels[4]. The menu does not open while window 105 is open.
         if ((pageKind = page.getId() % 1000) == 4) {
            if (mount != null) {
               if (WindowManager.getInstance().findWnd(105) == null) {
                  String[] common = GameUtil.splitString(Widget.replace("OftenUsedStr", "str3", "data1"), ",");
                  String[] options = new String[]{common[6], labels[3], labels[1], labels[2]};
                  if (mount.getSpeed() != 0L && mount.getSpeed() != 2L) {
                     if (mount.getSpeed() > 2L) {
                        options[1] = labels[4];
                     }
                  } else {
                     options[1] = listType == 0 ? labels[4] : "骑乘";
                  }

                  NetMessageHandler.getInstance();
                  NetMessageHandler.showOptionMenu(-1, -1, 1, 36, 0, options, page);
               }

               return;
            }
         } else if (pageKind == 9) {
            int autoFlag = 0;
            page.getItem(6);
            if (page.getItem(6) != null && page.getItem(6).getValue() == 1) {
               autoFlag = 1;
            }

            Messenger.getInstance();
            Messenger.sendPacket(1006, new ShortValue((short)31), new ByteValue((byte)0), new IntItem(autoFlag));
         }
      }
   }

   public final void handleSelect(ActionPage page) {
      int listType = page.getItem(1).getValue();
      int mountId;
      HuntingUnit mount = findMount(mountId = getSelectedIndex(page));
      NetMessageHandler.getInstance();
      String choice = NetMessageHandler.getSelectedText(10);
      // For list types other than 0 and 2, the menu offered only 查看 and 选择. 查看 requests the
      // mount's details and 选择 passes the mount to the window whose id is stored in slot 2.
      if (listType != 0 && listType != 2) {
         if (choice.equals("查看")) {
            sendMountCommand(mountId);
            return;
         }

         if (choice.equals("选择")) {
            int targetWnd = page.getItem(2).getValue();
            ActionPage target;
            if ((target = (ActionPage)WindowManager.getInstance().findWnd(targetWnd)) != null) {
               Variant[] params = (Variant[])page.getItemValue(3);
               // Target windows 20, 112 and 398 each take the mount directly. Window 398 skips the
               // reload when it already shows the same mount id. List type 2933 sends packet 1403
               // with parameters from slot 3 instead.
               if (listType != 2933) {
                  if (targetWnd == 20) {
                     if (GameEngine.getInstance().addToStash(mount, target)) {
                        WindowManager.getInstance().closeWndById(47);
                        return;
                     }
                  } else {
                     if (targetWnd == 112) {
                        MenuController.getInstance();
                        MenuController.handleMotionSet(mount);
                        return;
                     }

                     if (targetWnd == 398) {
                        WindowManager.getInstance().closeWndById(47);
                        if (target.getItemValue(0) instanceof HuntingUnit && ((HuntingUnit)target.getItemValue(0)).getId() == mount.getId()) {
                           return;
                        }

                        target.setItem(0, mount);
                        GameEngine.getInstance().openEquipPanel(target);
                     }
                  }

                  return;
               }

               Variant[] args = new Variant[]{new Variant((short)18), new Variant((byte)params[0].getValue()), new Variant(params[1].getValue()), new Variant(params[2].getValue()), new Variant(0), new Variant(params[4].getValue()), new Variant(0), new Variant(0), new Variant(1), new Variant(mountId)};
               Messenger.getInstance();
               Messenger.sendPacket(1403, args);
            } else {
               // When the target window is not open, target 13 sends command 33 on packet 1103.
               // Any other target sends 1608 with the page id, list type and mount id.
               if (targetWnd == 13) {
                  Variant[] args = new Variant[]{new Variant((short)33), new Variant(mountId)};
                  Messenger.getInstance();
                  Messenger.sendPacket(1103, args);
                  return;
               }

               Variant[] args = new Variant[]{new Variant((short)2), new Variant(page.getId()), new Variant(listType), new Variant(mountId)};
               Messenger.getInstance();
               Messenger.sendPacket(1608, args);
            }
         }

         return;
      }

      String[] common;
      // OftenUsedStr entry 6 is the view option. It requests the mount's details, then marks slot
      // 0 and canEdit as true.
      if ((common = GameUtil.splitString(Widget.replace("OftenUsedStr", "str3", "data1"), ","))[6].equals(choice)) {
         sendMountCommand(mountId);
         page.setItem(0, new Variant(true));
         canEdit = true;
         return;
      }

      // labels and statusNames are the same array. Entry 1 sends packet 1608 with 123099 and entry
      // 2 asks for confirmation in a dialog.
      if (choice.equals(LabelConstants.statusNames[1])) {
         Messenger.getInstance();
         Messenger.sendPacket(1608, new ShortValue((short)2), new IntItem(123099), new IntItem(mountId));
         return;
      }

      if (choice.equals(LabelConstants.statusNames[2])) {
         StringBuffer buffer;
         // The prompt is text string 148, then the mount's label, then a full-width question mark.
         // The dialog's key is one above window 47's key.
         GameUtil.appendText(buffer = GameUtil.appendText((StringBuffer)null, Config.textStrings[148]), mount.getLabel());
         GameUtil.appendText(buffer, "？");
         WindowManager manager = WindowManager.getInstance();
         String prompt = buffer.toString();
         WindowManager.getInstance();
         manager.openDialog(prompt, "", WindowManager.wndIdToKey(47) + 1, -1, false, page, null);
         return;
      }

      // labels[4] or 骑乘 sends packet 1130 with byte 1. labels[3] sends it with byte 0 and also
      // clears the local effects list. Any other choice does nothing.
      if (!choice.equals(LabelConstants.statusNames[4]) && !choice.equals("骑乘")) {
         if (choice.equals(LabelConstants.statusNames[3])) {
            Messenger.getInstance();
            Messenger.sendPacket(1130, new ShortValue((short)10), new IntItem(mountId), new ByteValue((byte)0));
            mount.effects.removeAllElements();
         }

         return;
      }

      Messenger.getInstance();
      Messenger.sendPacket(1130, new ShortValue((short)10), new IntItem(mountId), new ByteValue((byte)1));
   }

   /**
    * Sends command 41 with the mount id on packet 1127. handleAction's tab 0 sends the same pair.
    */
   public static void sendMountCommand(int mountId) {
      Variant[] args;
      (args = Messenger.createFields(2))[0].setShortValue((short)41);
      args[1].setIntValue(mountId);
      Messenger.getInstance();
      Messenger.sendPacket(1127, args);
   }

   public static void applyMountState(Messenger message) {
      // info must hold at least 16 entries, since indices 0 to 15 are read below. Field 17 is the
      // view mode and field 18 the edit flag.
      Variant[] info = GameUtil.readVariantRange(16, 1, message);
      byte viewMode = message.getByte(17);
      byte editFlag;
      if ((editFlag = message.getByte(18)) == 1) {
         canEdit = true;
      } else {
         canEdit = false;
      }

      // While window 154, 20 or 21 is open, canEdit is off whatever the message says.
      if (WindowManager.getInstance().findWnd(154) != null || WindowManager.getInstance().findWnd(20) != null || WindowManager.getInstance().findWnd(21) != null) {
         canEdit = false;
      }

      // The mount id is message field 1. The id is looked up in the stable first, then the roster,
      // and the result is null if it is in neither.
      getInstance().selectedMount = findMount(message.getInt(1));
      WindowManager.getInstance().findWnd(47);
      ActionPage page = (ActionPage)WindowManager.getInstance().getOrOpenWnd(242);
      if (canEdit) {
         page.onTransition(15, false, (byte)1);
      }

      // Slots written here and read by handleAction: 0 holds info, 1 the added points, 2 the mount
      // id, and 5 the view mode.
      page.setItem(0, info);
      page.setItem(2, new Variant(info[0].getValue()));
      page.setItem(3, new Variant[5]);
      page.setItem(4, new Variant(false));
      // View mode 1 without edit rights shows child 41 10 pixels from the page's left edge, and
      // links its pressedState to 14 and child 14's disabledState to 41.
      if (viewMode == 1 && editFlag == 0) {
         page.select(41);
         page.getChild2(41).posX = (short)(page.posX + 10);
         ((Widget)page.getChild2(41)).pressedState = 14;
         page.getChild2(14).disabledState = 41;
      }

      ((PageView)page.getChild2(5)).clearAll();
      ((PageView)page.getChild2(6)).clearAll();
      ((PageView)page.getChild2(15)).clearAll();
      ((PageView)page.getChild2(16)).clearAll();
      LabelItem icon;
      (icon = (LabelItem)page.getChild2(4)).setAnimation(GameUtil.buildIcon(info[1].getValue(), 0, 0, message.getInt(14)));
      // An icon whose animation has no data yet is added to WindowManager.tempList.
      if (icon.animation != null && icon.animation.data == null) {
         WindowManager.getInstance().tempList.addElement(icon);
      }

      // View mode 2 skips the extra icons that are loaded from info[3].
      if (viewMode != 2) {
         icon.loadIcons(info[3].getValue());
      }

      // handleAction and updateTabs read this mode to choose commands and window codes.
      getInstance().mode = viewMode;
      ((PageView)page.getChild2(5)).setText(info[8].toString());
      ((PageView)page.getChild2(16)).setText(info[7].toString());
      ((PageView)page.getChild2(6)).setText(info[6].toString());
      ((PageView)page.getChild2(15)).setText(info[5].toString());
      // A new five-entry points array is created for each message, so points added before a
      // refresh are not kept.
      Variant[] added = Messenger.createFields(5);
      page.setItem(1, added);
      refreshStatRows(page, info, added);
      page.onTransition(15, false, (byte)0);
      page.deselect(13);
      page.onTransition(25, false, (byte)2);
      page.deselect(30);
      Widget leftButton = page.getChild2(20);
      page.getChild2(21).disabledState = 5;
      leftButton.disabledState = 5;
      page.onTransition(20, false, (byte)0);
      page.onTransition(21, false, (byte)0);
      page.setItem(5, new Variant((int)viewMode));
      // Only view mode 2 renames the tabs and button 40. The 统御 text set here changes
      // handleAction's type 1 command.
      if (viewMode == 2) {
         showAttributeTabs(page);
         ((LabelItem)page.getChild2(40)).setText("坐骑洗点");
      }

   }

   /**
    * Renames entries 1 and 2 of tab bar 1 and entry 2 of tab bar 14, and sets the page labels.
    */
   public static void showAttributeTabs(ActionPage page) {
      ChargeItem tabs;
      (tabs = (ChargeItem)page.getChild2(1)).setItemText("辅主", 1);
      tabs.setItemText("统御", 2);
      ((ChargeItem)page.getChild2(14)).setItemText("技能", 2);
      page.setLabels("坐骑属性", "操作", "返回");
   }

   /**
    * Each of the five rows shows the base value info[9+i] plus the added points. info[14] is the
    * pool of points and spent counts the points used by earlier rows.
    */
   private static void refreshStatRows(ActionPage page, Variant[] info, Variant[] added) {
      int spent = 0;
      String[] common = GameUtil.splitString(Widget.replace("OftenUsedStr", "str3", "data1"), ",");

      for(int i = 0; i < 5; ++i) {
         LabelItem nameItem = new LabelItem(common[i + 7], Config.colorTable[9], 0);
         ((GridMenu)page.getChild2(7)).setItem(nameItem, i);
         String value = String.valueOf(info[i + 9].getValue() + added[i].getValue());
         // Example: pool 3, added [2,1,0,0,0], and a base of 10 for each stat. Row 0 shows 12（2）,
         // row 1 shows 11（1）, and rows 2 to 4 show 10 because nothing is left.
         if (info[14].getValue() - spent > 0) {
            value = value + "（" + added[i].getValue() + "）";
         }

         LabelItem valueItem = new LabelItem(value, Config.colorTable[0], 0);
         ((GridMenu)page.getChild2(9)).setItem(valueItem, i);
         spent += added[i].getValue();
      }

      ((PageView)page.getChild2(11)).clearAll();
      ((PageView)page.getChild2(11)).setText(GameUtil.colorize(9, labels[8]) + (info[14].getValue() - spent) + " *4(" + GameUtil.colorize(4, common[13]) + info[15].toString() + ")");
   }

   public static void updateMountStats(ActionPage page, Messenger message, byte variant) {
      if (page != null) {
         // Variant 1 reads three values and any other variant reads two. values[0] becomes the
         // mount id in slot 2.
         Variant[] values = GameUtil.readVariantListB(variant == 1 ? 3 : 2, 1, message);
         page.setItem(2, new Variant(values[0].getValue()));
         PageView infoView = (PageView)page.getChild2(13);
         // The info view is cleared except for variant 1 with a non-zero values[1], where the new
         // text is appended.
         if (variant != 1 || values[1].getValue() == 0) {
            infoView.clearAll();
         }

         // Variant 0 shows values[1] and variant 1 shows values[2].
         infoView.setText(values[variant + 1].toString());
         Widget leftButton = page.getChild2(20);
         page.getChild2(21).disabledState = 13;
         leftButton.disabledState = 13;
         page.onTransition(20, false, (byte)0);
         page.onTransition(21, false, (byte)0);
         page.deselect(30);
      }
   }

   public static void setInfoText(ActionPage page, String text) {
      PageView infoView;
      (infoView = (PageView)page.getChild2(13)).clearAll();
      infoView.setText(text);
      // Children 20 and 21 are sized 20 pixels taller than the text. Example: text 60 pixels high
      // gives 80.
      int height = infoView.height;
      ((PageView)page.getChild2(21)).setSize(0, height + 20);
      ((PageView)page.getChild2(20)).setSize(0, height + 20);
   }

   private static void openLearnPanel(ActionPage page, Variant[] info, short command) {
      // Command 38 focuses tab 25 and any other command focuses tab 26. Child 30 is selected only
      // for tab 25 outside view mode 2.
      page.onTransition(15, false, (byte)2);
      page.onTransition(25, false, (byte)1);
      page.getChild2(14).disabledState = page.index + 25;
      page.deselect(13);
      int viewMode = ((Variant)page.getItemValue(5)).getValue();
      int tab;
      if ((tab = command == 38 ? 25 : 26) == 25 && viewMode != 2) {
         page.select(30);
      } else {
         page.deselect(30);
      }

      page.notifySelected(tab);
      // Packet 1130 carries the command, the mount id from info[0], and the bytes 1 and 7. pending
      // is cleared after sending.
      Variant[] args = new Variant[]{new Variant(command), new Variant(info[0].getValue()), new Variant((byte)1), new Variant((byte)7)};
      Messenger.getInstance();
      Messenger.sendPacket(1130, args);
      page.pending = null;
   }

   public static void handleAction(ActionPage page) {
      byte type = page.getType();
      // The page type also serves as the child index that each branch reads. A missing slot 5
      // counts as view mode 0.
      int viewMode = page.getItemValue(5) != null ? ((Variant)page.getItemValue(5)).getValue() : 0;
      Variant[] added = (Variant[])page.getItemValue(1);
      Variant[] info = (Variant[])page.getItemValue(0);
      int mountId;
      // The mount id comes from slot 2, so mount is null when that id is in neither list. Tab 3
      // checks for that case.
      HuntingUnit mount = findMount(mountId = ((Variant)page.getItemValue(2)).getValue());
      instance.selectedMount = mount;
      if (type == 28) {
         Vector skills;
         if ((skills = (Vector)page.getItemValue(3)).size() == 0) {
            return;
         }

         page.getItem(4);
         byte[] autoStates = (byte[])page.getItemValue(6);
         // Skill rows span three cells. Example: cell 7 is row 2, so autoStates[2] decides the
         // menu.
         int row = ((GridMenu)page.getChild2(type)).indices[0] / 3;
         String[] options;
         // A state below 3 offers a toggle: state 0 shows 关闭自动释放 and states 1 and 2 show 开启自动释放. A
         // state of 3 or more offers only 查看.
         if (autoStates[row] < 3) {
            (options = new String[]{"查看", "开启自动释放"})[1] = autoStates[row] == 0 ? "关闭自动释放" : options[1];
         } else {
            options = new String[]{"查看"};
         }

         NetMessageHandler.getInstance();
         NetMessageHandler.showOptionMenu(-1, -1, 1, 30, 0, options, page);
         return;
      }

      if (type == 1) {
         byte tab = (byte)((ChargeItem)page.getChild2(1)).focusIndex;
         // Tabs 0 to 3 send commands 41, 43, 46 and 44. Example: in view mode 2, tab 2 reads 统御
         // and sends 20 instead of 46.
         short[] commands = new short[]{41, 43, 46, 44};
         if (((ChargeItem)page.getChild2(1)).getFocusedText().equals("统御")) {
            commands[tab] = 20;
         }

         Variant[] args = new Variant[]{new Variant(commands[tab]), new Variant(mountId)};
         Messenger.getInstance();
         Messenger.sendPacket(1127, args);
         // updateTabs then switches the visible views to match the focused tab.
         updateTabs(page);
         page.onTransition(25, false, (byte)2);
         page.pending = null;
         return;
      }

      if (type == 14) {
         int tab;
         // Tab 0 sends 1608 with 223000, tab 1 sends command 11 on 1127, tab 2 opens the learn
         // panel, and tab 3 offers rename or labels[2].
         if ((tab = ((ChargeItem)page.getChild2(14)).focusIndex) == 0) {
            Variant[] args = new Variant[]{new Variant((short)2), new Variant(223000), new Variant(mountId)};
            Messenger.getInstance();
            Messenger.sendPacket(1608, args);
         } else if (tab == 1) {
            Variant[] args = new Variant[]{new Variant((short)11), new Variant(mountId)};
            Messenger.getInstance();
            Messenger.sendPacket(1127, args);
         } else {
            // Tab 3 is refused while window 21 is open, or when the mount is in neither list. The
            // message names the other kind in view mode 2.
            if (tab != 2) {
               if (tab == 3) {
                  if (WindowManager.getInstance().findWnd(21) != null) {
                     WindowManager.getInstance().openTimedWnd("无法操作", 1000L);
                     return;
                  }

                  if (mount == null) {
                     String kind = "战灵";
                     if (viewMode == 2) {
                        kind = "坐骑";
                     }

                     WindowManager.getInstance().openTimedWnd("该" + kind + "不是您的" + kind + "，无法操作", 1000L);
                     return;
                  }

                  String[] options = new String[]{"改名", LabelConstants.statusNames[2]};
                  NetMessageHandler.getInstance();
                  NetMessageHandler.showOptionMenu(-1, -1, 1, 30, 0, options, page);
               }

               return;
            }

            // The learn panel uses command 34 in mode 2 and 38 otherwise, chosen by mode rather
            // than by child as types 25 and 26 are.
            int command = 38;
            if (instance.mode == 2) {
               command = 34;
            }

            openLearnPanel(page, info, (short)command);
         }
      } else {
         if (type == 8 || type == 10) {
            // Type 8 takes a point away from the focused stat and type 10 adds one.
            int delta = type == 8 ? -1 : 1;
            int slot = ((ChargeItem)page.getChild2(type)).focusIndex;
            added[slot].setIntValue(added[slot].getValue() + delta);
            int total = 0;

            for(int i = 0; i < 5; ++i) {
               total += added[i].getValue();
            }

            // A change is undone if the total goes over the info[14] pool or the slot goes
            // negative. Example: pool 3 with 3 points already placed, and pressing 10 makes 4,
            // which is undone. Rows are redrawn only when a change is kept.
            if (info[14].getValue() < total) {
               added[slot].setIntValue(added[slot].getValue() - delta);
               return;
            }

            if (added[slot].getValue() < 0) {
               added[slot].setIntValue(added[slot].getValue() - delta);
               return;
            }

            refreshStatRows(page, info, added);
            return;
         }

         if (type == 12) {
            Messenger.getInstance();
            // Sends the mount id, the short 2 and the five added points as shorts.
            // sendMountCommand then requests the mount again so that applyMountState redraws it.
            Messenger.sendPacket(1128, new IntItem(info[0].getValue()), new ShortValue((short)2), new ShortValue((short)added[0].getValue()), new ShortValue((short)added[1].getValue()), new ShortValue((short)added[2].getValue()), new ShortValue((short)added[3].getValue()), new ShortValue((short)added[4].getValue()));
            getInstance();
            sendMountCommand(info[0].getValue());
            return;
         }

         if (type == 29) {
            // View mode 2 sends window code 3301 instead of 3223.
            int wndCode = 3223;
            if (viewMode == 2) {
               wndCode = 3301;
            }

            Messenger.getInstance();
            Messenger.sendPacket(1608, new ShortValue((short)2), new IntItem(118050), new IntItem(wndCode));
            return;
         }

         if (type == 25 || type == 26) {
            // Child 25 asks for command 38 and child 26 for 34.
            openLearnPanel(page, info, type == 25 ? (short)38 : (short)34);
            return;
         }

         if (type == 30) {
            Messenger.getInstance();
            Messenger.sendPacket(1608, new ShortValue((short)2), new IntItem(279000), new IntItem(mountId));
            return;
         }

         if (type == 40) {
            int wndCode = 2837;
            // Mode 2 sends window code 2874 instead of 2837, and the detail window closes after
            // sending.
            if (instance.mode == 2) {
               wndCode = 2874;
            }

            Messenger.getInstance();
            Messenger.sendPacket(1608, new ShortValue((short)2), new IntItem(12098), new IntItem(wndCode), new IntItem(mountId));
            WindowManager.getInstance().closeWndById(242);
            return;
         }

         if (type == 41) {
            Messenger.getInstance();
            Messenger.sendPacket(1608, new ShortValue((short)2), new IntItem(397000), new IntItem(mountId));
            return;
         }

         if (type == 13) {
            // Window 47 closes first. A selected link in the info view is then sent with its tag
            // as the packet id, its alignment as a short, and its start and end times cast to int.
            WindowManager.getInstance().closeWndById(47);
            if (page.getChild2(type) instanceof PageView) {
               PageView infoView = (PageView)page.getChild2(type);
               ActionInfo link;
               if ((link = infoView.selectedLink) != null) {
                  GameView.setNetworkFlags(true, false);
                  Messenger.getInstance();
                  Messenger.sendPacket(link.tag, new ShortValue((short)link.align), new IntItem((int)link.startTime), new IntItem((int)link.endTime));
               }
            }
         }
      }

   }

   public static void updateTabs(ActionPage page) {
      int tab;
      // Tabs 1, 2 and 3 switch to the info view 13. Tab 0 switches to view 15 and the points
      // controls. Any other index changes nothing.
      if ((tab = ((ChargeItem)page.getChild2(1)).focusIndex) != 1 && tab != 2 && tab != 3) {
         if (tab == 0) {
            page.deselect(13);
            page.onTransition(15, false, (byte)1);
            if (!canEdit) {
               page.onTransition(7, false, (byte)2);
            }

            ((ChargeItem)page.getChild2(14)).disabledState = 8;
            page.select(5);
            page.getChild2(1).disabledState = 14;
         }

         return;
      }

      // Child 15 is set to state 2 and 13 is activated. The disabledState and pressedState links
      // then join tab bars 1 and 14 with view 13.
      page.onTransition(15, false, (byte)2);
      page.activate(13, false);
      ((ChargeItem)page.getChild2(1)).disabledState = 14;
      ((ChargeItem)page.getChild2(14)).disabledState = 13 + page.index;
      ((Widget)page.getChild2(13)).pressedState = 14;
   }

   static {
      // The labels field refers to the same array as statusNames, not a copy, so comparisons
      // against statusNames elsewhere see the same texts.
      labels = LabelConstants.statusNames;
      lastRefreshTime = 0L;
   }
}
