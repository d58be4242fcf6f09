/*
 * Wraps a long as a Variant of type code 4; its int getter and setter convert, so getValue keeps
 * only the low 32 bits.
 */
package unnamed;

public final class LongValue extends Variant {
   public long value = 0L;

   public LongValue(long value) {
      this.value = value;
   }

   public final void setIntHook(int newValue) {
      this.value = (long)newValue;
   }

   public final int getType() {
      return 4;
   }

   public final int getValue() {
      return (int)this.value;
   }

   public final String toString() {
      return String.valueOf(this.value);
   }
}
