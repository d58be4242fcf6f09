package unnamed;

import java.util.Vector;

public final class Actor extends MapObject {
    private int entityId;
    private short state;

    public Body body;
    public static byte[] tableA;
    public static byte[] tableB;
    public static byte[] tableC;
    public static byte[] tableD;

    public static IdList idRegistry;
    public static Vector pendingList;

    /**
     * Returns true if the id is already registered. Otherwise it records the id and returns false.
     */
    public static boolean registerId(int id) {
        for (int i = 0; i < idRegistry.count; ++i) {
            if (!(idRegistry.get(i) != id)) {
                return true;
            }
        }
        idRegistry.add(id);
        return false;
    }

    public Actor(int itemId, int bodyType, GameContext context) {
        entityId = 0;
        entityId = itemId;
        // Types above 40100 are moved into the 700000 range. Example: 40200 becomes 740200.
        if (bodyType > 40100) {
            if (bodyType / 100000 != 7) {
                bodyType += 700000;
            }
            // A Body is created only for types in this range.
            if (bodyType >= 740100 && bodyType <= 7500000) {
                body = new Body(context.x, context.y, bodyType, -999, context);
            }
            body.active = true;
        }
    }

    @Override
    public final int getEntityId() {
        return entityId;
    }

    @Override
    public final short getState() {
        return state;
    }

    @Override
    public final void setState(short state) {
        this.state = state;
    }

    /**
     * Requires body to be set by the constructor.
     */
    public final void update(int dt) {
        body.update(dt);
    }

    static {
        idRegistry = new IdList();
        pendingList = new Vector();
    }
}
