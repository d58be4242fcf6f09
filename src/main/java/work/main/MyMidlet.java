package work.main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;

/*
 * The game's MIDlet. It keeps the running instance for the classes that end the game, open a URL
 * or switch the shown screen, and on start shows the game canvas, which starts the game thread.
 */
public class MyMidlet extends MIDlet {

    public static MyMidlet m_Midlet;

    public MyMidlet() {
        m_Midlet = this;
    }

    public static void setDisplayable(Displayable d) {
        Display.getDisplay(m_Midlet).setCurrent(d);
    }

    protected void startApp() {
        setDisplayable(GameView.getInstance());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exit(boolean unconditional) {
        destroyApp(unconditional);
        notifyDestroyed();
    }
}
