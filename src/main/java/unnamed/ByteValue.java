/*
 * Wraps one signed byte as a numeric Variant of type 2, taking int input in the unsigned range
 * 0..255 or the signed range and reporting it back as a signed value or text.
 */
package unnamed;

/**
 * <p>Title: 数值型可变类型</p>
 * <p>Description: 数值型可变类型</p>
 */

final public class ByteValue
    extends Variant
{
    public byte value = 0;// 数值


    public ByteValue(byte b)
    {
        value = b;
    }


    
    public ByteValue(int i)
    {
        value = (byte) i;
    }



    /**
     * Values above 127 have 256 subtracted so that unsigned input lands in the signed byte range;
     * for example 200 is stored as -56.
     */
    final public void setIntHook(int value_)
    {
        if (value_ > 127)
        {
            value = (byte) (value_ - 256);
        }
        else
        {
            value = (byte) value_;
        }
    }



    final public int getType()
    {
        // 数值型
        return 2;
    }



    /**
     * 返回整数值
     * @return int
     */
    final public int getValue()
    {
        // The byte is sign-extended, so a value stored from 200 comes back as -56, not 200.
        return value;
    }
    
    
    
    final public byte getValue2()
    {
    	return value;
    }



    /**
     * 返回字符串
     * @return String
     */
    final public String toString()
    {
        return String.valueOf(value);
    }
}
