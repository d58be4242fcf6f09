/*
 * Drains SocketClient's send queue on its own thread: it sends the oldest packet, removes it only
 * after sendRaw succeeds, sleeps 15 ms, then waits on the queue's monitor while the queue is
 * empty.
 */
package unnamed;

import java.io.IOException;

/**
 * Sends queued packets one at a time until the client stops running.
 */
final class SendWorker implements Runnable {
	private final SocketClient owner;

	SendWorker(final SocketClient owner) {
		super();
		this.owner = owner;
	}

	public final void run() {
		SocketClient.setConnected(owner, false);
		// Loops while isRunning reports false; connected stays false during the loop and is set
		// true on exit.
		while (!SocketClient.isRunning(owner)) {
			if (!SocketClient.getSendQueue(owner).isEmpty()) {
				final byte[] data = (byte[]) SocketClient.getSendQueue(owner).elementAt(0);
				try {
					owner.sendRaw(data);
					SocketClient.getSendQueue(owner).removeElement(data);
				} catch (final Exception e) {
					// On failure the packet stays in the queue while the connection is closed and
					// the client returns to login.
					owner.closeConnection();
					NetMessageHandler.resetToLogin("\u53D1\u9001\u6570\u636E\u5931\u8D25\uFF01\uFF01", false);
				}
			}

			try {
				Thread.sleep(15L);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (SocketClient.getSendQueue(owner)) {
				if (SocketClient.getSendQueue(owner).size() == 0) {
					try {
						// The thread blocks here until something calls notify on the queue.
						SocketClient.getSendQueue(owner).wait();
					} catch (final InterruptedException e) {
						NetMessageHandler.resetToLogin("\u53D1\u9001\u6570\u636E\u5931\u8D25\uFF01\uFF01", false);
					}
				}
			}
		}
		SocketClient.setConnected(owner, true);
	}
}
