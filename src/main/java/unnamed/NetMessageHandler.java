/*
 * Acts as the client's network hub and as a holder of assorted screen helpers. A lazily created
 * singleton builds two channel objects, pushes outgoing bytes through them, and keeps incoming
 * data as DataInputStreams in a FIFO queue that drainQueue hands to Network.handlePacket one at a
 * time. Server event codes are routed to chat, message windows, menus or a full return to the
 * login screen, and resetToLogin tears down session state in a fixed order. The remaining static
 * methods build numbered option popups, resolve keyed table lookups, read the server address and
 * client identity from packed files, and draw a splash animation one frame per call from shared
 * static counters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NetMessageHandler implements Packet {
   /**
    * Bitmask read by hasFlag and changed by setFlag; it starts with bit 4 set, and sendStatus
    * checks bit 256.
    */
   private int flags = 4;
   public static boolean busy;
   public static boolean paused;
   /**
    * Selects the framing used by readPackets: counted, length-prefixed packets when true, or one
    * whole stream when false.
    */
   public static boolean batched = true;
   public static byte lastType;
   public BaseThread primaryChannel;
   public BaseThread secondaryChannel;
   public boolean connected;
   public boolean shuttingDown;
   /**
    * When set, showOptionMenu treats a leading digit of each option as its key code; the flag is
    * cleared at the end of every menu build, so it only affects the next menu.
    */
   public static boolean numberedOptions;
   /**
    * FIFO of packet streams waiting for dispatch; enqueue and readPackets append to it, and
    * drainQueue removes from the front.
    */
   private Vector pendingStreams;
   private static NetMessageHandler instance;
   /**
    * Collects the message texts of server event 2029.
    */
   private static Vector messages = new Vector();
   /**
    * Splash frame counter; drawSplash increments it once per call, so starting at -10 gives nine
    * black frames before the logo appears.
    */
   private static int fadeStep = -10;
   private static Image splashImage;
   /**
    * The splash layout values stay at -1 until the first splash frame measures the logo and font.
    */
   private static int tileWidth = -1;
   private static int tileHeight = -1;
   private static int splashX = -1;
   private static int splashY = -1;
   private static int textHeight = -1;
   private static int titleX = -1;
   private static int subtitleY = -1;
   private static int subtitleX = -1;
   /**
    * Ten solid tiles, one per shade index 0 to 9, built on the first splash frame and dropped by
    * resetSplash.
    */
   private static Image[] tileImages;

   /**
    * Marks the handler disconnected and clears the map manager; resetToLogin calls this as its
    * final step.
    */
   public final void reset() {
      MapManager.getInstance();
      this.connected = false;
      MapManager.clearInstance();
   }

   /**
    * The constructor runs only on the first call. sendStatus reads the field directly, so it
    * assumes this method has already run.
    */
   public static NetMessageHandler getInstance() {
      if(instance == null) {
         instance = new NetMessageHandler();
      }

      return instance;
   }

   /**
    * Loading the client id sets Config.clientName and the version fields as a side effect; the
    * returned name is discarded here.
    */
   public NetMessageHandler() {
      this.loadClientId();
      this.pendingStreams = new Vector();
   }

   /**
    * True when any bit of the mask is set. With the initial flags of 4, hasFlag(4) and
    * hasFlag(260) are true while hasFlag(256) is false.
    */
   public final boolean hasFlag(int flag) {
      return (flag & this.flags) != 0;
   }

   // a set "cleared" argument removes the flag bits, otherwise they are added
   public final void setFlag(int flag, boolean cleared) {
      if(cleared) {
         this.flags &= ~flag;
      } else {
         this.flags |= flag;
      }

   }

   /**
    * Both channels get this handler as their worker before the Network object is bound to it. The
    * method always reports success.
    */
   public final boolean initChannels() {
      this.primaryChannel = new HttpSender();
      this.primaryChannel.worker = this;
      this.secondaryChannel = new SocketClient();
      this.secondaryChannel.worker = this;
      new Network(this);
      return true;
   }

   /**
    * Does nothing before initChannels has run. Channel exceptions are printed and swallowed, so
    * the caller never learns of a send failure.
    */
   public final void dispatchPrimary(byte[] data) {
      if(this.primaryChannel == null) {
         return;
      }

      try {
         this.primaryChannel.handleData(data);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Like dispatchPrimary, but first adds the length of a non-null payload to the running total in
    * GameView.lastSaveTime.
    */
   public final void dispatchSecondary(byte[] data) {
      if(this.secondaryChannel == null) {
         return;
      }

      try {
         if(data != null) {
            GameView.lastSaveTime += (long)data.length;
         }

         this.secondaryChannel.handleData(data);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Counts the incoming length into GameView.lastLoadTime and queues the bytes as a stream. The
    * queue is only processed when drainQueue runs.
    */
   public final void enqueue(byte[] data) {
      if(data != null) {
         GameView.lastLoadTime += (long)data.length;
      }

      this.pendingStreams.addElement(HttpSender.toDataStream(data));
   }

   // batched input: a packet count, then per packet a 16-bit length that includes its own two bytes
   public final void readPackets(DataInputStream stream) throws IOException {
      if(batched) {
         // The count is one unsigned byte, so at most 255 packets per batch. At end of stream read
         // returns -1 and the loop never runs.
         int count = stream.read();

         for(int index = 0; index < count; ++index) {
            int high = stream.read();
            int low = stream.read();
            if(high < 0 || low < 0) {
               throw new EOFException();
            }

            // For example, header bytes 0x00 0x05 give a length of 5, so the packet body is the
            // next 3 bytes.
            int length = high << 8 | low;
            // A length below 2 cannot even cover its own header and is rejected. A length of
            // exactly 2 yields an empty packet that is still queued.
            if(length < 2) {
               throw new IOException("packet length " + length);
            }

            byte[] packet = new byte[length - 2];
            HttpSender.readFully(stream, packet);
            this.pendingStreams.addElement(HttpSender.toDataStream(packet));
         }
      } else {
         // Unbatched input is handed on as a single packet, and the caller's stream is kept open
         // in the queue.
         this.pendingStreams.addElement(stream);
      }

   }

   /**
    * Processes queued streams front first until the queue is empty, then returns true. It returns
    * false when nothing was queued or when handling threw. The size is rechecked on each pass, so
    * packets queued while others are being handled are processed in the same call.
    */
   public final boolean drainQueue() {
      try {
         if(this.pendingStreams != null && this.pendingStreams.size() > 0) {
            do {
               if(this.pendingStreams.size() == 0) {
                  return true;
               }

               if(this.pendingStreams.size() > 0 && this.pendingStreams.elementAt(0) != null) {
                  DataInputStream stream = (DataInputStream)this.pendingStreams.elementAt(0);
                  // The stream is removed before it is handled, so a packet that throws is dropped
                  // rather than retried. The exception ends this drain and leaves the later
                  // streams for the next call.
                  this.pendingStreams.removeElementAt(0);
                  Network.handlePacket(stream);
                  stream.close();
               }
            } while(true);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   /**
    * Only acts when the current map object has type 8. It advances that object and records its id
    * as both the page index and the selected target. For the listed status codes it sends the
    * character's position and leaves the network flag set; any other status clears the flag. It
    * returns true whenever a type-8 object was handled.
    */
   public final boolean processPending() {
      if(MapObject.current != null && MapObject.current.type == 8) {
         MapObject.current.advance();
         MainGameScreen.pageIndex = MainGameScreen.selectedTargetId = MapObject.current.getId();
         CharacterState character = (CharacterState)MapObject.current;
         int action = character.getStatus();
         GameView.setNetworkFlags(true, false);
         switch(action) {
         case 2:
         case 3:
         case 9:
         case 10:
         case 38:
         case 200:
         case 201:
            Network.sendPosition(0, character.getId(), character.x, character.y, (short)0);
            return true;
         default:
            GameView.setNetworkFlags(false, false);
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Sends item operation 3 with the item's id and the given value; all the other operation
    * arguments are fixed.
    */
   public static void sendRequest(Item item, int value) {
      GameView.setNetworkFlags(true, false);
      Network.sendItemOperation((short)3, item.id, value, (byte)-2, (short)0, (short)0, 0);
   }

   public final void markShuttingDown() {
      this.shuttingDown = true;
   }

   /**
    * Sends packet 1005 with the player id, the given direction and the grid position. Nothing is
    * sent while flag 256 is set. Column and row are cast to short, so values above 32767 wrap.
    */
   public static void sendStatus(byte direction) {
      AutoHuntPanel hunter = GameWorld.player;
      if(!instance.hasFlag(256)) {
         Messenger.getInstance();
         Messenger.sendPacket(1005, new IntItem(hunter.getId()), new ByteValue(direction), new ShortValue((short)hunter.col), new ShortValue((short)hunter.row));
      }

   }

   /**
    * Same packet as sendStatus, but it uses the player's own facing and ignores flag 256.
    */
   public static void sendPlayerStatus() {
      MapObject player = GameWorld.player;
      Messenger.getInstance();
      Messenger.sendPacket(1005, new IntItem(player.getId()), new ByteValue(player.facing), new ShortValue((short)player.col), new ShortValue((short)player.row));
   }

   public static void handleServerEvent(short type, int code, String message, String sender, String extra, int kind, int windowId) {
      // Every event clears the network flags first, even a type with no case below.
      GameView.setNetworkFlags(false, false);
      switch(type) {
      case 1010:
      case 2000:
      case 2001:
      case 2003:
      case 2004:
      case 2005:
      case 2006:
      case 2009:
      case 2010:
      case 2021:
      case 2022:
      case 2026:
         // These types go into the menu controller's event list together with the sender, the text
         // and the extra string.
         MenuController.getInstance().addEvent(sender, 0, message, type, extra);
         return;
      case 2011:
         GameWorld.chatList.addElement("[GM]：" + message);
         return;
      case 2018:
      case 2104:
         // The window is placed at two thirds of the screen height: with a height of 320, 320 / 3
         // = 106, shifted left once gives 212. It stays for 6000 ms.
         WindowManager.getInstance().openMsgWnd("", message, 1, GameView.screenHeight / 3 << 1, 6000L);
         return;
      case 2023:
         // Kind 50 turns this event into an input prompt; any other kind shows a plain message.
         if(kind == 50) {
            WindowManager.getInstance().openInputWnd(message);
            return;
         }

         WindowManager.getInstance().openMsgWnd("", message, 1, GameView.screenHeight / 3 << 1, 6000L);
         return;
      case 2024:
      case 2025:
         GameWorld.chatList.addElement(message);
         return;
      case 2027:
         WindowManager.getInstance().openWaitWnd(message);
         return;
      case 2028:
         // Appends to the pending list of the open page with the given window id. If that window
         // is not open, the message is dropped.
         ActionPage page = (ActionPage)WindowManager.getInstance().findWnd(windowId);
         if(page != null) {
            page.pending.addElement(message);
            return;
         }
         break;
      case 2029:
         messages.addElement(message);
         return;
      case 2100:
         // After REREG_OK, the saved account and network settings are reloaded, and the login
         // window (id 2), if open, is refilled from the engine's account and password before
         // returning to login.
         if(message.equals("REREG_OK")) {
            String[] account;
            if((account = GameUtil.loadSelectedAccount("PET_OL_Login_Line", 1, 0)) != null) {
               Integer.parseInt(account[2]);
            }

            GameUtil.loadNetSetting();
            Screen loginScreen;
            if((loginScreen = WindowManager.getInstance().findWnd(2)) != null) {
               ((TextCell)loginScreen.getChild2(2015)).setText(GameEngine.getInstance().account);
               ((TextCell)loginScreen.getChild2(2016)).setText(GameEngine.getInstance().password);
            }

            resetToLogin("密码修改成功", false);
            return;
         }

         WindowManager.getInstance().openMsgWnd("", message, 1, GameView.screenHeight / 3 << 1, 6000L);
         return;
      case 2101:
         // Window 50 is closed for every outcome. A SYSTEM sender with NEW_ROLE also closes window
         // 61 and shows window 10 when it exists.
         WindowManager.getInstance().closeWndById(50);
         Screen roleScreen = null;
         if(sender.compareTo("SYSTEM") == 0 && message.compareTo("NEW_ROLE") == 0) {
            WindowManager.getInstance().closeWndById(61);
            if((roleScreen = WindowManager.getInstance().findWnd(10)) != null) {
               GameEngine.getInstance().showScreen((byte)2, roleScreen);
            }
         } else if(!message.startsWith("注册失败") && !message.equals("ACCOK")) {
            message.indexOf("激活");
         }

         // ACCOK expects GameEngine.pendingLogin to still hold the account and password being
         // registered. Saving them, reporting the login and clearing pendingLogin happen in that
         // order.
         if(message.compareTo("ACCOK") == 0) {
            WindowManager.getInstance().openTimedWnd("注册成功", 3000L);
            GameUtil.saveAccount(GameEngine.pendingLogin[0], GameEngine.pendingLogin[1]);
            GameUtil.reportLogin(0, GameUtil.loadNetSetting(), GameEngine.serverId, "", "");
            GameEngine.pendingLogin = null;
            return;
         }

         if(message.compareTo("PASSWDOK") == 0) {
            WindowManager.getInstance().openTimedWnd("密码修改成功", 6000L);
            return;
         }

         // Every message apart from the handled ones and NEW_ROLE sends the player back to login,
         // with a suffix added to the message.
         if(message.compareTo("NEW_ROLE") != 0) {
            resetToLogin(message + "！！", false);
            GameEngine.pendingLogin = null;
            return;
         }

         // Only NEW_ROLE gets here. roleScreen is still null unless the sender was SYSTEM and
         // window 10 was open.
         MenuController.getInstance();
         MenuController.applyRegister(roleScreen);
         return;
      default:
         break;
      }

   }

   /**
    * Requires that initChannels has already run, because the secondary channel is used without a
    * null check. Pending request flags are cleared before the channel is reset. Every window
    * except 0 is then closed before the login window is opened. The menu tables, the world and
    * this handler are reset last.
    */
   public static void resetToLogin(String message, boolean asDialog) {
      GameEngine.getInstance().waitingReply = false;
      MenuController2.getInstance();
      MenuController2.loginInProgress = false;
      GameView.loadProgress = 100;
      MenuController2.rechargeRequested = false;
      GameView.setNetworkFlags(false, false);
      MainGameScreen.actionPending = false;
      getInstance().secondaryChannel.prepare();
      getInstance().secondaryChannel.reset();
      // Closing every other window before getOrOpenWnd(2) leaves the login screen as the only page
      // besides window 0.
      WindowManager.getInstance().closeWndsExcept(0);
      MainGameScreen.getInstance().normalItems.removeAllElements();
      MainGameScreen.getInstance().alternateItems.removeAllElements();
      if(GameWorld.player != null && GameWorld.player.autoAttackOn) {
         GameWorld.player.toggleAutoAttack();
      }

      Screen loginScreen = WindowManager.getInstance().getOrOpenWnd(2);
      String[] buttons = new String[]{Config.otherStrings[351], Config.otherStrings[352], Config.pathParts[4]};
      if(asDialog) {
         WindowManager manager = WindowManager.getInstance();
         WindowManager.getInstance();
         // The dialog's two key codes are derived from window 2's key: key + 4 and key + 101.
         int key = WindowManager.wndIdToKey(2) + 4;
         WindowManager.getInstance();
         // The dialog version offers three buttons taken from the shared string tables; the other
         // branch shows a timed message at half the screen height.
         manager.openDialog(message, "", key, WindowManager.wndIdToKey(2) + 101, false, loginScreen, buttons);
      } else {
         WindowManager.getInstance().openMsgWnd("", message, 1, GameView.screenHeight / 2, 6000L);
      }

      // Sixteen defaults in four groups, each a short value of 900 followed by three zero ints.
      // The cost table and the slot labels are then reset to twelve zeros and twelve empty
      // strings.
      MenuController.defaultValues = new Variant[]{new ShortValue(900), new IntItem(0), new IntItem(0), new IntItem(0), new ShortValue(900), new IntItem(0), new IntItem(0), new IntItem(0), new ShortValue(900), new IntItem(0), new IntItem(0), new IntItem(0), new ShortValue(900), new IntItem(0), new IntItem(0), new IntItem(0)};
      MenuController.costValues = new Variant[]{new IntItem(0), new IntItem(0), new IntItem(0), new IntItem(0), new IntItem(0), new IntItem(0), new IntItem(0), new IntItem(0), new IntItem(0), new IntItem(0), new IntItem(0), new IntItem(0)};
      MenuController.slotLabels = new String[]{"", "", "", "", "", "", "", "", "", "", "", ""};
      MenuController2.getInstance().activeQueues = null;
      MenuController2.getInstance();
      MenuController2.lastMode = 0;
      GameWorld.resetAll(true);
      getInstance().reset();
   }

   /**
    * Packet 1019 with subtype byte 10, the target id and the text.
    */
   public static void sendTextCommand(int target, String text) {
      GameView.setNetworkFlags(true, false);
      Messenger.getInstance();
      Messenger.sendPacket(1019, new ByteValue((byte)10), new IntItem(target), new BalanceMessage(text));
   }

   /**
    * Builds a popup option menu at a nesting level, in window 28 + level with menu child 28001. It
    * returns early on null options. It also returns early when the previous tick was less than 200
    * ms ago, and zeroes that tick so the next call goes ahead.
    */
   public static void showOptionMenu(int x, int y, int columns, int itemWidth, int level, String[] options, Screen parent) {
      if(options == null) {
         return;
      }

      if(System.currentTimeMillis() - WindowManager.lastTickMillis < 200L) {
         WindowManager.lastTickMillis = 0L;
         return;
      }

      byte count;
      String[] labels = new String[count = (byte)options.length];
      byte[] codes = new byte[count];

      for(int index = 0; index < count; ++index) {
         String text = options[index];
         int code = index;
         // In numbered mode, a leading digit becomes the key code and is cut from the label. For
         // example, "3Attack" gives code 2, stored key 3 and text "Attack", while "0Exit" gives
         // code -1, which is stored as key 10.
         if(numberedOptions && GameUtil.isLongText(options[index].substring(0, 1))) {
            code = Integer.parseInt(options[index].substring(0, 1)) - 1;
            codes[index] = code == -1?(byte)10:(byte)(code + 1);
            text = options[index].substring(1, options[index].length());
         } else {
            codes[index] = (byte)(index + 1);
         }

         // Widens every cell so that the widest label fits with 30 pixels of padding.
         if(itemWidth - 30 < parent.font.stringWidth(text)) {
            itemWidth = parent.font.stringWidth(text) + 30;
         }

         // label markup: option id and colour prefix before the text
         labels[index] = " *9#(" + (code + 20001) + ",5880912)" + text;
      }

      int rowHeight = parent.font.getHeight() + 7;
      int menuX = 0;
      int menuY = 0;
      // Records the parent's dialog id, type id divided by 1000, for refreshDialog to find later.
      Config.lastDialogId = parent.getTypeId() / 1000;
      // Nested menus anchor next to the menu one level down (window level + 27) or at the parent's
      // focused grid item. Otherwise explicit coordinates are used, and failing that the parent's
      // focus point. With none of these the menu starts at 0,0.
      if(level > 0) {
         Screen previous = WindowManager.getInstance().findWnd(level + 28 - 1);
         if(parent.getActiveChild() instanceof ChargeItem) {
            menuX = ((ChargeItem)previous.getActiveChild()).getFocusX() + 25;
            menuY = ((ChargeItem)previous.getActiveChild()).getFocusY();
         } else if(parent.getActiveChild() instanceof GridMenu) {
            menuX = ((GridMenu)parent.getActiveChild()).getItemX(((GridMenu)parent.getActiveChild()).indices[0], true, false);
            menuY = ((GridMenu)parent.getActiveChild()).getItemY(((GridMenu)parent.getActiveChild()).indices[0], true);
         }
      } else if(x != -1 && y != -1) {
         menuX = x;
         menuY = y;
      } else if(parent.getActiveChild() != null) {
         int[] bounds;
         menuX = (bounds = GameUtil.getFocusPoint((ActionPage)parent))[0];
         menuY = bounds[1];
         if(parent.getActiveChild() instanceof GridMenu) {
            menuX = ((GridMenu)parent.getActiveChild()).getItemX(((GridMenu)parent.getActiveChild()).indices[0], true, false);
            menuY = ((GridMenu)parent.getActiveChild()).getItemY(((GridMenu)parent.getActiveChild()).indices[0], true);
         } else if(parent.getActiveChild() instanceof ChargeItem) {
            menuX = ((ChargeItem)parent.getActiveChild()).getFocusX();
            menuY = ((ChargeItem)parent.getActiveChild()).getFocusY();
         }
      }

      ActionPage page;
      if((page = (ActionPage)WindowManager.getInstance().getOrOpenWnd(level + 28)) == null) {
         return;
      }

      page.typeId += level * 1000;
      int rows;
      // One extra column is added only once, when the single-pass layout is taller than the
      // screen. For example, 7 options, 1 column and 30-pixel rows on a 200-pixel screen need 210
      // pixels, so the menu becomes 2 columns of 3 rows. The remainder check then raises that to 4
      // rows.
      if((rows = count / columns) * rowHeight > GameView.screenHeight) {
         ++columns;
         rows = count / columns;
      }

      if(count % columns > 0) {
         ++rows;
      }

      ChargeItem menu;
      if((menu = (ChargeItem)page.getChild2(28001)) == null) {
         return;
      }

      menu.width = columns * itemWidth;
      menu.height = rows * rowHeight + 3;
      menu.setCellSize(itemWidth, rowHeight);
      // keep the menu on screen, centring it when shifting is not enough
      if(menuX + menu.width > GameView.screenWidth && (menuX -= menu.width) < 0) {
         menuX = (GameView.screenWidth >> 1) - (menu.width >> 1);
      }

      if(menuY + menu.height > GameView.screenHeight - 20 && (menuY -= menuY + menu.height - (GameView.screenHeight - 20)) < 0) {
         menuY = (GameView.screenHeight >> 1) - (menu.height >> 1);
      }

      // A top position of 0 is nudged to 1.
      if(menuY == 0) {
         menuY = 1;
      }

      menu.focusIndex = 0;
      menu.setPosition(menuX, menuY);
      menu.setItems(labels);
      menu.mode = 2;
      // The key codes go with the menu so that handleOptionKey can map a pressed key to its row.
      menu.data = codes;
      page.setActiveChild(menu);
      numberedOptions = false;
   }

   /**
    * Takes the highest open menu level, searching windows 30, 29 and 28 in that order, and returns
    * its focused text, or an empty string when none is open. A key of 10 or more also closes all
    * three levels.
    */
   public static String getSelectedText(int key) {
      Screen screen = null;

      for(int level = 2; level >= 0 && (screen = WindowManager.getInstance().findWnd(level + 28)) == null; --level) {
         ;
      }

      String text = "";
      if(screen != null) {
         text = ((ChargeItem)screen.getChild2(28001)).getFocusedText();
      }

      if(key >= 10) {
         for(int level = 0; level < 3; ++level) {
            WindowManager.getInstance().closeWndById(level + 28);
         }
      }

      return text;
   }

   public static int getSelectedIndex(int key) {
      // key % 10 picks the level, so key 11 reads window 29 and then closes all the levels. The
      // result is -1 when that window is not open.
      Screen screen = WindowManager.getInstance().findWnd(28 + key % 10);
      int selected = -1;
      if(screen != null) {
         selected = ((ChargeItem)screen.getChild2(28001)).focusIndex;
      }

      if(key >= 10) {
         for(int level = 0; level < 3; ++level) {
            WindowManager.getInstance().closeWndById(level + 28);
         }
      }

      return selected;
   }

   /**
    * Maps the key to a code: 27 gives 10, keys 28 to 36 give 1 to 9, and 37 and 38 give 11 and 12;
    * any other key is ignored. A matching row takes the focus and the dialog is refreshed. Code 5
    * refreshes even when no row matches.
    */
   public final void handleOptionKey(Screen screen, int key) {
      if(screen != null) {
         ChargeItem menu = (ChargeItem)screen.getChild2(28001);
         int code = -1;
         if(key == 27) {
            code = 10;
         } else if(key != 37 && key != 38) {
            if(key > 27 && key < 37) {
               code = key - 27;
            }
         } else {
            code = key - 27 + 1;
         }

         if(code != -1) {
            byte found = -1;
            if(menu.data != null) {
               for(byte index = 0; index < menu.data.length; ++index) {
                  if(menu.data[index] == code) {
                     found = index;
                     break;
                  }
               }
            }

            if(found != -1) {
               menu.setFocusIndex(found);
            }

            if(found != -1 || code == 5) {
               refreshDialog(screen);
            }
         }
      }
   }

   /**
    * If the dialog recorded by showOptionMenu is open and the screen has a host, event 1789450000
    * is sent to that dialog. Otherwise the window whose id is the screen's type id divided by 1000
    * is closed.
    */
   public static void refreshDialog(Screen screen) {
      int dialogId = Config.lastDialogId;
      Screen dialog;
      if((dialog = WindowManager.getInstance().findWnd(dialogId)) != null && screen.host != null) {
         dialog.onEvent(1789450000, screen);
      } else {
         WindowManager.getInstance().closeWndById(screen.typeId / 1000);
      }
   }

   public static int lookupValue(int id, int part, AnimSet table) {
      if(table == null) {
         return 0;
      } else {
         // The key packs the id and part as decimal digits, with part 3 stored under digit 1. For
         // example, id 42 part 2 gives 422, and part 3 gives 421.
         int key = part == 3?id * 10 + 1:id * 10 + part;
         String value;
         // When the exact key is missing, ids 1, 2, 3 and so on are tried up to the table's size
         // with the same part digit, and the first hit is used.
         if((value = (String)table.get(key)) == null && table.size() > 0) {
            int candidate = 1;

            for(int index = 0; index < table.size(); ++index) {
               int candidateKey = part == 3?candidate * 10 + 1:candidate * 10 + part;
               if((value = (String)table.get(candidateKey)) != null) {
                  break;
               }

               ++candidate;
            }
         }

         if(table != null && value != null) {
            // Table values are decimal strings; a non-numeric entry makes parseInt throw.
            return Integer.parseInt(value);
         } else {
            return 0;
         }
      }
   }

   public static int lookupCode(int id, int part, int index, AnimSet table, int extra) {
      String suffix = "" + "0" + 1;
      // Any id whose division by 100000 gives 2 or less, negatives included, is replaced by
      // 100000.
      if(id / 100000 <= 2) {
         id = 100000;
      }

      StringBuffer buffer = GameUtil.appendNumber((StringBuffer)null, (long)id);
      GameUtil.appendText(buffer, suffix);
      GameUtil.appendNumber(buffer, 1L);
      // The key is the decimal id followed by "01" and "1"; for example, 345678 becomes 345678011.
      // From id 2147484 upward the digits exceed the int range, and parseInt throws.
      int key = Integer.parseInt(buffer.toString());
      if(table != null && table.get(key) != null) {
         return Integer.parseInt((String)table.get(key));
      } else {
         StringBuffer fallback = GameUtil.appendNumber((StringBuffer)null, (long)id);
         GameUtil.appendText(fallback, "01");
         GameUtil.appendNumber(fallback, 1L);
         int fallbackKey = Integer.parseInt(fallback.toString());
         if(table != null && table.get(fallbackKey) != null) {
            return Integer.parseInt((String)table.get(fallbackKey));
         } else {
            return 0;
         }
      }
   }

   // reads four address bytes and a port from the packed file, falling back to the built-in host
   public static String getServerAddress(String prefix, boolean withPrefix) {
      String address = "";

      try {
         PackedReader reader = new PackedReader(Config.pathParts[0] + "connect_b.o");

         for(int part = 0; reader.hasNext(); ++part) {
            address = address + Integer.toString(reader.peekInt());
            if(part == 3) {
               address = address + ":";
            } else if(part < 3) {
               address = address + ".";
            }
         }
      } catch (Exception e) {
         ;
      }

      if(!address.equals("")) {
         if(withPrefix) {
            return prefix + address;
         }

         return address;
      } else {
         // Used only when nothing at all could be read.
         return withPrefix?"http://login.server.example:5916":"login.server.example:5916";
      }
   }

   public static String loadClientId() {
      String name = "";
      int field = 0;

      try {
         PackedReader reader = new PackedReader(Config.pathParts[0] + "client.o");

         // Fields are read in order: a name object, the version, one skipped value and the
         // revision; any later fields are read but ignored.
         while(reader.hasNext()) {
            ++field;
            if(field == 1) {
               name = name + reader.readObject();
            } else if(field == 2) {
               Config.clientVersion = reader.peekInt();
            } else if(field == 3) {
               reader.peekInt();
            } else if(field == 4) {
               Config.clientRevision = reader.peekInt();
            }
         }
      } catch (Exception e) {
         ;
      }

      // An empty name returns a built-in default without updating Config.clientName.
      if(name.equals("")) {
         return "NOKIA_N73";
      }

      Config.clientName = name;
      return name;
   }

   public static Sprite loadTileSet(int spriteId, boolean flag, int index, MapObject owner) {
      // Id 0 means no sprite.
      if(spriteId == 0) {
         return null;
      } else {
         Sprite cached;
         // A cached variant with data is reused after zeroing its ids in slots 0 to 33, plus slots
         // 37 to 40 when the array is long enough.
         if((cached = Sprite.getSprite(spriteId, 90023, 7)) != null && cached.data != null) {
            for(int slot = 0; slot < cached.ids.length; ++slot) {
               if(slot < 34) {
                  cached.ids[slot] = 0;
               }
            }

            if(cached.ids.length > 40) {
               cached.ids[37] = 0;
               cached.ids[38] = 0;
               cached.ids[39] = 0;
               cached.ids[40] = 0;
            }

            return cached;
         } else {
            Sprite sprite;
            (sprite = Sprite.getSprite(spriteId, 0, 0)).id = spriteId;
            // When the plain sprite has no data, failed to load and the id cannot be registered,
            // default setup is applied under the same id.
            if(sprite.data == null && sprite.failed && !ResourceStore.registerId(spriteId)) {
               Sprite.setupDefaults(spriteId, 0);
            }

            return sprite;
         }
      }
   }

   // one splash frame per call: tiled fade-in of the logo, two typed text lines, then a tiled fade-out
   public static void drawSplash(Graphics g) {
      // With a GameView splash image the sequence stops after the typed text at frame 130;
      // otherwise it goes on through the closing tiles to frame 200. Once past the limit, or
      // outside game state 0, the state is reset.
      int limit = GameView.splashImage != null?130:200;
      if(fadeStep < limit && GameView.gameState == 0) {
         try {
            // On the first frame the logo is split into a 3-by-3 grid, centred 20 pixels above the
            // middle of the screen, and the text positions are measured from the current font.
            if(splashImage == null) {
               if((splashImage = Glyph.getOrLoadImage(5890000)) == null) {
                  return;
               }

               tileWidth = splashImage.getWidth() / 3;
               tileHeight = splashImage.getHeight() / 3;
               splashX = (GameView.screenWidth >> 1) - (splashImage.getWidth() >> 1);
               splashY = (GameView.screenHeight >> 1) - (splashImage.getHeight() >> 1) - 20;
               tileImages = new Image[10];

               for(int shade = 0; shade < 10; ++shade) {
                  tileImages[shade] = GameUtil.createSolidImage(tileWidth, tileHeight, shade + 1, 0);
               }

               textHeight = g.getFont().getHeight();
               titleX = (GameView.screenWidth >> 1) - (g.getFont().stringWidth(Config.otherStrings[0]) >> 1);
               subtitleY = splashY + splashImage.getHeight() + 5;
               subtitleX = (GameView.screenWidth >> 1) - (g.getFont().stringWidth(Config.otherStrings[1]) >> 1);
            }

            if(++fadeStep < 0) {
               g.setColor(0);
               g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
               g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            } else if(fadeStep >= 0 && fadeStep < 65) {
               g.drawImage(splashImage, splashX, splashY, 0);

               // Tile t covers grid cell 8 - t, so the reveal starts at the top-left cell and ends
               // at the bottom-right. Each tile starts at shade 9 and steps down as frames pass,
               // and it is no longer drawn once fadeStep / 6 exceeds 9 - t. At its last drawn
               // frame, level works out to 6, which gives shade 1.
               for(int tile = 0; tile < 9; ++tile) {
                  if(fadeStep / 6 <= 9 - tile) {
                     int level;
                     int clamped;
                     int capped;
                     // For example, tile 8 at frame 6 has level 9 - 2 = 7, and 7 - 2 * 5 / 3 = 4
                     // gives shade 4.
                     int shade = (capped = (clamped = (level = 9 + 2 * (8 - tile) - fadeStep / 3) < 0?0:level) > 9?9:clamped) == 9?9:capped - (9 - capped) * 5 / 3;
                     // A reset between frames nulls the tiles, and this check ends the frame.
                     if(tileImages == null) {
                        return;
                     }

                     g.drawImage(tileImages[shade], splashX + (8 - tile) % 3 * tileWidth, splashY + (8 - tile) / 3 * tileHeight + 2, 0);
                  }
               }
            } else if(fadeStep != 65) {
               if(fadeStep >= 66 && fadeStep < 95) {
                  g.setColor(255, 255, 255);
                  // Frame 65 draws nothing. The title is typed at one character per two frames and
                  // capped at its length, so frame 76 shows 5 characters.
                  g.drawString(Config.otherStrings[0].substring(0, (fadeStep - 66) / 2 > Config.otherStrings[0].length()?Config.otherStrings[0].length():(fadeStep - 66) / 2), titleX, subtitleY, 0);
               } else if(fadeStep >= 95 && fadeStep < 130) {
                  g.setColor(255, 255, 255);
                  // The second line is typed at one character per three frames, one text height
                  // below the title.
                  g.drawString(Config.otherStrings[1].substring(0, (fadeStep - 95) / 3 > Config.otherStrings[1].length()?Config.otherStrings[1].length():(fadeStep - 95) / 3), subtitleX, subtitleY + textHeight, 0);
               } else {
                  int shade = 0;
                  // Frames 130 to 169 use shades 0 to 2, since (fadeStep - 130) / 14 only reaches
                  // 2. Frames 170 to 199 paint window 371 and then step the shade from 9 down to
                  // 0, two frames per step.
                  if(fadeStep >= 130 && fadeStep < 170) {
                     int step;
                     shade = (step = (fadeStep - 130) / 14) > 9?9:step;
                  } else if(fadeStep >= 170 && fadeStep < 200) {
                     WindowManager.getInstance().findWnd(371).paintOverlay(g);
                     int step;
                     shade = (step = 9 - (fadeStep - 170) / 2) < 0?0:step;
                  }

                  // The chosen shade tile is repeated over the whole screen, offset 2 pixels down
                  // like the logo tiles.
                  for(int tileX = 0; tileX < GameView.screenWidth; tileX += tileWidth) {
                     for(int tileY = 0; tileY < GameView.screenHeight; tileY += tileHeight) {
                        if(tileImages == null && tileImages[shade] == null) {
                           return;
                        }

                        g.drawImage(tileImages[shade], tileX, tileY + 2, 0);
                     }
                  }
               }
            }

            // Blocks the calling thread for 65 ms per frame, which sets the animation's pace.
            Thread.sleep(65L);
         } catch (InterruptedException e) {
            ;
         }
      } else {
         resetSplash();
      }
   }

   /**
    * Clearing splashImage makes the next splash rebuild its layout and tiles. The next game state
    * is 3 when a GameView splash image exists and 1 otherwise, and the start time is recorded for
    * whatever follows.
    */
   public static void resetSplash() {
      fadeStep = -10;
      tileImages = null;
      splashImage = null;
      if(GameView.splashImage != null) {
         GameView.gameState = 3;
      } else {
         GameView.gameState = 1;
      }

      GameView.splashStartTime = System.currentTimeMillis();
      Glyph.removeFromCache(5890000);
      System.gc();
   }

   /**
    * The remaining Packet methods have no effect here: checkEntry always answers false, and the
    * others have empty bodies.
    */
   public final boolean checkEntry(String text, int value) {
      return false;
   }

   public final void setNames(String[] lines) {
   }

   public final void onEvent(int event, Widget source) {
   }

   public final void readFrom(DataInputStream in) throws IOException {
   }

   public final void setData(byte[] data) {
   }

   public final void close() {
   }
}
