/*
 * Runs the game on a full-screen canvas. The constructor wires the shared singletons together,
 * starts the game thread and loads the key map. run() loops on the static state: in
 * STATE_LOADING_COMPLETE it updates the controller, views and map, repaints synchronously, records
 * frame timings, lowers detail when frames are slow and sleeps out the frame interval. paint()
 * draws for the same state: the logo, a splash for two seconds (which then hands over to
 * STATE_LOADING, which run turns into STATE_LOADING_COMPLETE), a map-loading progress bar until
 * loadPercent and targetPercent both reach 100, and then the full game frame. Key and pointer
 * callbacks turn raw input into keyAction for ViewManager, and inputState lets run clear a
 * released key only after the frame that saw the press.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable
{
    /**
     * Raw key codes by slot: keyPressed searches slots 0-8 for direction keys and 9-18 for soft
     * keys, and the matching slot indexes Settings.keyCodes. The constructor replaces this array
     * with loadKeyMap's result.
     */
    private short[] keyMap = new short[45];

    /**
     * Defaults only; the constructor overwrites both with the real canvas size after switching to
     * full screen.
     */
    public static short screenWidth = 176;
    public static short screenHeight = 208;

    /**
     * The run loop continues while this is non-null; startGameThread creates the thread only when
     * it is still null.
     */
    private static Thread gameThread;

    // user input
    public short keyAction;
    /**
     * Cleared together with keyAction by resetKeys, by keyReleased and on entering
     * STATE_LOADING_COMPLETE.
     */
    public short touchState;

    /**
     * 0 idle, 1 input arrived since the last frame, 2 release arrived while a press was still
     * pending. The run loop sets it back to 0 each frame and, on 2, clears the keys after the
     * frame has used them.
     */
    private byte inputState;

    /**
     * Set only by a soft-key match or key -8 in keyPressed, and cleared in resetKeys.
     */
    public static short lastKeyAction;
    
    // user interface states
    public static byte keyFlags;

    private ViewManager manager;

    /**
     * When true, the next STATE_LOADING_COMPLETE frame calls MapRenderer.initialize once and then
     * clears the flag.
     */
    public static boolean needsInit = true;
    /**
     * While connecting or waiting is set, key and pointer input is dropped and paint shows the
     * spinning loading icon; setWait sets both.
     */
    private static boolean connecting = false;
    private static boolean waiting = false;
    /**
     * Once waiting has lasted this many milliseconds, paint clears waiting and sets the timeout
     * back to 4000.
     */
    public static long waitTimeout = 4000L;
    /**
     * Time of the last loading-icon frame step, so the icon advances at most once every 100 ms.
     */
    private static long lastAnim = 0L;
    /**
     * Start time of the current wait, set by setWait and used for both the waitTimeout check and
     * the 60-second connection check.
     */
    private static long waitStart = 0L;
    public static byte state = 0;
    public static final byte STATE_LOGO = 0;
    private static final byte STATE_LOADING = 1;
    public static final byte STATE_LOADING_COMPLETE = 2;
    private static final byte STATE_SPLASH_SCREEN = 3;
    public static final byte STATE_LOADING_MAP = 4;

    private static boolean starOn = false;
    /**
     * Slot 5 is map draw, 6 map update, 8 view draw, 10 view update and 11 the whole frame. Slot 7
     * is written by both paint (its full duration) and run (repaint plus serviceRepaints), so it
     * holds whichever ran last.
     */
    public static int[] frameTimings = new int[15];

    /**
     * Set by the slow-frame check in run: 2 or 1 after many slow frames, 0 after fewer.
     */
    public static int perfLevel = 0;

    public static long timerB;
    public static long timerC;
    public static long timerD;
    public static long timerE;

    private static GameScreen instance = null;

    /**
     * paint keeps showing the splash for 2000 ms after this time.
     */
    public static long splashStart;
    public static Image splashImage = null;
    /**
     * A value of 0 or more makes the constructor load imagePaths[0] + (900 + splashId) + ".png";
     * splashId 3, for example, loads the file ending in 903.png.
     */
    public static int splashId = -1;

    /**
     * Label reused across frames by drawMessage; null means the next call builds a label for the
     * next message.
     */
    private TextLabel messageBar;
    public static TextLabel popup = null;

    /**
     * Percentage already drawn; paint moves it toward targetPercent and draws the game only once
     * both are equal and at least 100.
     */
    private int loadPercent = 100;
    public static int targetPercent = 100;
    /**
     * Progress-bar image (cache id 6700000) and a same-sized buffer holding a colour gradient.
     * Both are released once loading reaches 100%.
     */
    public static Image mapImage = null;
    public static Image mapBuffer = null;


    public GameScreen() {
        // First, handle full screen mode
        setFullScreenMode(true);
        screenWidth = (short)getWidth();
        screenHeight = (short)getHeight();

        manager = ViewManager.getInstance();
        // Cross-links the singletons; Session, MessageParser and MessageHandler each hold
        // references to the others.
        Session.getInstance().controller = MainController.getInstance();
        Session.getInstance().parser = MessageParser.getInstance();
        Session.getInstance().handler = MessageHandler.getInstance();

        MessageParser.getInstance().session = Session.getInstance();
        MessageParser.getInstance().handler = MessageHandler.getInstance();

        MessageHandler.getInstance().session = Session.getInstance();
        MessageHandler.getInstance().parser = MessageParser.getInstance();

        MessageParser.getInstance();
        MessageParser.init();
        GameWorld.init();
        ByteUtils.init();

        manager.openView(109);

        // Width of one wide CJK glyph in the game font, kept for text layout.
        ByteUtils.glyphSize = ByteUtils.measure(Settings.font, "国");
        // The thread starts before keyMap is replaced below.
        this.startGameThread();
        this.keyMap = loadKeyMap();
        // A missing image leaves splashImage null, and paint then treats the splash as finished.
        if (splashId >= 0) {
            try {
                final StringBuilder sb = new StringBuilder();
                splashImage = Image.createImage(sb.append(Settings.imagePaths[0]).append(900 + splashId).append(".png").toString());
                return;
            }
            catch (Exception ex) {
                return;
            }
        }
    }

    public final void paint(final Graphics graphics) {
        // The states are tested one after another rather than with else-if. After the splash
        // switches to STATE_LOADING, no later branch matches, so nothing else is drawn in that
        // call.
        if (GameScreen.state == STATE_LOGO) {
            MainController.drawLogo(graphics);
        }
        if (state == STATE_SPLASH_SCREEN) {
            if (System.currentTimeMillis() - GameScreen.splashStart < 2000L && splashImage != null) {
                graphics.setColor(0);
                ByteUtils.fillRect(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                // Subtraction binds before the shift, so this centres the image: a 100-pixel-wide
                // image on a 176-pixel screen goes at x = 76 >> 1 = 38.
                graphics.drawImage(splashImage, GameScreen.screenWidth - splashImage.getWidth() >> 1, GameScreen.screenHeight - splashImage.getHeight() >> 1, 0);
            }
            else {
                GameScreen.state = STATE_LOADING;
                splashImage = null;
            }
        }
        if (GameScreen.state == STATE_LOADING_COMPLETE) {
            // Full game frame: clear, map, views, loading icon, scrolling message and overlay,
            // each timed into frameTimings.
            if (this.loadPercent == GameScreen.targetPercent && this.loadPercent >= 100) {
                final long frameStart = System.currentTimeMillis();
                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                graphics.setColor(0);
                graphics.setFont(Settings.font);
                ByteUtils.fillRect(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                final long mapStart = System.currentTimeMillis();
                MapRenderer.getInstance().draw(graphics);
                GameScreen.frameTimings[5] = (int)(System.currentTimeMillis() - mapStart);
                final long viewStart = System.currentTimeMillis();
                this.manager.draw(graphics);
                GameScreen.frameTimings[8] = (int)(System.currentTimeMillis() - viewStart);
                if (GameScreen.connecting || GameScreen.waiting) {
                    if (System.currentTimeMillis() - GameScreen.lastAnim > 100L) {
                        GameScreen.lastAnim = System.currentTimeMillis();
                        GameWorld.loadingIcon.nextFrame();
                    }
                    GameWorld.loadingIcon.draw(GameScreen.screenWidth - 15, 25, graphics);
                    // Waiting ends on its own timeout, while connecting gives up only after 60
                    // seconds and shows a timeout message.
                    if (System.currentTimeMillis() - GameScreen.waitStart >= GameScreen.waitTimeout) {
                        GameScreen.waitTimeout = 4000L;
                        GameScreen.waiting = false;
                    }
                    if (GameScreen.connecting && System.currentTimeMillis() - GameScreen.waitStart >= 60000L) {
                        MainController.showMessage("网络连接超时！！", true);
                        GameScreen.connecting = false;
                    }
                }
                // The scrolling message is drawn across the full width at y = 55; the returned
                // label is stored so scrolling continues on the next paint.
                this.messageBar = GameScreen.drawMessage(graphics, GameWorld.messages, this.messageBar, 0, GameScreen.screenWidth, 55);
                graphics.setColor(16711680);
                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                ByteUtils.drawOverlay(graphics);
                GameScreen.frameTimings[7] = (int)(System.currentTimeMillis() - frameStart);
            }
            else {
                final Graphics g = graphics;
                final GameScreen screen = this;
                try {
                    // Redraws only when progress has changed, so a repaint with no change draws
                    // nothing here.
                    if (screen.loadPercent != GameScreen.targetPercent && screen.loadPercent <= 100) {
                        g.setFont(Settings.font);
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        screen.loadPercent = (GameScreen.targetPercent > 100) ? 100 : GameScreen.targetPercent;
                        // The image is fetched once. The buffer gets one vertical line per column,
                        // blending colors[6] into colors[5] by column / width.
                        if (GameScreen.mapImage == null && (GameScreen.mapImage = ImageCache.getImage(6700000)) != null) {
                            GameScreen.mapBuffer = Image.createImage(GameScreen.mapImage.getWidth(), GameScreen.mapImage.getHeight());
                            final Graphics bufferGraphics = GameScreen.mapBuffer.getGraphics();
                            for (int column = 0; column < GameScreen.mapImage.getWidth(); ++column) {
                                bufferGraphics.setColor(ByteUtils.blendColor(Settings.colors[6], Settings.colors[5], column, GameScreen.mapImage.getWidth()));
                                bufferGraphics.drawLine(column, 0, column, GameScreen.mapBuffer.getHeight());
                            }
                        }
                        // Pending server data received during loading is parsed and handled here,
                        // then cleared so it is handled only once.
                        if (MessageHandler.getInstance().pendingData != null) {
                            MessageHandler.getInstance();
                            MessageHandler.handle(MessageParser.getInstance().parse("", MessageHandler.getInstance().pendingData));
                            MessageHandler.getInstance().pendingData = null;
                        }
                        final int imageWidth = GameScreen.mapImage.getWidth();
                        // The bar is centred horizontally, sits around three quarters of the way
                        // down, and shows loadPercent of the gradient: a 120-pixel image at 40%
                        // reveals 48 pixels.
                        screen.drawImageRegion(g, GameScreen.mapImage, GameScreen.mapBuffer, GameScreen.screenWidth / 2 - imageWidth / 2, GameScreen.screenHeight * 3 / 4 - GameScreen.mapImage.getHeight() / 2 - 15, imageWidth * screen.loadPercent / 100, GameScreen.mapImage.getHeight());
                        g.setClip(0, GameScreen.screenHeight / 2, GameScreen.screenWidth, GameScreen.screenHeight / 2);
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        final Font font = g.getFont();
                        final String text = new StringBuffer().append("地图载入中 ").append(screen.loadPercent).append("%").toString();
                        g.setColor(Settings.colors[3]);
                        g.drawString(text, GameScreen.screenWidth / 2 - font.stringWidth(text) / 2, GameScreen.screenHeight * 3 / 4 + GameScreen.mapImage.getHeight() / 2 - 10, 0);
                        final View overlay = ViewManager.getInstance().findView(61);
                        // At 100% the progress image goes back to the cache and both references
                        // are dropped, so a later load fetches them again.
                        if (screen.loadPercent >= 100) {
                            MapRenderer.getInstance();
                            if (GameScreen.mapImage != null) {
                                ImageCache.instance.release(6700000);
                                GameScreen.mapImage = null;
                                GameScreen.mapBuffer = null;
                            }
                        }

                        // View 61, when open, is drawn over the progress screen.
                        if (overlay != null) {
                            overlay.draw(g);
                        }

                        Thread.sleep(1L);
                    }
                }
                catch (InterruptedException ex) {
                    System.out.println(ex.getMessage());
                }
            }
        }
        // Map-loading screen: a full-screen background image with text offset by six character
        // widths from the screen width and halved to centre it.
        if (GameScreen.state == STATE_LOADING_MAP) {
            String str = "正在加载......";
            graphics.setColor(0x0);
            graphics.drawImage(ImageCache.getImage(5810000), 0, 0, 0);
            graphics.setColor(0xff0000);
            int width = GameScreen.screenWidth - Settings.charWidth * 6;
            graphics.drawString(str, width >> 1, GameScreen.screenHeight / 2, 0);
        }
    }

    /**
     * Creates the canvas on first use, which also starts the game thread.
     */
    public static GameScreen getInstance() {
        if (GameScreen.instance == null) {
            GameScreen.instance = new GameScreen();
        }
        return GameScreen.instance;
    }

    /**
     * Clears the lower half of the screen, draws the gradient clipped to clipWidth pixels, then
     * draws the image over its full rectangle.
     */
    private void drawImageRegion(final Graphics graphics, final Image image, final Image background, final int x, final int y, final int clipWidth, final int height) {
        graphics.setColor(0);
        graphics.fillRect(0, GameScreen.screenHeight / 2, GameScreen.screenWidth, GameScreen.screenHeight / 2);
        graphics.setClip(x, y, clipWidth, height);
        graphics.drawImage(background, x, y, 0);
        graphics.setClip(x, y, image.getWidth(), image.getHeight());
        graphics.drawImage(image, x, y, 0);
    }

    @Override
    public final void run() {
        // n counts slow frames in the current 15-second window, and timestamp marks when that
        // window began.
        int n = 0;
        long timestamp = 0L;
        Actor.startTime = System.currentTimeMillis();
        final MainController panel = MainController.getInstance();
        panel.start();

        GameWorld.load();
        ByteUtils.prepare();
        Preloader.load();

        while (GameScreen.gameThread != null) {
            switch(GameScreen.state) {
                // The logo and splash states only repaint, with no sleep between iterations.
                case STATE_LOGO:
                    repaint();
                    break;
                case STATE_LOADING:
                    // Input is cleared before gameplay starts, so a key held during loading is not
                    // acted on.
                    this.keyAction = this.touchState = 0;
                    state = STATE_LOADING_COMPLETE;
                    break;
                case STATE_SPLASH_SCREEN:
                    repaint();

                    break;
                case STATE_LOADING_COMPLETE:
                    try {
                        final long frameStart = System.currentTimeMillis();
                        panel.update();

                        final long updateStart = System.currentTimeMillis();
                        this.manager.update(this.keyAction);
                        GameScreen.frameTimings[10] = (int)(System.currentTimeMillis() - updateStart);
                        if (GameScreen.needsInit) {
                            MapRenderer.getInstance().initialize();
                            GameScreen.needsInit = false;
                        }

                        final long mapStart = System.currentTimeMillis();
                        MapRenderer.getInstance().update(100);
                        GameScreen.frameTimings[6] = (int)(System.currentTimeMillis() - mapStart);
                        // 1 means this frame consumed the press. 2 means a release came in
                        // meanwhile, so the keys are cleared only now, after update has seen them
                        // once.
                        if (this.inputState == 1) {
                            this.inputState = 0;
                        } else if (this.inputState == 2) {
                            this.inputState = 0;
                            this.resetKeys();
                        }
                        final long paintStart = System.currentTimeMillis();
                        // serviceRepaints makes paint finish before the timing is taken, so slot 7
                        // covers the whole paint.
                        this.repaint();
                        this.serviceRepaints();
                        final long paintEnd = System.currentTimeMillis();
                        GameScreen.frameTimings[7] = (int)(paintEnd - paintStart);
                        if (GameWorld.activeWindow != null) {
                            ((MainWindow)GameWorld.activeWindow).animation.tick();
                            if (GameWorld.activeWindow.childWindow != null) {
                                ((ChildWindow)GameWorld.activeWindow.childWindow).animation.tick();
                            }
                        }

                        GameScreen.frameTimings[11] = (int)(System.currentTimeMillis() - frameStart);
                        // Only frames over 150 ms are counted, and a count is judged only on the
                        // first slow frame after its window has ended. For example, 120 slow
                        // frames in one window gives perfLevel 1 and reduceDetail; the very first
                        // slow frame (timestamp 0) just opens a window.
                        if (GameScreen.frameTimings[11] > 150 && !Options.fixedQuality) {
                            if (System.currentTimeMillis() - timestamp < 15000L) {
                                ++n;
                            }
                            else {
                                if (n >= 150) {
                                    perfLevel = 2;
                                    GameWorld.reduceDetail();
                                }
                                else if (n >= 100) {
                                    perfLevel = 1;
                                    GameWorld.reduceDetail();
                                }
                                else if (n >= 50) {
                                    perfLevel = 0;
                                }
                                n = 0;
                                timestamp = System.currentTimeMillis();
                            }
                        }

                        // Sleeps out the rest of the frame: with an interval of 100 ms and 60 ms
                        // spent, it sleeps 40 ms.
                        final long remaining = Settings.frameInterval - (System.currentTimeMillis() - frameStart);
                        if (remaining > 0L) {
                            Thread.sleep(remaining);
                        }

                        MapRenderer.recordFrameTime(System.currentTimeMillis() - frameStart);
                        break;
                    }
                    catch (Exception ex) {
                        GameScreen.needsInit = false;
                        ex.printStackTrace();
                        break;
                    }
                case STATE_LOADING_MAP:
                    repaint();
                    serviceRepaints();
                    break;
            }

            // Checked on every loop pass in every state: after 14400000 ms (4 hours) without a
            // session request, it sends a login request if none was ever made, and otherwise asks
            // the player to log in again and sends a session update.
            if (System.currentTimeMillis() - AccountClient.lastSessionTime > 14400000L) {
                if (AccountClient.lastSessionTime == 0L) {
                    StringBuilder sb = new StringBuilder();
                    AccountClient.request(sb.append("/bizcontrol/LoginOnlineGame?sender=").append(511).append("&cpId=").append(AccountClient.cpId).append("&cpServiceId=").append(AccountClient.cpServiceId).append("&fid=").append(AccountClient.channelId).toString());
                } else {
                    MainController.showMessage("请重新登入游戏", false);
                    StringBuilder sb2 = new StringBuilder();
                    AccountClient.request(sb2.append("/bizcontrol/UpdateSession?sender=").append(511).append("&cpId=").append(AccountClient.cpId).append("&cpServiceId=").append(AccountClient.cpServiceId).append("&channelId=").append(AccountClient.channelId).toString());
                }
                AccountClient.lastSessionTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Restarts the wait clock, so both timeouts count from this call.
     */
    public static void setWait(final boolean waiting, final boolean connecting) {
        GameScreen.waitStart = System.currentTimeMillis();
        GameScreen.waiting = waiting;
        GameScreen.connecting = connecting;
    }

    /**
     * Scrolls the first message of the vector three pixels left per call, on a bar clipped to
     * [left, right]. When the label has moved fully past left, the message is removed and null is
     * returned, so the next call builds a label for the next message.
     */
    public static TextLabel drawMessage(final Graphics graphics, final Vector messages, TextLabel label, final int left, final int right, final int top) {
        if (messages != null && messages.size() > 0) {
            if (label == null) {
                label = new TextLabel(3000, 0, 1, 4, -1);
                label.setText((String) messages.elementAt(0), false);
                label.setSize(right, top);
                final TextLabel measured = label;
                int totalWidth = 0;
                if (label.lines.size() <= 0) {
                    totalWidth = 0;
                }
                else {
                    // Content width is the sum of the width of the last text run on each wrapped
                    // line.
                    for (int lineIndex = 0; lineIndex < measured.lines.size(); ++lineIndex) {
                        final Vector line = (Vector)measured.lines.elementAt(lineIndex);
                        totalWidth += ((TextRun)line.elementAt(line.size() - 1)).width;
                    }
                }
                label.setContentSize(totalWidth, 0);
            }

            final int contentWidth = label.contentWidth;
            final int labelX = label.x;
            // Each call moves the label 3 pixels left. With label.x 10 and width 50, it is drawn
            // from 7, and the bar spans 7 to 57 clipped to the bounds.
            final int startX = labelX - 3;
            if (startX + contentWidth > left) {
                int clipLeft = startX;
                if (startX < left) {
                    clipLeft = left;
                }
                int clipRight = startX + contentWidth;
                if (clipRight > right) {
                    clipRight = right;
                }
                ByteUtils.fillBar(graphics, clipLeft, top, clipRight - clipLeft, Settings.font.getHeight(), right);
                label.x = (short)startX;
                label.y = (short)top;
                label.draw(graphics);
                return label;
            }
            messages.removeElementAt(0);
            return null;
        }
        return null;
    }

    /**
     * A target of 0 is ignored. Values over 100 are clamped, so 130 becomes 100. A changed value
     * is painted at once, and the 5 ms sleep gives other threads time to run.
     */
    public final void setLoadProgress(final int targetPercent) {
        if (targetPercent == 0) {
            return;
        }
        GameScreen.targetPercent = targetPercent;
        GameScreen.targetPercent = (targetPercent > 100) ? 100 : GameScreen.targetPercent;
        if (this.loadPercent != GameScreen.targetPercent) {
            this.repaint();
            this.serviceRepaints();
        }
        try {
            Thread.sleep(5L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    private void resetKeys() {
        GameScreen.lastKeyAction = this.touchState = this.keyAction = 0;
    }

    /**
     * keyAction and touchState are cleared on release unless a press is still waiting for a frame;
     * then run clears them, with lastKeyAction, after that frame.
     */
    public final void keyReleased(final int n) {
        if (this.inputState == 0) {
            this.resetKeys();
        }
        else {
            this.inputState = 2;
        }
        // The release is always reported with code 0, whichever key was released.
        this.manager.onKeyReleased(0);
        if (this.inputState != 2) {
            this.keyAction = this.touchState = 0;
        }
    }

    public final void keyPressed(final int n) {
        // Input is dropped while waiting on the network. On the logo, any key skips it and does
        // nothing else.
        if (!GameScreen.connecting) {
            if (!GameScreen.waiting) {
                if (GameScreen.state == STATE_LOGO) {
                    MainController.skipLogo();
                    return;
                }
                keyFlags |= 2;
                // Key code 42 toggles starOn on each press.
                if (n == 42) {
                    if (GameScreen.starOn) {
                        GameScreen.starOn = false;
                    }
                    else {
                        GameScreen.starOn = true;
                    }
                }
                final int keyCode = n;
                final GameScreen screen = this;
                short keyAction = 0;
                // Soft keys (slots 9-18) also record lastKeyAction.
                int n2 = 9;
                while (true) {
                    final int lastSoftKey = 18;
                    if (n2 > lastSoftKey) {
                        break;
                    }
                    if (keyCode == screen.keyMap[n2]) {
                        keyAction = lastKeyAction = Settings.keyCodes[n2];
                        break;
                    }
                    ++n2;
                }
                // Key -8 is passed on directly as -8. Any other key is also searched among the
                // direction slots 0-8, and a match there replaces a soft-key match; an unmatched
                // key gives action 0.
                if (keyCode != -8) {
                    int n3 = 0;
                    final int lastDirectionKey = 8;
                    while (n3 <= lastDirectionKey) {
                        if (keyCode == screen.keyMap[n3]) {
                            keyAction = Settings.keyCodes[n3];
                            break;
                        }
                        ++n3;
                    }
                }
                else {
                    lastKeyAction = (short)-8;
                    keyAction = (short)-8;
                }
                screen.keyAction = keyAction;
                // Bit 2 of keyFlags is set only while the key is being mapped.
                keyFlags &= ~2;
                // Marks the press as pending so run keeps keyAction for one frame even if the
                // release comes first.
                this.inputState = 1;
                try {
                    this.manager.onKeyPressed(this.keyAction);
                    return;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Makes sure the canvas exists, then clears all key state.
     */
    public static void reset() {
        getInstance();
        getInstance();
        final GameScreen screen = getInstance();
        screen.resetKeys();
    }

    @Override
    protected final void pointerDragged(final int x, final int y) {
        if (!GameScreen.connecting) {
            if (!GameScreen.waiting) {
                // A drag counts as input for the next frame and is also reported to
                // MessageHandler.
                this.manager.onPointerDragged(x, y);
                this.inputState = 1;
                MessageHandler.getInstance().onInput(0);
            }
        }
    }

    @Override
    protected final void pointerPressed(final int x, final int y) {
        if (!GameScreen.connecting) {
            if (!GameScreen.waiting) {
                // Unlike a key press, a tap on the logo skips it and then also goes on to the
                // views.
                if (GameScreen.state == STATE_LOGO) {
                    MainController.skipLogo();
                }
                // Taps go to the views only when there is no active window, its flag 32 is clear,
                // or it has a focused element.
                if (GameWorld.activeWindow == null || (GameWorld.activeWindow.getFlags() & 32) == 0 || GameWorld.activeWindow.focus != null) {
                    this.inputState = 1;
                    keyFlags |= 1;
                    this.manager.onPointerPressed(x, y);
                }
            }
        }
    }

    @Override
    protected final void pointerReleased(final int x, final int y) {
        if (!GameScreen.connecting) {
            if (!GameScreen.waiting) {
                if (GameWorld.activeWindow == null || (GameWorld.activeWindow.getFlags() & 32) == 0 || GameWorld.activeWindow.focus != null) {
                    // The same deferred clearing as keyReleased: a release that arrives before run
                    // has consumed the press is left for run to clear.
                    if (this.inputState == 0) {
                        this.resetKeys();
                    }
                    else {
                        this.inputState = 2;
                    }
                    try {
                        this.manager.onPointerReleased(x, y);

                        return;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Calling this again while the thread exists does nothing.
     */
    private void startGameThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    private static short[] loadKeyMap() {
        short[] array = new short[45];
        int index = 0;
        try {
            final DataReader reader = new DataReader("/keys.o");
            while (reader.hasNext()) {
                // Each value read is narrowed to a byte, so codes stay within -128 to 127. A file
                // with more than 45 entries throws, and the exception is caught with the first 45
                // kept.
                array[index] = (byte)reader.read();
                ++index;
            }
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        // With no entries read, slots 0-18 take Settings.keyCodes, so each key code maps to its
        // own action.
        if (index == 0) {
            for (int i = 0; i < 19; ++i) {
                array[i] = Settings.keyCodes[i];
            }
        }
        return array;
    }
}
