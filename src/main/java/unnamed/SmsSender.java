/*
 * Sends one text message on a background thread. send stores the number and text and starts a
 * thread if none exists; run opens an sms connection, sends, then clears the fields and the thread
 * reference.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

	private Thread thread;
	private String number;
	private String message;

	public SmsSender() {
		this.number = "";
		this.message = "";
	}

	public final void send(String number, String message) {
		this.number = number;
		this.message = message;
		// A call made while a thread exists only overwrites number and message and starts no new
		// thread.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void run() {
		MessageConnection conn = null;
		try {
			TextMessage msg;
			conn = (MessageConnection) Connector.open(new StringBuffer().append(
					"sms://").append(number).toString());
			msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setPayloadText(message);
			conn.send(msg);
			conn.close();
			thread = null;
			number = "";
			message = "";
			return;
		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ce) {
				}
			}
		}
		return;
	}
}
