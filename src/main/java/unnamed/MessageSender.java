/*
 * Background loader that swaps freshly loaded sprites into map objects one request at a time, plus
 * a batch routine that fills the shared frame cache. enqueueRequest appends to four parallel
 * queues and starts a worker thread if none is running. The worker handles the head entry every 40
 * ms, and once the queues are empty it clears its thread reference and exits, so the next request
 * starts a new worker.
 */
package unnamed;

import java.util.Vector;

public final class MessageSender
        implements Runnable
{
    /**
     * Target objects; each index lines up with itemIds, counts and requestTypes.
     */
    private Vector mySprites;
    private IntVector counts;
    private AnimSet primaryCooldowns;
    private AnimSet secondaryCooldowns;
    private AnimSet extraCooldowns;
    /**
     * Request kind per queued entry; only kind 2 loads anything, other kinds are just removed.
     */
    private IntVector requestTypes;
    private IntVector itemIds;
    private static MessageSender instance;
    /**
     * Non-null while a worker runs; it is tested and set or cleared under the class lock.
     */
    private static Thread workerThread = null;

    public MessageSender() {
        new IntVector();
        new IntVector();
        this.mySprites = new Vector();
        this.counts = new IntVector();
        this.primaryCooldowns = new AnimSet();
        this.secondaryCooldowns = new AnimSet();
        new AnimSet();
        this.extraCooldowns = new AnimSet();
        new IntVector();
        this.requestTypes = new IntVector();
        new IntVector();
        this.itemIds = new IntVector();
    }

    public static MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    public final void enqueueRequest(int itemId, int count, MapObject target)
    {
        // Once GameWorld.recordB is set, items whose id divided by 100 is 7529 are not queued
        // again.
        if ((itemId / 100 == 7529) && (GameWorld.recordB != null)) {
            return;
        }
        this.itemIds.addElement(itemId);
        this.mySprites.addElement(target);
        this.counts.addElement(count);
        this.requestTypes.addElement(2);

        // Data is queued before the lock, so a worker about to stop either sees the new entry or
        // has already cleared workerThread, letting this call start a new one.
        synchronized (MessageSender.class) {
            if (workerThread == null) {
                workerThread = new Thread(this);
                workerThread.start();
            }
        }
    }

    public final void run()
    {
        while (workerThread != null)
        {
            try {
                System.currentTimeMillis();
                if (this.requestTypes.count > 0) {
                    switch (this.requestTypes.elementAt(0))
                    {
                    case 2:
                        try {
                            int itemId = this.itemIds.elementAt(0);
                            MapObject target = (MapObject)this.mySprites.elementAt(0);
                            // Loads into a throwaway object and copies the sprite over only if it
                            // has data, keeping the target's own sprite id.
                            MapObject loaded = new MapObject() {};
                            int count = this.counts.elementAt(0);
                            int resourceId = target.sprite.id;
                            loaded.load(itemId, count);
                            if (loaded.sprite.data != null) {
                                target.setSprite(loaded.sprite);
                                target.sprite.id = resourceId;
                                if (itemId / 100 == 7529) {
                                    (GameWorld.recordB = loaded.sprite).id = 7529;
                                }
                            }
                            // The head is removed on success and on failure alike, so one bad item
                            // does not block the queue.
                            this.itemIds.removeElementAt(0);
                            this.mySprites.removeElementAt(0);
                            this.counts.removeElementAt(0);
                        }
                        catch (Exception e) {
                            this.itemIds.removeElementAt(0);
                            this.mySprites.removeElementAt(0);
                            this.counts.removeElementAt(0);
                        }
                        break;
                    default:
                        break;
                    }
                    this.requestTypes.removeElementAt(0);
                    Thread.sleep(40L);
                    continue;
                }
                // Queue drained: let the next request start a new worker
                synchronized (MessageSender.class) {
                    // Checked again under the lock, pairing with the check in enqueueRequest.
                    if (this.requestTypes.count == 0) {
                        workerThread = null;
                        return;
                    }
                }
            }
            catch (Exception e) {
                this.requestTypes.removeElementAt(0);
            }
        }

        // Reached only when the loop ends because workerThread became null, not through the return
        // above.
        this.primaryCooldowns.clear();
        this.secondaryCooldowns.clear();
        this.extraCooldowns.clear();
    }

    /**
     * For each non-zero id, reuses the cached frame or builds one from rawImages at the same
     * index: type 0 uses imageData as well, type 1 does not. The method then records ownerId on
     * the frame. Ids without raw data, or with another type, are skipped. Marks packet loaded at
     * the end, even when every id is zero; a null id list returns without marking.
     */
    public static void loadImageBatch(int[] imageIds, int type, byte[][] rawImages, int ownerId, byte[] imageData, Sprite packet)
    {
        if (imageIds == null) {
            return;
        }
        int imgLength = imageIds.length;
        for (int i = 0; i < imgLength; i++) {
            int imageId;
            if ((imageId = imageIds[i]) != 0) {
                // Lookup and insert run under one lock, so two callers of this method cannot both
                // build the same frame.
                synchronized (Glyph.imageCache) {
                    Glyph image;
                    if ((image = (Glyph)Glyph.frameCache.get(imageId)) == null)
                    {
                        if (type == 0) {
                            if (i < rawImages.length)
                                image = Glyph.createRoleImage(imageId, rawImages[i], imageData);
                        }
                        else if ((type == 1) && 
                                (i < rawImages.length)) {
                            image = Glyph.createSingleImage(imageId, rawImages[i]);
                        }

                        if (image != null) {
                            image.layout.addElement(ownerId);

                            Glyph.frameCache.put(imageId, image);

                            System.currentTimeMillis();
                        }
                    }
                    else
                    {
                        image.layout.addElement(ownerId);

                        System.currentTimeMillis();
                    }
                }
            }
        }

        packet.lastLoaded = true;
    }
}
