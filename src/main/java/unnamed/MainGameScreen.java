/*
 * Runs the main in-game screen as a single ActionPage. isSelectable builds the HUD glyphs and
 * child widgets. Each frame, paintOverlay draws the minimap, status icons, clock, player and
 * target bars, shortcut digits, progress strip, chat and messages. Input reaches the screen
 * through markEvent, onTick, onReleaseAt and onPressAt, which stash a key or tap in pendingInput
 * and lastPointerX/Y; forwardEvent consumes that stash on the next frame. Menu picks come back
 * through attachChild, performAction and handleMenuAction, which turn labels and action codes
 * (offsets from WindowManager.wndIdToKey(3)) into Messenger packets or WindowManager windows. Much
 * of the state is static and shared with other classes, and isSelectable must run before painting
 * because it creates spriteSlots, which paintOverlay reads.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.main.MyMidlet;

/**
 * Child widgets are addressed by fixed ids through getChild2: 3001 main menu, 3007 its submenu,
 * 3009 the unit menu, 3005 the shortcut bar, 3015 the quick menu, plus 3011 and 3020 panels. They
 * are shown and hidden with the inherited select, deselect and activate.
 */
public final class MainGameScreen extends ActionPage {
	/**
	 * Created lazily by showChatMessage and trimmed to chatLineLimit pages there; paintOverlay2
	 * and drawTip treat it as absent while it holds no pages.
	 */
	private static PageView chatPanel;
	/**
	 * Rebuilt by refreshHintBox from the first three entries of hintQueue and set back to null
	 * when the queue is empty; a pointer release inside its area opens window 220.
	 */
	public static PageView hintBox;
	/**
	 * Holds Variant[] records whose element 1 is the hint text; nothing in this class adds to it,
	 * it is only read and measured here.
	 */
	public static Vector hintQueue;
	/**
	 * Placed 2 px under hintBox when that exists, otherwise 15 px under the minimap; drawTooltip
	 * paints it 130 px wide.
	 */
	public static PageView noticeBox;
	private static MainGameScreen instance = null;
	/**
	 * Read by performAction for action codes 1 and 2: element 0 is parsed with Integer.parseInt as
	 * the target id, so a non-numeric value throws there, and element 1 is sent as the target
	 * name.
	 */
	public static String[] pendingArgs;
	public static int reservedIndex;
	public static int reservedCount;
	private static Glyph mailIconCache;
	public Glyph headIcon;
	public Glyph frameIcon;
	/**
	 * Both static fields are bound to the same Glyph, built when the class loads; paintOverlay
	 * draws it at the right edge of the status row while mail or a gift is pending.
	 */
	private static Glyph mailIcon = mailIconCache = new Glyph(5850000);
	/**
	 * Blink clock for the status row: icons are drawn only when more than 400 ms have passed since
	 * this stamp, and the stamp resets after 800 ms, so the row is hidden for about 400 ms then
	 * shown for about 400 ms.
	 */
	public static long lastFlashTime = System.currentTimeMillis();
	/**
	 * Every 5 s paintOverlay flips BattleUnit.mode between 0 and 1 while it is below 2;
	 * updateTitle sets mode 2 on maps whose mapX has bit 0x4000000, which stops the flipping.
	 */
	private static long lastToggleTime = System.currentTimeMillis();
	/**
	 * Page limit that showChatMessage passes to chatPanel.trimPages before and after each append.
	 */
	public static int chatLineLimit = 2;
	public static int chatVisibleLines = 4;
	public static boolean bottomBarVisible = true;
	public static boolean topBarVisible = true;
	public static boolean leftPanelVisible = true;
	public static boolean rightPanelVisible = true;
	public static boolean minimapVisible = true;
	public static boolean statusVisible = true;
	public static boolean chatVisible = true;
	public static boolean menuVisible = true;
	public static boolean buffVisible = true;
	public static boolean teamVisible = true;
	public static boolean autoMoveEnabled = false;
	public static boolean coordVisible = false;
	public static int phaseCounter = 0;
	public static boolean soundEnabled = true;
	public static boolean vibrationEnabled = true;
	public static boolean hintsEnabled = true;
	public static boolean effectsEnabled = true;
	public static boolean shadowsEnabled = true;
	public static boolean slowMotionEnabled = true;
	public static boolean freezeEnabled = false;
	public static int clanFlags = 0;
	/**
	 * Fifteen HUD glyphs filled by isSelectable: 2 is drawn behind the portrait in 3, 4 to 6 share
	 * one image whose width sets the bar width, 7 is a strip cut into 8 px frames by player slot,
	 * 9 and 12 are the two corner button states, 10 is the bottom progress strip, 11 the
	 * bottom-left button, 13 the hovered-target icon and 14 the marker drawn while a huntingUnit
	 * exists. Slot 3 is set by updateTitle and 13 by setTargetIcon; slots 0, 1 and 8 are not
	 * filled here.
	 */
	public static Glyph[] spriteSlots;
	private Glyph overlayBg;
	/**
	 * Shared GameEngine instance, used for team lists, paths, page highlight and pending text
	 * boxes.
	 */
	private GameEngine hudController = GameEngine.getInstance();
	private MenuController2 effectManager = MenuController2.getInstance();
	public static boolean actionPending;
	/**
	 * Id sent with packet 1030 for action codes 43 to 45; nothing in this class assigns it.
	 */
	public static int selectedTargetId = 0;
	public static int themeIndex = 0;
	public static int lastSelectedIndex = -1;
	/**
	 * Two optional status lines drawn in the blinking status row; statusLine2 moves up into
	 * statusLine1's place when statusLine1 is empty.
	 */
	public static String statusLine2 = "";
	public static String statusLine1 = "";
	/**
	 * Chooses which shortcut set the bar shows: alternateItems and alternateLabels when set, the
	 * normal pair otherwise; the 0 digit key flips it in markEvent.
	 */
	public static boolean showingAlternate;
	/**
	 * Time of the last key or press; forwardEvent only sets pendingClose after more than 2 s
	 * without one.
	 */
	private long lastTouchTime = 0L;
	/**
	 * While set, onTick stops overwriting pendingInput and forwardEvent keeps a stashed
	 * non-direction key; a select key in markEvent, or any release, clears it.
	 */
	public boolean pendingClose = false;
	/**
	 * Minimap rectangle. isSelectable replaces these defaults with the width of image 57, its
	 * height minus 10, and an x at the right edge plus 2.
	 */
	private int barWidth = 60;
	private int barHeight = 54;
	private int barX = GameView.screenWidth - barWidth;
	private int barY = 2;
	public static byte layoutMode = 2;
	public static int maxVisibleRows = 10;
	/**
	 * Scroll of the minimap image inside the bar rectangle; centerMapView keeps it between 0 and
	 * the scaled image size minus the bar size.
	 */
	public static int mapScrollX = 0;
	public static int mapScrollY = 0;
	/**
	 * Marquee state for the map name: its pixel width and current x, reset to barX by updateTitle
	 * and moved by drawNameLabel.
	 */
	private int mapNameWidth;
	private int mapNameX;
	private int lastState = -1;
	private int iconX = 0;
	private int iconY = 0;
	/**
	 * Set when handleTargetChoice opens window 5, so markEvent swallows the next key that gets as
	 * far as the suppressNext check.
	 */
	private boolean suppressNext = false;
	/**
	 * While set, the mail icon carries an extra glyph and the keyCodes[7] soft key sends packet
	 * 1608 with 280000 and clears the flag.
	 */
	public boolean pendingGift = false;
	/**
	 * tipPanel is drawn by drawTip for 5 s after tipShownTime.
	 */
	public PageView tipPanel;
	public long tipShownTime;
	/**
	 * Picks which battle family the shared submenu labels refer to (0 to 3). Parent entries in
	 * handleMenuAction set it before opening the submenu, and the rule, sign-up, pairing and
	 * history entries read it to choose their ids.
	 */
	private static byte battleType = 0;
	public String pendingMessage = null;
	public static byte menuMode = 0;
	/**
	 * Revive countdown: drawCountdown lowers reviveCountdown by one per second while
	 * countdownActive and draws it as a percentage of reviveMax; reviveSeconds is the number shown
	 * beside it.
	 */
	public int reviveSeconds;
	public int reviveCountdown;
	public int reviveMax = 60;
	private long lastReviveTick;
	public boolean countdownActive;
	/**
	 * Show fixed-position glyphs in the status row while set; nothing in this class sets them.
	 */
	public static boolean repairIconShown = false;
	public static boolean giftIconShown = false;
	/**
	 * Key stashed by markEvent, onTick or onReleaseAt for forwardEvent to act on; 0 means no key.
	 */
	public int pendingInput = 0;
	/**
	 * Last release position recorded by onReleaseAt; forwardEvent resets both to -1, so -1 means
	 * no tap since the previous frame.
	 */
	private int lastPointerX = -1;
	private int lastPointerY = -1;
	/**
	 * When chat last changed; forwardEvent drops the oldest chat page after 30 s without a change.
	 */
	private long lastChatTime = System.currentTimeMillis();
	/**
	 * Cache of target icons by image id, so setTargetIcon builds at most one Glyph per id.
	 */
	private ChildList spriteMap = new ChildList();
	/**
	 * Clock digits recomputed at most once a minute by paintOverlay; clockWidth is the clock image
	 * width minus 2, measured after the first draw.
	 */
	private byte clockMinute = 0;
	private long lastClockUpdate = 0L;
	private byte clockHour = 0;
	private byte clockWidth = 0;
	/**
	 * -99 means the strip x has not been computed yet; drawProgressBar centres it once.
	 */
	private int progressX = -99;
	/**
	 * 0 means the strip has not been measured; drawProgressBar copies width and height from
	 * spriteSlots[10] once. Until then the height stays 6, which isSelectable uses to place bar
	 * 3005.
	 */
	private int progressWidth = 0;
	private int progressHeight = 6;
	private int progressPercent = 0;
	private int progressFill = 0;
	/**
	 * The strip fill and percent are recomputed at most every 2 s from this stamp.
	 */
	private long lastBarUpdate = 0L;
	private long lastWarnTime = 0L;
	/**
	 * Rows of text split on '@' by setLabels. Row 0 extends the main menu, row 1 extends the digit
	 * list checked in handleTargetChoice, and for kind 3 each row whose first field equals the
	 * menu title adds its second field.
	 */
	public static String[] menuTable = null;
	/**
	 * LabelItems for the nine shortcut cells, one list per set; refreshListItems creates them once
	 * and reuses them.
	 */
	public Vector normalItems = new Vector();
	public Vector alternateItems = new Vector();
	/**
	 * Shortcut label texts per set, filled by refreshListItems; getItemLabel returns "" beyond
	 * their 10 slots.
	 */
	private String[] alternateLabels = new String[10];
	private String[] normalLabels = new String[10];
	/**
	 * Start of the revive delay; while hasReviveDelay holds, revive choices other than 2 are
	 * refused for 15 s after it.
	 */
	public static long reviveCooldownStart;
	public static boolean reviveMenuShown = false;
	/**
	 * Set by a release with no focused child; forwardEvent clears a held direction key once 800 ms
	 * have passed since tapPendingTime.
	 */
	private boolean tapPending = false;
	/**
	 * Set by a press on bar 3005 so the matching release does not walk the player to the tapped
	 * point.
	 */
	private boolean skipPress = false;
	private long tapPendingTime = 0L;

	public MainGameScreen() {
		super(0, 0, 0, -1);
	}

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static MainGameScreen getInstance() {
		if (instance == null) {
			instance = new MainGameScreen();
		}
		return instance;
	}

	/**
	 * Builds the HUD whenever the screen is selected and returns true. It sizes the minimap from
	 * image 57, fills spriteSlots, runs the inherited setup, then places the shortcut bar and
	 * menus, prepares three ChargeItem menus, applies the theme and loads shortcuts.
	 */
	public final boolean isSelectable() {
		spriteSlots = new Glyph[15];
		// Image 57 is the minimap frame; its height less 10 becomes the map area height.
		barWidth = Glyph.getOrLoadImage(57).getWidth();
		barHeight = Glyph.getOrLoadImage(57).getHeight() - 10;
		spriteSlots[10] = new Glyph(6250000);
		barX = GameView.screenWidth - barWidth + 2;
		// With menuTable set, setLabels kind 1 appends row 0 entries to main menu 3001 here.
		setLabels(null, null, 1);
		spriteSlots[1] = null;
		spriteSlots[2] = new Glyph(700101);
		for (int i = 0; i < 3; i++) {
			spriteSlots[i + 4] = new Glyph(6240000);
		}
		int slot;
		// The strip frame is the player slot, less one for slots above 5: slot 3 gives frame 3,
		// slot 7 gives frame 6. drawTopStatus repeats the same mapping.
		int frame = (slot = GameWorld.player.getSlot()) > 5 ? slot - 1 : slot;
		spriteSlots[7] = new Glyph(6340809, frame);
		spriteSlots[9] = new Glyph(6990000);
		spriteSlots[11] = new Glyph(6430000);
		spriteSlots[12] = new Glyph(6610000);
		spriteSlots[13] = null;
		spriteSlots[14] = new Glyph(6710000);
		// Runs the inherited setup; the child lookups that follow position and configure children
		// after it.
		super.isSelectable();
		// Bar 3005 is centred and set just above the bottom strip, using progressHeight as it
		// stands now (6 until drawProgressBar has measured the strip).
		getChild2(3005).posX = (short) ((GameView.screenWidth - getChild2(3005).width) / 2);
		getChild2(3005).posY = (short) (GameView.screenHeight - progressHeight - getChild2(3005).height);
		// The main menu starts hidden.
		deselect(3001);
		GridMenu grid;
		(grid = (GridMenu) getChild2(3006)).setFlag(256, true);
		// The shift binds looser than the subtraction, so this halves the free space: a 100 px
		// menu on a 240 px screen lands at x 70.
		getChild2(3001).setPosition(GameView.screenWidth - getChild2(3001).width >> 1, GameView.screenHeight - getChild2(3001).height >> 1);
		getChild2(3009).setPosition(GameView.screenWidth - getChild2(3009).width >> 1, GameView.screenHeight - getChild2(3009).height >> 1);
		LabelItem label;
		(label = new LabelItem("", Config.colorTable[0], 16777216)).setSize(grid.getColumnWidth(0), 0);
		grid.setItem(label, 0);
		getChild2(3005).setFlag(256, true);
		MenuController.getInstance();
		// setupMenu is called statically, with the same arguments, for the main menu, its submenu
		// and the unit menu.
		MenuController.setupMenu((ChargeItem) getChild2(3001), null, false, null);
		MenuController.getInstance();
		MenuController.setupMenu((ChargeItem) getChild2(3007), null, false, null);
		MenuController.getInstance();
		MenuController.setupMenu((ChargeItem) getChild2(3009), null, false, null);
		toggleGroup();
		// Shortcut cells are built only when the main set has entries; refreshListItems also
		// requires the alternate set to be non-empty.
		if (GameWorld.shortcuts.size() > 0) {
			refreshListItems();
		}
		return true;
	}

	/**
	 * Copies theme colour entries 1 to 9 for themeIndex into Config. themeIndex must be a valid
	 * row.
	 */
	public final void toggleGroup() {
		// Rebuilds the background glyph that drawWorldMap draws behind the shortcut bar.
		overlayBg = new Glyph(5980000);
		Config.colorPrimary = Config.colorPalettes[themeIndex][1];
		Config.colorSecondary = Config.colorPalettes[themeIndex][2];
		Config.colorTertiary = Config.colorPalettes[themeIndex][3];
		Config.colorAccent = Config.colorPalettes[themeIndex][4];
		Config.colorBorder = Config.colorPalettes[themeIndex][5];
		Config.colorText = Config.colorPalettes[themeIndex][6];
		Config.colorHighlight = Config.colorPalettes[themeIndex][7];
		Config.colorShadow = Config.colorPalettes[themeIndex][8];
		Config.colorBackground = Config.colorPalettes[themeIndex][9];
		// Runs after all nine colours are copied, so the refresh sees the complete palette.
		GameUtil.refreshTheme();
	}

	/**
	 * While editing is on, any key or pointer event ends editing, closes panels 3011 and 3012 and
	 * starts leave countdown 2. It returns true so the caller stops processing the event.
	 */
	private boolean tryDismissDialog(int key, int pointerX) {
		// pointerX is -1 when no release happened, so a frame with no key and no tap does not end
		// editing.
		if (MenuController.getInstance().canEdit && (key != 0 || pointerX != -1)) {
			MenuController.getInstance().canEdit = false;
			deselect(3011);
			deselect(3012);
			WindowManager.getInstance().showCountdownWnd(this, (byte) 2);
			return true;
		}
		return false;
	}

	/**
	 * Called each frame with the input stashed since the previous call. It cancels paths, feeds
	 * the player controller, runs team upkeep and chat expiry, and then decides whether the
	 * stashed key stays held for the next frame.
	 */
	public final void forwardEvent(int frame) {
		// Saves the flow statistics every 180 s (180000 ms); saveFlowData resets lastPingTime.
		if (GameView.lastPingTime > 0L && System.currentTimeMillis() - GameView.lastPingTime > 180000L) {
			GameEngine.saveFlowData();
		}
		// keyCode and dismissKey are the same stashed key; pointerX is the last release x, or -1.
		int keyCode = pendingInput;
		int dismissKey = pendingInput;
		int pointerX = lastPointerX;
		try {
			if (GameWorld.player == null) {
				return;
			}
			// A direction key (between keyCodes[3] and keyCodes[4], and in -4..-1) held during
			// auto-move with no press for over 2 s sets pendingClose, which keeps the key stashed
			// and stops onTick replacing it.
			if (lastState != 4 && autoMoveEnabled && !pendingClose && keyCode <= Config.keyCodes[4] && keyCode >= Config.keyCodes[3]
					&& System.currentTimeMillis() - lastTouchTime > 2000L && keyCode >= -4 && keyCode < 0) {
				pendingClose = true;
			}
			// Ending edit mode consumes the frame, so the key is not also passed to the
			// controller.
			if (tryDismissDialog(dismissKey, pointerX)) {
				return;
			}
			// A direction key, or a code from 10000 to 10003, cancels a running path instead of
			// moving, and the stash is cleared so the key does not act on the next frame.
			if ((keyCode <= Config.keyCodes[4] && keyCode >= Config.keyCodes[3] || keyCode >= 10000 && keyCode <= 10003) && GameEngine.path != null
					&& GameEngine.path.size() > 0) {
				GameEngine.getInstance();
				GameEngine.cancelPath();
				pendingInput = 0;
				return;
			}
			if (GameWorld.player != null) {
				GameWorld.player.controller.onInput(keyCode);
			}
			// Team state 0 with auto-hunt paused sends a ping; state 1 with auto-invite on keeps
			// ticking while unitList is shorter than Config.pageSize.
			int teamSize = GameEngine.getTeamState();
			if (AutoHuntPanel.paused && teamSize == 0) {
				hudController.sendPing();
			}
			if (teamSize == 1 && Config.autoInviteOn && GameWorld.unitList.size() < Config.pageSize) {
				hudController.tickUpdate();
			}
			// After 30 s without chat activity the refresh path of showChatMessage drops the
			// oldest page and restarts the timer.
			if (chatPanel != null && System.currentTimeMillis() - lastChatTime > 30000L) {
				lastChatTime = System.currentTimeMillis();
				showChatMessage("", true);
			}
			effectManager.checkPendingPrompt();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		// Direction keys stay stashed as held keys, except that one stashed by a tap is cleared
		// 800 ms after the tap. Any other non-zero key is used once and cleared, unless
		// pendingClose keeps it.
		if (keyCode <= Config.keyCodes[4] && keyCode >= Config.keyCodes[3] || keyCode >= 10000 && keyCode <= 10003) {
			if (tapPending && System.currentTimeMillis() - tapPendingTime > 800L) {
				pendingInput = 0;
				tapPending = false;
				tapPendingTime = 0L;
			}
		} else if (keyCode != 0 && !pendingClose) {
			pendingInput = 0;
		}
		// Clears the tap so the next frame sees -1 unless a new release arrives.
		lastPointerY = -1;
		lastPointerX = -1;
	}

	/**
	 * Scans unitList, whose entries are Variant[] with the unit id in element 1, and returns the
	 * first unit that GameWorld.findGroupById resolves; null when none does.
	 */
	public static BattleUnit findTargetPlayer() {
		for (int i = 0; i < GameWorld.unitList.size(); i++) {
			Variant[] entry;
			BattleUnit unit;
			if ((entry = (Variant[]) GameWorld.unitList.elementAt(i))[1] != null && (unit = GameWorld.findGroupById(entry[1].getValue())) != null) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * Converts the unit's world position to view coordinates and has the player's controller walk
	 * there; a null unit does nothing.
	 */
	public static void centerMapOn(BattleUnit unit) {
		if (unit != null) {
			int viewX = MapManager.getInstance().toViewX(unit.x);
			int viewY = MapManager.getInstance().toViewY(unit.y);
			((AutoHuntPanel) GameWorld.player).controller.walkToScreen(viewX, viewY);
		}
	}

	/**
	 * Acts only when unitId is the first resolvable team unit: if it is out of range 2 of the
	 * player, the map walks toward it. Any other id, or no team unit, does nothing.
	 */
	public final void useTargetSkill(int unitId) {
		BattleUnit target;
		if ((target = findTargetPlayer()) == null) {
			return;
		}
		if (target.getId() == unitId) {
			if (!ActionController.isInRange(GameWorld.player, target, 2)) {
				centerMapOn(target);
			}
			return;
		}
	}

	/**
	 * Draws the shortcut bar background and the digits 1 to 9, one per ninth of the bar width. A
	 * 180 px bar gives a 20 px step, so digits sit at posX+16, +36, and so on.
	 */
	private void drawWorldMap(Graphics paramGraphics) {
		if (overlayBg != null) {
			overlayBg.draw(paramGraphics, GameView.screenWidth - overlayBg.getWidth() >> 1, getChild2(3005).posY - 2, 0);
		}
		GridMenu group;
		int step = (group = (GridMenu) getChild2(3005)).width / 9;
		int y = group.posY + 10;
		int x = group.posX + 16;
		int offset = 0;
		Widget menu = getChild2(3001);
		int xPos = 0;
		for (int i = 0; i < 9; i++) {
			// The digit at hudController.pageIndex is drawn 4 px lower while the main menu is
			// hidden; pageIndex is reset to -1 after the loop, so the drop lasts one frame unless
			// it is set again.
			if (hudController.pageIndex == i && !menu.isMarked()) {
				offset = 4;
			}
			GameUtil.drawCounter(paramGraphics, i + 1, x + xPos, y + offset);
			xPos += step;
			offset = 0;
		}
		hudController.pageIndex = -1;
	}

	/**
	 * Draws the top-left player panel: bar images, HP and MP bars, a third row of tier icons or a
	 * gold bar, the huntingUnit bars, levels, portrait and slot frame. When
	 * GameView.performanceLevel is below 2 it also draws the hovered target's frame, icon, level
	 * and bars to the right.
	 */
	private void drawTopStatus(Graphics paramGraphics) {
		AutoHuntPanel player;
		if ((player = GameWorld.player) == null) {
			return;
		}
		Image topBar = Glyph.getOrLoadImage(5580000);
		paramGraphics.drawImage(topBar, 0, 0, 0);
		Image bottomBar = Glyph.getOrLoadImage(6200000);
		topBar.getWidth();
		paramGraphics.drawImage(bottomBar, 0, topBar.getHeight() - 2, 0);
		if (player.huntingUnit != null) {
			// The marker under the top bar appears while the player has a huntingUnit.
			spriteSlots[14].draw(paramGraphics, 3, topBar.getHeight(), 0);
		}
		int hp = player.getHp();
		int hpMax = player.getMaxHp();
		int mp = player.getMp();
		int mpMax = player.getMaxMp();
		// HP and MP are clamped to their maxima so the bars never overfill.
		int shownHp = hp > hpMax ? hpMax : hp;
		int shownMp = mp > mpMax ? mpMax : mp;
		int gold = player.getGold();
		int factionTier = GameWorld.player.getFactionTier();
		int iconCount = 0;
		int perIcon = 0;
		int fullIconId = 0;
		int partIconId = 0;
		// Tiers 1 and 2 get a gold bar against 150. Tier 3 uses 3 icons at 50 gold each, and other
		// tiers use 5 at 30 each, with image ids 20000 apart per tier above 3. Example: tier 4
		// with 95 gold draws five icons from 6280000, then 95/30 = 3 icons from 6290000 over the
		// first three.
		if (factionTier != 1 && factionTier != 2) {
			if (factionTier == 3) {
				iconCount = 3;
				perIcon = 50;
			} else {
				iconCount = 5;
				perIcon = 30;
			}
			fullIconId = 6260000 + (factionTier - 3) * 20000;
			partIconId = 6270000 + (factionTier - 3) * 20000;
		}
		// All three top bars take their width from the spriteSlots[4] image less 2.
		int fillWidth = spriteSlots[4].getWidth() - 2;
		GameUtil.drawRoundProgress(paramGraphics, 46, 2, fillWidth, 6, Config.colorTable[2], shownHp, hpMax);
		GameUtil.drawRoundProgress(paramGraphics, 46, 11, fillWidth, 6, Config.colorTable[4], shownMp, mpMax);
		if (factionTier != 1 && factionTier != 2) {
			Image fullIcon;
			if ((fullIcon = Glyph.getOrLoadImage(fullIconId)) != null) {
				// Both icon rows are capped at five icons.
				int tierCount = iconCount > 5 ? 5 : iconCount;
				for (int i = 0; i < tierCount; i++) {
					GameUtil.drawImage(paramGraphics, fullIcon, 46 + i * fullIcon.getWidth(), 21);
				}
			}
			Image partIcon;
			if ((partIcon = Glyph.getOrLoadImage(partIconId)) != null) {
				int filled;
				int tierCount = (filled = gold / perIcon) > 5 ? 5 : filled;
				for (int i = 0; i < tierCount; i++) {
					GameUtil.drawImage(paramGraphics, partIcon, 46 + i * partIcon.getWidth(), 21);
				}
			}
		} else {
			paramGraphics.setColor(0);
			paramGraphics.fillRoundRect(46, 21, fillWidth, 6, 4, 10);
			paramGraphics.setColor(4342338);
			paramGraphics.drawRoundRect(46, 21, fillWidth, 6, 4, 10);
			// A plain gold bar out of 150 over a dark rounded box.
			GameUtil.drawRoundProgress(paramGraphics, 46, 21, fillWidth, 6, Config.colorTable[6], gold, 150);
		}
		// The huntingUnit bars are filled only when slotValues[0] is present and not negative;
		// otherwise two grey bars drawn full (1 of 1) keep the layout.
		if (GameWorld.player.huntingUnit != null && GameWorld.slotValues != null && GameWorld.slotValues[0] != null && GameWorld.slotValues[0].getValue() >= 0) {
			int petHp = GameWorld.player.huntingUnit.getHp();
			int petHpMax = GameWorld.player.huntingUnit.getMaxHp();
			int petMp = GameWorld.player.huntingUnit.getMp();
			int petMpMax = GameWorld.player.huntingUnit.getMaxMp();
			// HP is floored at 0 and capped at the maximum; MP is capped first and then floored at
			// 0.
			if (petHp < 0) {
				petHp = 0;
			}
			int shownPetHp = petHp > petHpMax ? petHpMax : petHp;
			int shownPetMp;
			if ((shownPetMp = petMp > petMpMax ? petMpMax : petMp) < 0) {
				shownPetMp = 0;
			}
			GameUtil.drawRoundProgress(paramGraphics, 22, 49, 29, 4, Config.colorTable[2], shownPetHp, petHpMax);
			GameUtil.drawRoundProgress(paramGraphics, 22, 55, 29, 4, Config.colorTable[4], shownPetMp, petMpMax);
			GameUtil.drawCounter(paramGraphics, GameWorld.player.huntingUnit.getLevel(), 25, 63);
		} else {
			GameUtil.drawRoundProgress(paramGraphics, 22, 49, 29, 4, 3686719, 1, 1);
			GameUtil.drawRoundProgress(paramGraphics, 22, 55, 29, 4, 3686719, 1, 1);
		}
		GameUtil.drawCounter(paramGraphics, GameWorld.player.getLevel(), 33, 33);
		// Slot 3 must already hold the portrait set by updateTitle. The slot strip frame is 8 px
		// wide, so its source x is frame << 3: slot 7 gives frame 6 and x 48.
		GameUtil.drawImageClipped(spriteSlots[2].image, paramGraphics, 3, 4, 28, 28, 0, 0);
		GameUtil.drawImageClipped(spriteSlots[3].image, paramGraphics, 3, 2, 24, 24, 0, 0);
		int slot;
		GameUtil.drawImageClipped(spriteSlots[7].image, paramGraphics, 31, 20, 8, 9, ((slot = GameWorld.player.getSlot()) > 5 ? slot - 1 : slot) << 3, 0);
		// The target panel is skipped at performance level 2 and above.
		if (GameView.performanceLevel < 2) {
			Image topBarImage = Glyph.getOrLoadImage(5580000);
			// Objects of type 0 get no target panel.
			if (MapObject.hoverTarget != null && MapObject.hoverTarget.type != 0) {
				Image targetFrame = Glyph.getOrLoadImage(6520000);
				topBarImage.getWidth();
				int frameX = topBarImage.getWidth() + 3;
				paramGraphics.drawImage(targetFrame, frameX, 0, 20);
				byte category = MapObject.hoverTarget.type;
				// Refreshes spriteSlots[13] for the hovered object before it is drawn below.
				updateOverlayIcon();
				int targetHp = MapObject.hoverTarget.getHp();
				int targetHpMax = MapObject.hoverTarget.getMaxHp();
				int targetMp = MapObject.hoverTarget.getMp();
				int targetMpMax = MapObject.hoverTarget.getMaxMp();
				if (targetHp > targetHpMax) {
					targetHp = targetHpMax;
				}
				if (targetMp > targetMpMax) {
					targetMp = targetMpMax;
				}
				// Keeps the max at 1 or above so drawRoundProgress never divides by zero for a target that
				// has no HP or MP.
				if (targetHpMax <= 0) {
					targetHpMax = 1;
				}
				if (targetMpMax <= 0) {
					targetMpMax = 1;
				}
				if (spriteSlots[13] != null) {
					// Types 64 and 1 show a portrait clipped to 24 px over the 28 px frame glyph;
					// type 2 is offset 9,7 and other types 5,5.
					if (category != 64 && category != 1) {
						int dx = 5;
						int dy = 5;
						if (category == 2) {
							dx = 9;
							dy = 7;
						}
						spriteSlots[13].draw(paramGraphics, frameX + dx, dy, 0);
					} else {
						GameUtil.drawImageClipped(spriteSlots[2].image, paramGraphics, frameX + 4, 3, 28, 28, 0, 0);
						GameUtil.drawImageClipped(spriteSlots[13].image, paramGraphics, frameX + 4, 0, 24, 24, 0, 0);
					}
				}
				GameUtil.drawCounter(paramGraphics, MapObject.hoverTarget.getLevel(), frameX + 6 + targetFrame.getWidth() / 2 + 15, 15);
				paramGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
				paramGraphics.setColor(3686719);
				// The target bars fill the right half of the frame less 3 px, with a dark fill
				// under each so an empty bar still shows. Example: an 80 px frame puts them at
				// frameX+42, 37 px wide.
				paramGraphics.fillRect(frameX + targetFrame.getWidth() / 2 + 2, 3, targetFrame.getWidth() / 2 - 6 + 3, 4);
				GameUtil.drawRoundProgress(paramGraphics, frameX + targetFrame.getWidth() / 2 + 2, 3, targetFrame.getWidth() / 2 - 6 + 3, 4, Config.colorTable[2], targetHp, targetHpMax);
				paramGraphics.setColor(3686719);
				paramGraphics.fillRect(frameX + targetFrame.getWidth() / 2 + 2, 9, targetFrame.getWidth() / 2 - 6 + 3, 4);
				GameUtil.drawRoundProgress(paramGraphics, frameX + targetFrame.getWidth() / 2 + 2, 9, targetFrame.getWidth() / 2 - 6 + 3, 4, Config.colorTable[4], targetMp, targetMpMax);
			}
		}
	}

	/**
	 * Reuses the cached Glyph for iconId and only changes its clip frame when frame is not -1;
	 * otherwise it builds one, with the frame when given, and caches it. The cached object is
	 * shared, so a later call with a different frame changes that one Glyph.
	 */
	private void setTargetIcon(int iconId, int frame) {
		Glyph cached = (Glyph) spriteMap.get(iconId);
		if (cached != null) {
			spriteSlots[13] = cached;
			if (frame != -1) {
				spriteSlots[13].setClip(frame);
			}
		} else {
			if (frame != -1) {
				spriteSlots[13] = new Glyph(iconId, frame);
			} else {
				spriteSlots[13] = new Glyph(iconId);
			}
			spriteMap.put(iconId, spriteSlots[13]);
		}
	}

	/**
	 * Chooses spriteSlots[13] from the hovered object's type. Types 1 and 64 use portrait ids
	 * 700500 plus a short (type 1 reads the player's own), type 4 a frame from its ability value,
	 * type 8 frame 0 of the same strip and type 2 its own image. Other types leave the slot
	 * unchanged.
	 */
	public final void updateOverlayIcon() {
		if (MapObject.hoverTarget == null) {
			return;
		}
		byte category = MapObject.hoverTarget.type;
		if ((category == 64) || (category == 1)) {
			short portrait;
			if (category == 1) {
				portrait = GameWorld.player.readShort(1);
			} else {
				portrait = MapObject.hoverTarget.readShort(7);
			}
			setTargetIcon(700500 + portrait, -1);
			return;
		}
		if (category == 4) {
			int attackPower = MapObject.hoverTarget.getAbilityFlags();
			int level = 0;
			// Frames rise by one per 300 up to 1200: 0..300 gives 3, 450 gives 4, 1100 gives 6;
			// above 1200 or negative gives 7.
			if ((attackPower <= 300) && (attackPower >= 0)) {
				level = 3;
			} else if ((attackPower <= 600) && (attackPower > 300)) {
				level = 4;
			} else if ((attackPower <= 900) && (attackPower > 600)) {
				level = 5;
			} else if ((attackPower <= 1200) && (attackPower > 900)) {
				level = 6;
			} else {
				level = 7;
			}
			setTargetIcon(6532121, level);
			return;
		}
		if (category == 8) {
			setTargetIcon(6532121, 0);
			return;
		}
		if (category == 2) {
			setTargetIcon(6710000, -1);
		}
	}

	/**
	 * Frames panel 3011 with a 5 px margin on every side while it is shown.
	 */
	private void drawSelectionBox(Graphics paramGraphics) {
		PageView box;
		if ((box = (PageView) getChild2(3011)).isMarked()) {
			GameUtil.drawWindowFrame(paramGraphics, box.posX - 5, box.posY - 5, box.width + 10, box.getTotalHeight() + 10, 5202515, false, null);
		}
	}

	/**
	 * Rebuilds the portrait glyph, restarts the map-name marquee, and sets the display mode: mode
	 * 2 with a recoloured player name on maps with mapX bit 0x4000000, otherwise mode 0 after
	 * MapObject.updateFor.
	 */
	public final void updateTitle() {
		short portrait;
		// Even portrait values outside 10..19 keep their full id, the rest use the last digit: 24
		// gives 700524, 12 gives 700502, 7 gives 700507.
		if ((portrait = ((ShortValue) GameWorld.player.attributes.elementAt(1)).value) / 10 != 1 && portrait % 2 == 0) {
			spriteSlots[3] = new Glyph(portrait + 700500);
		} else {
			spriteSlots[3] = new Glyph(700500 + portrait % 10);
		}
		mapNameWidth = font.stringWidth(MapManager.getInstance().getMapName());
		mapNameX = barX;
		if (GameWorld.player != null) {
			AutoHuntPanel player = GameWorld.player;
			if ((MapManager.getInstance().mapX & 0x4000000) != 0) {
				player.nameColor = Config.colorTable[3];
				BattleUnit.mode = 2;
				return;
			}
			MapObject.updateFor(player);
			BattleUnit.mode = 0;
		}
	}

	/**
	 * Draws a 3x3 dot whose bottom-right pixel is the scaled position. Example: world x 400 on a
	 * 4000 px map with a 200 px image and barX 180 gives 400*200/4000+180 = 200, so the dot spans
	 * 198..200. With zero offsets the scroll is not applied; otherwise mapScrollX/Y shift the dot
	 * along with the scrolled image.
	 */
	private static void drawMarker(Graphics paramGraphics, int worldX, int worldY, int color, int offsetX, int offsetY) {
		if (GameView.mapImage != null) {
			// Refreshes the scale from the current map image before it is used below.
			MapManager.scaledWidth = GameView.mapImage.getWidth();
			MapManager.scaledHeight = GameView.mapImage.getHeight();
		}
		// x, y转换为小地图坐标系
		int mapX = worldX * MapManager.scaledWidth / MapManager.mapPixelWidth + offsetX;
		int mapY = worldY * MapManager.scaledHeight / MapManager.mapPixelHeight + offsetY;
		paramGraphics.setColor(color);
		if (offsetX == 0 && offsetY == 0) {
			paramGraphics.fillRect(mapX - 2, mapY - 2, 3, 3);
			return;
		}
		paramGraphics.fillRect(mapX - 2 - mapScrollX, mapY - 2 - mapScrollY, 3, 3);
	}

	/**
	 * Scrolls so the player dot sits at the centre of the bar rectangle, then limits the scroll to
	 * the scaled image. barX and barY appear on both sides and cancel. Example: a dot at 230 with
	 * barX 180 and barWidth 60 gives halfW 210 and scroll 20; a 70 px image limits it to 70-60 =
	 * 10.
	 */
	public final void centerMapView() {
		int tempX = GameWorld.player.x * MapManager.scaledWidth / MapManager.mapPixelWidth + barX;
		int tempY = GameWorld.player.y * MapManager.scaledHeight / MapManager.mapPixelHeight + barY;
		int halfW = (barWidth >> 1) + barX;
		int halfH = (barHeight >> 1) + barY;
		if (tempX >= halfW) {
			mapScrollX = tempX - halfW;
		}
		if (tempY >= halfH) {
			mapScrollY = tempY - halfH;
		}
		if (barWidth + mapScrollX > MapManager.scaledWidth) {
			mapScrollX = MapManager.scaledWidth - barWidth;
		}
		if (barHeight + mapScrollY > MapManager.scaledHeight) {
			mapScrollY = MapManager.scaledHeight - barHeight;
		}
		// The zero clamps run last, so an image smaller than the bar ends with scroll 0.
		if (mapScrollY < 0) {
			mapScrollY = 0;
		}
		if (mapScrollX < 0) {
			mapScrollX = 0;
		}
	}

	/**
	 * Draws the bottom strip with getAgility over getLuck as fill and percentage; nothing is drawn
	 * while the total is 0. Example: 300 of 1200 on a 125 px strip gives fill 300*100/1200 = 25
	 * and 25 percent.
	 */
	private void drawProgressBar(Graphics paramGraphics) {
		paramGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		long current = GameWorld.player.getAgility();
		long total;
		if ((total = GameWorld.player.getLuck()) == 0L) {
			return;
		}
		if (this.progressWidth == 0) {
			this.progressWidth = spriteSlots[10].getWidth();
			this.progressHeight = spriteSlots[10].getHeight();
		}
		// Fill and percent are recomputed at most every 2 s; between updates the cached values are
		// drawn.
		if (System.currentTimeMillis() - this.lastBarUpdate > 2000L) {
			this.progressFill = (int) (current * (this.progressWidth - 25) / total);
			if (this.progressFill > this.progressWidth - 25) {
				this.progressFill = (this.progressWidth - 15);
			}
			// The percentage is capped at 100 when the current value exceeds the total.
			this.progressPercent = (int) (current * 100L / total);
			if (this.progressPercent > 100) {
				this.progressPercent = 100;
			}
			this.lastBarUpdate = System.currentTimeMillis();
		}
		// The x is computed once, centred and floored at 0 for strips wider than the screen.
		if (this.progressX == -99) {
			this.progressX = (GameView.screenWidth - this.progressWidth >> 1);
			this.progressX = this.progressX < 0 ? 0 : this.progressX;
		}
		if (spriteSlots[10] != null) {
			paramGraphics.setColor(Config.colorTable[10]);
			paramGraphics.fillRect(progressX, GameView.screenHeight - this.progressHeight, this.progressWidth + 2, this.progressHeight);
			paramGraphics.setColor(16776960);
			paramGraphics.fillRect(this.progressX, GameView.screenHeight - this.progressHeight, this.progressFill + 2, this.progressHeight);
			spriteSlots[10].draw(paramGraphics, this.progressX, GameView.screenHeight - this.progressHeight, 0);
			// The percentage is drawn 6 px before the right end of the strip image.
			GameUtil.drawCounter(paramGraphics, this.progressPercent, this.progressWidth + progressX - 6, GameView.screenHeight - this.progressHeight);
			return;
		}
		// Without the strip image, a full-width outlined bar with the same fill is drawn instead.
		paramGraphics.setColor(Config.colorTable[10]);
		paramGraphics.fillRect(1, GameView.screenHeight - this.progressHeight, GameView.screenWidth, this.progressHeight - 1);
		paramGraphics.setColor(0);
		paramGraphics.drawRect(1, GameView.screenHeight - this.progressHeight, GameView.screenWidth, this.progressHeight - 1);
		paramGraphics.setColor(16776960);
		paramGraphics.fillRect(1, GameView.screenHeight - this.progressHeight, this.progressFill + 2, this.progressHeight - 1);
		GameUtil.drawCounter(paramGraphics, this.progressPercent, GameView.screenWidth >> 1, GameView.screenHeight - this.progressHeight);
	}

	/**
	 * A name wider than the bar is clipped to the bar and moves left 1 px per frame, starting
	 * again at barX once it is fully past the left edge. Example: a 100 px name with barX 180
	 * restarts when mapNameX reaches 79.
	 */
	private void drawNameLabel(Graphics paramGraphics) {
		if (this.mapNameWidth > this.barWidth) {
			paramGraphics.setClip(this.barX, 0, this.barWidth, 30);
			this.mapNameX -= 1;
			if (this.mapNameWidth + this.mapNameX < this.barX) {
				this.mapNameX = this.barX;
			}
		}
		paramGraphics.setColor(16777215);
		paramGraphics.drawString(MapManager.getInstance().getMapName(), this.mapNameX, 4, 0);
		paramGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
	}

	/**
	 * Shows tipPanel for 5 s after tipShownTime, 30 px above the bottom and further up by the chat
	 * panel height while chat has pages.
	 */
	private void drawTip(Graphics paramGraphics) {
		if ((this.tipPanel == null) || (System.currentTimeMillis() - this.tipShownTime > 5000L)) {
			return;
		}
		int chatHeight = 0;
		if ((chatPanel != null) && (chatPanel.pages.size() > 0)) {
			chatHeight = chatPanel.height;
		}
		this.tipPanel.setPosition(0, GameView.screenHeight - 30 - chatHeight - this.tipPanel.height);
		this.tipPanel.paintOverlay(paramGraphics);
	}

	/**
	 * Paints hintBox in a patterned box four small-font lines wide, clipped to that area, then
	 * restores the full-screen clip.
	 */
	private static void drawHintBox(Graphics paramGraphics) {
		if (hintBox == null) {
			return;
		}
		GameUtil.drawPatternRect(paramGraphics, hintBox.posX, hintBox.posY, Config.smallFont.getHeight() << 2, hintBox.height, hintBox.width);
		paramGraphics.setClip(hintBox.posX, hintBox.posY, Config.smallFont.getHeight() << 2, hintBox.height);
		hintBox.paintOverlay(paramGraphics);
		paramGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
	}

	/**
	 * Joins the first three hints with '_' separators, adds an ellipsis marker when more are
	 * queued, and wraps them in fixed header text. The box goes at the right edge and 15 px below
	 * the minimap, and noticeBox moves under it. Example: five hints give three entries plus the
	 * marker. An empty or null queue removes the box.
	 */
	public final void refreshHintBox() {
		if (hintQueue != null && hintQueue.size() > 0) {
			byte count = (byte) hintQueue.size();
			StringBuffer buffer = GameUtil.appendText((StringBuffer) null, "");
			for (byte index = 0; index < (count < 3 ? count : (byte) 3); index++) {
				Variant[] entry = (Variant[]) hintQueue.elementAt(index);
				buffer = GameUtil.appendText(buffer, "*9" + entry[1].toString() + (index != 2 ? "_" : ""));
			}
			if (hintQueue.size() > 3) {
				buffer = GameUtil.appendText(buffer, "_\u2026\u2026");
			}
			if (hintBox == null) {
				hintBox = new PageView(200, 10, 200, 0, -1);
			}
			hintBox.clearAll();
			hintBox.setText("*9\u6309*29*9\u952e\u67e5\u770b_" + buffer.toString());
			PageView box = hintBox;
			getInstance();
			// Height is set to the laid-out text height; width 0 is passed as it stands.
			box.setSize(0, hintBox.getTotalHeight());
			hintBox.setPosition(GameView.screenWidth - (Config.smallFont.getBaselinePosition() << 2), barHeight + barY + 15);
			if (noticeBox != null) {
				noticeBox.setPosition(0, hintBox.posY + hintBox.getTotalHeight() + 2);
			}
			return;
		}
		hintBox = null;
	}

	/**
	 * Paints noticeBox in a 130 px patterned box clipped to that width, then restores the
	 * full-screen clip.
	 */
	public static void drawTooltip(Graphics paramGraphics) {
		if (noticeBox == null) {
			return;
		}
		GameUtil.drawPatternRect(paramGraphics, noticeBox.posX, noticeBox.posY, 130, noticeBox.height, noticeBox.width);
		paramGraphics.setClip(noticeBox.posX, noticeBox.posY, 130, noticeBox.height);
		noticeBox.paintOverlay(paramGraphics);
		paramGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
	}

	/**
	 * Creates noticeBox on first use, replaces its text and height, then stacks it 2 px under
	 * hintBox or, without one, 15 px below the minimap at x 0; either way the initial position is
	 * replaced.
	 */
	public final void showNotice(String paramString) {
		if (noticeBox == null) {
			(noticeBox = new PageView(200, 10, 150, 0, -1)).setPosition(GameView.screenWidth - Config.smallFont.getBaselinePosition() * 5, 0);
		}
		noticeBox.clearAll();
		noticeBox.setText(paramString);
		noticeBox.setSize(0, noticeBox.getTotalHeight());
		if (hintBox != null) {
			noticeBox.setPosition(0, hintBox.posY + hintBox.getTotalHeight() + 2);
			return;
		}
		noticeBox.setPosition(0, barHeight + getInstance().barY + 15);
	}

	/**
	 * Per-frame HUD drawing, in order: minimap, status row, clock, player panel, selection frame,
	 * map name, team list, main layer, tip, hints, countdown, corner buttons, strip, shortcut
	 * digits, team banner, child widgets, centre label, chat, scrolling text, drawables, status
	 * text, warning, effects and revive countdown. Later draws cover earlier ones.
	 */
	public final void paintOverlay(Graphics paramGraphics) {
		long now = System.currentTimeMillis();
		if (GameWorld.player == null) {
			return;
		}
		// The minimap block runs only while a tile map is loaded; the filled background is 4 px
		// wider and 6 px taller than the bar.
		if (MapManager.getInstance().tileMap != null) {
			paramGraphics.setColor(6776679);
			paramGraphics.fillRect(barX, barY, barWidth + 4, barHeight + 6);
			int mapType = GameEngine.getMapType();
			// Drawing is clipped to the map area so the scrolled image does not spill; without an
			// image the area is filled with a plain colour.
			paramGraphics.setClip(GameView.screenWidth - barWidth, 2, barWidth, barHeight);
			if (GameView.mapImage != null) {
				int x = GameView.screenWidth - barWidth - mapScrollX;
				int y = 3 - mapScrollY;
				paramGraphics.drawImage(GameView.mapImage, x, y, 20);
			} else {
				paramGraphics.setColor(Config.colorTable[10]);
				paramGraphics.fillRect(GameView.screenWidth - barWidth, 0, barWidth, barHeight);
			}
			paramGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
			Image mapFrame;
			if ((mapFrame = Glyph.getOrLoadImage(57)) != null) {
				paramGraphics.drawImage(mapFrame, GameView.screenWidth - mapFrame.getWidth(), 0, 0);
			}
			drawMarker(paramGraphics, GameWorld.player.x, GameWorld.player.y, Config.colorTable[3], barX, barY);
			// Map type 0 skips the markers and the coordinate readout.
			if (mapType != 0) {
				Vector markers;
				if ((markers = GameWorld.effectList) != null) {
					paramGraphics.setClip(barX, barY, barWidth, barHeight);
					if (GameView.performanceLevel < 2) {
						// effectList entries are Variant[]: 0 id, 1 name, 2 type, 3 and 4 tile
						// position, multiplied by 20 into world units. With a name, types 1 and 3
						// use one colour, 0 and 2 another, and 4 colorTable[2]. Type 3 switches
						// back to colorTable[9] when MenuController.itemMap holds a positive count
						// for its id.
						for (int i = markers.size() - 1; i >= 0; i--) {
							int color = Config.colorTable[9];
							Variant[] entry;
							int type = (entry = (Variant[]) markers.elementAt(i))[2].getValue();
							int markX = entry[3].getValue() * 20;
							int markY = entry[4].getValue() * 20;
							String name;
							if ((name = ((BalanceMessage) entry[1]).getText()) != null) {
								if (type == 1) {
									color = 16734627;
								} else if (type != 2 && type != 0) {
									if (type == 3) {
										color = 16734627;
										int stock;
										if (MenuController.itemMap.get(entry[0].getValue()) != null
												&& (stock = ((Variant) MenuController.itemMap.get(entry[0].getValue())).getValue()) > 0) {
											color = Config.colorTable[9];
										}
									} else if (type == 4) {
										color = Config.colorTable[2];
									}
								} else {
									color = 12647576;
								}
							}
							drawMarker(paramGraphics, markX, markY, color, barX, barY);
						}
					}
					// Player buff bit 0x200000 adds team members to the minimap.
					if ((GameWorld.player.getBuffFlags() & 0x200000) != 0) {
						for (int i = GameWorld.unitList.size() - 1; i >= 0; i--) {
							Variant[] entry;
							BattleUnit unit;
							if ((entry = (Variant[]) GameWorld.unitList.elementAt(i))[1] != null && (unit = GameWorld.findGroupById(entry[1].getValue())) != null) {
								drawMarker(paramGraphics, unit.x, unit.y, Config.colorTable[4], barX, barY);
							}
						}
					}
					paramGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
				}
				// Draws the player's column and row under the minimap, about 30 px apart.
				int textX = barX + (barWidth >> 1) - 5;
				int textY = barY + barHeight;
				int secondX = textX + 30;
				GameUtil.drawCounter(paramGraphics, ((AutoHuntPanel) GameWorld.player).col, textX, textY);
				GameUtil.drawCounter(paramGraphics, GameWorld.player.row, secondX - 5, textY);
			}
		}
		long statusTime = System.currentTimeMillis();
		if (BattleUnit.mode < 2 && statusTime - lastToggleTime > 5000L) {
			lastToggleTime = statusTime;
			if (BattleUnit.mode == 0) {
				BattleUnit.mode = 1;
			} else {
				BattleUnit.mode = 0;
			}
		}
		paramGraphics.setColor(16777215);
		if (statusTime - lastFlashTime > 400L) {
			short rowY = (short) (barY + barHeight + 10);
			short iconGap = (short) (GameView.screenWidth / 7);
			int hasPrivate = MenuController.getInstance().getUnreadCount() > 0 ? 1 : 0;
			byte privateOffset = 0;
			byte spacing = Config.defaultSpacing;
			int hasMail = MenuController.getInstance().mailCount > 0 ? 1 : 0;
			int labelX = GameView.screenWidth - spacing - iconGap;
			// The status row starts 10 px under the minimap; each label is drawn with
			// Config.smallFont and a shadow colour.
			if (!statusLine1.equals("")) {
				GameUtil.drawShadowText(paramGraphics, statusLine1, labelX, rowY + 30, Config.smallFont, Config.colorTable[3], Config.colorTable[2]);
			}
			if (!statusLine2.equals("")) {
				int lineY = rowY + 42;
				if (statusLine1.equals("")) {
					lineY = rowY + 30;
				}
				GameUtil.drawShadowText(paramGraphics, statusLine2, labelX, lineY, Config.smallFont, Config.colorTable[4], Config.colorTable[2]);
			}
			// The mail icon sits at the right edge, and rowY moves down by its height so the later
			// glyphs do not overlap it.
			if (hasMail != 0 || pendingGift) {
				mailIcon.draw(paramGraphics, GameView.screenWidth - 2 - mailIcon.getWidth(), rowY + 1, 0);
				if (pendingGift) {
					GameUtil.drawShadowText(paramGraphics, "\u793c", GameView.screenWidth - 2 - mailIcon.getWidth(), rowY + 1, Config.smallFont, Config.colorTable[0], 0);
				}
				rowY += mailIcon.getHeight();
			}
			// Places the flag label. With neither of the two preceding glyphs it sits at labelX;
			// with one, one spacing to the left; with both, back at labelX on the next row.
			byte fameOffset = 0;
			if (hasPrivate != 0) {
				GameUtil.drawShadowText(paramGraphics, "\u79c1", labelX, rowY + 3, Config.smallFont, Config.colorTable[0], 0);
				privateOffset = spacing;
				fameOffset = spacing;
			}
			if ((GameWorld.player.getBuffFlags() & 0x4000000) != 0) {
				GameUtil.drawShadowText(paramGraphics, "\u53cc", labelX - privateOffset, rowY + 3, Config.smallFont, Config.colorTable[0], 0);
				if (hasPrivate != 0) {
					fameOffset = 0;
					rowY += Config.smallFont.getHeight();
				} else {
					fameOffset = spacing;
				}
			}
			if (!GameWorld.flagReady) {
				iconX = labelX - fameOffset;
				iconY = rowY + 3;
				GameUtil.drawShadowText(paramGraphics, Config.buttonStrings[62], iconX, iconY, Config.smallFont, Config.colorTable[0], 0);
			}
			if (repairIconShown) {
				GameUtil.drawShadowText(paramGraphics, "\u4fee", GameView.screenWidth - 90, rowY + 3, Config.smallFont, Config.colorTable[0], 0);
			}
			if (giftIconShown) {
				GameUtil.drawShadowText(paramGraphics, "\u793c", GameView.screenWidth - 120, rowY + 3, Config.smallFont, Config.colorTable[0], 0);
			}
			if (statusTime - lastFlashTime > 800L) {
				lastFlashTime = statusTime;
			}
		}
		// The clock is recomputed at most once a minute. Example: 45300 seconds into the day gives
		// hour 12 and minute 35.
		if (now - lastClockUpdate > 60000L) {
			lastClockUpdate = System.currentTimeMillis();
			// seconds of the day in UTC+8
			long daySeconds = (int) ((now + 28800000L) / 1000L % 86400L);
			clockHour = (byte) (int) (daySeconds / 3600L);
			byte minute = (byte) (int) (daySeconds % 3600L / 60L);
			clockMinute = minute;
			if (minute < 10) {
				clockMinute = minute;
			}
		}
		paramGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		Image clockImage = Glyph.getOrLoadImage(54);
		int clockY = barY + barHeight + 7;
		// clockWidth is measured after drawing, so the first frame lays out the digits with width
		// 0.
		int clockX = barX + clockWidth - 3;
		int clockImageX = barX - 3;
		if (clockImage != null) {
			paramGraphics.drawImage(clockImage, clockImageX, clockY, 0);
			clockWidth = (byte) (clockImage.getWidth() - 2);
		}
		GameUtil.drawCounter(paramGraphics, clockHour, clockX + clockWidth, clockY);
		paramGraphics.drawRect(clockX + clockWidth + 2, clockY + 2, 1, 1);
		paramGraphics.drawRect(clockX + clockWidth + 2, clockY + 5, 1, 1);
		// Minutes below 10 get a leading 0 drawn 5 px to the left, so 7 reads as 07.
		if (clockMinute < 10) {
			GameUtil.drawCounter(paramGraphics, 0, clockX + clockWidth + 16 - 5, clockY);
		}
		GameUtil.drawCounter(paramGraphics, clockMinute, clockX + clockWidth + 16, clockY);
		drawTopStatus(paramGraphics);
		drawSelectionBox(paramGraphics);
		drawNameLabel(paramGraphics);
		hudController.paintTeamList(paramGraphics);
		hudController.paintMain(paramGraphics);
		drawTip(paramGraphics);
		drawHintBox(paramGraphics);
		effectManager.paintCountdown(paramGraphics);
		spriteSlots[11].draw(paramGraphics, -3, GameView.screenHeight - spriteSlots[11].getHeight() - progressHeight + 1, 0);
		Glyph menuButton = spriteSlots[12];
		// The corner button shows the spriteSlots[9] state while any menu panel is open, the
		// player has a pending menu, or any of windows 1, 6, 28, 87, 55 or 266 is open.
		if (getChild2(3001).isMarked() || getChild2(3009).isMarked() || getChild2(3007).isMarked() || getChild2(3015).isMarked() || GameWorld.player.pendingMenu
				|| WindowManager.getInstance().findWnd(1) != null || WindowManager.getInstance().findWnd(6) != null || WindowManager.getInstance().findWnd(28) != null
				|| WindowManager.getInstance().findWnd(87) != null || WindowManager.getInstance().findWnd(55) != null || WindowManager.getInstance().findWnd(266) != null) {
			menuButton = spriteSlots[9];
		}
		menuButton.draw(paramGraphics, GameView.screenWidth - menuButton.getWidth() + 3, GameView.screenHeight - menuButton.getHeight() - progressHeight + 1, 0);
		drawProgressBar(paramGraphics);
		drawWorldMap(paramGraphics);
		drawTeamBanner(paramGraphics);
		paint(paramGraphics);
		// Player buff bit 8 shows a centred label unless window 1 or the main menu is open; in
		// markEvent the same bit turns the select key into the revive dialog.
		if ((GameWorld.player.getBuffFlags() & 8) != 0 && WindowManager.getInstance().findWnd(1) == null && !getChild2(3001).isMarked()) {
			GameUtil.drawShadowTextDefault(paramGraphics, Config.menuLabels[41], (GameView.screenWidth >> 1) - (Config.smallFont.stringWidth(Config.menuLabels[41]) >> 1),
					(GameView.screenHeight >> 1) + 20, Config.colorTable[2], 0);
		}
		paintOverlay2(paramGraphics);
		// Scrolls bufferList text in a 35 px band at y 45 and keeps the returned box for the next
		// frame.
		GameView.dialogBox = GameView.updateScrollingText(paramGraphics, GameWorld.bufferList, GameView.dialogBox, 45, GameView.screenWidth, 35);
		paramGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		drawDrawables(paramGraphics);
		drawStatusText(paramGraphics);
		drawWarning(paramGraphics);
		drawEffects(paramGraphics);
		drawCountdown(paramGraphics);
	}

	/**
	 * Lowers reviveCountdown once per second of frames and stops at 0. The cell shows
	 * reviveCountdown*100/reviveMax (45 of 60 gives 75), the counter shows reviveSeconds, and the
	 * timer icon moves 8 px further left when reviveSeconds has two digits.
	 */
	private void drawCountdown(Graphics paramGraphics1) {
		if (countdownActive) {
			if (System.currentTimeMillis() - lastReviveTick > 1000L) {
				lastReviveTick = System.currentTimeMillis();
				this.reviveCountdown -= 1;
			}
			if (this.reviveCountdown <= 0) {
				countdownActive = false;
				return;
			}
			int iconOffset = this.reviveSeconds < 10 ? 20 : 28;
			short screenWidth = GameView.screenWidth;
			GameUtil.drawProgressCell(paramGraphics1, GameView.screenWidth - 20, 100, this.reviveCountdown * 100 / this.reviveMax, 1, 1, 1);
			GameUtil.drawComboCounter(paramGraphics1, this.reviveSeconds, screenWidth, 80, 6741415, 14);
			Image timerIcon;
			if ((timerIcon = Glyph.getOrLoadImage(6991000)) != null) {
				paramGraphics1.drawImage(timerIcon, GameView.screenWidth - timerIcon.getWidth() - iconOffset, 100 - timerIcon.getHeight() - 2, 0);
			}
		}
	}

	/**
	 * Lists each active queue as its label plus remaining h:m:s, wrapped to a third of the screen
	 * width, and removes queues that have run out. Rows are counted in MenuController2.lastMode,
	 * which is reset to 0 after the loop, and rows from 11 on are not drawn.
	 */
	private void drawEffects(Graphics paramGraphics) {
		paramGraphics.setColor(Config.colorTable[5]);
		if ((effectManager.activeQueues != null) && (effectManager.activeQueues.size() > 0)) {
			for (int i = 0; i < effectManager.activeQueues.size(); i++) {
				Variant[] entry;
				// Entry layout: 0 queue id, 1 duration in seconds, 2 label, 3 start time in
				// milliseconds.
				LongValue startTime = (LongValue) (entry = (Variant[]) effectManager.activeQueues.elementAt(i))[3];
				int queueId = entry[0].getValue();
				int elapsed = (int) (System.currentTimeMillis() - startTime.value) / 1000;
				IntItem duration;
				int remaining;
				if ((remaining = (duration = (IntItem) entry[1]).value - elapsed) < 0) {
					remaining = 0;
				}
				// Example: 3700 s total with 40 s elapsed leaves 3660 s, shown as 1:1:0.
				byte hours = (byte) (remaining / 3600);
				byte minutes = (byte) ((remaining % 3600) / 60);
				byte seconds = (byte) (60 - (60 - remaining % 60));
				String[] lines = GameUtil.splitByWidth(entry[2].toString() + hours + ":" + minutes + ":" + seconds, Font.getDefaultFont(), GameView.screenWidth / 3);
				if (remaining > 0) {
					for (int line = 0; line < lines.length; line++) {
						int row = ++MenuController2.lastMode - 1;
						if (MenuController2.lastMode < 11) {
							// The row height is the width of a one-character string in the default
							// font, starting a quarter of the way down the screen.
							paramGraphics.drawString(lines[line], 0, GameView.screenHeight / 4 + row * Font.getDefaultFont().stringWidth("\u6d41"), 0);
						}
					}
				} else {
					effectManager.removeQueue(queueId);
				}
			}
			MenuController2.lastMode = 0;
		}
	}

	/**
	 * While showTeamBanner is set, draws a fixed label on a box five spacings wide, centred at y
	 * 30.
	 */
	private void drawTeamBanner(Graphics paramGraphics) {
		if (hudController.showTeamBanner) {
			paramGraphics.setColor(Config.colorTable[6]);
			int width = 5 * Config.defaultSpacing;
			paramGraphics.fillRect(GameView.screenWidth - width >> 1, 30, width, Config.smallFont.getHeight());
			paramGraphics.setColor(Config.colorTable[2]);
			paramGraphics.drawString("\u5168\u670d\u7ec4\u961f\u4e2d", GameView.screenWidth - width >> 1, 30, 0);
		}
	}

	/**
	 * While auto attack is on, the label is drawn on every frame except one per 2 s, when the
	 * frame only resets lastWarnTime.
	 */
	private void drawWarning(Graphics paramGraphics1) {
		if ((GameWorld.player != null) && (GameWorld.player.autoAttackOn)) {
			paramGraphics1.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
			if (System.currentTimeMillis() - this.lastWarnTime > 2000L) {
				this.lastWarnTime = System.currentTimeMillis();
				return;
			}
			GameUtil.drawShadowTextDefault(paramGraphics1, GameWorld.player.autoHuntLabel, GameView.screenWidth - GameWorld.player.labelWidth >> 1, (GameView.screenHeight >> 1) - 120,
					Config.colorTable[2], 0);
		}
	}

	/**
	 * pendingTextBox holds the seconds to show in 0, the text in 2 and the start time in 3; the
	 * text is drawn centred until that time passes, then the box is cleared.
	 */
	private void drawStatusText(Graphics paramGraphics) {
		if (hudController.pendingTextBox != null) {
			Variant record;
			if ((System.currentTimeMillis() - (record = hudController.pendingTextBox[3]).longValue) / 1000L < hudController.pendingTextBox[0].getValue()) {
				paramGraphics.setColor(15615);
				paramGraphics.drawString(hudController.pendingTextBox[2].toString(),
						GameView.screenWidth - font.stringWidth(hudController.pendingTextBox[2].toString()) >> 1, GameView.screenHeight >> 1, 0);
				return;
			}
			hudController.pendingTextBox = null;
		}
	}

	/**
	 * Draws the chat band across the screen, then repaints menus 3001 and 3015 after it so they
	 * stay above the chat.
	 */
	protected final void paintOverlay2(Graphics paramGraphics) {
		if ((chatPanel == null) || (chatPanel.pages.size() == 0)) {
			return;
		}
		GameUtil.drawPatternRect(paramGraphics, 0, chatPanel.posY, GameView.screenWidth, chatPanel.height, GameView.screenWidth);
		paramGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		chatPanel.paintOverlay(paramGraphics);
		if ((getChild2(3001) != null) && (getChild2(3001).isMarked())) {
			getChild2(3001).paintOverlay(paramGraphics);
		}
		if ((getChild2(3015) != null) && (getChild2(3015).isMarked())) {
			getChild2(3015).paintOverlay(paramGraphics);
		}
	}

	/**
	 * Receives a child's action. performAction handles server-bound codes first, then fixed
	 * offsets from wndIdToKey(3) run their own steps. Anything else is routed by which child sent
	 * it and which menus are open.
	 */
	public final void attachChild(int action, Widget source) {
		int sourceId = source.typeId;
		performAction(action);
		// Code 72 turns slow motion off and posts a GM line to chat; code 73 turns freeze on.
		if (action == WindowManager.wndIdToKey(3) + 72) {
			slowMotionEnabled = false;
			GameWorld.chatList.addElement("[GM]\uff1a" + Widget.lookupString("slowfrom"));
			return;
		}
		if (action == WindowManager.wndIdToKey(3) + 73) {
			freezeEnabled = true;
			return;
		}
		if (action == WindowManager.wndIdToKey(3) + 69) {
			WindowManager.getInstance().closeWndById(1);
			return;
		}
		if (action == WindowManager.wndIdToKey(3) + 68) {
			GameWorld.player.toggleAutoAttack();
			WindowManager.getInstance().openTimedWnd(GameUtil.splitString(Widget.lookupString("attackaction"), ",")[0], 2000L);
			return;
		}
		// Code 63 toggles auto attack and, when a team request is waiting in state 1, answers it
		// with packet 1403 and clears the pending team fields.
		if (action == WindowManager.wndIdToKey(3) + 63) {
			GameWorld.player.toggleAutoAttack();
			if (GameEngine.pendingTeamState == 1) {
				Messenger.getInstance().sendPacket(1403, new ShortValue((short) 29));
				GameEngine.pendingCode = 0;
				GameEngine.pendingTeamState = 0;
				GameEngine.pendingState = 0;
			}
			WindowManager.getInstance().openTimedWnd(GameUtil.splitString(Widget.lookupString("attackaction"), ",")[1], 2000L);
			WindowManager.getInstance().closeWndById(1);
			return;
		}
		if (action == WindowManager.wndIdToKey(3) + 70) {
			GameView.setNetworkFlags(false, false);
			performCommand(GameWorld.supportUrl);
			return;
		}
		if (action == WindowManager.wndIdToKey(3) + 71) {
			accepts(WindowManager.getInstance().getTopWnd());
			return;
		}
		if (action == WindowManager.wndIdToKey(3) + 67) {
			WindowManager.getInstance().closeWndById(1);
			WindowManager.getInstance().getOrOpenWnd(278);
			return;
		}
		if (action == WindowManager.getInstance().wndIdToKey(3) + 65) {
			WindowManager.getInstance().closeWndById(1);
			return;
		}
		if (action == WindowManager.getInstance().wndIdToKey(3) + 60) {
			WindowManager.getInstance().showCountdownWnd(this, (byte) 1);
			return;
		}
		if (action == WindowManager.getInstance().wndIdToKey(3) + 61) {
			WindowManager.getInstance().showCountdownWnd(this, (byte) 2);
			return;
		}
		// With the shortcut bar active and the main menu hidden, the bar's selected cell acts as a
		// digit key: cell index i is passed as key i, so cell 3 picks index 2.
		if ((getChild2(3001) != null) && (!getChild2(3001).isMarked()) && (getActiveChild() != null) && (getActiveChild().getTypeId() == 3005)) {
			GridMenu grid = (GridMenu) getActiveChild();
			handleTargetChoice(grid.indices[0]);
			notifySelected(-1);
			return;
		}
		// A select (4096, 0 or 2) from the main menu or its sender 3002 while the main menu is
		// shown skips to the final branch, which opens the submenu for the focused entry.
		if (sourceId != 3001 && sourceId != 3002 || !getChild2(3001).isMarked() || action != 4096 && action != 0 && action != 2) {
			if (sourceId == 3005) {
				deselect(3001);
				deselect(3009);
				notifySelected(-1);
				return;
			}
			if (sourceId == 3015) {
				GridMenu quickMenu;
				if ((quickMenu = (GridMenu) getChild2(3015)) != null && quickMenu.isMarked()) {
					showSettingsMenu(quickMenu.indices[0] + 1);
				}
				return;
			}
			// A select from 3002, a 4096 select on the shown unit menu, or action 0 goes to the
			// quick menu entry when that menu is shown, otherwise to onMenuClick.
			if (sourceId != 3002 && (sourceId != 3009 || !getChild2(3009).isMarked() || action != 4096) && action != 0) {
				// Cancel from 3003 without auto attack first drops hover and focus targets; a
				// later cancel closes the submenu, the open menus, or the running path.
				if (sourceId == 3003 && !GameWorld.player.autoAttackOn) {
					if ((MapObject.hoverTarget != null) || (MapObject.focusTarget != null)) {
						MapObject.hoverTarget = null;
						MapObject.focusTarget = null;
						if (GameEngine.path != null) {
							hudController.closeAll(true);
						}
						return;
					}
					if (!getChild2(3001).isMarked() && !getChild2(3009).isMarked()) {
						if (GameEngine.path != null) {
							hudController.closeAll(true);
						}
					} else {
						ChargeItem subMenu;
						if ((subMenu = (ChargeItem) getChild2(3007)) == null || !subMenu.isMarked()) {
							closeAllPanels();
							return;
						}
						deselect(3007);
						notifySelected(3001);
					}
				}
			} else {
				GridMenu quickMenu;
				if ((quickMenu = (GridMenu) getChild2(3015)) == null || !quickMenu.isMarked()) {
					onMenuClick(action, 0);
					return;
				}
				showSettingsMenu(quickMenu.indices[0] + 1);
			}
		} else if (handleTargetChoice(-1)) {
			showMenuTarget();
			return;
		}
	}

	/**
	 * Maps action codes to packets and game steps. Codes 5, 6, 13, 15 and 21 to 24 do nothing
	 * here. Every path returns false.
	 */
	private boolean performAction(int action) {
		// A fixed code passes the selected text of option menu 0 to handleMenuAction.
		if (action == 1789450000) {
			handleMenuAction(NetMessageHandler.getSelectedText(0));
		} else if (action == actionCode((byte) 2)) {
			int targetId = Integer.parseInt(pendingArgs[0]);
			String targetName = pendingArgs[1];
			Messenger.getInstance().sendPacket(1019, new ByteValue((byte) 11), new IntItem(targetId), new BalanceMessage(targetName));
		} else if (action == actionCode((byte) 1)) {
			int targetId = Integer.parseInt(pendingArgs[0]);
			String targetName = pendingArgs[1];
			Messenger.getInstance().sendPacket(1019, new ByteValue((byte) 20), new IntItem(targetId), new BalanceMessage(targetName));
		} else if (action == actionCode((byte) 57)) {
			// Codes 57 and 58 send packet 1178 with the active slot's value as a byte, differing
			// only in the second byte; activeSlot must be set, and is cleared after sending.
			Messenger.getInstance().sendPacket(1178, new ByteValue((byte) 1), new ByteValue((byte) 1), new ByteValue((byte) GameWorld.activeSlot.getValue()));
			GameWorld.activeSlot = null;
		} else if (action == actionCode((byte) 58)) {
			Messenger.getInstance().sendPacket(1178, new ByteValue((byte) 1), new ByteValue((byte) 0), new ByteValue((byte) GameWorld.activeSlot.getValue()));
			GameWorld.activeSlot = null;
		} else if (action == actionCode((byte) 3)) {
			Messenger.getInstance().sendPacket(1056, new ByteValue((byte) 2), new IntItem(GameWorld.activeUnit.getId()), new ByteValue(MenuController2.getInstance().ruleType));
			hudController.closeAll(true);
		} else if (action == actionCode((byte) 4)) {
			Messenger.getInstance().sendPacket(1056, new ByteValue((byte) 3), new IntItem(GameWorld.activeUnit.getId()), new ByteValue(MenuController2.getInstance().ruleType));
		} else if (action != actionCode((byte) 21) && action != actionCode((byte) 22) && action != actionCode((byte) 23) && action != actionCode((byte) 24)) {
			if (action == actionCode((byte) 25)) {
				// Codes 25 to 28 send packet 1107 with the active slot cast to IntItem (25, 26) or
				// BalanceMessage (27, 28), so activeSlot must hold that type.
				Messenger.getInstance().sendPacket(1107, new ShortValue((short) 30), (IntItem) GameWorld.activeSlot);
				GameWorld.activeSlot = null;
			} else if (action == actionCode((byte) 26)) {
				Messenger.getInstance().sendPacket(1107, new ShortValue((short) 25), (IntItem) GameWorld.activeSlot);
				GameWorld.activeSlot = null;
			} else if (action == actionCode((byte) 27)) {
				Messenger.getInstance().sendPacket(1107, new ShortValue((short) 40), (BalanceMessage) GameWorld.activeSlot);
				GameWorld.activeSlot = null;
			} else if (action == actionCode((byte) 28)) {
				Messenger.getInstance().sendPacket(1107, new ShortValue((short) 41), (BalanceMessage) GameWorld.activeSlot);
				GameWorld.activeSlot = null;
			} else if (action == actionCode((byte) 39)) {
				NetMessageHandler.getInstance().setFlag(4096, true);
				hudController.showLoading();
			} else if (action == actionCode((byte) 40)) {
				hudController.closeAll(true);
			} else if (action == actionCode((byte) 46)) {
				// Code 46 sends MenuController slots 1 and 4 to 8 with the active slot, then
				// clears both slots and activeSlot.
				Messenger.getInstance().sendPacket(1403, new ShortValue((short) 18), new IntItem(MenuController.getInstance().slots[1].getValue()), (IntItem) GameWorld.activeSlot,
						new IntItem(0), new IntItem(MenuController.getInstance().slots[4].getValue()), new ByteValue((byte) MenuController.getInstance().slots[5].getValue()),
						new IntItem(MenuController.getInstance().slots[6].getValue()), new ByteValue((byte) MenuController.getInstance().slots[7].getValue()),
						new ByteValue((byte) MenuController.getInstance().slots[8].getValue()));
				MenuController.getInstance().slots = null;
				GameWorld.activeSlot = null;
			} else if (action == actionCode((byte) 47)) {
				GameWorld.activeSlot = null;
			} else if (action != actionCode((byte) 5) && action != actionCode((byte) 6)) {
				if (action == actionCode((byte) 7)) {
					Messenger.getInstance().sendPacket(1023, new ShortValue((short) 3), GameWorld.activeSlot);
					GameWorld.activeSlot = null;
				} else if (action == actionCode((byte) 8)) {
					GameEngine.clearCurrentRequest();
				} else if (action == actionCode((byte) 10)) {
					Messenger.getInstance().sendPacket(1023, new ShortValue((short) 9));
					Messenger.getInstance().sendPacket(1023, new ShortValue((short) 11), new IntItem(GameWorld.player.getId()));
					WindowManager.getInstance().closeWndById(80);
				} else if (action == actionCode((byte) 12)) {
					hudController.openMenu();
				} else if (action != actionCode((byte) 13)) {
					if (action == actionCode((byte) 14)) {
						GameEngine.sendStatusRequest(GameWorld.player.getId());
					} else if (action != actionCode((byte) 15)) {
						// Code 9 reads the focused entry of window 1's list 1006. 0 closes it,
						// starts countdown 0 and clears cached files; 1 lists other lines; 2 sends
						// packet 1062 unless player attribute 21 is 0. 3 clears files, then asks
						// about the outside address when attribute 21 is 0, otherwise sends 1062.
						if (action == actionCode((byte) 9)) {
							Screen dialog;
							if ((dialog = WindowManager.getInstance().findWnd(1)) != null) {
								int choice = ((ChargeItem) dialog.getChild2(1006)).focusIndex;
								actionPending = false;
								switch (choice) {
								case 0:
									WindowManager.getInstance().closeWndById(1);
									WindowManager.getInstance().showCountdownWnd(this, (byte) choice);
									RecordStoreUtil.clearCachedFiles(false);
									break;
								case 1:
									showPopupOrSub("", true, false, false);
									break;
								case 2:
									if (((ByteValue) GameWorld.player.attributes.elementAt(21)).value == 0) {
										WindowManager.getInstance().openTipWnd(Config.otherStrings[127], Config.otherStrings[128]);
										break;
									}
									Messenger.getInstance().sendPacket(1062, new ShortValue(3));
									WindowManager.getInstance().closeWndById(1);
									break;
								case 3:
									RecordStoreUtil.clearCachedFiles(false);
									WindowManager.getInstance().closeWndById(1);
									if (GameWorld.player != null && ((ByteValue) GameWorld.player.attributes.elementAt(21)).value == 0) {
										// This dialog's buttons send codes 61 and 60 back, which
										// attachChild turns into countdowns 2 and 1.
										Screen visitDialog = WindowManager.getInstance().openDialog("", "\u662f\u5426\u8bbf\u95ee\u6e38\u620f\u793e\u533a",
												WindowManager.getInstance().wndIdToKey(3) + 61, WindowManager.getInstance().wndIdToKey(3) + 60, false, this, null);
										((LabelItem) visitDialog.getChild2(1004)).setText("\u9000\u51fa");
										((LabelItem) visitDialog.getChild2(1005)).setText("\u8bbf\u95ee");
										break;
									}
									Messenger.getInstance().sendPacket(1062, new Variant((short) 3));
									break;
								default:
									break;
								}
							}
						} else if (action == actionCode((byte) 29)) {
							Messenger.getInstance().sendPacket(1157, new ByteValue((byte) 3), new IntItem(GameWorld.player.getId()), new IntItem(GameWorld.activeUnit.getId()));
						} else if (action == WindowManager.getInstance().wndIdToKey(3) + 31) {
							Messenger.getInstance().sendPacket(1158, new ByteValue((byte) 6), new IntItem(GameWorld.player.getId()), new IntItem(0));
						} else if (action == WindowManager.getInstance().wndIdToKey(3) + 41) {
							Messenger.getInstance().sendPacket(1518, new ByteValue((byte) 1));
						} else if (action == actionCode((byte) 62)) {
							ActionPage top = WindowManager.getInstance().getTopWnd();
							ChargeItem options = (ChargeItem) top.getChild2(1006);
							int choice = options.focusIndex;
							if (System.currentTimeMillis() - reviveCooldownStart < 15000L && hasReviveDelay() && choice != 2) {
								WindowManager.getInstance().openTimedWnd("\u65f6\u95f4\u672a\u5230\uff0c\u65e0\u6cd5\u8fdb\u884c\u590d\u6d3b\u64cd\u4f5c", 1500L);
								return false;
							}
							switch (choice) {
							case 0:
								((AutoHuntPanel) GameWorld.player).controller.mode = 0;
								((AutoHuntPanel) GameWorld.player).controller.sendLeave(choice);
								break;
							case 1:
								((AutoHuntPanel) GameWorld.player).controller.mode = 1;
								((AutoHuntPanel) GameWorld.player).controller.sendLeave(choice);
								break;
							default:
								break;
							}
							WindowManager.getInstance().closeWndById(1);
						} else if (action == actionCode((byte) 36)) {
							Messenger.getInstance().sendPacket(1049, new ByteValue((byte) 1), new ByteValue((byte) 0));
						} else if (action == actionCode((byte) 37)) {
							WindowManager.getInstance().closeWndById(1);
							hudController.handleAction((byte) 8);
						} else if (action == WindowManager.getInstance().wndIdToKey(3) + 43) {
							Messenger.getInstance().sendPacket(1030, new ByteValue((byte) 3), new IntItem(selectedTargetId));
						} else if (action == WindowManager.getInstance().wndIdToKey(3) + 44) {
							Messenger.getInstance().sendPacket(1030, new ByteValue((byte) 4), new IntItem(selectedTargetId));
						} else if (action == WindowManager.getInstance().wndIdToKey(3) + 45) {
							Messenger.getInstance().sendPacket(1030, new ByteValue((byte) 4), new IntItem(selectedTargetId));
						}
					}
				}
			}
		}
		// Codes 52 and 53 are checked after the chain for any action; they read item 0 of window
		// 1, which must be open.
		if (action == WindowManager.getInstance().wndIdToKey(3) + 52) {
			IntItem item = (IntItem) WindowManager.getInstance().findWnd(1).getItem(0);
			Messenger.getInstance().sendPacket(1170, new ShortValue((short) 0), item, new ByteValue((byte) 1));
		} else if (action == WindowManager.getInstance().wndIdToKey(3) + 53) {
			IntItem item = (IntItem) WindowManager.getInstance().findWnd(1).getItem(0);
			Messenger.getInstance().sendPacket(1170, new ShortValue((short) 0), item, new ByteValue((byte) 0));
		}
		return false;
	}

	public final void onMenuChoice(int choice) {
		// Choices 0 to 2 leave the game, so the flow statistics are saved first. Higher choices are
		// sent to the server shifted down by 3.
		if (choice < 3) {
			GameEngine.saveFlowData();
		}
		switch (choice) {
		case 0:
			quitGame();
			return;
		case 1:
			performCommand(GameWorld.supportUrl);
			return;
		case 2:
			MyMidlet.m_Midlet.exit(true);
			return;
		default:
			// Example: choice 5 sends byte 2.
			Messenger.getInstance().sendPacket(1702, new ShortValue((short) 1), new ByteValue(choice - 3));
			return;
		}
	}

	/**
	 * Action codes are offsets from window 3's key, so actionCode(9) equals wndIdToKey(3)+9, the
	 * sum that dialogs opened here send back.
	 */
	private static int actionCode(byte paramByte) {
		return WindowManager.getInstance().wndIdToKey(3) + paramByte;
	}

	/**
	 * With the unit menu 3009 focused and shown, runs its focused entry against
	 * GameWorld.activeUnit, matching by label. With the main or sub menu focused it opens the
	 * submenu, and with neither it opens the main menu; key is not read.
	 */
	private void showMenuAction(int key) {
		if ((getActiveChild() != null) && (getActiveChild().isMarked()) && (getActiveChild().typeId == 3009)) {
			String title = ((ChargeItem) getChild2(3009)).getFocusedText();
			// computeLayout gives x, y and width, in that order, for the option menus opened
			// below.
			int[] menuArgs = GameEngine.computeLayout(getActiveChild(), typeId);
			if (title.equals("\u6210\u5c31")) {
				Messenger.getInstance().sendPacket(1609, new ShortValue((short) 1), new IntItem(GameWorld.activeUnit.getId()));
			} else if (title.equals(Config.buttonStrings[14])) {
				Messenger.getInstance().sendPacket(1019, new ByteValue((byte) 29), new IntItem(GameWorld.activeUnit.getId()), new BalanceMessage(GameWorld.activeUnit.getTitle()));
			} else if (title.equals(Config.buttonStrings[23])) {
				NetMessageHandler.getInstance().sendTextCommand(GameWorld.activeUnit.getId(), GameWorld.activeUnit.getTitle());
			} else if (title.equals(Config.buttonStrings[2])) {
				MountPanelController.canEdit = false;
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(18000), new IntItem(GameWorld.activeUnit.getId()));
			} else if (title.equals(Config.buttonStrings[12])) {
				Screen window = WindowManager.getInstance().getOrOpenWnd(21);
				MenuController.getInstance().openChat(GameWorld.activeUnit.getTitle(), window, 1);
			} else if (title.equals(Config.textStrings[153])) {
				Messenger.getInstance().sendPacket(1006, new ShortValue((short) 37), new IntItem(GameWorld.activeUnit.getId()));
			} else if ("\u6311\u6218".equals(title)) {
				Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(210070), new Variant(GameWorld.activeUnit.getId()));
			} else if (title.equals("\u7ec4\u961f")) {
				hudController.sendAction(new IntItem(GameWorld.activeUnit.getId()));
			} else if (title.equals("\u62d2\u7edd\u4ea4\u6613")) {
				Messenger.getInstance().sendPacket(1056, new ByteValue((byte) 31));
			} else if (title.equals(Config.buttonStrings[20])) {
				NetMessageHandler.getInstance().showOptionMenu(menuArgs[0], menuArgs[1], 1, menuArgs[2], 0,
						new String[] { "\u7269\u54c1\u4ea4\u6613", "\u6218\u7075\u4ea4\u6613", "\u5750\u9a91\u4ea4\u6613" }, this);
			} else {
				// Labels not matched above return without action, except one that opens a
				// two-entry option menu.
				if (!title.equals("\u5e08\u5f92")) {
					title.equals("\u9080\u8bf7");
					return;
				}
				NetMessageHandler.getInstance().showOptionMenu(menuArgs[0], menuArgs[1], 1, menuArgs[2], 0, new String[] { "\u62dc\u5e08", "\u6536\u5f92" }, this);
			}
		} else if ((getActiveChild() != null) && (getActiveChild().isMarked()) && ((getId() == 3001) || (getId() == 3007))) {
			if (handleTargetChoice(-1)) {
				showMenuTarget();
				return;
			}
		} else {
			activate(3001, true);
		}
	}

	/**
	 * Turns a digit into a menu index: key 0 gives 9 and key n gives n-1, while key -1 with the
	 * main menu focused keeps its focus index. It returns true when the caller should open the
	 * submenu, and also when window 28 is already open.
	 */
	private boolean handleTargetChoice(int key) {
		if (WindowManager.getInstance().findWnd(28) != null) {
			return true;
		}
		int index = ((ChargeItem) getChild2(3001)).focusIndex;
		if (getActiveChild() == null || getActiveChild().typeId != 3001 || key != -1) {
			if (key == 0) {
				index = 9;
			} else {
				index = key - 1;
			}
		}
		// On the unit menu, indexes 0 to 8 move its focus; 9 is refused.
		if (((ChargeItem) getChild2(3009)).isMarked()) {
			if (index > 8) {
				return false;
			}
			((ChargeItem) getChild2(3009)).setFocusIndex(index);
			return true;
		}
		if (getChild2(3001).isMarked()) {
			if (key >= 0) {
				((ChargeItem) getChild2(3001)).setFocusIndex(index);
			}
			int selected = index;
			// The digit list, extended with menuTable row 1 by setLabels kind 2, is compared as
			// text with the index; a match, or an index below -1, returns true without acting.
			String[] hidden = setLabels(null, new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" }, 2);
			int i = 0;
			boolean allowed;
			while (true) {
				if (i >= hidden.length) {
					allowed = true;
					break;
				}
				if (hidden[i].equals(Integer.toString(selected)) || selected < -1) {
					allowed = false;
					break;
				}
				i++;
			}
			if (!allowed) {
				return true;
			}
			// Index 0 opens window 5 unless checkSpiritBlocked, and sets suppressNext to swallow a
			// later key; other indexes send packet 1612 with the focused text. Both paths close
			// the panels.
			if (index == 0) {
				if (AutoHuntPanel.checkSpiritBlocked()) {
					return false;
				}
				suppressNext = true;
				WindowManager.getInstance().getOrOpenWnd(5);
			} else {
				Messenger.getInstance().sendPacket(1612, new ShortValue((short) 2), new BalanceMessage(((ChargeItem) getChild2(3001)).getFocusedText()));
			}
			closeAllPanels();
			return false;
		}
		if (!checkPendingAction(key, false)) {
			GameWorld.player.autoWalking = false;
			hudController.selectByKey(this, key);
		}
		return false;
	}

	// Appends the extra entries configured in menuTable ("owner@label") to a menu.
	private String[] setLabels(String title, String[] labels, int kind) {
		// Kind 1 reads the main menu's texts and writes the result back into it, kind 2 uses row
		// 1, and kind 3 gathers the second field of each row whose first field equals title. Other
		// kinds, kind -1 and a null table return labels unchanged.
		if (kind != -1 && menuTable != null) {
			String[] extra = null;
			ObjectVector matches = null;
			ChargeItem mainMenu = null;
			if (kind == 2) {
				extra = GameUtil.splitString(menuTable[1], "@");
			} else if (kind == 1) {
				labels = (mainMenu = (ChargeItem) getChild2(3001)).getItemTexts();
				extra = GameUtil.splitString(menuTable[0], "@");
			} else if (kind == 3) {
				matches = new ObjectVector();
				for (int i = 0; i < menuTable.length; i++) {
					String[] parts;
					if ((parts = GameUtil.splitString(menuTable[i], "@"))[0].equals(title)) {
						matches.add(parts[1]);
					}
					extra = null;
				}
			}
			String[] result;
			if (extra == null && matches.get(0) == null) {
				result = labels;
			} else {
				if (extra == null) {
					result = new String[labels.length + matches.size()];
				} else {
					// The first field of the split row is dropped: three labels plus "a@b@c" give
					// five entries, the labels followed by b and c.
					result = new String[labels.length + extra.length - 1];
				}
				for (int i = 0; i < result.length; i++) {
					if (i < labels.length) {
						result[i] = labels[i];
					} else if (extra == null) {
						result[i] = (String) matches.get(i - labels.length);
					} else {
						result[i] = extra[i - labels.length + 1];
					}
				}
			}
			if (kind == 1) {
				mainMenu.setItems(result);
			}
			return result;
		}
		return labels;
	}

	/**
	 * Runs quick-menu entry choice, numbered 1 to 10 and 12. Option menus are 60 px wide when a
	 * sample wide character is under 18 px, else 80. Entries 5, 6 and 8 leave the quick menu open;
	 * the rest hide it and focus child 1, except entry 1 when checkSpiritBlocked returns early.
	 */
	private void showSettingsMenu(int choice) {
		int closeMenu = 1;
		int menuWidth = 80;
		if (Config.smallFont.charWidth('\u56fd') < 18) {
			menuWidth = 60;
		}
		switch (choice) {
		case 1:
			if (AutoHuntPanel.checkSpiritBlocked()) {
				return;
			}
			WindowManager.getInstance().getOrOpenWnd(5);
			break;
		case 2:
			Messenger.getInstance().sendPacket(1006, new ShortValue((short) 21));
			break;
		case 3:
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(180000));
			break;
		case 4:
			MountPanelController.getInstance().createPanel(null, 0, 0, GameWorld.handlerList);
			break;
		case 5:
			closeMenu = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { "\u5df2\u63a5\u4efb\u52a1", "\u53ef\u63a5\u4efb\u52a1" }, this);
			break;
		case 6:
			closeMenu = 0;
			// Three lists by team state: hasActiveTeam first, then team state above 0, then none.
			if (GameEngine.hasActiveTeam()) {
				NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { "\u5168\u670d\u7ec4\u961f", "\u7533\u8bf7\u5217\u8868",
						"\u961f\u5458\u5217\u8868", "\u9080\u8bf7\u52a0\u5165", "\u81ea\u52a8\u9080\u8bf7", "\u79bb\u5f00\u961f\u4f0d" }, this);
				break;
			}
			if (GameEngine.getTeamState() > 0) {
				NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1,
						new String[] { "\u5168\u670d\u7ec4\u961f", "\u961f\u5458\u5217\u8868", "\u8ddf\u968f", "\u79bb\u5f00\u961f\u4f0d" }, this);
				break;
			}
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { "\u5168\u670d\u7ec4\u961f", Config.textStrings[57],
					"\u52a0\u5165\u961f\u4f0d", "\u81ea\u52a8\u52a0\u5165", "\u62d2\u7edd\u7ec4\u961f" }, this);
			break;
		case 7:
			WindowManager.getInstance().getOrOpenWnd(45);
			break;
		case 8:
			closeMenu = 0;
			// The world map is allowed unless mapY is 1080100 or mapX is one of five values; the
			// three mapY values listed last are allowed regardless.
			if (MapManager.getInstance().mapY != 1080100 && MapManager.getInstance().mapX != 64 && MapManager.getInstance().mapX != 256
					&& MapManager.getInstance().mapX != 524288 && MapManager.getInstance().mapX != 8388608 && MapManager.getInstance().mapX != 67108864
					|| MapManager.getInstance().mapY == 2080100 || MapManager.getInstance().mapY == 2080200 || MapManager.getInstance().mapY == 2080300) {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(210000));
				GameView.setNetworkFlags(true, false);
				break;
			}
			WindowManager.getInstance().openTimedWnd("\u7279\u6b8a\u5730\u56fe\u65e0\u6cd5\u4f7f\u7528\u4e16\u754c\u5730\u56fe\u529f\u80fd", 2000L);
			break;
		case 9:
			WindowManager.getInstance().getOrOpenWnd(278);
			break;
		case 10:
			WindowManager.getInstance().getOrOpenWnd(21);
			break;
		case 12:
			Variant[] args;
			(args = Messenger.createFields(2))[0].setShortValue((short) 2);
			args[1].setIntValue(237000);
			Messenger.getInstance().sendPacket(1608, args);
			break;
		default:
			break;
		}
		if (closeMenu != 0) {
			deselect(3015);
			activeChild = getChild2(1);
		}
	}

	/**
	 * Builds the submenu for the main menu's focused label, extended by menuTable kind 3 rows, and
	 * shows it as an option menu unless the submenu itself is active. It hands off to
	 * showMenuAction when the unit menu is active, and runs the submenu's focused text when the
	 * submenu is active.
	 */
	private void showMenuTarget() {
		if (getActiveChild() == null) {
			return;
		}
		ChargeItem mainMenu = (ChargeItem) getChild2(3001);
		ChargeItem subMenu = (ChargeItem) getChild2(3007);
		if (getActiveChild().typeId == 3009) {
			showMenuAction(0);
			return;
		}
		if (getActiveChild().typeId != 3001 && getActiveChild().typeId == 3007) {
			if (getActiveChild().typeId == 3007 || getActiveChild().typeId != 3001) {
				handleMenuAction(subMenu.getFocusedText());
				closeAllPanels();
			}
			return;
		}
		subMenu.setFocusIndex(0);
		subMenu.clearItems();
		String[] items = new String[0];
		String menuItem = mainMenu.getFocusedText();
		// Most groups return early while checkSpiritBlocked holds; a label that matches no group
		// gives an empty list before setLabels extends it.
		if (Config.textStrings[85].equals(menuItem)) {
			if (AutoHuntPanel.checkSpiritBlocked()) {
				return;
			}
			items = new String[] { Config.textStrings[7], Config.buttonStrings[105], Config.textStrings[72], "\u4eba\u7269\u6210\u5c31", "\u81ea\u52a8\u6218\u6597",
					"\u88c5\u5907\u5f3a\u5316", "\u5236\u70bc", "\u547d\u683c\u7cfb\u7edf" };
		} else if ("\u73a9\u6cd5\u4efb\u52a1".equals(menuItem)) {
			if (AutoHuntPanel.checkSpiritBlocked()) {
				return;
			}
			items = new String[] { "\u73a9\u6cd5\u63a8\u8350", "\u6d3b\u8dc3\u793c\u5305", "\u6bcf\u65e5\u6d3b\u52a8", LabelConstants.commandNames[1], "\u526f\u672c" };
		} else if ("\u6218\u7075\u5750\u9a91".equals(menuItem)) {
			if (AutoHuntPanel.checkSpiritBlocked()) {
				return;
			}
			items = new String[] { "\u6218\u7075\u5217\u8868", "\u6218\u7075\u5951\u7ea6", "\u6218\u7075\u5b75\u5316", "\u5750\u9a91\u5217\u8868", "\u6218\u7075\u8840\u7edf" };
		} else if (Config.textStrings[168].equals(menuItem)) {
			if (AutoHuntPanel.checkSpiritBlocked()) {
				return;
			}
			items = new String[] { Config.buttonStrings[78], Config.textStrings[43], Config.textStrings[205] };
		} else if (Config.textStrings[169].equals(menuItem)) {
			// Names starting with a fixed prefix, or readInt(41) equal to 1, get the second,
			// eight-entry list instead of the seven-entry one.
			if (!GameWorld.player.getName().startsWith("\u6e38\u5ba2") && GameWorld.player.readInt(41) != 1) {
				items = new String[] { "\u6309\u952e\u8bbe\u7f6e", Config.textStrings[170], Config.otherStrings[560], "\u9f99\u5a01\u6307\u5357", "\u7cfb\u7edf\u516c\u544a",
						Config.textStrings[204], "\u7248\u672c\u66f4\u65b0" };
			} else {
				items = new String[] { "\u6309\u952e\u8bbe\u7f6e", Config.buttonStrings[133], Config.textStrings[170], Config.otherStrings[560], "\u9f99\u5a01\u6307\u5357",
						"\u8054\u7cfbGM", "\u7cfb\u7edf\u516c\u544a", Config.textStrings[204] };
			}
		} else if (Config.buttonStrings[58].equals(menuItem)) {
			items = new String[] { Config.buttonStrings[82], "\u53d1\u4fe1", Config.buttonStrings[113], "\u8054\u7cfbGM" };
		} else if (Config.buttonStrings[115].equals(menuItem)) {
			if (AutoHuntPanel.checkSpiritBlocked()) {
				return;
			}
			items = new String[] { "\u5168\u670d\u7ec4\u961f", Config.textStrings[87], Config.buttonStrings[20], Config.buttonStrings[85], Config.textStrings[118], "\u4e16\u5bb6",
					Config.textStrings[92], "\u6392\u884c\u699c" };
		} else if (Config.buttonStrings[118].equals(menuItem)) {
			if (AutoHuntPanel.checkSpiritBlocked()) {
				return;
			}
			items = GameUtil.splitString(Widget.lookupString("attackmenu"), ",");
		} else if (Config.buttonStrings[50].equals(menuItem)) {
			if (AutoHuntPanel.checkSpiritBlocked()) {
				return;
			}
			items = new String[] { Config.buttonStrings[50], "\u5176\u4ed6\u5546\u5e97", Config.buttonStrings[132], "\u9886\u53d6\u4ed9\u6676", "\u5151\u6362\u94f6\u4e24",
					"\u73cd\u54c1\u7ade\u62cd" };
		}
		String[] merged = setLabels(menuItem, items, 3);
		int baseHeight = subMenu.getItemCount();
		int rows = merged.length;
		// Height is the item count plus rows times cellHeight plus 12: five rows of 18 px with a
		// count of 0 give 102.
		subMenu.setSize(0, baseHeight + rows * subMenu.cellHeight + 12);
		subMenu.setItems(merged);
		if (3007 != getActiveChild().typeId) {
			int[] menuArgs = GameEngine.computeLayout(getActiveChild(), typeId);
			NetMessageHandler.getInstance().showOptionMenu(menuArgs[0], menuArgs[1], 1, menuArgs[2], 0, merged, this);
		}
	}

	/**
	 * Runs a menu label by string comparison: most entries send packet 1608 with short 2 and a
	 * page id, others open windows or nested option menus. Entries that open a nested menu set
	 * closeMenus to 0 so it stays up for the next pick; otherwise windows 28 to 30 close, and
	 * menus 3001, 3007 and 3009 too unless closePanels was cleared. Unmatched labels go to
	 * showPopupOrSub.
	 */
	private void handleMenuAction(String paramString) {
		int menuWidth = 80;
		if (Config.smallFont.charWidth('\u56fd') < 18) {
			menuWidth = 60;
		}
		int closeMenus = 1;
		int closePanels = 1;
		if (paramString.equals("\u8fdb\u5165\u5e2e\u6d3e")) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(181020));
		} else if (paramString.equals("\u672c\u5e2e\u4fe1\u606f")) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(52000));
		} else if (paramString.equals(Config.menuLabels[20])) {
			// Guild role 1 sends 3, any other role 4.
			int role = 4;
			if (GameWorld.player.getGuildRole() == 1) {
				role = 3;
			}
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(160000), new IntItem(role));
		} else if (paramString.equals(Config.menuLabels[26])) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(52097));
		} else if (paramString.equals(Config.textStrings[5])) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(181001), new IntItem(0));
		} else if (paramString.equals("\u5176\u4ed6\u5e2e\u6d3e")) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(179000));
		} else if ("\u57ce\u5e02\u4fe1\u606f".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(193000), new Variant(2));
		} else if ("\u5e2e\u6d3e\u5ba3\u6218".equals(paramString)) {
			if (GameWorld.player.getGuildRole() == 1) {
				Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(288000));
			} else if (GameWorld.player.getGuildRole() == 0) {
				WindowManager.getInstance().openTimedWnd("\u60a8\u8fd8\u672a\u52a0\u5165\u5e2e\u6d3e\uff01\uff01", 1000L);
			} else {
				WindowManager.getInstance().openTimedWnd("\u60a8\u4e0d\u662f\u5e2e\u4e3b\uff0c\u6ca1\u6709\u6743\u5229\u5ba3\u6218\uff01", 1000L);
			}
		} else if ("\u67e5\u770b\u5ba3\u6218".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(293000));
		} else if ("\u5e2e\u6d3e\u6218\u4e89".equals(paramString)) {
			closeMenus = 0;
			// battleType is set before the submenu opens, so the shared rule, sign-up, pairing and
			// history labels know which battle they belong to.
			battleType = 2;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { "\u5e2e\u6d3e\u5ba3\u6218", "\u67e5\u770b\u5ba3\u6218", "\u89c4\u5219\u8bf4\u660e" },
					this);
		} else if ("\u5207\u78cb".equals(paramString)) {
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { "\u5f00\u59cb\u5207\u78cb", "\u8ba4\u8f93", "\u5207\u78cb\u89c4\u5219" }, this);
		} else if ("\u5f00\u59cb\u5207\u78cb".equals(paramString)) {
			hudController.openActionMenu(13);
		} else if ("\u8ba4\u8f93".equals(paramString)) {
			Messenger.getInstance().sendPacket(1006, new ShortValue((short) 39));
		} else if ("\u5207\u78cb\u89c4\u5219".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(396099));
		} else if (Config.textStrings[204].equals(paramString)) {
			Messenger.getInstance().sendPacket(1055, new ByteValue((byte) 7));
			WindowManager.getInstance().getOrOpenWnd(139);
		} else if (Config.buttonStrings[133].equals(paramString)) {
			GameEngine.setupLoginScreen(1);
		} else if (Config.buttonStrings[50].equals(paramString)) {
			if (GameWorld.player.readInt(5) >= 10) {
				GameEngine.purchaseMode = 1;
				Variant[] args;
				(args = Messenger.createFields(1))[0].setByteValue(1);
				Messenger.getInstance().sendPacket(1508, args);
			} else {
				WindowManager.getInstance().openTimedWnd("\u60a8\u5fc5\u987b\u8fbe\u523010\u7ea7\u4ee5\u4e0a\u624d\u80fd\u8fdb\u5165\u4ed9\u6676\u5546\u5e97!", 1000L);
			}
		} else if ("\u5176\u4ed6\u5546\u5e97".equals(paramString)) {
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1,
					new String[] { "\u79ef\u5206\u5546\u5e97", "\u529f\u5fb7\u5546\u5e97", "\u6218\u529f\u5546\u5e97", "\u901a\u5b9d\u5546\u5e97" }, this);
		} else if ("\u79ef\u5206\u5546\u5e97".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(233030), new Variant(1));
		} else if ("\u529f\u5fb7\u5546\u5e97".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(233030), new Variant(2));
		} else if ("\u6218\u529f\u5546\u5e97".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(233030), new Variant(3));
		} else if ("\u901a\u5b9d\u5546\u5e97".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(233030), new Variant(4));
		} else if (Config.buttonStrings[132].equals(paramString)) {
			// Returns before the closing block, so the menus stay as they are.
			effectManager.openShop();
			return;
		} else if ("\u9886\u53d6\u4ed9\u6676".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(234030));
		} else if ("\u5151\u6362\u94f6\u4e24".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(234031));
		} else if (Config.buttonStrings[20].equals(paramString)) {
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { "\u4e2a\u4eba\u5546\u5e97", Config.textStrings[24], "\u6218\u7075\u4ea4\u6613",
					"\u5750\u9a91\u4ea4\u6613", "\u4ea4\u6613\u5f00\u5173" }, this);
		} else if (Config.buttonStrings[85].equals(paramString)) {
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { Config.buttonStrings[45], "\u6b63\u5f0f\u597d\u53cb", "\u4e34\u65f6\u597d\u53cb",
					Config.textStrings[17], "\u9ed1\u540d", "\u4ec7\u4eba" }, this);
		} else if (Config.textStrings[87].equals(paramString)) {
			if (GameEngine.hasActiveTeam()) {
				closeMenus = 0;
				NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1,
						new String[] { "\u7533\u8bf7\u5217\u8868", "\u961f\u5458\u5217\u8868", "\u9080\u8bf7\u52a0\u5165", "\u81ea\u52a8\u9080\u8bf7" }, this);
			} else if (GameEngine.getTeamState() > 0) {
				closeMenus = 0;
				NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { "\u961f\u5458\u5217\u8868", "\u8ddf\u968f" }, this);
			} else {
				closeMenus = 0;
				NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1,
						new String[] { Config.textStrings[57], "\u52a0\u5165\u961f\u4f0d", "\u81ea\u52a8\u52a0\u5165", "\u62d2\u7edd\u7ec4\u961f" }, this);
			}
		} else if ("\u5168\u670d\u7ec4\u961f".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(225000));
		} else if (paramString.equals("\u6392\u884c\u699c")) {
			MountPanelController.canEdit = false;
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(153000));
		} else if (Config.textStrings[118].equals(paramString)) {
			// Bit 1 set without bit 4, or bit 0x80 set, gives three entries; otherwise bit 2 gives
			// four; otherwise a different three.
			if ((clanFlags & 1) != 0 && (clanFlags & 4) == 0 || (clanFlags & 0x80) != 0) {
				NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { Config.textStrings[119], Config.textStrings[120], "\u6536\u5f92" }, this);
			} else if ((clanFlags & 2) != 0) {
				NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1,
						new String[] { Config.textStrings[119], Config.textStrings[120], "\u62dc\u5e08", "\u6536\u5f92" }, this);
			} else {
				NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { Config.textStrings[120], "\u62dc\u5e08", "\u6536\u5f92" }, this);
			}
			closeMenus = 0;
		} else if ("\u4e16\u5bb6".equals(paramString)) {
			closeMenus = 0;
			String[] familyItems = null;
			byte status;
			// Status 0 gives two entries, 1 ten, 2 and 3 another ten, 4 eight; any other status
			// opens nothing.
			if ((status = GameWorld.player.getStatusFlags()) == 0) {
				familyItems = new String[] { Config.otherStrings[645], Config.otherStrings[646] };
			} else if (status == 1) {
				familyItems = new String[] { Config.otherStrings[647], Config.otherStrings[648], Config.otherStrings[650], Config.otherStrings[651], Config.otherStrings[652],
						"\u5efa\u7b51\u8fdb\u5ea6", "\u79d1\u6280\u8fdb\u5ea6", "\u4e16\u5bb6\u6350\u732e", "\u53e4\u8463\u6350\u732e", "\u5176\u4ed6\u4e16\u5bb6" };
			} else if (status != 2 && status != 3) {
				if (status == 4) {
					familyItems = new String[] { Config.otherStrings[647], Config.otherStrings[648], Config.otherStrings[649], "\u5efa\u7b51\u8fdb\u5ea6", "\u79d1\u6280\u8fdb\u5ea6",
							"\u4e16\u5bb6\u6350\u732e", "\u53e4\u8463\u6350\u732e", "\u5176\u4ed6\u4e16\u5bb6" };
				}
			} else {
				familyItems = new String[] { Config.otherStrings[647], Config.otherStrings[648], Config.otherStrings[649], Config.otherStrings[650], Config.otherStrings[651],
						"\u5efa\u7b51\u8fdb\u5ea6", "\u79d1\u6280\u8fdb\u5ea6", "\u4e16\u5bb6\u6350\u732e", "\u53e4\u8463\u6350\u732e", "\u5176\u4ed6\u4e16\u5bb6" };
			}
			if (familyItems != null) {
				NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, familyItems, this);
			}
		} else if (Config.otherStrings[645].equals(paramString) || "\u5176\u4ed6\u4e16\u5bb6".equals(paramString)) {
			// With the unit menu shown, the request names activeUnit; otherwise it uses the fixed
			// argument 1.
			if (!getChild2(3009).isMarked()) {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(160000), new IntItem(1));
			} else {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(164099), new IntItem(GameWorld.activeUnit.getId()));
			}
		} else if (Config.otherStrings[646].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(160099));
		} else if (Config.otherStrings[647].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(161000));
		} else if ("\u79d1\u6280\u8fdb\u5ea6".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(172000), new IntItem(3));
		} else if ("\u5efa\u7b51\u8fdb\u5ea6".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(172000), new IntItem(6));
		} else if ("\u4e16\u5bb6\u6350\u732e".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(162080));
		} else if ("\u53e4\u8463\u6350\u732e".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(132030));
		} else if (Config.otherStrings[648].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(162000));
		} else if (Config.otherStrings[649].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(160097));
		} else if (Config.otherStrings[650].equals(paramString)) {
			hudController.openActionMenu(12);
		} else if (Config.otherStrings[651].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(164000));
		} else if (Config.otherStrings[652].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(160098));
		} else if ("\u5750\u9a91\u5217\u8868".equals(paramString)) {
			MountPanelController.getInstance().createPanel(null, 2, 8, GameWorld.pList);
		} else if ("\u6218\u7075\u5217\u8868".equals(paramString)) {
			MountPanelController.getInstance().createPanel(null, 0, 0, GameWorld.handlerList);
		} else if ("\u6218\u7075\u8840\u7edf".equals(paramString)) {
			MountPanelController.getInstance().createPanel(null, 19, 13, GameWorld.handlerList);
		} else if (Config.textStrings[167].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(132000));
		} else if ("\u6218\u7075\u5951\u7ea6".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(129000));
		} else if (Config.textStrings[170].equals(paramString)) {
			String[] exitTexts = Widget.lookupList("exit", "str");
			getInstance().deselect(1);
			WindowManager.getInstance().openDialog("", "", WindowManager.getInstance().wndIdToKey(3) + 9, WindowManager.getInstance().wndIdToKey(3) + 101, false, this, exitTexts);
		} else if (Config.otherStrings[560].equals(paramString)) {
			WindowManager.getInstance().getOrOpenWnd(23);
		} else if ("\u9f99\u5a01\u6307\u5357".equals(paramString)) {
			Messenger.getInstance().sendPacket(1531, new ByteValue((byte) 0));
		} else if ("\u6309\u952e\u8bbe\u7f6e".equals(paramString)) {
			hudController.fillPartyList((Screen) null, 3);
		} else if ("\u7248\u672c\u66f4\u65b0".equals(paramString)) {
			Messenger.getInstance().sendPacket(1527, new ByteValue((byte) 4), new IntItem(311), new ByteValue((byte) 1));
		} else if ("\u7cfb\u7edf\u516c\u544a".equals(paramString)) {
			Messenger.getInstance().sendPacket(1533, new ByteValue((byte) 6));
		} else if ("\u8054\u7cfbGM".equals(paramString)) {
			InputBox.showInput(Config.otherStrings[375], 100, 0, "", this);
		} else if (Config.buttonStrings[78].equals(paramString)) {
			WindowManager.getInstance().getOrOpenWnd(45);
		} else if (Config.textStrings[43].equals(paramString)) {
			Messenger.getInstance().sendPacket(1023, new ShortValue((short) 63));
			WindowManager.getInstance().getOrOpenWnd(46);
		} else if (paramString.equals(Config.textStrings[205])) {
			if (MapManager.getInstance().mapY != 1080100 && MapManager.getInstance().mapX != 64 && MapManager.getInstance().mapX != 256
					&& MapManager.getInstance().mapX != 524288 && MapManager.getInstance().mapX != 8388608 && MapManager.getInstance().mapX != 67108864
					|| MapManager.getInstance().mapY == 2080100 || MapManager.getInstance().mapY == 2080200 || MapManager.getInstance().mapY == 2080300) {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(210000));
				GameView.setNetworkFlags(true, false);
			} else {
				WindowManager.getInstance().openTimedWnd("\u7279\u6b8a\u5730\u56fe\u65e0\u6cd5\u4f7f\u7528\u4e16\u754c\u5730\u56fe\u529f\u80fd", 2000L);
			}
		} else if (Config.buttonStrings[105].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(353000));
		} else if ("\u6b66\u9053\u4f1a".equals(paramString)) {
			battleType = 0;
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, 34, 1,
					new String[] { "\u5bfb\u8def\u62a5\u540d", "\u67e5\u8be2\u914d\u5bf9", "\u5386\u53f2\u6218\u7ee9", "\u89c4\u5219\u8bf4\u660e" }, this);
		} else if ("PK\u6a21\u5f0f".equals(paramString)) {
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, 34, 1, new String[] { "\u548c\u5e73\u6a21\u5f0f", "\u81ea\u7531\u6a21\u5f0f", "\u6355\u6740\u6a21\u5f0f",
					"\u7ec4\u961f\u6a21\u5f0f", "\u4e16\u5bb6\u6a21\u5f0f", "\u5e2e\u6d3e\u6a21\u5f0f", "\u9635\u8425\u6a21\u5f0f", "PK\u89c4\u5219" }, this);
		} else if ("PK\u89c4\u5219".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(293032));
		} else if ("\u548c\u5e73\u6a21\u5f0f".equals(paramString)) {
			GameEngine.getInstance();
			GameEngine.sendItemAction(0);
		} else if ("\u81ea\u7531\u6a21\u5f0f".equals(paramString)) {
			GameEngine.getInstance();
			GameEngine.sendItemAction(1);
		} else if ("\u7ec4\u961f\u6a21\u5f0f".equals(paramString)) {
			GameEngine.getInstance();
			GameEngine.sendItemAction(3);
		} else if ("\u5e2e\u6d3e\u6a21\u5f0f".equals(paramString)) {
			GameEngine.getInstance();
			GameEngine.sendItemAction(4);
		} else if ("\u6355\u6740\u6a21\u5f0f".equals(paramString)) {
			GameEngine.getInstance();
			GameEngine.sendItemAction(2);
		} else if ("\u9635\u8425\u6a21\u5f0f".equals(paramString)) {
			GameEngine.getInstance();
			GameEngine.sendItemAction(6);
		} else if ("\u4e16\u5bb6\u6a21\u5f0f".equals(paramString)) {
			GameEngine.getInstance();
			GameEngine.sendItemAction(7);
		} else if ("\u6311\u6218\u73a9\u5bb6".equals(paramString)) {
			hudController.openActionMenu(8);
		} else if ("\u6311\u6218\u89c4\u5219".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(293031));
		} else if ("\u5c71\u5e84\u6218\u4e89".equals(paramString)) {
			battleType = 1;
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, 34, 1, new String[] { "\u89c4\u5219\u8bf4\u660e", "\u5c71\u5e84\u4fe1\u606f" }, this);
		} else if ("\u4e16\u5bb6\u4e89\u9738\u6218".equals(paramString)) {
			battleType = 3;
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, 34, 1,
					new String[] { "\u5bfb\u8def\u62a5\u540d", "\u67e5\u8be2\u914d\u5bf9", "\u5386\u53f2\u6218\u7ee9", "\u89c4\u5219\u8bf4\u660e" }, this);
		} else if ("\u5355\u4eba\u7ade\u6280\u573a".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(207000));
		} else if ("\u89c4\u5219\u8bf4\u660e".equals(paramString)) {
			// ruleIds is indexed by battleType; values outside 0..3 send nothing.
			if ((battleType >= 0) && (battleType <= 3)) {
				int[] ruleIds = { 306020, 285030, 293030, 293037 };
				Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(ruleIds[battleType]));
			}
		} else if ("\u5c71\u5e84\u4fe1\u606f".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(285000));
		} else if ("\u5e2e\u6d3e\u57ce\u6218".equals(paramString)) {
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, 34, 1,
					new String[] { "\u57ce\u6218\u62a5\u540d", "\u57ce\u6218\u89c4\u5219", "\u57ce\u6218\u5bfb\u8def", "\u67e5\u770b\u62a5\u540d" }, this);
		} else if ("\u57ce\u6218\u62a5\u540d".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(293033));
		} else if ("\u57ce\u6218\u5bfb\u8def".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(293034));
		} else if ("\u57ce\u6218\u89c4\u5219".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(293035));
		} else if ("\u67e5\u770b\u62a5\u540d".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new Variant((short) 2), new Variant(293036));
		} else if (Config.textStrings[72].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(180000));
		} else if (Config.textStrings[7].equals(paramString)) {
			GameView.setNetworkFlags(true, false);
			Messenger.getInstance().sendPacket(1006, new ShortValue((short) 21));
		} else if (Config.textStrings[113].equals(paramString)) {
			Messenger.getInstance().sendPacket(1006, new ShortValue((short) 8));
		} else if ("\u4eba\u7269\u6210\u5c31".equals(paramString)) {
			Messenger.getInstance().sendPacket(1609, new ShortValue((short) 1), new IntItem(GameWorld.player.getId()));
		} else if ("\u547d\u683c\u7cfb\u7edf".equals(paramString)) {
			WindowManager.getInstance().getOrOpenWnd(398);
		} else if ("\u81ea\u52a8\u6218\u6597".equals(paramString)) {
			WindowManager.getInstance().getOrOpenWnd(278);
		} else if (Config.buttonStrings[151].equals(paramString)) {
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, 34, 1, new String[] { Config.buttonStrings[152], Config.buttonStrings[153] }, this);
		} else if (Config.buttonStrings[152].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(370000));
		} else if (Config.buttonStrings[153].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(373000));
		} else if ("\u5236\u70bc".equals(paramString)) {
			WindowManager.getInstance().getOrOpenWnd(375);
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(272021));
		} else if ("\u73a9\u6cd5\u63a8\u8350".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(256000));
		} else if ("\u6d3b\u8dc3\u793c\u5305".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(297000));
		} else if (Config.textStrings[17].equals(paramString) || Config.buttonStrings[45].equals(paramString)) {
			hudController.openActionMenu(-1);
		} else if ("\u6b63\u5f0f\u597d\u53cb".equals(paramString) || "\u4ec7\u4eba".equals(paramString) || "\u9ed1\u540d".equals(paramString)
				|| ("\u4e34\u65f6" + Config.textStrings[86]).equals(paramString)) {
			hudController.setRelationType(paramString, (byte) 0);
		} else if (Config.textStrings[57].equals(paramString)) {
			GameEngine.sendPlayerInfoRequest();
		} else if (Config.textStrings[58].equals(paramString)) {
			if (GameEngine.getTeamState() == 0) {
				// The assignment flips AutoHuntPanel.paused and tests the new value; this runs
				// only with team state 0.
				if (AutoHuntPanel.paused = !AutoHuntPanel.paused) {
					WindowManager.getInstance().openTimedWnd(Config.otherStrings[130], 2000L);
					hudController.lastRefreshTime = System.currentTimeMillis();
					Messenger.getInstance().sendPacket(1023, new ShortValue((short) 15));
				} else {
					WindowManager.getInstance().openTimedWnd(Config.otherStrings[131], 2000L);
					Messenger.getInstance().sendPacket(1023, new ShortValue((short) 16));
				}
			}
		} else if (Config.textStrings[59].equals(paramString) || Config.buttonStrings[116].equals(paramString)) {
			if (GameEngine.getTeamState() == 0) {
				Messenger.getInstance().sendPacket(1023, new ShortValue((short) 50), new IntItem(GameWorld.player.getId()));
				WindowManager.getInstance().getOrOpenWnd(82);
			}
		} else if (Config.textStrings[60].equals(paramString)) {
			AutoHuntPanel.guarding = !AutoHuntPanel.guarding;
			WindowManager.getInstance().openTipWnd(Config.otherStrings[327], AutoHuntPanel.guarding ? Config.rejectGroupMessages[0] : Config.rejectGroupMessages[1]);
		} else if (Config.textStrings[69].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(88000), new IntItem(0));
		} else if ("\u526f\u672c".equals(paramString)) {
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, 34, 1, new String[] { "\u526f\u672c\u5185\u5bb9", "\u526f\u672c\u8fdb\u5ea6", "\u91cd\u7f6e\u526f\u672c" },
					this);
		} else if (paramString.equals("\u526f\u672c\u8fdb\u5ea6")) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(98000), new IntItem(1));
		} else if (paramString.equals("\u526f\u672c\u5185\u5bb9")) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(98000), new IntItem(0));
		} else if (paramString.equals("\u91cd\u7f6e\u526f\u672c")) {
			Messenger.getInstance().sendPacket(1170, new ShortValue((short) 6));
		} else if (LabelConstants.commandNames[1].equals(paramString)) {
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, 34, 1, new String[] { Config.textStrings[84], Config.textStrings[83] }, this);
		} else if (Config.textStrings[83].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(190000), new IntItem(1));
		} else if (Config.textStrings[84].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(190000), new IntItem(2));
		} else if (Config.textStrings[92].equals(paramString)) {
			if (GameWorld.player.getGuildRole() == 0) {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(179000));
			} else {
				closeMenus = 0;
				NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { "\u8fdb\u5165\u5e2e\u6d3e", Config.menuLabels[20], "\u672c\u5e2e\u4fe1\u606f",
						Config.menuLabels[26], Config.textStrings[5], "\u5176\u4ed6\u5e2e\u6d3e" }, this);
			}
		} else if (Config.textStrings[119].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(183000));
		} else if (Config.textStrings[120].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(184000));
		} else if ("\u62dc\u5e08".equals(paramString)) {
			if (getInstance().getChild2(3001) != null && getInstance().getChild2(3001).isMarked()) {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(185000), new IntItem(1));
			} else {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(185091), new IntItem(GameWorld.activeUnit.getId()));
			}
		} else if ("\u6536\u5f92".equals(paramString)) {
			if (getInstance().getChild2(3001) != null && getInstance().getChild2(3001).isMarked()) {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(185000), new IntItem(0));
			} else {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(185090), new IntItem(GameWorld.activeUnit.getId()));
			}
		} else if ("\u52a0\u5165\u5e2e\u6d3e".equals(paramString)) {
			if (getChild2(3009).isMarked()) {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(168098), new IntItem(GameWorld.activeUnit.getId()));
			}
		} else if (Config.buttonStrings[114].equals(paramString)) {
			if (GameWorld.player.readInt(5) < 20) {
				WindowManager.getInstance().openTimedWnd("\u9601\u4e0b\u9700\u8fbe\u523020\u7ea7\u624d\u80fd\u8fdb\u5165\u6f14\u6b66\u573a\uff01", 1000L);
			} else {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(65000), new IntItem(GameWorld.player.getId()));
			}
		} else if ("\u6b66\u795e\u575b".equals(paramString)) {
			closeMenus = 0;
			NetMessageHandler.getInstance().showOptionMenu(0, 0, 1, menuWidth, 1, new String[] { "\u89c4\u5219\u8bf4\u660e", "\u62a5\u540d\u60c5\u51b5", "\u67e5\u8be2\u79ef\u5206",
					"\u67e5\u8be2\u914d\u5bf9", "\u5386\u53f2\u6218\u7ee9" }, this);
		} else if (paramString.equals("\u62a5\u540d\u60c5\u51b5")) {
			Messenger.getInstance().sendPacket(1610, new ShortValue((short) 2));
		} else if (paramString.equals("\u67e5\u8be2\u79ef\u5206")) {
			Messenger.getInstance().sendPacket(1610, new ShortValue((short) 3));
		} else if ("\u5bfb\u8def\u62a5\u540d".equals(paramString)) {
			// battleType 3 uses its own ids for sign-up, pairing and history, and every other
			// value uses the shared ids.
			if (battleType == 3) {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(400090));
			} else {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(113020));
			}
		} else if (paramString.equals("\u67e5\u8be2\u914d\u5bf9")) {
			if (battleType == 3) {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(400091));
			} else {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(113000));
			}
		} else if (paramString.equals("\u5386\u53f2\u6218\u7ee9")) {
			if (battleType == 3) {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(305000), new IntItem(2));
			} else {
				Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(305000), new IntItem(1));
			}
		} else if (Config.buttonStrings[82].equals(paramString)) {
			WindowManager.getInstance().getOrOpenWnd(21);
		} else if ("\u53d1\u4fe1".equals(paramString)) {
			Variant[] args;
			(args = Messenger.createFields(2))[0].setShortValue((short) 2);
			args[1].setIntValue(235000);
			Messenger.getInstance().sendPacket(1608, args);
		} else if (Config.buttonStrings[113].equals(paramString)) {
			Variant[] args;
			(args = Messenger.createFields(2))[0].setShortValue((short) 2);
			args[1].setIntValue(237000);
			Messenger.getInstance().sendPacket(1608, args);
		} else if (Config.buttonStrings[120].equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(113000), new IntItem(GameWorld.player.getId()));
		} else if ("\u4e2a\u4eba\u5546\u5e97".equals(paramString)) {
			Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(393000));
		} else if (Config.textStrings[24].equals(paramString)) {
			if (getChild2(3009).isMarked()) {
				Variant[] args;
				(args = Messenger.createFields(3))[0].setByteValue(1);
				args[1].setIntValue(GameWorld.activeUnit.getId());
				args[2].setByteValue(0);
				Messenger.getInstance().sendPacket(1056, args);
			} else {
				hudController.openActionMenu(9);
			}
		} else if (Config.textStrings[25].equals(paramString)) {
			if (getChild2(3009).isMarked()) {
				Variant[] args;
				(args = Messenger.createFields(3))[0].setByteValue(1);
				args[1].setIntValue(GameWorld.activeUnit.getId());
				args[2].setByteValue(1);
				Messenger.getInstance().sendPacket(1056, args);
			} else {
				hudController.openActionMenu(10);
			}
		} else if ("\u5750\u9a91\u4ea4\u6613".equals(paramString)) {
			if (getChild2(3009).isMarked()) {
				Variant[] args;
				(args = Messenger.createFields(3))[0].setByteValue(1);
				args[1].setIntValue(GameWorld.activeUnit.getId());
				args[2].setByteValue(2);
				Messenger.getInstance().sendPacket(1056, args);
			} else {
				hudController.openActionMenu(11);
			}
		} else if ("\u4ea4\u6613\u5f00\u5173".equals(paramString)) {
			Messenger.getInstance().sendPacket(1056, new ByteValue((byte) 31));
		} else if (Config.textStrings[41].equals(paramString)) {
			WindowManager.getInstance().getOrOpenWnd(81);
		} else if ("\u961f\u5458\u5217\u8868".equals(paramString)) {
			WindowManager.getInstance().getOrOpenWnd(80);
		} else if ("\u8ddf\u968f".equals(paramString)) {
			if (!AutoHuntPanel.ready) {
				Messenger.getInstance().sendPacket(1023, new ShortValue((short) 17), new IntItem(MenuController.getSlot()));
			} else {
				Messenger.getInstance().sendPacket(1023, new ShortValue((short) 18), new IntItem(MenuController.getSlot()));
			}
		} else if ("\u9080\u8bf7\u52a0\u5165".equals(paramString)) {
			hudController.openActionMenu(1);
		} else if (Config.otherStrings[326].equals(paramString)) {
			if (GameEngine.isActive()) {
				Config.autoInviteOn = !Config.autoInviteOn;
				WindowManager.getInstance().openTipWnd(Config.otherStrings[326], Config.autoInviteOn ? Config.autoInviteMessages[0] : Config.autoInviteMessages[1]);
			}
		} else if (Config.textStrings[63].equals(paramString)) {
			GameEngine.sendStatusRequest(GameWorld.player.getId());
		} else if ("\u4e3b\u83dc\u5355".equals(paramString)) {
			activate(3001, true);
			closePanels = 0;
		} else if (MapManager.selectByName(paramString)) {
			if (MapObject.selectedTarget.type == 8) {
				MapObject.interact(MapObject.selectedTarget);
			} else if (MapObject.selectedTarget.type == 64) {
				if (getChild2(3009).isMarked()) {
					showMenuAction(0);
				} else {
					activate(3009, true);
					((ChargeItem) getChild2(3009)).setFocusIndex(0);
					closePanels = 0;
				}
			} else if (MapObject.selectedTarget.type == 4) {
			}
		} else if ("\u53f3\u8f6f\u952e".equals(paramString)) {
			GameWorld.player.autoWalking = false;
			hudController.selectByKey(this, 11);
		} else if ("\u6218\u573a\u4fe1\u606f".equals(paramString)) {
			MenuController.getInstance().showBattleInfo(null, -1);
		} else if ("\u73cd\u54c1\u7ade\u62cd".equals(paramString)) {
			Messenger.getInstance().sendPacket(1009, new ShortValue((short) 154));
		} else {
			showPopupOrSub(paramString, false, true, true);
		}
		if (closeMenus != 0) {
			for (int i = 0; i < 3; i++) {
				WindowManager.getInstance().closeWndById(i + 28);
			}
			if (closePanels != 0) {
				closeAllPanels();
			}
		}
	}

	/**
	 * Lists every line except the current one. Picking a line by name starts its switch countdown (index + 3)
	 * and suppresses the generic server request.
	 */
	private void showPopupOrSub(String paramString, boolean showList, boolean sendRequest, boolean allowSend) {
		if (GameEngine.lineCount == -1) {
			return;
		}
		String[] numerals = { "\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u4e03", "\u516b", "\u4e5d" };
		String[] lineNames = new String[GameEngine.lineCount - 1];
		int count = 0;
		for (int i = 0; i < GameEngine.lineCount; i++) {
			if (GameEngine.serverId != i) {
				lineNames[count] = numerals[i] + "\u7ebf";
				if (paramString.equals(lineNames[count]) && !showList && !paramString.equals("")) {
					WindowManager.getInstance().showCountdownWnd(this, (byte) (i + 3));
					allowSend = false;
					break;
				}
				count++;
			}
		}
		// An empty text with showList opens the line list near the screen centre instead of
		// sending anything.
		if (showList && paramString.equals("")) {
			NetMessageHandler.getInstance().showOptionMenu(GameView.screenWidth / 2 - 20, GameView.screenHeight / 2 - 20, 1, 34, 0, lineNames, this);
			allowSend = false;
		}
		if (!paramString.equals("") && sendRequest && allowSend) {
			Messenger.getInstance().sendPacket(1612, new ShortValue((short) 2), new BalanceMessage(paramString));
		}
	}

	public final void closeAllPanels() {
		deselect(3001);
		deselect(3007);
		deselect(3009);
	}

	/**
	 * Handles a select on the map. A hovered object within 3 tiles, other than the huntingUnit or
	 * an unattackable type-4 unit, gets an object menu or an attack. Without one, the key goes to
	 * showMenuAction unless source is -1, or key and source are both 0.
	 */
	public final void onMenuClick(int key, int source) {
		if (!getChild2(3001).isMarked()) {
			getChild2(3009);
		}
		if (getChild2(3015).isMarked()) {
			return;
		}
		if (MapObject.hoverTarget != null && !getChild2(3009).isMarked() && MapObject.hoverTarget != GameWorld.player.huntingUnit
				&& (MapObject.hoverTarget.type != 4 || ((BattleUnit) MapObject.hoverTarget).attackable) && MapObject.hoverTarget.type != 0
				&& (MapObject.hoverTarget == null || HuntingUnit.tileDistance(GameWorld.player, MapObject.hoverTarget) <= 3)) {
			if ((GameWorld.player.getBuffFlags() & 8) != 0) {
				if (key != 0) {
					showMenuAction(key);
				}
				return;
			}
			if (MapObject.hoverTarget != null) {
				if (MapObject.hoverTarget.type != 4) {
					// An empty reachable list gets the hovered object, and the menu lists every
					// reachable name plus a main-menu entry.
					if (MapManager.reachableObjects.size() <= 0) {
						MapManager.reachableObjects.addElement(MapObject.hoverTarget);
					}
					String[] names = new String[MapManager.reachableObjects.size() + 1];
					for (int i = 0; i < names.length - 1; i++) {
						names[i] = ((MapObject) MapManager.reachableObjects.elementAt(i)).getName();
					}
					names[names.length - 1] = "\u4e3b\u83dc\u5355";
					// The menu moves up 18 px per two objects: five objects give 36.
					int menuOffset = MapManager.reachableObjects.size() / 2 * 18;
					MapObject.hoverTarget.getName();
					MapObject.selectedTarget = MapObject.hoverTarget;
					// Type 64 becomes activeUnit for the unit menu; type 1 goes straight to
					// showMenuAction, unless source is -1.
					if (MapObject.hoverTarget.type == 64) {
						GameWorld.activeUnit = (BattleUnit) MapObject.hoverTarget;
					} else if (MapObject.hoverTarget.type == 1) {
						if (source != -1) {
							showMenuAction(key);
						}
						return;
					}
					if (!getChild2(3001).isMarked() && !getChild2(3009).isMarked()) {
						if (MapManager.isWithinDistance(MapObject.hoverTarget, GameWorld.player, 3)) {
							if (source == Config.keyCodes[6] || MapObject.hoverTarget instanceof CharacterState && source != 0 && MapManager.reachableObjects.size() <= 1) {
								// A key or tap queues action 18, which calls here with source -1
								// and talks (once: it is not queued again).
								if (source != -1) {
									((AutoHuntPanel) GameWorld.player).controller.addAction(18);
									return;
								}
								MapObject.interact(MapObject.selectedTarget);
								return;
							}
							// The object menu opens only when getWndIdFromTop(1) returns 3;
							// running paths are closed first unless a menu is already pending.
							if (WindowManager.getInstance().getWndIdFromTop(1) == 3) {
								if (!GameWorld.player.pendingMenu) {
									GameEngine.getInstance().closeAll(false);
								}
								NetMessageHandler.getInstance().showOptionMenu((GameView.screenWidth >> 1) - 40, (GameView.screenHeight >> 1) - 34 - menuOffset, 1, 34, 0, names, this);
								return;
							}
						} else if (source != -1) {
							// Out of range, keyCodes[6] queues action 18 and also interacts at
							// once.
							if (source == Config.keyCodes[6]) {
								((AutoHuntPanel) GameWorld.player).controller.addAction(18);
								MapObject.interact(MapObject.selectedTarget);
								return;
							}
							if (WindowManager.getInstance().getWndIdFromTop(1) == 3) {
								if (!GameWorld.player.pendingMenu) {
									GameEngine.getInstance().closeAll(false);
								}
								NetMessageHandler.getInstance().showOptionMenu((GameView.screenWidth >> 1) - 34, (GameView.screenHeight >> 1) - 34, 1, 34, 0, names, this);
							}
						}
					}
					return;
				}
				// A hovered type-4 unit that is attackable with short 22 at or below 0 gets attack
				// packet 1101 with 14.
				if (MapObject.hoverTarget instanceof BattleUnit && ((BattleUnit) MapObject.hoverTarget).attackable
						&& ((BattleUnit) MapObject.hoverTarget).readShort(22) <= 0) {
					Messenger.getInstance().sendPacket(1101, new Variant((short) 14), new Variant(MapObject.hoverTarget.getId()));
				}
			}
		} else {
			// With no qualifying target, key 0 on a type-4 object does nothing.
			if (key == 0 && MapObject.hoverTarget != null && MapObject.hoverTarget.type == 4) {
				return;
			}
			if (source != -1) {
				if (source == 0 && key == 0) {
					return;
				}
				showMenuAction(key);
				return;
			}
		}
	}

	public final Vector getItemList() {
		if (showingAlternate) {
			return alternateItems;
		}
		return normalItems;
	}

	/**
	 * Returns "" for indexes past the 10 label slots instead of throwing.
	 */
	public final String getItemLabel(int index) {
		String[] labels = showingAlternate ? alternateLabels : normalLabels;
		if (index >= labels.length) {
			return "";
		}
		return labels[index];
	}

	/**
	 * Rebuilds the nine shortcut cells from the active set, which must hold at least nine entries.
	 * Entry fields: 0 id, 2 label, 3 icon argument, 4 kind in its last digit. Cells reuse existing
	 * LabelItems and create missing ones sized to the bar's first cell.
	 */
	public final void refreshListItems() {
		if (GameWorld.shortcuts.size() != 0 && GameWorld.altShortcuts.size() != 0) {
			Vector source = showingAlternate ? GameWorld.altShortcuts : GameWorld.shortcuts;
			Vector items = showingAlternate ? alternateItems : normalItems;
			String[] labels = showingAlternate ? alternateLabels : normalLabels;
			GridMenu bar;
			if ((bar = (GridMenu) getChild2(3005)) == null) {
				return;
			}
			for (int i = 0; i < 9; i++) {
				Variant[] entry = (Variant[]) source.elementAt(i);
				LabelItem item;
				if (items.size() > i) {
					item = (LabelItem) items.elementAt(i);
				} else {
					item = null;
				}
				if (item == null) {
					item = new LabelItem("", bar.getColumnWidth(0), bar.getRowHeight(0), 0, 0);
					items.addElement(item);
				}
				labels[i] = entry[2].toString();
				bar.setItem(item, i);
				// Kind 1 uses the owned Item's icon and event when GameWorld.getEntryById finds
				// it, else a built icon; the continue then skips the state reset for that cell.
				if (entry[4].getValue() % 10 == 1) {
					Item icon;
					if ((icon = GameWorld.getEntryById((int) Item.toUnsigned(entry[0].getValue()))) == null) {
						item.setIcon(GameEngine.createIconForId(entry[0].getValue(), entry[3].getValue()));
						continue;
					}
					item.setEventAndIcon(icon);
				} else if (entry[4].getValue() % 10 == 2 && (Variant) GameWorld.childStore.get(entry[0].getValue() / 1000) != null) {
					int j = 0;
					while (true) {
						if (j >= GameWorld.skillEntries.size()) {
							break;
						}
						Variant[] record;
						if ((record = (Variant[]) GameWorld.skillEntries.elementAt(j))[1].getValue() == entry[0].getValue() / 1000) {
							Glyph icon = GameEngine.createIconForId(entry[0].getValue(), entry[3].getValue());
							Variant pet;
							item.setTimed(record[12].getValue() / 1000, (pet = (Variant) GameWorld.childStore.get(entry[0].getValue() / 1000)).longValue, icon);
							break;
						}
						j++;
					}
				} else {
					item.setIcon(GameEngine.createIconForId(entry[0].getValue(), entry[3].getValue()));
				}
				item.state = 0;
			}
			return;
		}
	}

	/**
	 * Opens a dialog whose text is title followed by message, with OK and cancel codes as offsets
	 * from window 3's key.
	 */
	public final void showConfirmDialog(String title, String message, byte okCode, byte cancelCode) {
		StringBuffer text;
		GameUtil.appendText(text = GameUtil.appendText((StringBuffer) null, title), message);
		WindowManager.getInstance().openDialog(text.toString(), "", WindowManager.wndIdToKey(3) + okCode, WindowManager.wndIdToKey(3) + cancelCode, false, this, null);
	}

	/**
	 * Opens the invite dialog with codes 7 and 8. When its item 0 is false, the dialog fills list
	 * 1007 with the first three names and a header, recentres itself vertically, and trims its
	 * height to 5 px below button 1005. names must hold at least three entries.
	 */
	public final void showTeamInvite(String[] names, byte kind) {
		WindowManager.getInstance().openDialog("", "", WindowManager.wndIdToKey(3) + 7, WindowManager.wndIdToKey(3) + 8, false, this, null);
		Screen dialog;
		if (!((BoolItem) (dialog = WindowManager.getInstance().findWnd(1)).getItem(0)).value) {
			dialog.select(1007);
			dialog.select(1008);
			GridMenu list = (GridMenu) dialog.getChild2(1007);
			dialog.posY = (short) (list.posY - 18);
			dialog.onTransition(1007, false, (byte) 0);
			int centeredY;
			// The list moves by the same shift as the dialog: on a 320 px screen a 200 px dialog
			// centres at 60, so from 100 both move up 40.
			int shift = (centeredY = (GameView.screenHeight >> 1) - (dialog.height >> 1)) - dialog.posY;
			dialog.posY = (short) centeredY;
			list.posY += shift;
			dialog.onTransition(1007, false, (byte) 0);
			list.clear();
			for (int i = 0; i < 3; i++) {
				list.setItem(new LabelItem(names[i], Config.colorTable[0], 0), i);
			}
			String suffix = Config.textStrings[87];
			// Any non-zero kind swaps the header suffix.
			if (kind != 0) {
				suffix = "\u56e2\u961f";
			}
			LabelItem header = new LabelItem(Config.otherStrings[302] + suffix, Config.colorTable[3], 0);
			((GridMenu) dialog.getChild2(1008)).setItem(header, 0);
			short okY = dialog.getChild2(1005).posY;
			dialog.height = okY + dialog.getChild2(1005).height - dialog.posY + 5;
		}
	}

	/**
	 * Appends text to the chat panel, or with refreshOnly drops its oldest page, then sizes it to
	 * its pages and rests it on the shortcut bar and strip. Texts over 512 characters are ignored.
	 */
	public final void showChatMessage(String text, boolean refreshOnly) {
		if (text.length() > 512) {
			return;
		}
		if (chatPanel == null) {
			short width = GameView.screenWidth;
			chatPanel = new PageView(width, 50, 1000, 0, -1);
		}
		if (chatPanel.maxPages != chatLineLimit) {
			chatPanel.trimPages(chatLineLimit);
		}
		if (!refreshOnly) {
			chatPanel.appendText(text, false);
			chatPanel.trimPages(chatLineLimit);
		} else {
			chatPanel.removeFirstPage(0);
		}
		int panelHeight = chatPanel.getTotalHeight();
		chatPanel.setSize(0, panelHeight);
		short left = this.posX;
		int bottomGap = 30;
		if (getChild2(3005) != null && spriteSlots != null) {
			// Before spriteSlots exists the gap is a fixed 30 px. Example: a 40 px panel on a 320
			// px screen with a 30 px bar and 6 px strip sits at y 244.
			bottomGap = progressHeight + getChild2(3005).height;
		}
		chatPanel.setPosition(left, GameView.screenHeight - panelHeight - bottomGap);
		lastChatTime = System.currentTimeMillis();
	}

	/**
	 * Reads result (byte 4), type (byte 5) and text (string 6). Types 1 to 3 add records 0, 3 and
	 * 2, type 1 first creating the member lists and clearing options. Type 3 also opens window 6
	 * and stores a positive count from short 3, type 6 closes window 6, and type 100 shows the
	 * list.
	 */
	public final void handleTeamMessage(Messenger message) {
		byte result = message.getByte(4);
		byte type = message.getByte(5);
		String text = message.getString(6);
		switch (type) {
		case 1:
			if (hudController.memberList == null) {
				hudController.memberData = new Vector(5);
				hudController.memberList = new Vector(5);
			}
			hudController.options.removeAllElements();
			hudController.addRecord(0, result, text);
			return;
		case 2:
			hudController.addRecord(3, result, text);
			return;
		case 3:
			hudController.addRecord(2, result, text);
			short count = message.getShort(3);
			Screen panel = WindowManager.getInstance().getOrOpenWnd(6);
			if (count > 0) {
				TextCell box = (TextCell) panel.getChild2(6005);
				box.settings[0] = count;
				return;
			}
			break;
		case 6:
			WindowManager.getInstance().closeWndById(6);
			break;
		case 100:
			GameView.setNetworkFlags(false, false);
			if (WindowManager.getInstance().findWnd(3) != null) {
				closeAllPanels();
			}
			hudController.addRecord(1, result, "");
			WindowManager.getInstance().closeWndById(50);
			Screen teamPanel = WindowManager.getInstance().getOrOpenWnd(6);
			hudController.showItemList(teamPanel);
			GameView.setNetworkFlags(false, false);
			return;
		default:
			break;
		}
	}

	public final void quitGame() {
		MapManager.sendPendingPackets();
		NetMessageHandler.resetToLogin("\u9000\u51fa\u6e38\u620f \uff01\uff01", false);
	}

	/**
	 * Flushes pending packets, asks the platform to open url, and exits the MIDlet even when the
	 * request throws.
	 */
	public static void performCommand(String url) {
		MapManager.sendPendingPackets();
		try {
			MyMidlet.m_Midlet.platformRequest(url);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		MyMidlet.m_Midlet.exit(true);
	}

	/**
	 * Maps a key to a digit, key codes minus 48 ('0') and indexes plus one, so key 51 and index 2
	 * both give 3. When it equals pendingTextBox[1], it answers with packet 1179 and dismisses the
	 * box.
	 */
	private boolean checkPendingAction(int code, boolean isKeyCode) {
		int key = isKeyCode ? code - 48 : code + 1;
		if (hudController.pendingTextBox != null && key == hudController.pendingTextBox[1].getValue()) {
			Messenger.getInstance().sendPacket(1179, new ShortValue((short) 2));
			hudController.pendingTextBox = null;
			return true;
		}
		return false;
	}

	/**
	 * Main key handler. It checks pending text boxes, pendingClose, editing, menu closing, the
	 * revive dialog and digit keys. It then routes navigation to open menus, stashes movement keys
	 * in pendingInput for forwardEvent, and handles select, target and soft keys.
	 */
	public final void markEvent(int key) {
		if (checkPendingAction(key, true)) {
			return;
		}
		int focusedId = getId();
		GameWorld.player.autoWalking = false;
		lastTouchTime = System.currentTimeMillis();
		// A select key with no visible focus and no auto attack only clears pendingClose.
		if (pendingClose && key == Config.keyCodes[0] && !getChild2(focusedId).isMarked() && !GameWorld.player.autoAttackOn) {
			pendingClose = false;
			return;
		}
		tapPending = false;
		if (key == Config.keyCodes[0]) {
			// Select clears reachableObjects, so onMenuClick rebuilds the list from the current
			// hover.
			MapManager.reachableObjects.removeAllElements();
		}
		if (tryDismissDialog(key, 0)) {
			return;
		}
		boolean focusedVisible = getActiveChild() != null ? getActiveChild().isMarked() : false;
		// Select on a visible quick, main or unit menu falls to the end, which hides that menu.
		if (focusedId != 3015 && focusedId != 3001 && focusedId != 3009 || !focusedVisible || key != Config.keyCodes[0]) {
			if ((GameWorld.player.getBuffFlags() & 8) != 0 && key == Config.keyCodes[0]) {
				showReviveDialog();
				return;
			}
			// Digit keys arrive as GameView.lastKeyCode. With no visible menu, keyCodes[18] opens
			// hints, 0 swaps shortcut sets, and 1 to 9 select shortcut digit-49 (key '1' gives 0).
			// With a menu, the quick menu takes entry digit-48, and other menus move their focus
			// and run it.
			if (GameView.lastKeyCode != 0) {
				short digit = GameView.lastKeyCode;
				if (!focusedVisible) {
					if (digit == Config.keyCodes[18] && hintQueue != null && hintQueue.size() > 0) {
						WindowManager.getInstance().getOrOpenWnd(220);
						return;
					}
					if (GameView.lastKeyCode != 48) {
						hudController.selectByKey(this, digit - 49);
						return;
					}
					showingAlternate = !showingAlternate;
					Vector items;
					// Cells already built for the other set are reused; an empty set is built by
					// refreshListItems.
					if (!(items = showingAlternate ? alternateItems : normalItems).isEmpty()) {
						GridMenu bar = (GridMenu) getChild2(3005);
						for (int i = 0; i < items.size(); i++) {
							bar.setItem((LabelItem) items.elementAt(i), i);
						}
						return;
					}
					refreshListItems();
				} else {
					if (getId() == 3015) {
						showSettingsMenu(digit - 48);
						return;
					}
					super.markEvent(digit);
					showMenuAction(0);
				}
				return;
			}
			if (GameWorld.player.autoAttackOn && key == Config.keyCodes[0]) {
				toggleQuickMenu();
				return;
			}
			// Keys for a visible menu, and the keyCodes[1] key, go to the inherited handler; on
			// the quick menu only the two soft keys go further.
			if ((focusedId == 3015 || focusedId == 3005 || focusedId == 3001 || focusedId == 3009) && focusedVisible || key == Config.keyCodes[1]) {
				super.markEvent(key);
				if (focusedId == 3015 && key != Config.keyCodes[7] && key != Config.keyCodes[8]) {
					return;
				}
			}
			if (suppressNext) {
				suppressNext = false;
				return;
			}
			// Movement keys are stashed for forwardEvent in these focus states; with pendingClose
			// set only direction keys -4..-1 replace the stash.
			if (((focusedId == 3015 || focusedId == 3001) && !focusedVisible || focusedId != 3005 && key == Config.keyCodes[6]
					|| (focusedId == 3005 || focusedId == 3009 && !focusedVisible) && key < 0 && key >= -4 || focusedId == -1 && key < 0 && key >= -4)
					&& (!pendingClose || key >= -4 && key < 0)) {
				pendingInput = key;
			}
			// keyCodes[6] outside the bar, submenu and lastKeyCode keyCodes[14] acts on targets.
			// Open menus go to onMenuClick, and an attackable unit gets packet 1101, unless short
			// 22 is above 0, which selects and attacks instead.
			if (getActiveChild() != null && (focusedId != 3005 || focusedId == 3015 && !getChild2(3015).isMarked()) && !getChild2(3007).isMarked() && key == Config.keyCodes[6]
					&& GameView.lastKeyCode != Config.keyCodes[14]) {
				if (getChild2(3001).isMarked() || getChild2(3007).isMarked() || getChild2(3009).isMarked()) {
					onMenuClick(0, key);
					return;
				}
				if (MapObject.hoverTarget != null && MapObject.hoverTarget != GameWorld.player && MapObject.hoverTarget != GameWorld.player.huntingUnit) {
					if (key == Config.keyCodes[8] && !hudController.canTarget(MapObject.hoverTarget) && !(MapObject.hoverTarget instanceof CharacterState)) {
						MapObject.hoverTarget = MapManager.getInstance().findNextTarget();
						return;
					}
					if (MapObject.focusTarget != GameWorld.player && !(MapObject.hoverTarget instanceof CharacterState)) {
						if (MapObject.hoverTarget instanceof BattleUnit) {
							if (((BattleUnit) MapObject.hoverTarget).attackable && ((BattleUnit) MapObject.hoverTarget).readShort(22) <= 0) {
								Messenger.getInstance().sendPacket(1101, new Variant((short) 14), new Variant(MapObject.hoverTarget.getId()));
								return;
							}
							MapManager.reachableObjects.removeAllElements();
							GameWorld.player.controller.selectAndAttack(MapObject.hoverTarget, (byte) 1);
							return;
						}
					} else if (!getChild2(3001).isMarked()) {
						onMenuClick(0, key);
						return;
					}
				} else {
					// Without a target, the nearest group is picked, then the nearest item, and
					// finally the player itself.
					MapObject.focusTarget = null;
					if ((MapObject.hoverTarget = MapManager.getInstance().selectTarget(GameWorld.groupList, null)) == null) {
						MapObject.hoverTarget = MapManager.getInstance().selectTarget(GameWorld.itemList, null);
					}
					if (MapObject.hoverTarget == null) {
						MapObject.hoverTarget = GameWorld.player;
						return;
					}
				}
			} else {
				// The left soft key closes the quick menu to entry 10, claims a pending gift,
				// opens mail when there are no unread private messages but mail is waiting, or
				// selects key 9.
				if (key == Config.keyCodes[7]) {
					if (getChild2(3015) != null && getChild2(3015).isMarked()) {
						deselect(3015);
						showSettingsMenu(10);
						return;
					}
					if (pendingGift) {
						pendingGift = false;
						Messenger.getInstance().sendPacket(1608, new ShortValue((short) 2), new IntItem(280000));
						return;
					}
					if (resources.getUnreadCount() <= 0 && MenuController.getInstance().mailCount > 0) {
						Variant[] args;
						(args = Messenger.createFields(2))[0].setShortValue((short) 2);
						args[1].setIntValue(237000);
						Messenger.getInstance().sendPacket(1608, args);
						return;
					}
					hudController.selectByKey(this, 9);
					return;
				}
				if (key == Config.keyCodes[8]) {
					if (getChild2(3015).isMarked()) {
						showSettingsMenu(12);
						return;
					}
					hudController.selectByKey(this, 10);
					return;
				}
				// Select with menus hidden offers a two-entry battlefield menu on maps with mapX
				// bit 0x40000000. A running path goes to the inherited handler. Otherwise the
				// quick menu toggles, unless the controller's current skill is 1803 with a last
				// target.
				if (key == Config.keyCodes[0] && !getChild2(3001).isMarked() && !getChild2(3009).isMarked()) {
					if ((MapManager.getInstance().mapX & 0x40000000) != 0) {
						NetMessageHandler.getInstance().showOptionMenu((GameView.screenWidth >> 1) - 34, (GameView.screenHeight >> 1) - 34, 1, 34, 0,
								new String[] { "\u6218\u573a\u4fe1\u606f", "\u53f3\u8f6f\u952e" }, this);
						return;
					}
					if (GameEngine.path != null) {
						super.markEvent(key);
						return;
					}
					if (((AutoHuntPanel) GameWorld.player).controller.currentSkill != 1803 || ((AutoHuntPanel) GameWorld.player).controller.lastTarget == null) {
						toggleQuickMenu();
					}
				}
			}
			return;
		}
		deselect(focusedId);
	}

	/**
	 * Hides the quick menu when shown; otherwise centres it, focuses and shows it, resizes it to
	 * 10, and labels its cells from LabelConstants.shortcutNames, skipping index 10.
	 */
	private void toggleQuickMenu() {
		GridMenu quickMenu;
		if ((quickMenu = (GridMenu) getChild2(3015)).isMarked()) {
			deselect(3015);
			return;
		}
		quickMenu.setPosition(GameView.screenWidth - quickMenu.width >> 1, GameView.screenHeight - quickMenu.height >> 1);
		notifySelected(3015);
		select(3015);
		quickMenu.indices[0] = 0;
		quickMenu.resize(10);
		String[] labels = LabelConstants.shortcutNames;
		for (int i = 0; i < quickMenu.indices[1]; i++) {
			if (i != 10) {
				quickMenu.setItemText(labels[i], Config.colorTable[9], i);
			}
		}
	}

	/**
	 * Maps with mapX bit 0x80000 have no 15 s revive delay.
	 */
	public static boolean hasReviveDelay() {
		if ((MapManager.getInstance().mapX & 0x80000) != 0) {
			return false;
		}
		return true;
	}

	public final void closeRevivePanel() {
		if (getChild2(3020) != null && getChild2(3020).isMarked()) {
			((PageView) getChild2(3020)).clearAll();
			deselect(3020);
		}
	}

	/**
	 * Replaces panel 3020 with the revive dialog, whose three choices match performAction code 62:
	 * 0, 1 and 2. Maps with bit 0x200000 rename the first choice. During the delay the prompt
	 * shows the seconds left: 6 s after reviveCooldownStart it shows 9.
	 */
	public final void showReviveDialog() {
		reviveMenuShown = true;
		if (getChild2(3020) != null && getChild2(3020).isMarked()) {
			((PageView) getChild2(3020)).clearAll();
			deselect(3020);
		}
		String cityRevive = "\u56de\u57ce\u590d\u6d3b";
		if ((MapManager.getInstance().mapX & 0x200000) != 0) {
			cityRevive = "\u526f\u672c\u590d\u6d3b";
		}
		String prompt = GameWorld.player.chatText + "_*0\u8bf7\u9009\u62e9\u590d\u6d3b\u6a21\u5f0f";
		long remaining;
		if (hasReviveDelay() && (remaining = 15L - (System.currentTimeMillis() - reviveCooldownStart) / 1000L) > 0L) {
			prompt = GameWorld.player.chatText + "_*2" + remaining + "*0\u79d2\u540e\uff0c\u9009\u62e9\u590d\u6d3b\u6a21\u5f0f";
		}
		WindowManager.getInstance().openDialog(prompt, "", WindowManager.getInstance().wndIdToKey(3) + 62, 0, false, this,
				new String[] { cityRevive, "\u539f\u5730\u590d\u6d3b[\u795d\u798f]", "\u7b49\u5f85" });
	}

	/**
	 * Stashes the key unless pendingClose is holding the current one.
	 */
	public final void onTick(int key) {
		if (!pendingClose) {
			pendingInput = key;
		}
	}

	public final void onDragAt(int x, int y) {
	}

	/**
	 * Handles a release: a tap on the hint box opens window 220, and a tap outside the unit, main
	 * or quick menu hides it (corner buttons exempt). Inside the quick menu the inherited handler
	 * runs and nothing else, or nothing at all on cell 10. Other taps may walk to the point or
	 * press select.
	 */
	public final void onReleaseAt(int x, int y) {
		if (hintBox != null && GameUtil.isInRect(x, y, hintBox.posX, hintBox.posX + (Config.smallFont.getHeight() << 2), hintBox.posY, hintBox.posY + hintBox.height)) {
			WindowManager.getInstance().getOrOpenWnd(220);
			return;
		}
		if (getChild2(3009).isMarked() && !hitTest(getChild2(3009), x, y, this)) {
			deselect(3009);
		}
		if (getChild2(3001).isMarked() && !hitTest(getChild2(3001), x, y, this) && !isInCornerButton(x, y)) {
			deselect(3001);
		}
		if (getChild2(3015).isMarked() && !hitTest(getChild2(3015), x, y, this) && !isInCornerButton(x, y)) {
			deselect(3015);
		}
		int handleTap = 1;
		if (getChild2(3015).isMarked()) {
			handleTap = 0;
			GridMenu quickMenu;
			if ((quickMenu = (GridMenu) getChild2(3015)).indices[0] == 10) {
				return;
			}
		}
		super.onReleaseAt(x, y);
		if (handleTap == 0) {
			return;
		}
		// A release with nothing focused makes the main menu the active child and starts the 800
		// ms tap window used by forwardEvent.
		if (getId() == -1) {
			activeChild = getChild2(3001);
			tapPending = true;
			tapPendingTime = System.currentTimeMillis();
		}
		// The 30x30 bottom corners are buttons: the right one sends the select key to the
		// controller, the left one only clears skipPress.
		boolean leftCorner = GameUtil.isInRect(x, y, 0, 30, height - 30, height);
		boolean rightCorner = GameUtil.isInRect(x, y, width - 30, width, height - 30, height);
		if (!leftCorner && !rightCorner && !skipPress) {
			// Walking to the tap needs all menus hidden, this screen on top, and the tap more than
			// 100 px from a point 70 px in from the bottom-right corner.
			if (!getChild2(3015).isMarked() && !getChild2(3001).isMarked() && !getChild2(3007).isMarked() && !getChild2(3009).isMarked()
					&& WindowManager.getInstance().getTopWnd() == this && !GameUtil.isNear(x, y, GameView.screenWidth - 70, GameView.screenHeight - 70, 100)) {
				GameWorld.player.controller.onTapMap(x, y);
			}
			lastPointerX = x;
			lastPointerY = y;
		} else {
			skipPress = false;
			if (rightCorner) {
				GameWorld.player.controller.onInput(Config.keyCodes[0]);
			}
		}
		// A release ends any held key: pendingClose and pendingInput are cleared.
		pendingClose = false;
		pendingInput = 0;
	}

	/**
	 * Records the press time and clears tapPending before the inherited press handling; a press
	 * that focuses the shortcut bar sets skipPress so the release does not walk.
	 */
	public final void onPressAt(int x, int y) {
		lastTouchTime = System.currentTimeMillis();
		tapPending = false;
		tapPending = false;
		super.onPressAt(x, y);
		skipPress = false;
		if (getId() == 3005) {
			skipPress = true;
		}
	}

	/** Speaker id of the next dialog record; GameEngine looks it up and sets it back to 0. */
	public static int pageIndex;

	/** Portrait set by GameEngine while a narration record (kind 0) is shown, null otherwise. */
	public Glyph hoverSprite;

	/** While set, the message window 50 shown without window 1 draws hoverSprite above it. */
	public static boolean showLoading;
}
