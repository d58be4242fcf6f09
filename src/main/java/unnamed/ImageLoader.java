/*
 * Loads images by id on one background thread, started by the first accepted request to the shared
 * instance. requestImage appends ids under the instance lock; each worker pass loads the ids
 * present when it starts, puts ids that yield no image in failedIds so they are not queued again,
 * and keeps only ids added meanwhile. A static check compares values from GameUtil.loadPackageInfo
 * with the runtime.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageLoader implements Runnable
{
  private Thread worker;
  private static ImageLoader instance;
  private IntVector pendingIds = new IntVector(5);
  public static IntVector failedIds = new IntVector(5);
  private static long lastLoadMillis;
  private static Vector probeValues = null;

  public static ImageLoader getInstance()
  {
    if (instance == null)
      instance = new ImageLoader();
    return instance;
  }

  public final synchronized void requestImage(int id)
  {
    if ((id != 0) && (pendingIds.indexOf(id) == -1) && (failedIds.indexOf(id) == -1)) {
      pendingIds.addElement(id);
      ImageLoader imageLoader;
      if (worker == null) {
          (imageLoader = this).worker = new Thread(imageLoader);
          imageLoader.worker.start();
      }
    }
  }

  public final void run()
  {
    while (worker != null)
      try {
        long l = System.currentTimeMillis();
        IntVector queue;
        int j = (queue = pendingIds).count;
        for (int k = 0; k < j; k++) {
          int id;
          Image image;
          if ((image = Glyph.getOrLoadImage(id = pendingIds.elementAt(k))) == null)
            failedIds.addElement(id);
        }
        // Ids appended while loading sit from index j on; they move into a fresh list under the
        // lock so concurrent requests are kept.
        synchronized (this) {
          IntVector rest = new IntVector(5);
          for (int k = j; k < pendingIds.count; k++)
            rest.addElement(pendingIds.elementAt(k));
          pendingIds = rest;
        }
        lastLoadMillis = System.currentTimeMillis() - l;
	// 每隔80ms查询一次队列
        if (80 - lastLoadMillis > 0L)
          Thread.sleep(80 - lastLoadMillis);
      } catch (Exception e) {
	e.printStackTrace();
      }
  }

  public static boolean checkEnvironment()
  {
    if (probeValues == null) {
      probeValues = GameUtil.loadPackageInfo();
    }
    if (probeValues.size() == 0) {
      return true;
    }
    // Each probe gives 2 or 1 on a match and 16 otherwise, so the result is true when either class
    // loads or total memory equals either stored value; an empty list also passes. Example: only
    // the element-0 memory match gives 17, and 17 & 3 is 1.
    int i = probeFirstClass() | probeSecondClass() | (Runtime.getRuntime().totalMemory() == Long.parseLong((String)probeValues.elementAt(1)) ? 2 : 16) | (Runtime.getRuntime().totalMemory() == Long.parseLong((String)probeValues.elementAt(0)) ? 1 : 16);
    return (i & 0x3) != 0;
  }

  private static int probeFirstClass()
  {
    try {
      if (Class.forName((String)probeValues.elementAt(4)) == null)
        return 16;
      return 2;
    } catch (ClassNotFoundException e) {
    }
    return 16;
  }

  private static int probeSecondClass()
  {
    try {
      if (Class.forName((String)probeValues.elementAt(5)) == null)
        return 16;
      return 2;
    } catch (ClassNotFoundException e) {
    }
    return 16;
  }
}
