/*
 * Tagged value holding one byte, short, int, long, string or boolean, with type recording which:
 * -1 unset, 2 byte, 3 short, 4 int, 5 long, 6 string, 8 boolean. Setters and constructors store
 * the value and set the tag, and getValue and toString read back by that tag.
 */
package unnamed;

public class Variant
{
    private byte type;
    private byte byteValue;
    private int intValue;
    private StringBuffer stringValue;
    /**
     * Public, so it can be set directly without changing type; getValue reads it only when type is
     * 8.
     */
    public boolean booleanValue;
    public long longValue;
    private short shortValue;

    public Variant()
    {
        this.type = -1;
        this.byteValue = 0;
        this.intValue = 0;
        this.longValue = 0L;
        this.shortValue = 0;
    }

    public final void setByteValue(int byteVal)
    {
        // Folds 128..255 into signed bytes, e.g. 200 becomes -56; other values are cast as they
        // are.
        if (byteVal > 127)
            this.byteValue = ((byte)(byteVal - 256));
        else {
            this.byteValue = ((byte)byteVal);
        }
        this.type = 2;
    }

    public final void setIntValue(int intVal)
    {
        this.intValue = intVal;
        this.type = 4;
    }

    public final void setLongValue(long longVal)
    {
        this.longValue = longVal;
        this.type = 5;
    }

    public final void setShortValue(short shortVal)
    {
        this.shortValue = shortVal;
        this.type = 3;
    }

    public int getType()
    {
        return this.type;
    }

    public void setIntHook(int i)
    {
    }

    public void setStringValue(String strVal)
    {
        // Reuses the existing buffer by clearing and refilling it.
        if (this.stringValue != null) {
            this.stringValue.delete(0, this.stringValue.length());
            this.stringValue.append(strVal);
        }
        else {
            this.stringValue = new StringBuffer(strVal);
        }
        this.type = 6;
    }

    public Variant(byte byteVal)
    {
        this.type = -1;
        this.byteValue = 0;
        this.intValue = 0;
        this.longValue = 0L;
        this.shortValue = 0;

        this.byteValue = byteVal;
        this.type = 2;
    }

    public Variant(int intVal) {
        this.type = -1;
        this.byteValue = 0;
        this.intValue = 0;
        this.longValue = 0L;
        this.shortValue = 0;

        this.intValue = intVal;
        this.type = 4;
    }

    public Variant(short shortVal) {
        this.type = -1;
        this.byteValue = 0;
        this.intValue = 0;
        this.longValue = 0L;
        this.shortValue = 0;

        this.shortValue = shortVal;
        this.type = 3;
    }

    public Variant(long longVal) {
        this.type = -1;
        this.byteValue = 0;
        this.intValue = 0;
        this.longValue = 0L;
        this.shortValue = 0;

        this.longValue = longVal;
        this.type = 5;
    }

    public Variant(String strVal) {
        this.type = -1;
        this.byteValue = 0;
        this.intValue = 0;
        this.longValue = 0L;
        this.shortValue = 0;

        this.stringValue = new StringBuffer(strVal);
        this.type = 6;
    }

    public Variant(boolean boolVal) {
        this.type = -1;
        this.byteValue = 0;
        this.intValue = 0;
        this.longValue = 0L;
        this.shortValue = 0;

        this.booleanValue = boolVal;
        this.type = 8;
    }

    /**
     * A long is cut to its low 32 bits, a boolean gives 1 or 0, and a string or unset value gives
     * 0.
     */
    public int getValue() {
        if (this.type == 2)
            return this.byteValue;
        if (this.type == 4)
            return this.intValue;
        if (this.type == 5)
            return (int)this.longValue;
        if (this.type == 3)
            return this.shortValue;
        if (this.type == 8) {
            if (this.booleanValue) {
                return 1;
            }
            return 0;
        }

        return 0;
    }

    public final long getLongValue() {
        return this.longValue;
    }

    public final boolean getBooleanValue() {
        return this.booleanValue;
    }

    /**
     * Boolean and unset values give an empty string.
     */
    public String toString() {
        if (this.type == 2)
            return String.valueOf(this.byteValue);
        if (this.type == 4)
            return String.valueOf(this.intValue);
        if (this.type == 5)
            return String.valueOf(this.longValue);
        if (this.type == 3)
            return String.valueOf(this.shortValue);
        if (this.type == 6) {
            return this.stringValue.toString();
        }
        return "";
    }
}
