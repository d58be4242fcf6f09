/*
 * A Variant of type 6 that holds editable text in a StringBuffer; setStringValue replaces the
 * contents in place, and getValue is always 0.
 */
package unnamed;

public final class BalanceMessage extends Variant {

	private StringBuffer buffer;

	public BalanceMessage(final String s) {
		this.buffer = new StringBuffer(s);
	}

	/**
	 * Drops the current text and leaves an empty buffer of the given capacity.
	 */
	public final void setIntHook(final int capacity) {
		this.buffer = new StringBuffer(capacity);
	}

	public final void setStringValue(final String s) {
		if (this.buffer != null) {
			this.buffer.delete(0, this.buffer.length());
			this.buffer.append(s);
		}
	}

	public final String getText() {
		if (this.buffer != null) {
			return this.buffer.toString();
		}
		return null;
	}

	public final int getType() {
		return 6;
	}

	public final int getValue() {
		return 0;
	}

	public final String toString() {
		return this.buffer.toString();
	}
}
