package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for map entities; update and draw do nothing unless overridden.
 */
public abstract class MapObject
{
    public short col;
    public short row;

    public int x, y;

    public byte type;

    public Actor owner;

    public MapObject() {
        // empty
    }

    public void update(int time) {
        // empty
    }

    public void draw(Graphics g) {
        // empty
    }
}
