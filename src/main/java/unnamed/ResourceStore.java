/*
 * Holds an id and short flags and may wrap a FloatingEffect made at its owner's position; a static
 * list records ids.
 */
package unnamed;

import java.util.Vector;

public final class ResourceStore extends MapObject
{
  private int id = 0;
  private short flags;
  public FloatingEffect body;
  public static byte[] sharedBytes1;
  public static byte[] sharedBytes2;
  public static byte[] sharedBytes3;
  public static byte[] sharedBytes4;
  public static IntVector idRegistry = new IntVector();
  public static Vector pendingEntities = new Vector();

  /**
   * Returns true for a value seen before; otherwise records it and returns false, so each value is
   * stored once.
   */
  public static boolean registerId(int value)
  {
    for (int i = 0; i < idRegistry.count; i++)
    {
      int j;
      if ((j = idRegistry.elementAt(i)) == value)
        return true;
    }
    idRegistry.addElement(value);
    return false;
  }

  public ResourceStore(int id, int modelId, MapObject owner)
  {
    this.id = id;
    // Ids above 40100 get 700000 added unless their hundred-thousands digit is already 7; only
    // 740100 to 7500000 builds a body, so 40500 becomes 740500. Otherwise body stays null and
    // update must not be called.
    if (modelId > 40100) {
      if (modelId / 100000 != 7)
	modelId += 700000;

      if ((modelId < 740100) || (modelId > 7500000))
        return;
      body = new FloatingEffect(owner.x, owner.y, modelId, -999, owner);
      body.removed = true;
    }
  }
  public final int getId() {
    return id;
  }

  public final short getFlags() {
    return flags;
  }

  public final void setFlags(short flags) {
    this.flags = flags;
  }

  public final void update(int value) {
    body.update(value);
  }
}
