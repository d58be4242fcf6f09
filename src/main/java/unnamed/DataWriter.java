/*
 * Serializes Variant values into an in-memory byte buffer. Each tagged write puts a one-byte type
 * code (2 byte, 3 short, 4 int, 6 string) before the big-endian payload. IOExceptions are printed
 * and then swallowed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataWriter {
   public ByteArrayOutputStream bytes = new ByteArrayOutputStream();
   private DataOutputStream out = new DataOutputStream(this.bytes);

   /**
    * Clears everything written so far, so afterwards the buffer holds just these two untagged
    * bytes.
    */
   public final void writeShort(int value) {
      try {
         bytes.reset();
         out.writeShort(value);
      } catch (IOException e) {
         System.out.println(e.getMessage());
      }

   }

	/**
	 * Tag 6, then the UTF-8 byte count as a short, then the bytes; "ab" becomes 6, 0, 2, 'a', 'b',
	 * five bytes in all.
	 */
	public final void writeString(String text) {
		try {
            byte[] bytes = text.getBytes("UTF-8");
			out.writeByte(6);
			out.writeShort(bytes.length);
			int length = bytes.length;
			out.write(bytes, 0, length);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}

	}

	public final void writeByteValue(int value) {
		try {
			out.writeByte(2);
			out.writeByte(value);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}

	}

	public final void writeShortValue(int value) {
		try {
			out.writeByte(3);
			out.writeShort(value);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}

	}

	public final void writeIntValue(int value) {
		try {
			out.writeByte(4);
			out.writeInt(value);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}

	}

	/**
	 * Types 4 and 5 are both written as ints; any other type, such as BoolItem's 8, writes
	 * nothing.
	 */
	public final void writeItem(Variant item) {
		switch (item.getType()) {
			case 2:
				this.writeByteValue(item.getValue());
				break;
			case 3:
                this.writeShortValue(item.getValue());
				break;
			case 4:
			case 5:
                this.writeIntValue(item.getValue());
				break;
			case 6:
                String value = item.toString();

                this.writeString(value);
		}

	}
}
