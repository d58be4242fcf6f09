/*
 * Wraps a 16-bit value as a Variant of type 3; it reads back as a sign-extended int and prints as
 * decimal text.
 */
package unnamed;

public final class ShortValue extends Variant {

    public short value;

    public ShortValue(short value) {
        this.value = 0;
        this.value = value;
    }

    public ShortValue(int value) {
        this.value = 0;
        // Narrowing keeps the low 16 bits, so 70000 becomes 4464.
        this.value = (short) value;
    }

    public final void setIntHook(int i) {
        value = (short) i;
    }

    public final int getType() {
        return 3;
    }

    public final int getValue() {
        return value;
    }

    public final String toString() {
        return String.valueOf(value);
    }
}
