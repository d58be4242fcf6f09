/*
 * Holds an entity id, a short flag word and an optional FloatingEffect body built from a type
 * code; the static idRegistry keeps every id passed to registerId so repeats can be detected.
 */
package unnamed;

import java.util.Vector;

public final class Actor extends MapObject {
    private int entityId;
    private short state;

    public FloatingEffect body;
    public static byte[] tableA;
    public static byte[] tableB;
    public static byte[] tableC;
    public static byte[] tableD;

    public static IntVector idRegistry;
    public static Vector pendingList;

    /**
     * Linear scan: returns true for an id already present, otherwise appends it and returns false,
     * so a second call with the same id returns true.
     */
    public static boolean registerId(int id) {
        for (int i = 0; i < idRegistry.count; ++i) {
            if (!(idRegistry.elementAt(i) != id)) {
                return true;
            }
        }
        idRegistry.addElement(id);
        return false;
    }

    public Actor(int itemId, int bodyType, MapObject context) {
        entityId = 0;
        entityId = itemId;
        // Codes above 40100 without 7 as their hundred-thousands digit get 700000 added: 40200
        // becomes 740200 and gets a body, while 705000 stays below 740100 and gets none.
        if (bodyType > 40100) {
            if (bodyType / 100000 != 7) {
                bodyType += 700000;
            }
            if (bodyType >= 740100 && bodyType <= 7500000) {
                body = new FloatingEffect(context.x, context.y, bodyType, -999, context);
                body.removed = true;
            }
        }
    }

    @Override
    public final int getId() {
        return entityId;
    }

    @Override
    public final short getFlags() {
        return state;
    }

    @Override
    public final void setFlags(short state) {
        this.state = state;
    }

    /**
     * Needs a body made by the constructor.
     */
    public final void update(int dt) {
        body.update(dt);
    }

    static {
        idRegistry = new IntVector();
        pendingList = new Vector();
    }
}
