/*
 * Checked exception whose message joins an optional text, the parser position and the cause's
 * string form, each part left out when its argument is null; the cause is kept so printStackTrace
 * can print the message and then the nested trace.
 */
package unnamed;

public final class ParseException extends Exception {
	private Throwable cause;

	public ParseException(String message, XmlParser where, Throwable cause) {
		super((message != null ? new StringBuffer().append(message).append(" ")
				.toString() : "")
				+ (where != null ? new StringBuffer().append("(position:")
						.append(where.getPosition()).append(") ").toString() : "")
				+ (cause != null ? new StringBuffer().append("caused by: ")
						.append(cause).toString() : ""));

		this.cause = cause;
	}

	public final void printStackTrace() {
		if (this.cause == null) {
			super.printStackTrace();
		} else {
			// Locking System.err keeps the header line and the nested trace together if other
			// threads print.
			synchronized (System.err) {
				System.err.println(new StringBuffer().append(
						super.getMessage()).append("; nested exception is:")
						.toString());
				this.cause.printStackTrace();
			}
		}
	}
}
