/*
 * Closes the owner's connection every 500 ms until its running, finished and connected flags are
 * set and its runner, socket and both streams are null. It then resets the running flag through
 * stopRunning before launching the replacement runner.
 */
package unnamed;

final class StartupWatcher implements Runnable {
	private final SocketClient owner;

	StartupWatcher(final SocketClient owner) {
		super();
		this.owner = owner;
	}

	public final void run() {
		while (!SocketClient.isRunning(owner) || owner.runner != null || !SocketClient.isFinished(owner) || !SocketClient.isConnected(owner) || SocketClient.getSocket(owner) != null ||
			SocketClient.getInput(owner) != null || SocketClient.getOutput(owner) != null) {
			try {
				owner.closeConnection();
				Thread.sleep(500L);
			} catch (final InterruptedException e) {}
		}
		// Only then is a fresh thread started on owner.thread_socket.
		SocketClient.stopRunning(owner, false);
		owner.runner = new Thread(owner.thread_socket);
		owner.runner.start();
	}
}
