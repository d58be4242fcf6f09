/*
 * Holds one item record and answers questions about item codes. Codes are kept as non-negative
 * longs: the int constructor and the static lookups pass an int through toUnsigned, so a negative
 * int becomes its value plus 2^32. isInCategory tests a code against fixed inclusive ranges picked
 * by a category number, and isAvailable combines two of those tests with level and quantity to
 * decide whether getQuantity reports the real stack size. updateAmount and the finders scan the
 * shared GameWorld.itemEntries vector (findBackupById scans GameWorld.entryList), and loadIcon
 * turns an icon id into an image frame and a sub-icon index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Fields are public and may be written from outside; within this class only the constructors and
 * updateAmount assign them.
 */
public final class Item {

    public int id = 0;
    /**
     * Holds 0 to 4294967295 when set by the int constructor; the long constructor stores its
     * argument unchanged, so lookups that convert an int code only match such items if the long
     * was already in that form.
     */
    public long code = 0;//编号
    public int iconId;//图标
    /**
     * getQuantity shows this only when isAvailable holds; otherwise callers see 1.
     */
    public short quantity;//堆叠数量
    public byte grade;
    /**
     * isAvailable requires this to be at least 2.
     */
    public short level;
    public short slot = 0;
    public byte status = 0;
    public short rank = 0;
    public short tier = 0;
    public byte kind = 0;
    public int price = 0;
    public short stock;
    public int cost;
    public short bonus = 0;
    public byte type;
    public int amount;//拥有数量
    public String label = "";
    /**
     * Milliseconds from System.currentTimeMillis, stamped whenever updateAmount changes amount;
     * stays 0 until then.
     */
    public long updateTime = 0;

    public String name;
    public String description;
    public int score;

    /**
     * The third argument is stored as the stack quantity. The int code is stored in its unsigned
     * form, the same form the static lookups below compare against.
     */
    public Item(int id, int code, int type) {
        this.id = id;
        // The value is narrowed to short, so only its low 16 bits survive: 40000 becomes -25536.
        quantity = (short) type;
        // Stored unsigned so equality tests in updateAmount and getIdByCode, which convert their
        // int argument the same way, match: -1794967296 is stored as 2500000000.
        this.code = toUnsigned(code);
    }

    public Item(int id, long type, int filter) {
        this.id = id;
        this.code = type;
        // Every item built this way starts with a stack of 1, which makes isAvailable false and
        // getQuantity return 1.
        this.quantity = 1;//堆叠数量
    }

    /**
     * True only when the code lies outside 0 to 2499999999 (category 100) and outside 2000000000
     * to 2499999999 (category 209), level is at least 2 and quantity is at least 2. Example: code
     * 3000000000, level 5, quantity 10 gives true; the same item with quantity 1 gives false.
     */
    public final boolean isAvailable() {
        return !isInCategory(100, code)
                && level > 1
                && !isInCategory(209, code)
                && quantity > 1;
    }

    public final int getQuantity() {
        // Items failing isAvailable report 1 whatever quantity holds.
        return isAvailable() ? quantity : 1;
    }

    public final Glyph getIcon() {
        // Passing true makes loadIcon fall back to a placeholder glyph rather than return null.
        return (loadIcon(iconId, true));
    }

    public static long toUnsigned(int value) {
        // 94967296 + 4200000000 is 4294967296 (2^32), so a negative int maps to its unsigned
        // 32-bit value: -1 becomes 4294967295 and -1794967296 becomes 2500000000, while
        // non-negative values pass through.
        return value < 0 ? ((long) value + 94967296L + 4200000000L) : (long) value;
    }

    /**
     * 判断物品编号是否落在给定类别的编号范围内
     */
    public static boolean isInCategory(int itemId, long type) {
        // Each case returns true on a hit and otherwise breaks to the final false, so an unknown
        // category number, or a code outside the case's ranges, gives false. Case numbers do not
        // always follow the range digits: case 15 checks 1100000000 to 1199999999 while case 14
        // checks 1200000000 to 1299999999.
        switch (itemId) {
            case 0:
                // Bounds are inclusive; cases 0 to 10 each cover a block of 100000000 codes
                // starting at the case number times 100000000.
                if (type >= 0L && type <= 99999999L) {
                    return true;
                }
                break;
            case 1:
                if (type >= 100000000L && type <= 199999999L) {
                    return true;
                }
                break;
            case 2:
                if (type >= 200000000L && type <= 299999999L) {
                    return true;
                }
                break;
            case 3:
                if (type >= 300000000L && type <= 399999999L) {
                    return true;
                }
                break;
            case 4:
                if (type >= 400000000L && type <= 499999999L) {
                    return true;
                }
                break;
            case 5:
                if (type >= 500000000L && type <= 599999999L) {
                    return true;
                }
                break;
            case 6:
                if (type >= 600000000L && type <= 699999999L) {
                    return true;
                }
                break;
            case 7:
                if (type >= 700000000L && type <= 799999999L) {
                    return true;
                }
                break;
            case 8:
                if (type >= 800000000L && type <= 899999999L) {
                    return true;
                }
                break;
            case 9:
                if (type >= 900000000L && type <= 999999999L) {
                    return true;
                }
                break;
            case 10:
                if (type >= 1000000000L && type <= 1099999999L) {
                    return true;
                }
                break;
            case 15:
                if (type >= 1100000000L && type <= 1199999999L) {
                    return true;
                }
                break;
            case 12:
                // Bounds above Integer.MAX_VALUE are written as negative int literals run through
                // toUnsigned, and (int) type then toUnsigned keeps the low 32 bits of type, which
                // equals type for 0 to 4294967295. Here the range is 2500000000 to 2999999999.
                if (toUnsigned((int) type) >= toUnsigned(-1794967296) && toUnsigned((int) type) <= toUnsigned(-1294967297)) {
                    return true;
                }
                break;
            case 110:
            case 100:
                // Cases 110 and 100 share this test; toUnsigned(-1794967297) is 2499999999, so the
                // two ranges join into the single span 0 to 2499999999.
                if ((type >= 0L && type <= 1999999999L)
                        || (type >= 2000000000L && type <= toUnsigned(-1794967297))) {
                    return true;
                }
                break;
            case 21:
                // Range 2100000000 to 2199999999.
                if (type >= 2100000000L && type <= toUnsigned(-2094967297)) {
                    return true;
                }
                break;
            case 111:
                // Only codes ending in digit 9 pass: 1999999999 matches, 1999999998 does not.
                if (type >= 0L && type <= 1999999999L && type % 10 == 9) {
                    return true;
                }
                break;
            case 22:
                // Range 2000000000 to 2299999999; case 60 below stretches the same start to
                // 2399999999.
                if (type >= 2000000000L && type <= toUnsigned(-1994967297)) {
                    return true;
                }
                break;
            case 60:
                if (type >= 2000000000L && type <= toUnsigned(-1894967297)) {
                    return true;
                }
                break;
            case 30:
                // Range 3000000000 to 3500000000 inclusive; case 31 extends the same start to
                // 3599999999 and case 396 stops at 3499999999.
                if (toUnsigned((int) type) >= toUnsigned(-1294967296) && toUnsigned((int) type) <= toUnsigned(-794967296)) {
                    return true;
                }
                break;
            case 31:
                if (toUnsigned((int) type) >= toUnsigned(-1294967296) && toUnsigned((int) type) <= toUnsigned(-694967297)) {
                    return true;
                }
                break;
            case 62:
                // Range 3450000130 to 3450000139, ten codes.
                if (toUnsigned((int) type) >= toUnsigned(-844967166) && toUnsigned((int) type) <= toUnsigned(-844967157)) {
                    return true;
                }
                break;
            case 71:
                // Two separate windows: 3000000000 to 3000000099, and 3000002000 to 3000002999.
                if ((toUnsigned((int) type) >= toUnsigned(-1294967296) && toUnsigned((int) type) <= toUnsigned(-1294967197)) || (toUnsigned((int) type) >= toUnsigned(-1294965296) && toUnsigned((int) type) <= toUnsigned(-1294964297))) {
                    return true;
                }
                break;
            case 169:
                if (type >= 1300000000L && type <= 1799999999L) {
                    return true;
                }
                break;
            case 72:
                // Two windows: 3000001000 to 3000001999, and 3000003000 to 3000003999.
                if ((toUnsigned((int) type) >= toUnsigned(-1294966296) && toUnsigned((int) type) <= toUnsigned(-1294965297)) || (toUnsigned((int) type) >= toUnsigned(-1294964296) && toUnsigned((int) type) <= toUnsigned(-1294963297))) {
                    return true;
                }
                break;
            case 73:
                if (toUnsigned((int) type) >= toUnsigned(-294967296) && toUnsigned((int) type) <= toUnsigned(-94967297)) {
                    return true;
                }
                break;
            case 74:
                if (toUnsigned((int) type) >= toUnsigned(-392966393) && toUnsigned((int) type) <= toUnsigned(-392966381)) {
                    return true;
                }
                break;
            case 75:
                if (toUnsigned((int) type) >= toUnsigned(-391967296) && toUnsigned((int) type) <= toUnsigned(-391967288)) {
                    return true;
                }
                break;
            case 76:
                if (toUnsigned((int) type) >= toUnsigned(-822967295) && toUnsigned((int) type) <= toUnsigned(-822967225)) {
                    return true;
                }
                break;
            case 77:
                if (toUnsigned((int) type) >= toUnsigned(-822867295) && toUnsigned((int) type) <= toUnsigned(-822867225)) {
                    return true;
                }
                break;
            case 78:
                if (toUnsigned((int) type) >= toUnsigned(-821867296) && toUnsigned((int) type) <= toUnsigned(-821767297)) {
                    return true;
                }
                break;
            case 79:
                // Positive literals pass through toUnsigned unchanged, so this is simply
                // 1889000000 to 1889999999; case 80 lies inside case 81's 1800000000 to
                // 1889999999.
                if (toUnsigned((int) type) >= toUnsigned(1889000000) && toUnsigned((int) type) <= toUnsigned(1889999999)) {
                    return true;
                }
                break;
            case 80:
                if (toUnsigned((int) type) >= toUnsigned(1800000000) && toUnsigned((int) type) <= toUnsigned(1800999999)) {
                    return true;
                }
                break;
            case 81:
                if (toUnsigned((int) type) >= toUnsigned(1800000000) && toUnsigned((int) type) <= toUnsigned(1889999999)) {
                    return true;
                }
                break;
            case 82:
                if (toUnsigned((int) type) >= toUnsigned(-894966496) && toUnsigned((int) type) <= toUnsigned(-894966397)) {
                    return true;
                }
                break;
            case 83:
                if (toUnsigned((int) type) >= toUnsigned(-494967265) && toUnsigned((int) type) <= toUnsigned(-494967262)) {
                    return true;
                }
                break;
            case 84:
                if (toUnsigned((int) type) >= toUnsigned(-342967295) && toUnsigned((int) type) <= toUnsigned(-342967288)) {
                    return true;
                }
                break;
            case 85:
                if (toUnsigned((int) type) >= toUnsigned(1800000000) && toUnsigned((int) type) <= toUnsigned(1889999999)) {
                    // Returns directly, so a code in range ending in 4, such as 1800000004, gives
                    // false here without reaching the final return.
                    return toUnsigned((int) type) % 10 != 4;
                }
                break;
            case 86:
                // Exact matches against four single codes rather than a range.
                if (toUnsigned((int) type) == toUnsigned(-391967291)
                        || toUnsigned((int) type) == toUnsigned(-391967290)
                        || toUnsigned((int) type) == toUnsigned(-391967196)
                        || toUnsigned((int) type) == toUnsigned(-493966895)) {
                    return true;
                }
                break;
            case 50:
                if (toUnsigned((int) type) >= toUnsigned(-874967296) && toUnsigned((int) type) <= toUnsigned(-872967297)) {
                    return true;
                }
                break;
            case 14:
                if (type >= 1200000000L && type <= 1299999999L) {
                    return true;
                }
                break;
            case 37:
                if (toUnsigned((int) type) >= toUnsigned(-594967296) && toUnsigned((int) type) <= toUnsigned(-494967297)) {
                    return true;
                }
                break;
            case 38:
                if (toUnsigned((int) type) >= toUnsigned(-1694967296) && toUnsigned((int) type) <= toUnsigned(-1594967297)) {
                    return true;
                }
                break;
            case 39:
                if (toUnsigned((int) type) >= toUnsigned(-494967296) && toUnsigned((int) type) <= toUnsigned(-294967297)) {
                    return true;
                }
                break;
            case 40:
                // Range 3800000000 to 4199999999, spanning both case 39 (3800000000 to 3999999999)
                // and case 73 (4000000000 to 4199999999).
                if (toUnsigned((int) type) >= toUnsigned(-494967296) && toUnsigned((int) type) <= toUnsigned(-94967297)) {
                    return true;
                }
                break;

            case 391:
                if (toUnsigned((int) type) >= toUnsigned(-392967096) && toUnsigned((int) type) <= toUnsigned(-392966997)) {
                    return true;
                }
                break;
            case 392:
                if (toUnsigned((int) type) >= toUnsigned(-392966996) && toUnsigned((int) type) <= toUnsigned(-392966897)) {
                    return true;
                }
                break;
            case 393:
                if (toUnsigned((int) type) >= toUnsigned(-392966896) && toUnsigned((int) type) <= toUnsigned(-392966797)) {
                    return true;
                }
                break;
            case 394:
                if (toUnsigned((int) type) >= toUnsigned(-392966796) && toUnsigned((int) type) <= toUnsigned(-392966697)) {
                    return true;
                }
                break;
            case 395:
                // Three windows: 3800000000 to 3800999999, 3001000000 to 3009999999, and
                // 3952000001 to 3952000008, the last being the same span as case 84.
                if ((toUnsigned((int) type) >= toUnsigned(-494967296) && toUnsigned((int) type) <= toUnsigned(-493967297))
                        || (toUnsigned((int) type) >= toUnsigned(-1293967296) && toUnsigned((int) type) <= toUnsigned(-1284967297))
                        || (toUnsigned((int) type) >= toUnsigned(-342967295) && toUnsigned((int) type) <= toUnsigned(-342967288))) {
                    return true;
                }
                break;
            case 396:
                if (toUnsigned((int) type) >= toUnsigned(-1294967296) && toUnsigned((int) type) <= toUnsigned(-794967297)) {
                    return true;
                }
                break;

            case 397:
                if (toUnsigned((int) type) >= toUnsigned(-392967296) && toUnsigned((int) type) <= toUnsigned(-392967197)) {
                    return true;
                }
                break;
            case 398:
                if (toUnsigned((int) type) >= toUnsigned(-392967196) && toUnsigned((int) type) <= toUnsigned(-392967097)) {
                    return true;
                }
                break;
            case 380:
                if (toUnsigned((int) type) >= toUnsigned(-392966396) && toUnsigned((int) type) <= toUnsigned(-392966297)) {
                    return true;
                }
                break;
            case 381:
                if (toUnsigned((int) type) >= toUnsigned(-392966296) && toUnsigned((int) type) <= toUnsigned(-392966097)) {
                    return true;
                }
                break;
            case 209:

                // Range 2000000000 to 2499999999, which lies wholly inside case 100's span.
                if (toUnsigned((int) type) >= toUnsigned(2000000000) && toUnsigned((int) type) <= toUnsigned(-1794967297)) {
                    return true;
                }
                break;
            case 390:
                // Two windows: 3900000000 to 3900999999, and 3910000000 to 3910999999.
                if ((toUnsigned((int) type) >= toUnsigned(-394967296) && toUnsigned((int) type) <= toUnsigned(-393967297))
                        || (toUnsigned((int) type) >= toUnsigned(-384967296) && toUnsigned((int) type) <= toUnsigned(-383967297))
                ) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }


    public static Glyph loadIcon(int groupRef, boolean flag) {
        // The id is read as unsigned so negative ids give valid remainders below.
        long result = toUnsigned(groupRef);

        // Digits at hundreds and thousands pick the frame and the last two digits pick the
        // sub-icon: id 1234 gives frameId 5000000 + 12 * 10000 + 1616 = 5121616 and iconIndex 34.
        int frameId = 5000000 + ((int) ((result % 10000L) / 100L) * 10000) + 1616;
        int iconIndex = (int) (result % 100L);
        int ix;
        if (flag) {
            Image image;
            if ((image = Glyph.getOrLoadImage(frameId)) == null) {
                // If the frame image cannot be obtained, a fixed placeholder glyph is returned
                // instead of null.
                return new Glyph(5920000);
            }
            // The index times 16 is compared with the image width; when the width is smaller the
            // index falls back to 0, e.g. index 34 needs width 544 or more.
            ix = iconIndex << 4;
            if (image.getWidth() < ix) {
                iconIndex = 0;
            }
            return new Glyph(frameId, iconIndex);
        }
        Image image;
        // This form only checks the cache and never loads synchronously: on a miss it queues a
        // request through ImageLoader and returns null, so callers passing false must handle null.
        if ((image = (Image) Glyph.imageCache.get(frameId)) == null) {
            ImageLoader.getInstance().requestImage(frameId);
            return null;
        }
        return new Glyph(frameId, iconIndex);
    }

    //为true时不弹出拆分数量输入框
    public static boolean inputShown = false;

    public static void showSplitInput() {
        if (!inputShown) {
            // The owning page is the window id returned by getWndIdFromTop(1); the cast throws
            // ClassCastException if that window is not an ActionPage.
            int invPageId = WindowManager.getInstance().getWndIdFromTop(1);
            // Dialog keys are offsets from this page's key, and the dialog's child 1003 is given
            // the starting text 1.
            ActionPage frmPage = (ActionPage) WindowManager.getInstance().findWnd(invPageId);
            ((TextCell) WindowManager.getInstance().openDialogEx("", "\u8f93\u5165\u62c6\u5206\u6570\u91cf", WindowManager.getInstance().wndIdToKey(invPageId) + 22, WindowManager.getInstance().wndIdToKey(invPageId) + 101, true, frmPage, null, 2, 3).getChild2(1003)).setText("1");
        }
    }

    /**
     * 设置数量
     */
    public static void updateAmount(int itemId, int cnt) {
        // Codes are compared after toUnsigned, matching how the int constructor stores them.
        for (int i = 0; i < GameWorld.itemEntries.size(); i++) {
            Item item = (Item) GameWorld.itemEntries.elementAt(i);
            // Every matching entry is updated, not only the first, and the list refresh runs once
            // per match.
            if (item.code == toUnsigned(itemId)) {
                item.amount = cnt;
                item.updateTime = System.currentTimeMillis();
                MainGameScreen.getInstance().refreshListItems();
            }
        }
    }

    public static int getIdByCode(int code) {
        // First match in vector order wins; 0 comes back both when nothing matches and when the
        // matching item's id is 0.
        for (int i = 0; i < GameWorld.itemEntries.size(); i++) {
            Item item = (Item) GameWorld.itemEntries.elementAt(i);
            if (item.code == toUnsigned(code)) {
                return item.id;
            }
        }
        return 0;
    }

    /**
     * Linear search of GameWorld.itemEntries for the first matching id. Returns null when absent.
     */
    public static Item findById(int id) {
        Item item;
        for (int i = 0; i < GameWorld.itemEntries.size(); ++i) {
            item = (Item) GameWorld.itemEntries.elementAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same search as findById, but over GameWorld.entryList. Returns null when absent.
     */
    public static Item findBackupById(int id) {
        Item item;
        for (int i = 0; i < GameWorld.entryList.size(); ++i) {
            item = (Item) GameWorld.entryList.elementAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /** Use flags: bit 1 asks to confirm with the price first, bit 2 blocks the command. */
    public int flags;
    /** Lock state; only items with 0 are offered for enhancing. */
    public int lockState;
    /** Bind state; 100 to 199 means the item is locked. */
    public int bindState;
    /** Current and full durability, shown in the item details. */
    public int durability;
    public int maxDurability;
}
