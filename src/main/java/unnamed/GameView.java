/*
 * Full-screen canvas that owns the game's one render thread and turns device key and pointer
 * events into game key codes. The thread runs a state machine on gameState. The states are splash
 * screens, a reset step, a loading screen and the main frame. The main frame drains network
 * messages, updates and paints the map and windows, flushes, then sleeps to a fixed frame time.
 * Input handlers set inputState so that a press made between frames is seen by one frame before a
 * release clears it. Static flags shared with the network side block input and show a spinner
 * while a request waits, and the loop refreshes the session on a four-hour interval.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable
{
    /**
     * Device key codes read from /keys.o or copied from Config.keyCodes; a match in slot i
     * translates to Config.keyCodes[i]. The constructor replaces this array with the result of
     * loadKeyMap.
     */
    private short[] keyMap = new short[45];
    public static short screenWidth = 176;
    public static short screenHeight = 208;
    private static Thread gameThread;

    /**
     * Translated code of the key currently held, 0 for none; each main frame passes it to
     * resizeAll.
     */
    public short currentKey;
    public short pendingKey;

    /**
     * 0 means no input since the last frame. 1 means a press or drag happened and the next frame
     * will see it. 2 means a release came before that frame ran, so the frame clears the keys
     * after using them.
     */
    private byte inputState = 0;

    public static short lastKeyCode;
    /**
     * Bit 0x2 is set only while keyPressed translates a key; bit 0x1 is set by a pointer press and
     * is not cleared in this class.
     */
    public static byte keyFlags;

    private WindowManager stateManager;
    private Graphics graphics;

    public static boolean needsLoad = true;

    /**
     * While this or connecting is set, key and pointer input is dropped and each frame draws a
     * spinner; networkBusy lapses only after 60 seconds, by sending the player back to login.
     */
    private static boolean networkBusy = false;
    private static boolean connecting = false;
    /**
     * Wait in ms before connecting lapses; it is reset to 4000 whenever it lapses, so a longer
     * value set elsewhere lasts for one wait.
     */
    public static long waitTimeout = 4000L;

    private static long lastSpinnerTime = 0L;
    private static long waitStartTime = 0L;

    /**
     * 0 is the splash drawn by NetMessageHandler, 1 clears keys then goes to 2, 2 is the main game
     * frame, 3 is the timed splash image and 4 is the loading screen; other values do nothing.
     */
    public static byte gameState = 0;

    private static boolean starToggle = false;

    /**
     * Per-frame timings in ms by slot: 5 map paint, 6 map update, 7 drawing plus flush, 8 window
     * paint, 10 window update, 11 whole frame.
     */
    public static int[] frameTimes = new int[15];

    /**
     * Detail level chosen by the slow-frame check in run: 0, 1 or 2.
     */
    public static int performanceLevel = 0;

    public static long lastSyncTime = 0L;
    public static long lastPingTime = 0L;
    public static long lastSaveTime = 0L;
    public static long lastLoadTime = 0L;

    private static GameView instance;

    public static long splashStartTime;

    public static Image splashImage = null;

    /**
     * A value of 0 or more makes the constructor load file 900 plus this index as the splash
     * image; a negative value loads none.
     */
    public static int loadingImageIndex = -1;

    private PageView textBubble;

    public static PageView dialogBox = null;

    /**
     * Last progress passed to updateLoadProgress, capped at 100.
     */
    public static int loadProgress = 100;

    /**
     * Progress last drawn; when it equals loadProgress the redraw is skipped.
     */
    private int shownProgress = 100;

    /**
     * Progress-bar image, loaded on first draw and dropped at 100%.
     */
    public static Image mapImage = null;

    /**
     * Same-size gradient drawn under the filled part of mapImage.
     */
    public static Image mapBuffer = null;

    static {
        new Vector();
        new Vector();
    }

    public GameView()
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased rather than only to
        // key-state polling.
        super(false);
        setFullScreenMode(true);
        this.graphics = getGraphics();
        screenWidth = (short)getWidth();
        screenHeight = (short)getHeight();
        this.stateManager = WindowManager.getInstance();

        // The singletons get their references to one another before the render thread below starts
        // calling into them.
        GameEngine.getInstance().connection = NetMessageHandler.getInstance();
        GameEngine.getInstance().actionDispatcher = MenuController.getInstance();
        GameEngine.getInstance().dispatcher = MenuController2.getInstance();
        MenuController.getInstance().engine = GameEngine.getInstance();
        MenuController.getInstance().menuHost = MenuController2.getInstance();
        MenuController2.getInstance().mainScreen = GameEngine.getInstance();
        MenuController2.getInstance().teamManager = MenuController.getInstance();

        MenuController.getInstance();
        MenuController.init();
        GameWorld.initCollections();

        GameUtil.loadFontFile();
        this.stateManager.getOrOpenWnd(371);
        // Line height comes from measuring one CJK character in the small font.
        GameUtil.fontHeight = GameUtil.measureTextGap(Config.smallFont, "国");

        // The render thread is started only once, since gameThread is static.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }

        this.keyMap = loadKeyMap();

        if (loadingImageIndex >= 0) {
            try {
                // Example: index 2 gives file 902.png under the first path prefix. A failed load
                // leaves splashImage null, and state 3 then moves on at once.
                splashImage = Image.createImage(new StringBuffer().append(Config.pathParts[0]).append(900 + loadingImageIndex).append(".png").toString());
            }
            catch (Exception e) {}
        }
    }

    public static GameView getInstance() {
        if (instance == null) {
            instance = new GameView();
        }
        return instance;
    }

    /**
     * Keeps the static screen size in step with the canvas so later frames clip and center to the
     * new size.
     */
    public final void sizeChanged(int width, int height)
    {
        screenWidth = (short)width;
        screenHeight = (short)height;
    }

    /**
     * Loads channels, data files and the record store once, then loops while gameThread is set,
     * running one gameState step per pass followed by the session check.
     */
    public final void run()
    {
        long lastCheck = 0L;
        int slowCount = 0;

        GameUtil.startTime = System.currentTimeMillis();
        NetMessageHandler settings;
        (settings = NetMessageHandler.getInstance()).initChannels();

        GameWorld.loadDataFiles();
        GameUtil.loadInfoTable();

        RecordStoreUtil.init();
        while (gameThread != null)
        {
            switch (gameState)
            {
                case 0:
                    NetMessageHandler.drawSplash(this.graphics);
                    flushGraphics();
                    break;
                case 1:
                    this.currentKey = 0;
                    this.pendingKey = 0;

                    gameState = 2;
                    break;
                case 2:
                    try {
                        long t = System.currentTimeMillis();

                        // Network messages are handled first so that this frame's window and map
                        // updates see their results.
                        settings.drainQueue();

                        long st = System.currentTimeMillis();
                        this.stateManager.resizeAll(this.currentKey);
                        frameTimes[10] = (int)(System.currentTimeMillis() - st);

                        // needsLoad asks for one refresh of map objects; the catch below also
                        // clears it, so a refresh that throws is not run again every frame.
                        if (needsLoad)
                        {
                            MapManager.getInstance().refreshObjects();
                            needsLoad = false;
                        }

                        st = System.currentTimeMillis();
                        MapManager.getInstance().update(100);
                        long mapTime = System.currentTimeMillis() - st;
                        frameTimes[6] = (int)mapTime;

                        // Ends the input handshake: a press this frame has seen returns to idle,
                        // and a release that arrived before this frame now clears the keys.
                        if (this.inputState == 1)
                            this.inputState = 0;
                        else if (this.inputState == 2) {
                            this.inputState = 0;

                            resetInput();
                        }

                        st = System.currentTimeMillis();
                        Graphics g = this.graphics;

                        // Resets any clip left by earlier drawing before clearing the whole screen
                        // to black.
                        g.setClip(0, 0, screenWidth, screenHeight);

                        g.setColor(0);
                        System.currentTimeMillis();
                        g.setFont(Config.smallFont);

                        GameUtil.fillRectSimple(g, 0, 0, screenWidth, screenHeight);

                        long st2 = System.currentTimeMillis();
                        MapManager.getInstance().paint(g);
                        mapTime = System.currentTimeMillis() - st2;
                        frameTimes[5] = (int)mapTime;

                        st2 = System.currentTimeMillis();
                        this.stateManager.paint(g);
                        mapTime = System.currentTimeMillis() - st2;
                        frameTimes[8] = (int)mapTime;

                        System.currentTimeMillis();
                        if ((networkBusy) || (connecting))
                        {
                            // The spinner frame advances at most once per 100 ms whatever the
                            // frame rate, and is drawn 15 px in from the right edge.
                            if (System.currentTimeMillis() - lastSpinnerTime > 100L)
                            {
                                lastSpinnerTime = System.currentTimeMillis();
                                GameWorld.headerRecord.advanceFrame();
                            }
                            GameWorld.headerRecord.draw(screenWidth - 15, 25, g);

                            // Example: with the default 4000 ms, a connect started at time t stops
                            // blocking input at t+4000 even if no reply comes.
                            if (System.currentTimeMillis() - waitStartTime >= waitTimeout)
                            {
                                waitTimeout = 4000L;
                                connecting = false;
                            }
                            // networkBusy has a hard 60-second limit counted from the same start
                            // time, after which the player is sent back to login with a timeout
                            // message.
                            if ((networkBusy) && (System.currentTimeMillis() - waitStartTime >= 60000L))
                            {
                                NetMessageHandler.resetToLogin("网络连接超时！！", true);
                                networkBusy = false;
                            }
                        }
                        // Scrolls the head of the chat list along y 55; the bubble is kept for the
                        // next frame, or becomes null once that text has left the screen.
                        this.textBubble = updateScrollingText(g, GameWorld.chatList, this.textBubble, 0, screenWidth, 55);

                        g.setColor(16711680);
                        g.setClip(0, 0, screenWidth, screenHeight);

                        GameUtil.drawFlashOverlay(g);

                        // Slot 7 covers drawing from the clear up to the flush, and the flush time
                        // is then added to it.
                        frameTimes[7] = (int)(System.currentTimeMillis() - st);
                        long flushStart = System.currentTimeMillis();
                        flushGraphics();

                        frameTimes[7] += (int)(System.currentTimeMillis() - flushStart);

                        // Controllers run after the flush, so their changes show on the next
                        // frame.
                        if (GameWorld.player != null) {
                            ((AutoHuntPanel)GameWorld.player).controller.update();
                            if (GameWorld.player.huntingUnit != null) {
                                ((HuntingUnit)GameWorld.player.huntingUnit).controller.update();
                            }
                        }

                        // Lower the detail level when slow frames pile up within 15 seconds
                        frameTimes[11] = (int)(System.currentTimeMillis() - t);
                        // A slow frame is one over 150 ms. Slow frames within a 15-second window
                        // are counted, and the first slow frame after the window ends grades the
                        // count and opens a new window. Example: 120 slow frames, then one more 20
                        // s after the window opened, sets level 1 and shows the prompt. Fewer than
                        // 50 leaves the level unchanged, and since lastCheck starts at 0, the
                        // first slow frame only opens a window.
                        if ((frameTimes[11] > 150) && (!ActionController.skipPerfCheck)) {
                            if (System.currentTimeMillis() - lastCheck < 15000L)

                                slowCount++;
                            else {
                                if (slowCount >= 150)
                                {
                                    performanceLevel = 2;

                                    GameWorld.showSimplifyPrompt();
                                }
                                else if (slowCount >= 100)
                                {
                                    performanceLevel = 1;

                                    GameWorld.showSimplifyPrompt();
                                }
                                else if (slowCount >= 50)
                                {
                                    performanceLevel = 0;
                                }

                                slowCount = 0;
                                lastCheck = System.currentTimeMillis();
                            }
                        }

                        // Sleeps out the rest of the frame budget. For example, with a frameDelay
                        // of 100 and a 60 ms frame it sleeps 40 ms; a frame over budget does not
                        // sleep.
                        long cost = Config.frameDelay - (
                                System.currentTimeMillis() - t);

                        if (cost > 0L) {
                            Thread.sleep(cost);
                        }

                        MapManager.recordFrameTime(System.currentTimeMillis() - t);
                    }
                    catch (Exception e) {
                        // An exception ends only this frame; the loop goes on with the next one.
                        needsLoad = false;

                        e.printStackTrace();
                    }
                    break;
                case 3:
                    {
                        Graphics g = this.graphics;

                        // Shows the splash centered on black for 2 seconds from splashStartTime,
                        // then drops it and moves to state 1; with no image it moves on at once.
                        if ((System.currentTimeMillis() - splashStartTime < 2000L) && (splashImage != null))
                        {
                            g.setColor(0);
                            GameUtil.fillRectSimple(g, 0, 0, screenWidth, screenHeight);

                            g.drawImage(splashImage, screenWidth - splashImage.getWidth() >> 1, 
                                    screenHeight - splashImage.getHeight() >> 1, 0);
                        }
                        else
                        {
                            gameState = 1;
                            splashImage = null;
                        }

                        flushGraphics();
                    }
                    break;
                case 4:
                    {
                        Image img = null;
                        Graphics g = this.graphics;
                        g.setColor(0);

                        img = Glyph.getOrLoadImage(5810000);

                        g.drawImage(img, 0, 0, 0);

                        g.setColor(16711680);
                        // The text is centered by assuming it is six charWidth cells wide.
                        g.drawString("正在加载......", screenWidth - Config.charWidth * 6 >> 1, screenHeight / 2, 0);

                        flushGraphics();
                    }
                    break;
                default:
                    break;
            }

            // Refresh the session every four hours
            if (System.currentTimeMillis() - MiniHttpClient.lastUpdateTime > 14400000L) {
                // A lastUpdateTime of 0 means no session yet, so the first pass sends the login
                // request. Later passes force a return to login and send a session update. Each
                // pass stamps the time, so the next one comes four hours later.
                if (MiniHttpClient.lastUpdateTime == 0L)
                    MiniHttpClient.startRequest("/bizcontrol/LoginOnlineGame?sender=511&cpId=" + MiniHttpClient.cpId + "&cpServiceId=" + MiniHttpClient.cpServiceId + "&fid=" + MiniHttpClient.channelId);
                else {
                    NetMessageHandler.resetToLogin("请重新登入游戏", false);
                    MiniHttpClient.startRequest("/bizcontrol/UpdateSession?sender=511&cpId=" + MiniHttpClient.cpId + "&cpServiceId=" + MiniHttpClient.cpServiceId + "&channelId=" + MiniHttpClient.channelId);
                }

                MiniHttpClient.lastUpdateTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Restarts the wait timer, so both timeouts in run are measured from this call.
     */
    public static void setNetworkFlags(boolean connecting, boolean networkBusy)
    {
        waitStartTime = System.currentTimeMillis();
        GameView.connecting = connecting;
        GameView.networkBusy = networkBusy;
    }

    /**
     * Starts the wait for a reply (register window 114): the wait timer runs from now.
     */
    public static void startWaiting()
    {
        waitStartTime = System.currentTimeMillis();
    }

    /**
     * Draws the first text of texts as a one-line bubble that enters at maxX and slides left 3 px
     * per call. Returns the bubble for the caller to pass back next call. Returns null when texts
     * is empty, or when the bubble's right edge reaches x; in that case the text is removed, so
     * the next call starts the following one.
     */
    public static PageView updateScrollingText(Graphics g, Vector texts, PageView view, int x, int maxX, int y)
    {
        if ((texts != null) && (texts.size() > 0)) {
            if (view == null) {
                String firstText = (String)texts.elementAt(0);

                view = new PageView(3000, 0, 1, 4, -1);

                view.appendText(firstText, false);

                view.setPosition(maxX, y);

                // Sum the end of the last segment on every page
                int contentWidth = 0;
                for (int i = 0; i < view.pages.size(); i++) {
                    Vector page = (Vector)view.pages.elementAt(i);
                    ActionInfo lastSegment = (ActionInfo)page.elementAt(page.size() - 1);
                    contentWidth += lastSegment.width;
                }
                // The summed width is what tells below when the bubble has fully left the x edge.
                view.setSize(contentWidth, 0);
            }

            int viewport = view.width;

            int scrollY = view.posX - 3;
            if (scrollY + viewport <= x)
            {
                texts.removeElementAt(0);

                return null;
            }
            // The background strip is clipped to the span from x to maxX. Example: x 0, maxX 176,
            // bubble at -20 with width 100 draws the strip from 0 to 80.
            int drawY = scrollY < x ? x : scrollY;
            int drawBottom = scrollY + viewport > maxX ? maxX : scrollY + viewport;
            int drawHeight = drawBottom - drawY;
            GameUtil.drawPatternRect(g, drawY, y, drawHeight, Config.smallFont.getHeight(), maxX);
            view.posX = ((short)scrollY);
            view.posY = ((short)y);
            view.paintOverlay(g);

            return view;
        }
        return null;
    }

    /**
     * Draws one frame of the map loading screen on the caller's thread: a gradient-filled bar
     * behind a progress image, plus a percent label. A progress of 0 is ignored and values over
     * 100 are capped.
     */
    public final void updateLoadProgress(int progress)
    {
        if (progress == 0) {
            return;
        }

        loadProgress = progress;
        loadProgress = progress > 100 ? 100 : 
                loadProgress;

        Graphics g = this.graphics;
        try {
            if ((this.shownProgress != loadProgress) && (this.shownProgress <= 100)) {
                g.setFont(Config.smallFont);

                g.setClip(0, 0, screenWidth, screenHeight);

                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                this.shownProgress = (loadProgress > 100 ? 100 : 
                        loadProgress);

                if (mapImage == null) {
                    mapImage = Glyph.getOrLoadImage(6700000);
                    if (mapImage != null) {
                        // Built once: column i gets a color blended from colorTable[6] toward
                        // colorTable[5] by i over the image width.
                        mapBuffer = Image.createImage(mapImage.getWidth(), 
                                mapImage.getHeight());
                        Graphics bg = mapBuffer.getGraphics();
                        for (int i = 0; i < mapImage.getWidth(); i++) {
                            bg.setColor(GameUtil.blendColor(
                                    Config.colorTable[6], Config.colorTable[5], 
                                    i, mapImage.getWidth()));
                            bg.drawLine(i, 0, i, mapBuffer.getHeight());
                        }
                    }
                }
                if (MenuController2.getInstance().textBubble != null) {
                    MenuController2.getInstance();
                    MenuController2.showTextInput(
                            MenuController.getInstance().buildText("", MenuController2.getInstance().textBubble));

                    MenuController2.getInstance().textBubble = null;
                }

                int width = mapImage.getWidth();
                int height = mapImage.getHeight();
                Image mapImg = mapImage;
                Image mapBuf = mapBuffer;
                int x = GameView.screenWidth / 2 - width / 2;
                // Centers the bar horizontally, with its middle 15 px above three quarters of the
                // screen height.
                int y = GameView.screenHeight * 3 / 4 - height / 2 - 15;
                // Example: a 120 px image at 45% fills 54 px.
                int progressWidth = width * this.shownProgress / 100;

                g.setColor(0);
                g.fillRect(0, GameView.screenHeight / 2, GameView.screenWidth, GameView.screenHeight / 2);
                // The gradient is clipped to the filled width, then the image is drawn across the
                // full width over both parts.
                g.setClip(x, y, progressWidth, 
                        height);

                g.drawImage(mapBuf, x, y, 0);

                g.setClip(x, y, width, height);

                g.drawImage(mapImg, x, y, 0);

                g.setClip(0, GameView.screenHeight / 2, GameView.screenWidth, 
                        GameView.screenHeight / 2);

                g.setClip(0, 0, screenWidth, screenHeight);
                Font defaultFont = g.getFont();
                String progressText = "地图载入中 " + this.shownProgress + "%";
                g.setColor(Config.colorTable[3]);
                g.drawString(progressText, 
                        GameView.screenWidth / 2 - defaultFont.stringWidth(progressText) / 2, 
                        GameView.screenHeight * 3 / 4 + 
                        mapImage.getHeight() / 2 - 10, 
                        0);

                Screen wnd = WindowManager.getInstance().findWnd(61);
                // At 100% the image leaves the cache and both images are dropped, so the next load
                // builds them again.
                if (this.shownProgress >= 100) {
                    MapManager.getInstance();
                    if (mapImage != null) {
                        Glyph.imageCache.remove(6700000);
                        mapImage = null;
                        mapBuffer = null;
                    }
                }
                if (wnd != null) {
                    wnd.paintOverlay(g);
                }

                Thread.sleep(1L);
            }
        }
        catch (InterruptedException e) {
            System.out.println(e.getMessage());
        }
        flushGraphics();
        try
        {
            // A short pause after every call, even when nothing was redrawn.
            Thread.sleep(5L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void resetInput()
    {
        lastKeyCode = 0;

        pendingKey = 0;

        currentKey = 0;
    }

    /**
     * If a frame already consumed the press, the keys are cleared at once. A release before any
     * frame ran is deferred to the frame through state 2, so a quick tap still reaches one frame.
     */
    public final void keyReleased(int keyCode)
    {
        if (this.inputState == 0)
            resetInput();
        else {
            this.inputState = 2;
        }
        this.stateManager.onKeyReleased(0);

        if (this.inputState != 2) {
            this.pendingKey = 0;
            this.currentKey = 0;
        }
    }

    public final void keyPressed(int keyCode)
    {
        // Ignored while a network wait is up; in state 0 a key only resets the splash.
        if ((networkBusy) || (connecting)) {
            return;
        }
        if (gameState == 0) {
            NetMessageHandler.resetSplash();
            return;
        }
        keyFlags = (byte)(keyFlags | 0x2);

        // Key code 42 ('*') flips starToggle on every press.
        if (keyCode == 42) {
            if (starToggle)
            {
                starToggle = false;
            }
            else
            {
                starToggle = true;
            }
        }

        // Map QWERTY letter keys onto keypad codes
        switch (keyCode)
        {

        // Example: 'f' (102) becomes '4' (52), which the table lookup below then treats as the 4
        // key.
        case 98:
            keyCode = 56;
            break;
        case 102:
            keyCode = 52;
            break;
        case 103:
            keyCode = 53;
            break;
        case 104:
            keyCode = 54;
            break;
        case 106:
            keyCode = 35;
            break;
        case 109:
            keyCode = 48;
            break;
        case 110:
            keyCode = 57;
            break;
        case 114:
            keyCode = 49;
            break;
        case 116:
            keyCode = 50;
            break;
        case 117:
            keyCode = 42;
            break;
        case 118:
            keyCode = 55;
            break;
        case 121:
            keyCode = 51;
            break;
        default:
            break;
        }
        short newKeyCode = 0;
        // Slots 9 to 18 set both the current and the last key code. Slots 0 to 8 are checked
        // afterwards, set only the current code, and win if a code appears in both. Code -8 skips
        // the second table and forces -8 into both. An unmatched code gives 0.
        for (int i = 9; i <= 18; i++) {
            if (keyCode == this.keyMap[i]) {
                newKeyCode = lastKeyCode = Config.keyCodes[i];
                break;
            }
        }

        if (keyCode != -8) {
            for (int i = 0; i <= 8; i++) {
                if (keyCode == this.keyMap[i]) {
                    newKeyCode = Config.keyCodes[i];
                    break;
                }
            }
        }
        else {
            lastKeyCode = -8;
            newKeyCode = -8;
        }

        this.currentKey = newKeyCode;

        // Clears bit 0x2 once the key is translated, and marks input for the next frame before the
        // window manager sees the key.
        keyFlags = ((byte)(keyFlags & 0xFFFFFFFD));
        this.inputState = 1;
        try
        {
            this.stateManager.onKeyPressed(this.currentKey);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops held keys on the shared view, creating the view if needed.
     */
    public static void reinitialize() {
        getInstance();
        getInstance();
        getInstance().resetInput();
    }

    protected final void pointerDragged(int x, int y) {
        if ((networkBusy) || (connecting)) {
            return;
        }
        this.stateManager.onPointerDragged(x, y);

        this.inputState = 1;

        MenuController2.getInstance().onMenuClosed(0);
    }

    protected final void pointerPressed(int x, int y) {
        if ((networkBusy) || (connecting)) {
            return;
        }
        // Unlike a key, a tap on the splash resets it and still goes on to the window manager.
        if (gameState == 0) {
            NetMessageHandler.resetSplash();
        }
        // While player flag 0x20 is set and no focusTarget exists, pointer presses and releases
        // are dropped.
        if ((GameWorld.player != null) && ((GameWorld.player.getFlags() & 0x20) != 0) && (MapObject.focusTarget == null)) {
            return;
        }
        this.inputState = 1;

        keyFlags = ((byte)(keyFlags | 0x1));

        this.stateManager.onPointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        if ((networkBusy) || (connecting)) {
            return;
        }
        if ((GameWorld.player != null) && ((GameWorld.player.getFlags() & 0x20) != 0) && (MapObject.focusTarget == null)) {
            return;
        }
        // Same deferred-release rule as keyReleased.
        if (this.inputState == 0)
            resetInput();
        else {
            this.inputState = 2;
        }
        try
        {
            this.stateManager.onPointerReleased(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value read from /keys.o is cut to a byte before being stored, so codes outside
     * -128..127 change. A read error keeps whatever was read so far.
     */
    private static short[] loadKeyMap()
    {
        short[] keys = new short[45];

        int count = 0;
        try {
            PackedReader reader = new PackedReader("/keys.o");

            while (reader.hasNext()) {
                keys[count] = (byte)reader.peekInt();
                count++;
            }
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }

        // Fall back to the built-in key codes
        if (count == 0) {
            // Only the first 19 slots are filled, which covers the 0..18 range that keyPressed
            // looks up.
            for (int i = 0; i < 19; i++)
                keys[i] = Config.keyCodes[i];
        }
        return keys;
    }

    /**
     * The connecting flag last set through setNetworkFlags (GameEngine's login avoids a second
     * request while it is up).
     */
    public static boolean isConnecting()
    {
        return connecting;
    }
}
