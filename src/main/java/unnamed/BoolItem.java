/*
 * Boolean Variant that reports type code 8 and encodes its value as 1 or 0.
 */
package unnamed;

public final class BoolItem extends Variant {
   public boolean value = false;

   public BoolItem(boolean value) {
      this.value = value;
   }

   /**
    * Only 0 and 1 change the value; any other number leaves it as it was.
    */
   public final void setIntHook(int value) {
      if (value == 0) {
         this.value = false;
      } else if (value == 1) {
         this.value = true;
      }

   }

   public final int getType() {
      return 8;
   }

   public final int getValue() {
      return this.value ? 1 : 0;
   }
}
