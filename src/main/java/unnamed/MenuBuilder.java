/*
 * Fills a menu page from a received message. The page's item 0 becomes a Vector of Variant arrays
 * parsed from the message, and items 1 to 4 hold the page id and three header bytes. fillMenu then
 * formats the entries into text rows for the page's list child. Page ids 1 and 2 use different
 * entry layouts and text formats, and any other id leaves the list empty.
 */
package unnamed;

import java.util.Vector;

public final class MenuBuilder {

   private static MenuBuilder instance;

   public static MenuBuilder getInstance() {
      if (instance == null) {
         instance = new MenuBuilder();
      }

      return instance;
   }

   /**
    * A null page is replaced by the window the WindowManager returns for id 190.
    */
   public final void buildMenu(ActionPage page, Messenger message, int page_id) {
      Vector<Variant[]> list = new Vector<Variant[]>();
      if (page == null) {
         page = (ActionPage) WindowManager.getInstance().getOrOpenWnd(190);
      }
      page.setItem(0, list);
      page.setItem(1, new IntItem(page_id));
      for (int i = 0; i < 3; i++) {
         page.setItem(i + 2, new ByteValue(message.getByte(i + 1)));
      }
      // Byte 4 holds the entry count; entries start at byte 5.
      byte item_size = message.getByte(4);
      int seek = 5;
      if (page_id == 1) {
         // entries have variable length: 6 bytes plus 4 per sub-record
         byte size = 0;
         // Each entry's sub-record count sits at its sixth byte, so the first is at byte 10 and
         // the next at seek + 5; a count of 2 gives a 14-value entry.
         if (item_size > 0) {
            size = message.getByte(10);
         }
         for (int i = 0; i < item_size; i++) {
            ((Vector) page.getItemValue(0)).addElement(GameUtil.readVariantRange((size << 2) + 6, seek, message));
            seek = seek + (size << 2) + 6;
            size = message.getByte(seek + 5);
         }
      } else if(page_id == 2) {
          for (int i = 0; i < item_size; i++) {
            ((Vector) page.getItemValue(0)).addElement(GameUtil.readVariantRange(5, i*5+5, message));
          }
      }

      fillMenu(page, page_id);
   }

   private static void fillMenu(ActionPage page, int type) {
      int size = ((Vector<?>) page.getItemValue(0)).size();

      StringBuffer s = new StringBuffer();
      for (int i = 0; i < size; i++) {

         Variant[] entry = (Variant[]) ((Vector<?>) page.getItemValue(0)).elementAt(i);


         // Rows are joined with "_@" and split back apart below, one string per list row.
         GameUtil.appendText(s, entry[2].toString() + ":");
         if (type == 1) {
            GameUtil.appendText(s, entry[1].toString() + "^1^" + entry[0].getValue() + "_@");
            // The second segment is added only when entry[5] is positive.
            if (entry[5].getValue() > 0) {
               GameUtil.appendText(s, " " + entry[6].toString() + "^2^" + entry[7].getValue() + "^" + entry[8].getValue() + "^" + entry[9].getValue() + "_@");
            }
          } else if(type == 2) {
              GameUtil.appendText(s, entry[1].toString() + "*0@!" + entry[4].getValue() + "   ^3^" + entry[0].getValue() + "_@");
         }
      }

      String[] s1 = GameUtil.splitString(s.toString(), "_@");
      ((ChargeItem) page.getChild2(6)).setItems(s1);
      if(type == 2) {
          String[] ss2 = { "    *9任务名称*9@!等级" };
          ((ChargeItem) page.getChild2(7)).setItems(ss2);
          page.onTransition(7, false, (byte) 0);
      }

      MenuController2.getInstance();
      MenuController2.setProgressText(page, page.getItem(3).getValue(), page.getItem(4).getValue());
   }

   /**
    * Rounds the height down to whole text rows: 50 with a 12-pixel font becomes 48.
    */
   public static void snapToRow(Widget item) {
      int height = Config.smallFont.getHeight();
      item.height = item.height / height * height;
   }
}
