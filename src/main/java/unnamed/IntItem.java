/*
 * Plain int Variant with type code 4; setIntHook overwrites the value unconditionally and toString
 * gives its decimal form.
 */
package unnamed;

public final class IntItem extends Variant {
   public int value = 0;

   public IntItem(int value) {
      this.value = value;
   }

   public final void setIntHook(int value) {
      this.value = value;
   }

   public final int getType() {
      return 4;
   }

   public final int getValue() {
      return this.value;
   }

   public final String toString() {
      return String.valueOf(this.value);
   }
}
