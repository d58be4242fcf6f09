package work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import unnamed.Phone;

public class MyMidletTest {

    @Test
    public void startShowsTheGameCanvas() throws Exception {
        Phone.start(MyMidlet.class.getName());
        Object shown = Phone.current();
        assertEquals("unnamed.GameView", shown.getClass().getName());
        // the canvas is the game's one instance, as the MIDlet's class loader sees it
        Object instance = shown.getClass().getMethod("getInstance").invoke(null);
        assertSame(instance, shown);
    }
}
