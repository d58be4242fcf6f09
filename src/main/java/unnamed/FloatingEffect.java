/*
 * Manages short-lived visual effects: an animated sprite effect, or a rising icon or text label
 * over a map object. A sprite effect takes its position from an anchor's map position (mode 0),
 * its own map x/y (mode 1) or its own screen x/y (mode 2). paint draws the effect and, in modes 1
 * and 2, also advances it through update. update ends an effect through removeSelf when its
 * animation finishes, its lifetime runs out, ten seconds pass, or a sprite-less effect has floated
 * past 15 pixels. removeSelf takes the effect out of the static activeEffects list and its
 * anchor's effects list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FloatingEffect extends MapObject {
    private Sprite sprite;
    /**
     * -1 means the effect runs until the sprite's last frame; a positive value is a duration in
     * milliseconds from startTime; 0 leaves only the ten-second cap.
     */
    private int lifeTime;
    /**
     * Every constructor leaves this false; while true, update takes the effect out of
     * activeEffects on each call.
     */
    private boolean registered;
    public byte mode;
    public static Vector activeEffects = new Vector(1);
    public MapObject anchor;
    private String text;
    /**
     * Pixels the icon or text has drifted; update adds 3 while it is below 9, then 1, and removes
     * the effect once it exceeds 15.
     */
    private int floatOffset;
    private long startTime;
    /**
     * Set from flag only when text is non-empty; 0 makes the text sink and use colorTable[7], any
     * other value makes it rise in colorTable[5].
     */
    private byte textMode;
    public int effectId;
    public boolean removed;
    private Glyph badge;
    /**
     * Keyed by effectId / 100, so ids 1201 and 1250 share entry 12.
     */
    public static ChildList spriteCache = new ChildList();

    public FloatingEffect(int x, int y, int effectId, int durationMs) {
        this.lifeTime = -1;
        this.registered = true;
        this.mode = 0;
        this.text = "";
        this.floatOffset = 0;
        this.removed = false;
        this.initEffect(x, y, effectId, durationMs);
    }

    public FloatingEffect(int x, int y, int effectId, int durationMs, MapObject anchor) {
        this.lifeTime = -1;
        this.registered = true;
        this.mode = 0;
        this.text = "";
        this.floatOffset = 0;
        this.removed = false;
        this.initEffect(x, y, effectId, durationMs);
        this.anchor = anchor;
    }

    /**
     * Icon or text effect with no sprite; life is stored but only the sprite branches of update
     * read it, and a null anchor switches mode to 1.
     */
    public FloatingEffect(int x, int y, String text, Glyph icon, int life, MapObject anchor, int flag) {
        this.lifeTime = -1;
        this.registered = true;
        this.mode = 0;
        this.text = "";
        this.floatOffset = 0;
        this.removed = false;
        this.registered = false;
        this.lifeTime = life;
        this.x = x;
        this.y = y;
        this.badge = icon;
        this.text = text;
        this.startTime = System.currentTimeMillis();
        this.anchor = anchor;
        if (anchor == null) {
            this.mode = 1;
        }

        if (!"".equals(text)) {
            this.textMode = (byte)flag;
        }

    }

    private void initEffect(int x, int y, int effectId, int durationMs) {
        this.registered = false;
        this.lifeTime = durationMs;
        this.x = x;
        this.y = y;
        this.floatOffset = 0;
        this.effectId = effectId;
        // The first request for a group loads the sprite and caches it; later requests build a new
        // Sprite sharing the cached data, ids and image cache, so each effect keeps its own frame
        // position.
        Sprite s2 = (Sprite)spriteCache.get(effectId / 100);
        if (s2 == null) {
            this.sprite = Sprite.getSprite(effectId / 100, 0, 0);
            if (this.sprite != null) {
                spriteCache.put(effectId / 100, this.sprite);
            }
        } else {
            Sprite s;
            if (s2 == null) {
                s = null;
            } else {
                // 共用快取中的資料建立新的 Sprite
                s = new Sprite();
                s.data = s2.data;
                s.ids = s2.ids;
                s.imageCache = s2.imageCache;
            }

            this.sprite = s;
        }

        if (this.sprite != null) {
            // effectId is replaced by the loaded sprite's own id, which is the value paint tests
            // against 1001.
            this.effectId = this.sprite.id;
            this.sprite.setFrame(0);
        }

        this.startTime = System.currentTimeMillis();
    }

    public final void paint(Graphics g) {
        if (this.sprite != null) {
            int tx = 0;
            int ty = 0;
            // In mode 0 the anchor's position is used and update is not called here.
            if (this.mode == 0) {
                tx = MapManager.getInstance().toViewX(this.anchor.x);
                ty = MapManager.getInstance().toViewY(this.anchor.y);
            } else if (this.mode == 1) {
                this.update(0);
                tx = MapManager.getInstance().toViewX(this.x);
                ty = MapManager.getInstance().toViewY(this.y);
            } else if (this.mode == 2) {
                this.update(0);
                // Resetting lifeTime on each paint makes mode 2 effects end at the animation's
                // last frame or the ten-second cap, never by duration.
                this.lifeTime = -1;
                tx = this.x;
                ty = this.y;
            }

            // Id 1001 is advanced but not drawn.
            if (this.effectId != 1001 && this.sprite != null) {
                this.sprite.draw(tx, ty, g);
            }
        } else if (this.badge != null) {
            // Icon centred on the anchor 60 pixels above it, lifted by floatOffset.
            int tx = MapManager.getInstance().toViewX(this.anchor.x - (this.badge.getWidth() >> 1));
            int ty = MapManager.getInstance().toViewY(this.anchor.y - 60);
            this.badge.draw(g, tx, ty - this.floatOffset, 0);
        } else if (this.text.length() > 0) {
            int colorIdx = Config.colorTable[5];
            if (this.textMode == 0) {
                colorIdx = Config.colorTable[7];
            }

            int tx = MapManager.getInstance().toViewX(this.anchor.x - (Config.smallFont.stringWidth(this.text) >> 1));
            int ty = MapManager.getInstance().toViewY(this.anchor.y - 60);
            if (this.textMode != 0) {
                GameUtil.drawShadowTextDefault(g, this.text, tx, ty - this.floatOffset, colorIdx, 0);
            } else {
                GameUtil.drawShadowTextDefault(g, this.text, tx, ty + this.floatOffset, colorIdx, 0);
            }
        }

    }

    public final void update(int dt) {
        if (this.sprite != null) {
            this.sprite.advanceFrame();
            if (this.registered) {
                activeEffects.removeElement(this);
            }

            if (this.lifeTime == -1) {
                // With 8 parts the effect is removed once getFrameTick reaches 7.
                if (this.sprite.getFrameTick() >= this.sprite.getPartCount() - 1) {
                    this.removeSelf();
                }
            } else if (this.lifeTime > 0 && System.currentTimeMillis() - this.startTime > (long)this.lifeTime) {
                this.removeSelf();
            }

            // This cap is checked even when removeSelf already ran above; a second removeElement
            // on an absent element just returns false.
            if (System.currentTimeMillis() - this.startTime > 10000L) {
                this.removeSelf();
                return;
            }
        } else {
            // Offset runs 0, 3, 6, 9, 10 … 16, so the effect is removed on the eleventh update.
            if (this.floatOffset > 15) {
                this.removeSelf();
                return;
            }

            if (this.floatOffset >= 9) {
                this.floatOffset += 1;
            } else if (this.floatOffset < 9) {
                this.floatOffset += 3;
            }
        }

    }

    public final void removeSelf() {
        if (this.anchor != null) {
            this.anchor.effects.removeElement(this);
        }

        // Dropping the sprite in mode 2 means a later paint takes the icon or text branches
        // instead.
        if (this.mode == 2) {
            this.sprite = null;
        }

        activeEffects.removeElement(this);
    }
}
