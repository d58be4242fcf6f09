/*
 * Holds the current map: it loads a map's tile, object, chunk and collision records by id, builds
 * the Camera that scrolls and buffers the tiles, and each frame paints the tile buffer, the
 * overlay tiles, the focus cursor and the y-sorted objects. One shared instance from getInstance
 * keeps the per-map object lists. Downloaded buffers, triggers and the write position are static,
 * so they outlive that instance. refreshObjects rebuilds the visible and drawable lists through
 * updateObject, which keeps objects near the player and drops the rest from the world lists.
 * selectTarget, findNextTarget and findQueuedTarget then pick focus targets from those lists.
 * appendData and appendChunk grow byte buffers piece by piece at one shared writeOffset, so pieces
 * for one buffer must arrive in order and not be mixed with pieces for another buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapManager {

    /**
     * Bit 1 is set by prepareMap once a Camera exists; paint draws nothing until then.
     */
    private byte flags;
    
    /**
     * Value of the trigger matched by the last checkTriggers call; zero means no match. reset also
     * clears it.
     */
    private static byte triggerValue;
    
    /**
     * Objects and map tiles to paint, kept in ascending y order by insertSorted so that objects
     * further down the screen are painted later, over the ones above them.
     */
    public Vector drawables;


    /**
     * Objects near the player. update ticks these each frame, and the targeting searches read from
     * this list.
     */
    public Vector visibleObjects;
    public Vector monsters; // monsters array
    public int mapY;
    public int mapX;
    private String mapName;
    
    /**
     * Each element is a Variant[] read by checkTriggers: [0] is a ByteValue holding the trigger
     * value, [1] is the x coordinate and [2] is the y coordinate.
     */
    public static Vector triggers;
    /**
     * staticData, tileData, objectData and scriptData are grown piece by piece by appendData with
     * types 0, 3, 4 and 7.
     */
    public static byte[] staticData;
    public static byte[] tileData;
    /**
     * Set by setDecodedData with type 1 or loaded from the mask record. While it is null,
     * prepareMap builds the Camera in chunked mode.
     */
    public static byte[] collisionData;
    public static byte[] objectData;
    public static byte[] scriptData;
    
    private static MapManager instance;

    /**
     * Effect sprite, loaded only once. While it runs, paint draws it at cursorX/cursorY, which are
     * map coordinates shifted by the scroll.
     */
    public static Sprite audio;
    public static int cursorX = 0;
    public static int cursorY = 0;

    /**
     * Map size in pixels, at 20 pixels per tile: columns * 20 and rows * 20.
     */
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    /**
     * Map size when each tile takes 20 / maxVisibleRows pixels, using integer division.
     */
    public static int scaledWidth;
    public static int scaledHeight;
    public Camera tileMap;
    public int mapId;
    /**
     * Header value that failed to match the checksum in loadMap; sendUpdate reports it.
     */
    private int errorCode;
    
    /**
     * Filled by getObjectAt with the objects under a tap; selectByName picks from this list.
     */
    public static Vector reachableObjects = new Vector();
    /**
     * Per-chunk byte buffers, filled by appendChunk or loaded whole by loadChunks.
     */
    public static byte[][] chunks;
    /**
     * Chunk that appendChunk last wrote to; a different chunk index restarts writeOffset at 0.
     */
    private int chunkIndex;
    /**
     * Position where the next appended piece is copied. It is shared by appendChunk and
     * appendData, so it is only meaningful for the buffer currently being filled.
     */
    public static int writeOffset;

    /**
     * Tile distance limits tried from smallest to largest. selectTarget and findNextTarget widen
     * the search one step at a time until a candidate is found.
     */
    public static int[] searchRanges = (new int[] {
        2, 3, 4, 6
    });
    public static int[] searchRangesWide = (new int[] {
        2, 3, 4, 8
    });
    /**
     * Objects already handed out by findNextTarget, so that repeated calls cycle through different
     * targets. refreshObjects clears it, as does running out of ranges.
     */
    private static Vector targetHistory = new Vector();
    /**
     * Group objects of type 64, collected by refreshObjects.
     */
    private static Vector pendingBlocks = new Vector();


    // singleton
    public static MapManager getInstance() {
        if (instance == null)
            instance = new MapManager();
        return instance;
    }

    /**
     * The shared statics (triggers, the audio sprite, the character effect sprite) are created
     * only while they are null, so an instance built after clearInstance reuses the existing ones.
     */
    public MapManager() {
        mapName = "";

        drawables = new Vector(5);
        visibleObjects = new Vector(5);
        if (triggers == null) {
            triggers = new Vector(5);
        }
        if (audio == null) {
            audio = Sprite.loadSprite("57", Config.pathParts[3], 0);
            audio.setFrame(0);
        }
        if (CharacterState.effectSprite == null) {
            CharacterState.effectSprite = Sprite.loadSprite("53", Config.pathParts[3], 0);
        }
      
    }

    public final boolean isBlocked(int x, int y) {
        if (tileMap == null) {
            return true;
        }
        if (y >= tileMap.getRowCount() || x >= tileMap.getColumnCount() || x < 0 || y < 0)
            return true;
        if (tileMap.seenFlags == null) {
            return true;
        }
       
        // Tiles are numbered row by row, one bit each. For example, with 30 columns, tile (5,2)
        // gives index 65, which is byte 8, bit 1.
        int idx = y * tileMap.getColumnCount() + x;
        int byteIdx = idx >> 3; // idx / 8;
        int bitIdx = idx % 8;
        // A set bit blocks the tile; off-map tiles and a map without bit data are also
        // blocked.
        if ((tileMap.seenFlags[byteIdx] & MapTile.BIT_MASKS[bitIdx]) != 0)
            return true;
        return false;
    }

    /**
     * mapX must be stored before playMusic, because playMusic tests a bit of mapX to choose the
     * track.
     */
    public final void setMapInfo(int x, int y, int id, String name) {
        mapX = x;
        mapY = y;
        mapName = name;
        mapId = id;
        playMusic(id);
    }

    /**
     * Does nothing without a sound player or when sound is disabled.
     */
    public final void playMusic(int id) {
        if (WindowManager.getInstance().touchState == null) {
            return;
        }
        if (!MainGameScreen.soundEnabled) {
            return;
        }
       
        // A set 0x200000 bit in mapX takes priority over the id. Otherwise ids from 1010100 to
        // 1040100 inclusive get their own track. For example, id 1020000 with the bit clear gives
        // s2.mid, and id 5 gives s4.mid.
        String mus ;
        if ( (mapX & 0x200000) != 0) {
             mus = "s3.mid";
           
        } else if (id >= 1010100 && id <= 1040100) {
             mus = "s2.mid";
           
        } else {
             mus = "s4.mid";
        }
        // Current playback is stopped before the new track is loaded.
        WindowManager.getInstance().touchState.stopPlayback();
        WindowManager.getInstance().touchState.loadSound(mus);

    }

    /**
     * Scrolls so the player sits at the centre of the screen. A scroll axis changes only when the
     * player is at least half a screen from that edge; otherwise the previous scroll stays. For
     * example, on a 240-wide screen, player x 100 leaves scrollX unchanged and player x 300 sets
     * it to 180.
     */
    public final void centerCamera() {
        if (tileMap == null) {
            return;
        }
        int playerX = GameWorld.player.x;
        int playerY = GameWorld.player.y;

        int mapCenterX = GameView.screenWidth / 2;
        int mapCenterY = GameView.screenHeight / 2;

        if (mapCenterX < 0) {
            mapCenterX = 0;
        }
        if (playerX >= mapCenterX) {
            tileMap.scrollX = playerX - mapCenterX;
        }
        if (mapCenterY < 0) {
            mapCenterY = 0;
        }
        if (playerY >= mapCenterY) {
            tileMap.scrollY = playerY - mapCenterY;
        }
        tileMap.scrollTo(tileMap.scrollX, tileMap.scrollY);
        // While needsLoad is set, refreshObject skips its updates.
        GameView.needsLoad = true;
    }

    /**
     * Allocates only while chunks is null, so a second call keeps the existing array and its size.
     * loadMap nulls chunks first so the next map starts fresh.
     */
    public final void initChunks(int count) {
        if (chunks == null) {
            chunks = new byte[count][];
            chunkIndex = 0;
        }
    }

    /**
     * Appends piece d to chunk number chunk. The first piece for an empty chunk becomes the buffer
     * itself. Later pieces produce a buffer old.length + d.length long, with d copied at
     * writeOffset. For example, a 100-byte piece followed by a 50-byte piece gives a 150-byte
     * buffer with the second piece at offset 100 and writeOffset 150. Null data, missing chunks or
     * an out-of-range index do nothing.
     */
    public final void appendChunk(byte[] d, int chunk) {
        int idx = 0;
        if (d == null || chunks == null || chunk < 0 || chunk >= chunks.length) {
            return;
        }
        try {
            // Moving to another chunk restarts the write position at 0.
            if (chunkIndex != chunk) {
                writeOffset = 0;
                chunkIndex = chunk;
                
            }
            // idx records the step that was reached, so the error message shows where an exception
            // happened.
            idx = 1;
            byte[] old = chunks[chunk];
            idx = 2;
            byte[] merged;
            if(old != null){
            merged = new byte[old.length + d.length];
            // If the piece would not fit at writeOffset, the sprite caches are cleared and the
            // piece is dropped, leaving the chunk and the offset unchanged.
            if (writeOffset < 0 || writeOffset > merged.length - d.length) {
                Sprite.clearCaches();
                return;
            }

            System.arraycopy(old, 0, merged, 0, old.length);
            System.arraycopy(d, 0, merged, writeOffset, d.length);
            }else{
                writeOffset = 0;
                merged = d;
            }
             idx = 3;
            writeOffset += d.length;
            chunks[chunk] = merged;
        } catch (Exception ex) {
            System.out.println("load error:" + ex + " debug:" + idx);
        }

    }

    /**
     * Same piecewise append as appendChunk, for eight buffers chosen by type 0 to 7. Types 1 and 2
     * go to ResourceStore, and types 5 and 6 go to the SaveData instance. Any other type takes the
     * empty-buffer path: it resets writeOffset and advances it by d.length, but stores the data
     * nowhere.
     */
    public static void appendData(byte[] d, int type) {
        byte[] old = null;
        byte[] merged = null;
        if (type == 0) {
            old = staticData;
        } else if (type == 1) {
            old = ResourceStore.sharedBytes1;
        } else if (type == 2) {
            old = ResourceStore.sharedBytes3;
        } else if (type == 3) {
            old = tileData;
        } else if (type == 4) {
            old = objectData;
        } else if (type == 5) {
            old = SaveData.getInstance().baseTiles;
        } else if (type == 6) {
            old = SaveData.getInstance().overlayTiles;
        } else if (type == 7) {
            old = scriptData;
        }
        if (old != null) {
            merged = new byte[old.length + d.length];
            // If the piece would not fit, the sprite caches are cleared and the call returns
            // before writeOffset or the buffer changes.
            if (writeOffset < 0 || writeOffset > merged.length - d.length) {
                Sprite.clearCaches();
                return;
            }

            System.arraycopy(old, 0, merged, 0, old.length);
            System.arraycopy(d, 0, merged, writeOffset, d.length);

        } else {
            merged = d;
            writeOffset = 0;
        }
        writeOffset += d.length;
        if (type == 0) {
            staticData = merged;
        } else if (type == 1) {
            ResourceStore.sharedBytes1 = merged;
        } else if (type == 2) {
            ResourceStore.sharedBytes3 = merged;
        } else if (type == 3) {
            tileData = merged;

        } else if (type == 4) {
            objectData = merged;
        } else if (type == 5) {
            SaveData.getInstance().baseTiles = merged;

        } else if (type == 6) {
            SaveData.getInstance().overlayTiles = merged;

        } else if (type == 7) {
            scriptData = merged;

        }
        
    }

    /**
     * The record holds a 4-byte big-endian length followed by that many bytes. A missing record,
     * or one of 4 bytes or fewer, counts as absent, and any exception also gives null.
     */
    private static byte[] loadMaskData(int id) {
    	
        byte[] data = null;
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;
        try {

            data = RecordStoreUtil.loadRecord(id, RecordStoreUtil.dataRecordId4);
            if ((data == null) || (data.length <= 4))
                return null;
            bais = new ByteArrayInputStream(data);
            dais = new DataInputStream(bais);
            int len = dais.readInt();
            data = new byte[len];
            dais.read(data);
        } catch (Exception ex) {
        	System.out.println("load data error:" + ex);
        	ex.printStackTrace();
            return null;
        } finally {

            try {
                if (bais != null)
                    bais.close();
                if (dais != null)
                    dais.close();
            } catch (Exception io) {
            	io.printStackTrace();
            }
        }
        return data;
    }

    /**
     * The record holds a chunk count, then for each chunk a length and its bytes, all ints
     * big-endian. A missing or short record, or any read error, gives null.
     */
    private static byte[][] loadChunks(int id) {
        byte[] data = null;
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;
        byte[][] chks = null;
        try {

            data = RecordStoreUtil.loadRecord(id, RecordStoreUtil.dataRecordId3);
            if ((data == null) || (data.length <= 4))
                return null;
            bais = new ByteArrayInputStream(data);
            dais = new DataInputStream(bais);
            int len = dais.readInt();
            chks = new byte[len][];
            for(int i=0;i<chks.length;i++){
                len = dais.readInt();
                byte[] chk = new byte[len];
                dais.read(chk);
                chks[i] = chk;
            }
        } catch (Exception ex) {
        	System.out.println("load data error:" + ex);
        	ex.printStackTrace();
            return null;
        } finally {

            try {
                if (bais != null)
                    bais.close();
                if (dais != null)
                    dais.close();
            } catch (Exception io) {
            	io.printStackTrace();
            }
        }
        return chks;
    }

    /**
     * Acts only while shuttingDown is set. If a player exists and bit 2 of sendMode is on, it
     * sends a message made of short 1074 and byte 2. The flag is then cleared either way, so the
     * work happens once.
     */
    public static void sendPendingPackets() {
        NetMessageHandler net = NetMessageHandler.getInstance();
        if (net.shuttingDown) {
            AutoHuntPanel player = GameWorld.player;
            if (player != null && net.shuttingDown) {
                if ((HttpSender.sendMode & 2) != 0) {
                    DataWriter dos = new DataWriter();
                    dos.writeShort(1074);
                    dos.writeByteValue(2);
                    net = NetMessageHandler.getInstance();
                    net.dispatchSecondary(dos.bytes.toByteArray());
                }
            }
            net.shuttingDown = false;
        }
    }

    /**
     * Same length-prefixed layout as the mask record, read from dataRecordId1. An error while
     * closing the streams also turns the result into null.
     */
    private static byte[] loadTileData(int id) {
    	
        byte[] data = null;
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;
        try {

            data = RecordStoreUtil.loadRecord(id, RecordStoreUtil.dataRecordId1);
            if ((data == null) || (data.length <= 4))
                return null;
            bais = new ByteArrayInputStream(data);
            dais = new DataInputStream(bais);
            int len = dais.readInt();
            data = new byte[len];
            dais.read(data);
        } catch (Exception ex) {
        	 ex.printStackTrace();
            return null;
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (dais != null) {
                    dais.close();
                }
            } catch (Exception io) {
            	io.printStackTrace();
            	return null;
            }
        }
        return data;
    }

    /**
     * Same layout, read from dataRecordId2. A missing record makes data.length throw, and the
     * catch turns that into null.
     */
    private static byte[] loadObjectData(int id) {
    	
        byte[] data = null;
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;
        try {
            data = RecordStoreUtil.loadRecord(id, RecordStoreUtil.dataRecordId2);
            if (data.length <= 4)
                return null;
            bais = new ByteArrayInputStream(data);
            dais = new DataInputStream(bais);
            int len = dais.readInt();
            data = new byte[len];
            dais.read(data);
        } catch (Exception ex) {
        	 ex.printStackTrace();
            return null;
        } finally {
            try {
                if (bais != null)
                    bais.close();
                if (dais != null)
                    dais.close();
            } catch (Exception io) {
            	io.printStackTrace();
            	return null;
            }
        }

        return data;
    }

    /**
     * Static buffers are cleared first so that prepareMap reloads everything from the records. The
     * first int of the header record must equal checksum. A missing header reads as 0, so it
     * matches only a checksum of 0. Object data and tile data are both required.
     */
    public final boolean loadMap(int id, int checksum) {
    	
        int v;
        objectData = null;
        tileData = null;
   
        chunks = null;
        collisionData = null;
        byte[] header_data = RecordStoreUtil.loadRecord(id, RecordStoreUtil.headerRecordId);
        
        if (header_data != null)
            v = GameUtil.readInt(header_data, 0);
        else
            v = 0;
        if (v != checksum) {
            errorCode = v;
            
            return false;
        }
        objectData = loadObjectData(id);
        if (objectData == null) {
            
            return false;
        }
        tileData = loadTileData(id);
        if (tileData == null) {
            
            return false;
        }
        // prepareMap must run before centerCamera, because centerCamera does nothing without
        // tileMap.
        prepareMap(id);
        centerCamera();
        MenuController.getInstance().markRefreshDone();
        return true;
    }

    /**
     * Loads only the buffers that are still null, so data already supplied by appendData or
     * appendChunk is kept. The Camera is built in chunked mode when either the chunks or the
     * collision data are missing.
     */
    public final void prepareMap(int id) {
        mapId = id;
        if (tileData == null) {
            tileData = loadTileData(id);
        }

        if (objectData == null) {
            objectData = loadObjectData(id);
        }
        if (chunks == null) {
            chunks = loadChunks(id);
        }
        if (collisionData == null) {
            collisionData = loadMaskData(id);
        }
        boolean isChunked = false;
        if (collisionData == null) {
            isChunked = true;
        }
        if (chunks == null) {
            isChunked = true;
        }
        tileMap = new Camera(GameView.screenWidth, GameView.screenHeight, 20, tileData, objectData, isChunked);
        // Enables paint.
        flags |= 1;
        int mapRows = tileMap.getRowCount();
        int mapCols = tileMap.getColumnCount();
        // For example, a map of 50 columns by 40 rows is 1000x800 pixels; with maxVisibleRows 4
        // the tile scale is 5, so scaledWidth is 250 and scaledHeight is 200.
        mapPixelWidth = mapCols * 20;
        mapPixelHeight = mapRows * 20; 
        int tileScaleX = 20 / MainGameScreen.maxVisibleRows;
        int tileScaleY = 20 / MainGameScreen.maxVisibleRows;
        scaledWidth = tileScaleX * mapCols;
        scaledHeight = tileScaleY * mapRows;
        // The map view scroll starts again from the top-left corner.
        MainGameScreen.mapScrollX = 0;
        MainGameScreen.mapScrollY = 0;

    }

    /**
     * Decodes data, drops its first two bytes and parses the rest with GameUtil.readBytes. Type 1
     * goes to collisionData; every other type goes to ResourceStore.sharedBytes2. A decoded result
     * shorter than two bytes throws NegativeArraySizeException.
     */
    public static void setDecodedData(byte[] data, int type) {
        Decoder decoder = new Decoder(data);
        byte[] decoded = decoder.decode();
        byte[] trimmed = new byte[decoded.length - 2];
        System.arraycopy(decoded, 2, trimmed, 0, decoded.length - 2);
        if (type == 1) {
            collisionData = GameUtil.readBytes(null, false, 0, trimmed);
        } else {
            ResourceStore.sharedBytes2 = GameUtil.readBytes(null, false, 0, trimmed);
        }
    }

  

    /**
     * Map x to screen x by subtracting the scroll; returns 0 while no map is loaded.
     */
    public final int toViewX(int x) {
        if (tileMap == null) {
            return 0;
        }
        return x - tileMap.scrollX;
    }

    public final int toViewY(int y) {
        if (tileMap == null) {
            return 0;
        }
        return y - tileMap.scrollY;
    }

    /**
     * Top-left pixel of a tile; for example, tile (3,4) gives (60,80).
     */
    public static GridNode tileToPixel(int tx, int ty) {
        return new GridNode(tx * 20, ty * 20);
    }

    /**
     * Takes screen coordinates: the scroll is added before dividing by the 20-pixel tile size. For
     * example, scrollX 35 and px 10 give column 45/20 = 2. Requires tileMap to be non-null.
     */
    public final GridNode pixelToTile(int px, int py) {
        int p = px + tileMap.scrollX;
        int q = py + tileMap.scrollY;
        int x = p / 20;
        int y = q / 20;
        return new GridNode(x, y);
    }

    /**
     * An object is kept when it is within 12 tiles of the player, has an x or y of zero or less,
     * or is an AutoHuntPanel.
     */
    private static boolean isRelevant(MapObject obj) {
        if (obj == null) {
            return false;
        }
      
        boolean isClose = HuntingUnit.tileDistance(GameWorld.player, obj) <= 12
                || (obj.x <= 0 || obj.y <= 0) || obj instanceof AutoHuntPanel;
      
        if (!isClose) {
            
            return false;
        }
        return true;
    }

    /**
     * Returns the UI to a clean loading state. It cancels any open input box, closes every window
     * except 0, refreshes the player, opens window 61, clears the triggers and marks the world as
     * not loaded.
     */
    public static void reset() {
        if (InputBox.current != null) {
            InputBox.current.cancel(false);
        }

        WindowManager.getInstance().closeWndsExcept(0);
        GameWorld.player.refresh();
        GameView.loadProgress = 0;

        WindowManager.getInstance().getOrOpenWnd(61);
        triggers.removeAllElements();
        MainGameScreen.getInstance().active = false;
        MainGameScreen.getInstance().countdownActive = false;
        GameWorld.setLoaded(false);
       
        triggerValue = 0;
    }

    /**
     * Does nothing while the player has flag 8.
     */
    public final void checkTriggers(short mx, short my) {
        if ((GameWorld.player.getFlags() & 8) != 0)
            return;
        // 检查触发数量
        int count = triggers.size();
        triggerValue = 0;
        // Triggers are scanned from the last to the first. One within 1 tile on both axes matches.
        // One within 3 tiles stops the scan without matching, so it hides any earlier trigger. For
        // example, with the player at (10,10), a trigger at (11,9) matches, while one at (13,10)
        // ends the scan with triggerValue 0.
        for (int i = count - 1; i >= 0; i--) {
            Variant[] attrs = (Variant[]) triggers.elementAt(i);
            if (attrs == null)
                continue;
            if (mx + 1 >= attrs[1].getValue()
                    && mx - 1 <= attrs[1].getValue()
                    && my + 1 >= attrs[2].getValue()
                    && my - 1 <= attrs[2].getValue()) {
                triggerValue = ((ByteValue) attrs[0]).value;
                break;
            }
            if (mx + 3 >= attrs[1].getValue()
                    && mx - 3 <= attrs[1].getValue()
                    && my + 3 >= attrs[2].getValue()
                    && my - 3 <= attrs[2].getValue())
                break;

        }
        // On a match, the player position is saved, windows are closed and the controller goes
        // idle before packet 130 carries the position and trigger value to the server.
        if (triggerValue > 0) {
            ((AutoHuntPanel)GameWorld.player).controller.savedX = ((AutoHuntPanel)GameWorld.player).col;
            ((AutoHuntPanel)GameWorld.player).controller.savedY = GameWorld.player.row;

            GameEngine.getInstance().closeAll(false);
            ((AutoHuntPanel)GameWorld.player).controller.resetToIdle();
            Network.sendPacket((short) 130,
                    GameWorld.player.getId(), mx, my, (short) 0,
                    (short) triggerValue);
            NetMessageHandler.getInstance().setFlag(16384, false);
            GameView.setNetworkFlags(true, false);

        }
    }

    /**
     * Looks for the first monster, scanning from the end, whose attributes [2],[3] equal (mx,my),
     * the tile below it, or the tile to its left or right. For that monster it sends packet 1101
     * with its id from attributes [0]. The first element of each monster's attributes must be a
     * Variant[].
     */
    public final void checkAttack(short mx, short my) {
        if (monsters == null)
            return;
        int count = monsters.size();
        for (int i = count - 1; i >= 0; i--) {
            MapObject mobj = (MapObject) monsters.elementAt(i);
            Variant[] attrs = (Variant[]) mobj.attributes.elementAt(0);
            if (attrs == null)
                continue;

            if (mx == attrs[2].getValue() && my + 1 == attrs[3].getValue()
                    || mx == attrs[2].getValue() && my == attrs[3].getValue()
                    || mx - 1 == attrs[2].getValue() && my == attrs[3].getValue()
                    || mx + 1 == attrs[2].getValue() && my == attrs[3].getValue()) {
                Messenger.getInstance();
                Messenger.sendPacket(1101, new Variant((short) 3), new Variant(attrs[0].getValue()));
                break;
            }
        }

    }

    /**
     * Uses the larger of the column and row differences, so diagonal steps count as 1, and the
     * limit is inclusive. For example, (2,3) and (5,4) are 3 apart.
     */
    public static boolean isWithinDistance(MapObject first, MapObject second,
                                           int dist) {
        int dx = Math.abs(first.col - second.col);
        int dy = Math.abs(first.row - second.row);
        int maxDist = Math.max(dx, dy);
        if (maxDist > dist)
            return false;
        return true;
    }

    /**
     * Empties every derived list, then passes each object through updateObject without force, in
     * this order: monsters, items, groups with their parent nodes, companions, the player and its
     * hunting unit, then map tiles. Type 4 groups go to selectedObjects and type 64 groups to
     * pendingBlocks.
     */
    public final void refreshObjects() {
       
        targetHistory.removeAllElements();
        drawables.removeAllElements();
        visibleObjects.removeAllElements();
        pendingBlocks.removeAllElements();
        GameWorld.selectedObjects.removeAllElements();
        if (monsters != null)
            for (int i = 0; i < monsters.size(); i++)
                updateObject((MapObject) monsters.elementAt(i), false);
        for (int i = 0; i < GameWorld.itemList.size(); i++) {
            MapObject mobj = (MapObject) GameWorld.itemList.elementAt(i);
            updateObject(mobj, false);
        }
        MenuController.getInstance().updateFlushFlag();
        for (int i = 0; i < GameWorld.groupList.size(); i++) {
            MapObject mobj = (MapObject) GameWorld.groupList.elementAt(i);
            updateObject(mobj, false);
            if (mobj instanceof BattleUnit) {
                BattleUnit entity = (BattleUnit) mobj;
                if (entity.parentNode != null) {
                    updateObject(entity.parentNode, false);
                }
            }
            if (mobj.type == 4) {
                GameWorld.selectedObjects.addElement(mobj);
            } else if (mobj.type == 64) {
                pendingBlocks.addElement(mobj);
            }
        }

        for (int i = 0; i < GameWorld.companionList.size(); i++)
            updateObject((MapObject) GameWorld.companionList.elementAt(i), false);
        // Without a player, the tiles and targeting are skipped.
        if (GameWorld.player == null)
            return;
        updateObject(GameWorld.player, false);
        updateObject(GameWorld.player.huntingUnit, false);
        if (tileMap != null) {
            for (int i = 0; i < tileMap.objects.size(); i++) {
                MapTile te = (MapTile) tileMap.objects.elementAt(i);
                // A tile is drawn when it is within a screen width horizontally or within a screen
                // height vertically of the player; either one is enough.
                if (Math.abs(te.x - GameWorld.player.x) < GameView.screenWidth
                        || Math
                        .abs(te.y - GameWorld.player.y) < GameView.screenHeight) {
                    insertSorted(drawables, te);
                }
            }
        }
        // Flag 8 on the player clears both targets; otherwise a target is picked only while
        // auto-attack is off.
        if ((GameWorld.player.getFlags() & 8) != 0) {
            MapObject.focusTarget = null;
            MapObject.hoverTarget = null;
        } else if (!GameWorld.player.autoAttackOn) {
            selectTarget(visibleObjects, null);
        }
        if (WindowManager.getInstance().getTopWnd() instanceof MainGameScreen) 
            ((MainGameScreen) WindowManager.getInstance().getTopWnd()).centerMapView();
        if ((MapObject.focusTarget != null)
                && (GameWorld.player == MapObject.focusTarget)
                && HuntingUnit.tileDistance(GameWorld.player,
                GameWorld.player) > 7) {
            MapObject.hoverTarget = null;
            MapObject.focusTarget = null;
        }

    }

    /**
     * Keeps a valid hover target or picks a new one. A CharacterState hover 3 or more tiles away
     * is dropped unless the player has a skill, and any hover with flag 32 clears both targets. A
     * non-CharacterState hover without flag 32 that lies within (screenWidth/2)/20 + 1 tiles (7
     * tiles on a 240-wide screen) becomes the focus, and the method returns null.
     */
    public final MapObject selectTarget(Vector candidates, MapObject mobj) {
        if (candidates.size() == 0)
            return null;
        if (candidates.size() == 1 && candidates.elementAt(0) instanceof AutoHuntPanel)
            return null;
        if ((MapObject.hoverTarget != null) && (MapObject.hoverTarget instanceof CharacterState) && HuntingUnit.tileDistance(GameWorld.player, MapObject.hoverTarget) >= 3
                && !((AutoHuntPanel)GameWorld.player).hasAnySkill()) {
            MapObject.hoverTarget = null;
        }
        boolean bool = false;
        if ((MapObject.hoverTarget != null && (MapObject.hoverTarget.getFlags() & 32) != 0)) {
            bool = false;
            MapObject.hoverTarget = null;
            MapObject.focusTarget = null;
        } else if (MapObject.hoverTarget == null
                || ((MapObject.hoverTarget instanceof CharacterState) || !((MapObject.hoverTarget.getFlags() & 32) == 0))) {
            bool = false;
        } else if (HuntingUnit.tileDistance(GameWorld.player, MapObject.hoverTarget) < (((GameView.screenWidth >> 1) / 20 + 1))) {
            MapObject.focusTarget = MapObject.hoverTarget;
            bool = true;
        } else {
            MapObject.hoverTarget = null;
            MapObject.focusTarget = null;
            bool = false;
        }

        if (bool) {
            return null;
        }

        MapObject best = null;
        // A queued target from findQueuedTarget takes priority over the range search.
        MapObject mobjFocus = findQueuedTarget();
        if (mobjFocus != null) {
            MapObject.focusTarget = mobjFocus;
            return MapObject.focusTarget;
        }
        for (int rangeIdx = 0; rangeIdx < searchRanges.length; rangeIdx++) {
            best = null;
            for (int idx = 0; idx < candidates.size(); idx++) {
                MapObject candidate = (MapObject) candidates.elementAt(idx);
                // CharacterState candidates are considered only in the first, 2-tile range.
                if (rangeIdx > 0 && (candidate instanceof CharacterState)) {
                    continue;
                }
                // Skipped candidates are the player, its hunting unit, type 0 objects,
                // CharacterStates with status code 100 or status 300, and some BattleUnits. Those
                // BattleUnits are the ones flagged 8 while the player has status 4100, the
                // unlocked ones with flag 32 but not flag 8, and the ones that isBlocked reports
                // as blocked.
                boolean conditions = candidate == GameWorld.player
                        || candidate == GameWorld.player.huntingUnit
                        || candidate.type == 0
                        || ((candidate instanceof CharacterState)
                        && (((CharacterState) candidate).statusCode == 100
                        || ((CharacterState) candidate).getStatus() == 300))
                        || ((candidate instanceof BattleUnit)
                        && ((GameWorld.player.hasStatus(4100) && (candidate.getFlags() & 8) != 0)
                        || ((candidate.getFlags() & 32) != 0 && !((BattleUnit) candidate).isLocked && (candidate
                        .getFlags() & 8) == 0) || isBlocked(candidate)));
                if (conditions) {
                    continue;
                }

                // The distance must be strictly below the limit, so range 2 means 0 or 1 tiles.
                // The nearest candidate within the range is kept.
                if (HuntingUnit.tileDistance(GameWorld.player,
                        candidate) < searchRanges[rangeIdx]) {
                    if (best == null)
                        best = candidate;
                    else if (candidates.size() <= 1) {
                    	MapObject.focusTarget = best;
                        return candidate;
                    } else if (HuntingUnit.tileDistance(GameWorld.player,
                            candidate) < HuntingUnit.tileDistance(
                            GameWorld.player, best))
                        best = candidate;
                }
            }

            // The first range that yields any candidate ends the search.
            if (best != null) {
                break;
            }
        }
        // A CharacterState result becomes the focus only when it is within 1 tile, but it is
        // returned either way.
        if (!(best instanceof CharacterState)
                || isWithinDistance(GameWorld.player, best, 1))
            MapObject.focusTarget = best;
        return best;
    }

    /**
     * Proceeds only when jobType is nonzero exactly when the faction tier is not 14. It then
     * returns the group with MapObject.pendingCode, also making it the focus, unless the code is 0
     * or an object with that id is already in targetHistory.
     */
    private MapObject findQueuedTarget() {
        byte jobType = GameWorld.player.readByte(49);
        int characterId = GameWorld.player.getFactionTier();
        boolean isCharTwo = (jobType != 0 && characterId != 14)
                || (jobType == 0 && characterId == 14);
        if (!isCharTwo) {
            return null;
        }
        int pendingCount = pendingBlocks.size();
        int pendingCode = MapObject.pendingCode;
        
        int processedCount = targetHistory.size();
        boolean found = false;
        for (int i = 0; i < processedCount; i++) {
            MapObject obj = (MapObject) targetHistory.elementAt(i);
            if (obj.getId() == pendingCode) {
                found = true;
                break;
            }
        }
        if (!found && MapObject.pendingCode != 0) {
            return MapObject.focusTarget = GameWorld.findGroupById(MapObject.pendingCode);
        }     
        return null;
    }

    /**
     * The object is removed from both lists first, so it never appears twice. A relevant object
     * without force is re-added, except for a type 64 object with flag 8 while the player has
     * status 4100. A forced or irrelevant object is removed from the world lists according to its
     * type. A BattleUnit is re-added even then, and a type 0 object is dropped from monsters.
     */
    public final void updateObject(MapObject mobj, boolean force) {
        if (mobj == null) {
            return;
        }
      
        mobj.blockedFlag = false;
        visibleObjects.removeElement(mobj);
        drawables.removeElement(mobj);
        boolean relevant = isRelevant(mobj);

        if (!force && relevant) {
            if (mobj.type == 64
                    && (mobj.getFlags() & 8) != 0) {
                if (GameWorld.player.hasStatus(4100))
                    return;
            }
            // Called only for its side effect of setting blockedFlag; the result is not used.
            isBlocked(mobj);
           
            if(!(mobj instanceof AutoHuntPanel)){
            int dx = Math.abs(mobj.x - GameWorld.player.x);
            int dy = Math.abs(mobj.y - GameWorld.player.y);
            // An object is skipped only when it is beyond half a screen on both axes. For example,
            // on a 240x320 screen, an object 130 pixels away in x but 100 in y is still kept.
            if(dx > (GameView.screenWidth >>1) && dy > (GameView.screenHeight >>1)){
            	return;
            }
            }
            visibleObjects.addElement(mobj);
            insertSorted(drawables, mobj);
           
            return;
        }
        if (mobj.type == 64
                || (!(mobj instanceof BattleUnit)
                && mobj.type == 2)
                || mobj.type == 4) {
            GameWorld.removeObjectById(mobj.getId());
        } else if (mobj.type == 8) {

            GameWorld.removeItemById(mobj.getId());
        } else if (mobj instanceof BattleUnit) {

            visibleObjects.addElement(mobj);
            insertSorted(drawables, mobj);

        } else if (mobj.type == 0 && monsters != null
                && monsters.contains(mobj)) {
            monsters.removeElement(mobj);
        }
        // Once the object is gone, it can no longer be the focus.
        if (MapObject.focusTarget == mobj) {
            MapObject.focusTarget = null;
            MapObject.hoverTarget = null;
        }

    }

    /**
     * Type 4 objects are never blocked. Non-BattleUnit objects with flag 4601 are blocked unless
     * their owner's level is below the player's. For type 2, the owner is the group whose id is in
     * attribute 1, and if no such group is found the object stays blocked. A blocked object loses
     * the focus.
     */
    private static boolean isBlocked(MapObject mobj) {
        if (mobj.type == 4) {
            mobj.blockedFlag = false;
            return false;
        } else if (mobj.hasFlag(4601)
                && (!(mobj instanceof BattleUnit))) {
            MapObject ownerObj = mobj;
            if (mobj.type == 2) {
                IntItem state = (IntItem) mobj.attributes
                        .elementAt(1);
                ownerObj = GameWorld.findGroupById(state.value);
            }
            if (ownerObj != null
                    && ownerObj.getLevel() < GameWorld.player
                    .getLevel()) {
                mobj.blockedFlag = false;
                return false;
            }
            mobj.blockedFlag = true;
            if (MapObject.focusTarget == mobj) {
                MapObject.focusTarget = null;
                MapObject.hoverTarget = null;
            }
            return true;
        } else
            return false;
    }

    /**
     * Skipped while needsLoad is set after centerCamera.
     */
    public final void refreshObject(MapObject mobj, boolean flag) {
        if (GameView.needsLoad) {
            return;
        }

        updateObject(mobj, flag);
    }

    /**
     * Hit-tests items with a 40x40 box around each and groups with a box from x-16 to x+16 and
     * y-20 to y+5, both scanned from the end. The first hit becomes nearest. Items must be
     * CharacterState, and those with status 300 or 0 or status code 100 are ignored. When
     * chatVisibleLines is 3, only type 4 groups count. Groups must also be undrawn-free, that is,
     * present in drawables and not blocked.
     */
    public static MapObject getObjectAt(int clickX, int clickY) {
        MapObject nearest = null;
        try {
            reachableObjects.removeAllElements();
            Vector players = GameWorld.itemList;
            for (int i = players.size() - 1; i >= 0; i--) {
                MapObject mobj = (MapObject) players.elementAt(i);
                if (GameUtil.isInRect(clickX, clickY, mobj.x - 20, mobj.x + 20, mobj.y - 20,
                        mobj.y + 20)) {
                    int tier = ((CharacterState) mobj).getStatus();
                    if (tier != 300 && tier != 0 && ((CharacterState) mobj).statusCode != 100) {
                        if (nearest == null) {
                            nearest = mobj;
                        }
                        reachableObjects.addElement(mobj);
                    }
                }
            }
            // 查找每一个活動的物體
            players = GameWorld.groupList;
            for (int i = players.size() - 1; i >= 0; i--) {
                MapObject mobj = (MapObject) players.elementAt(i);
                if (MainGameScreen.chatVisibleLines == 3 && mobj.type != 4)
                    continue;
                
                if (!isBlocked(mobj)
                        && GameUtil
                                .isInRect(
                                        clickX,
                                        clickY,
                                        mobj.x - 16,
                                        mobj.x + 16,
                                        mobj.y - 20,
                                        mobj.y + 5)
                        && getInstance().drawables.contains(mobj)) {
                    if (nearest == null) {
                        nearest = mobj;
                    }
                    if (mobj.type == 64) {
                        reachableObjects.addElement(mobj);
                    }
                }
            }
            // The player is chosen only when nothing else was hit and the player lacks flag 32.
            if ((GameWorld.player.getFlags() & 32) == 0 && nearest == null
                    && GameUtil
                            .isInRect(
                                    clickX,
                                    clickY,
                                    GameWorld.player.x - 16,
                                    GameWorld.player.x + 16,
                                    GameWorld.player.y - 20,
                                    GameWorld.player.y + 5)) {
                nearest = GameWorld.player;
            }
        } catch (Exception ex) {
            System.out.println("getMapObjectAtPosition:" + ex);
        }
        return nearest;
    }

    /**
     * Draws only after prepareMap has set flag bit 1 and while WindowManager reports isClear.
     */
    public final void paint(Graphics g) {
        if ((flags & 1) == 0)
            return;
        if (tileMap == null) {
            return;
        }
        boolean enabled = WindowManager.getInstance().isClear();
        if (enabled) {
            Graphics gd = g;
            MapManager mgr = this;
            if (mgr.tileMap != null) {
                Camera map = mgr.tileMap;
                Graphics g1 = gd;
                Camera tiled = map;
                // The tile buffer wraps around, so the scroll position modulo the buffer size
                // splits it into four regions drawn in order. For example, with bufferWidth 260
                // and scrollX 300, tx is 40: buffer columns 40 to 259 go to screen x 0, and
                // columns from 0 fill the screen from x 220.
                int tx = tiled.scrollX % tiled.bufferWidth;
                int ty = tiled.scrollY % tiled.bufferHeight;
              
                int tw1 = tiled.bufferWidth - tx;
              
                int th1 = tiled.bufferHeight - ty;
                int newX = 0;
                int newY = 0;
                tiled.drawBufferRegion(g1, tiled.buffer, tx, ty, tw1, th1, newX, newY);
                tiled.drawBufferRegion(g1, tiled.buffer, 0, ty, tiled.alignedWidth - tw1, th1,
                		tw1 + newX, newY);
                tiled.drawBufferRegion(g1, tiled.buffer, tx, 0, tw1, tiled.alignedHeight - th1,
                		newX, th1 + newY);
                tiled.drawBufferRegion(g1, tiled.buffer, 0, 0, tiled.alignedWidth - tw1,
                		tiled.alignedHeight - th1, newX + tw1, newY + th1);
            }
            gd = g;
            mgr = this;

            if (mgr.tileMap != null
                    && mgr.tileMap.extraData != null
                    && mgr.tileMap.extraData.length != 0) {
                // Overlay tiles in extraData are rows of [x, y, type]. Only those within the
                // visible tile window, widened by 5 columns and 6 rows and clamped to the map, are
                // painted. For example, scrollX 200 gives startX 10 - 5 = 5.
                int startX = mgr.tileMap.scrollX / 20 - 5;
                int startY = mgr.tileMap.scrollY / 20 - 6;
                if (startX < 0)
                    startX = 0;
                if (startY < 0) {
                    startY = 0;
                }
                int endX = startX + mgr.tileMap.viewTileCols + 5;
                int endY = startY + mgr.tileMap.viewTileRows + 6;
                if (endX > mgr.tileMap.getColumnCount()) {
                    endX = mgr.tileMap.getColumnCount();
                }
                if (endY > mgr.tileMap.getRowCount()) {
                    endY = mgr.tileMap.getRowCount();
                }
               
                for (int i = 0; i < mgr.tileMap.extraData.length; i++) {
                    byte x = mgr.tileMap.extraData[i][0];
                    byte y = mgr.tileMap.extraData[i][1];
                    // The start bounds are inclusive and the end bounds exclusive.
                    if (x < startX || x >= endX || y < startY || y >= endY) {
                        continue;
                    }
                    // Masking with 255 turns the signed byte into an index from 0 to 255.
                    int tileType = mgr.tileMap.extraData[i][2] & 255;
                    int sx = mgr.tileMap.extraData[i][0] * 20;
                    int sy = mgr.tileMap.extraData[i][1] * 20;
                    MapTile tile = Camera.tileTypes[tileType];
                    tile.paintTiles(gd, sx, sy, 0);
                }

            }

            // The clip is reset to the full screen before the cursor and the objects are drawn.
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            Graphics graphics12 = g;
            g.setColor(0xff0000);
            MapObject targ = MapObject.focusTarget;
            if (targ != null || (targ instanceof CharacterState)) {
                int viewX = MapManager.getInstance().toViewX(targ.x);
                int viewY = MapManager.getInstance().toViewY(targ.y);
                // The marker is shown for type 4 targets, and for targetable non-CharacterState
                // targets other than the player's hunting unit.
                if (targ.type == 4
                        || (GameEngine.getInstance().canTarget(targ) && targ != GameWorld.player.huntingUnit && (!(targ instanceof CharacterState)))) {
                    MapObject.setShowMarker(true);
                } else {
                    MapObject.setShowMarker(false);
                }
                MapObject.drawCursor(viewX, viewY, graphics12);
            }
            for (int i = 0; i < drawables.size(); i++) {
            	MapObject d = (MapObject) drawables.elementAt(i);
                d.paint(g);
            }
            if (audio.isRunning()) {
                audio.draw(cursorX - tileMap.scrollX, cursorY
                        - tileMap.scrollY, g);
                audio.advanceFrame();
            }
            // Advances once for each frame that is actually painted.
            MapTile.animTick++;

        }
    }

    public final void update(int delta) {
        // A pending target code expires after 30 seconds.
        if (MapObject.pendingCode!=0
                && (System.currentTimeMillis() - MapObject.pendingTime) > 30000L) {
            MapObject.pendingCode = 0;
        }
        GameEngine.getInstance().checkTimeout();
        if (FloatingEffect.activeEffects != null
                && FloatingEffect.activeEffects.size() > 0
                && GameView.performanceLevel == 2) {
            // At performance level 2, effects are released until two or fewer remain. The index
            // steps back after each removal so no entry is skipped.
            for (int i = 0; i < FloatingEffect.activeEffects.size(); i++) {
                FloatingEffect eff = (FloatingEffect) FloatingEffect.activeEffects
                        .elementAt(i);
                if (eff.anchor != null)
                    eff.anchor.removeEffect(eff);
                FloatingEffect.activeEffects.removeElementAt(i);
                i--;
                if (FloatingEffect.activeEffects.size() <= 2) {
                    break;
                }
            }
        }
        // Runs in reverse so objects can be removed from the world while the loop runs. Each
        // object gets a fixed tick of 100, whatever the delta.
        for (int i = visibleObjects.size() - 1; i >= 0; i--) {
            MapObject mobj = (MapObject) visibleObjects.elementAt(i);
            if (mobj == null) {
                continue;
            }
            mobj.update(100);
            
            // A type 4 object without an owner, or whose owner id is 0, takes the owner of the
            // group whose id is in its attribute 16, then refreshes.
            if (mobj.type == 4
                    && (mobj.owner == null || mobj.owner.getId() == 0) 
                    ) {
            	MapObject ownerSource = GameWorld.findGroupById(((Variant)mobj.attributes.elementAt(16)).getValue());
                if (ownerSource != null) {
                	mobj.owner = ownerSource.owner;
                	mobj.refresh();
                }
            }
           
            // Type 1 objects are never dropped here; other objects that are no longer relevant are
            // removed from the world lists according to their type.
            if (mobj.type != 1 && !this.isRelevant(mobj)) {
                if (mobj.type == 64
                        || (!(mobj instanceof BattleUnit)
                        && mobj.type == 2)
                        || mobj.type == 4) {
                    GameWorld.removeObjectById(mobj.getId());
                } else if (mobj.type == 8) {
                    GameWorld.removeItemById(mobj.getId());
                }
                if (MapObject.focusTarget == mobj) {
                    MapObject.focusTarget = null;
                    MapObject.hoverTarget = null;
                }
            }
        }

    }

    /**
     * The next getInstance call builds a fresh instance; the static buffers and triggers stay.
     */
    public static void clearInstance() {
        instance = null;
    }

    public final String getMapName() {
        return mapName;
    }

    // keeps the list ordered by y for painting
    private static void insertSorted(Vector v, MapObject obj) {
        // The object is inserted before the first element whose y is greater than or equal to its
        // own, so among equal y values the newest comes first. For example, inserting y 30 into
        // [10,30,50] places it before the existing 30.
        int len = v.size();
        int idx;
        for (idx = 0; idx < len; idx++) {
        	MapObject tmp = (MapObject) v.elementAt(idx);
            if (obj.y <= tmp.y) {
                v.insertElementAt(obj, idx);
                break;
            }
        }

        if (idx >= len)
            v.addElement(obj);

    }

    /**
     * Draws the cells that are not blocked as a minimap starting at y offset 40. The cell size is
     * x*1000/(cols*20) scaled back by 20/1000, rounded up when the remainder is over 200.
     */
    public final void paintUnexplored(Graphics g, int x, int y, int w, int h) {
        int maxTX = tileMap.getColumnCount();
        int maxTY = tileMap.getRowCount();
      
        g.setColor(Config.colorTable[10]);
     
        // For example, with x 100 and 50 columns: 100000/1000 = 100, 100*20 = 2000 has remainder
        // 0, so s is 2. With x 130: 130, and 2600 has remainder 600, which is over 200, so s is 3.
        // Requires a loaded tileMap.
        int s = (x * 1000) / (maxTX * 20);
        if ((s * 20) % 1000 > 200) {
            s = (s * 20) / 1000 + 1;
        } else {
            s = (s * 20) / 1000;
        }
        int v = (y * 1000) / (maxTY * 20);
        if ((v * 20) % 1000 > 200) {
            v = (v * 20) / 1000 + 1;
        } else {
            v = (v * 20) / 1000;
        }
        int ty = 0, tx = 0;
        while (ty < maxTY) {
            tx = 0;
            while (tx < maxTX) {
          
                if (!isBlocked(tx, ty)) {
                    g.fillRect(tx * s, ty * v + 40, s, v);
                }
                tx++;
            }
            ty++;
        }

    }

    /**
     * Returns the first match in list order, not the nearest: a non-CharacterState within 6 tiles
     * that GameEngine allows as a target.
     */
    public final MapObject findNearbyTarget() {
        for (int i = 0; i < visibleObjects.size(); i++) {
        	MapObject mobj = (MapObject) visibleObjects.elementAt(i);
            if ((mobj instanceof CharacterState)
                    || HuntingUnit.tileDistance(GameWorld.player, mobj) > 6)
                continue;
            if (GameEngine.getInstance().canTarget(mobj))
                return mobj;
        }

        return null;
    }

    /**
     * Each call returns a new target and records it in targetHistory. A queued target comes first.
     * Then each range is tried, taking the first visible object in list order that is closer than
     * the range and not yet handed out. BattleUnits, type 0 objects, blocked objects and objects
     * flagged 8 while the player has status 4100 are skipped. The player counts only while its
     * faction tier equals its login tier.
     */
    public final MapObject findNextTarget() {
        reachableObjects.removeAllElements();
        MapObject mobjFocus = findQueuedTarget();
        if (mobjFocus != null) {
            MapObject.focusTarget = mobjFocus;
            targetHistory.addElement(MapObject.focusTarget);
            return MapObject.focusTarget;
        }
        int length = searchRanges.length;

        for (int i = 0; i < length; i++) {
            int range = searchRanges[i];
            int visibleCount = visibleObjects.size();
            for (int idx = 0; idx < visibleCount; idx++) {
                MapObject mobj = (MapObject) visibleObjects.elementAt(idx);
                if (HuntingUnit.tileDistance(GameWorld.player, mobj) < range
                        && !targetHistory.contains(mobj)
                        && ((mobj.getFlags() & 8) == 0 
                        || !GameWorld.player.hasStatus(4100))
                        && mobj.type != 0 && !isBlocked(mobj)
                        && (mobj != GameWorld.player || (GameWorld.player
                        .getFactionTier() == GameWorld.player.loginTier))
                        && !(mobj instanceof BattleUnit)) {
                    targetHistory.addElement(mobj);
                    return mobj;
                }
            }
            // After the last range finds nothing, the history restarts and the player is returned
            // when its tiers match, so the next call cycles again from the nearest objects.
            if (i == length - 1) {
                targetHistory.removeAllElements();
                if (GameWorld.player != GameWorld.player
                        || (GameWorld.player.getFactionTier() == GameWorld.player.loginTier)) {
                    targetHistory.addElement(GameWorld.player);
                    return (GameWorld.player);
                }
            }
        }
        return null;
    }

    /**
     * Sends a six-value message that carries the map id and the errorCode left by a failed
     * loadMap.
     */
    public final void sendUpdate() {
        Variant[] obj = new Variant[6];
        obj[0] = new Variant(1407);
        obj[1] = new Variant((byte) 51);
        obj[2] = new Variant(mapId);
        obj[3] = new Variant((byte) 0);
        obj[4] = new Variant(311);
        obj[5] = new Variant(errorCode);
        Messenger.getInstance();
        Messenger.sendPacket(obj);
    }

    /**
     * Takes the first exact name match among the objects collected by getObjectAt. s must not be
     * null.
     */
    public static boolean selectByName(String s) {
        for (int i = 0; i < reachableObjects.size(); i++) {
            MapObject mobj = (MapObject) reachableObjects.elementAt(i);
            if (s.equals(mobj.getName())) {
                MapObject.selectedTarget = mobj;
                return true;
            }
        }
        return false;

    }

    /**
     * Averages frame times over 10-second windows. Calls are ignored while loading is between 1
     * and 99 percent, or when delta is not positive.
     */
    public static void recordFrameTime(long delta) {
        if (GameView.loadProgress > 0 && GameView.loadProgress != 100
                || delta <= 0L) {
            return;
        }

        
        if (System.currentTimeMillis() - ActionController.timeBase > 10000L) { 
     
            // When a window ends, its average becomes lastGlobalTime if it is above zero. For
            // example, 200 frames totalling 10000 ms give 50.
            if (AutoHuntPanel.globalIndex > 0) {
                long tmp = AutoHuntPanel.globalCounter
                        / (long) AutoHuntPanel.globalIndex;
               
                    AutoHuntPanel.lastGlobalTime = tmp > 0L ? tmp : AutoHuntPanel.lastGlobalTime;
                
            }
            AutoHuntPanel.globalIndex = 0;
            AutoHuntPanel.globalCounter = 0L;
            ActionController.timeBase = System.currentTimeMillis();
        }
        long tmp = AutoHuntPanel.globalCounter + delta;
       
        // Samples stop counting after 100000 frames, or if the sum would overflow to a negative
        // value, until the window resets.
        if (AutoHuntPanel.globalIndex < 100000 && tmp >= 0) {
            AutoHuntPanel.globalCounter = tmp;
            AutoHuntPanel.globalIndex++;
        } else {
            return;
        }
    }
}
