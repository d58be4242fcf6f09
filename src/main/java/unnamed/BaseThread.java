/*
 * Placeholder thread whose lifecycle and data methods all do nothing; the constructor only touches
 * the NetMessageHandler singleton and stores its server address string in label, and isReady
 * always reports true.
 */
package unnamed;

public class BaseThread extends Thread {
	public String label;
	public byte priority;
	public String title;
	public Thread runner;
	public static int threadCount;
	public NetMessageHandler worker;
	public byte[] tag;
	public static int sequence;

	public BaseThread() {
		this.label = "";
		this.tag = new byte[] { 66, 49 };
		NetMessageHandler.getInstance();
		this.label = NetMessageHandler.getServerAddress("",
				false);
	}
    public void run() {}
    public boolean isReady() {
        return true;
    }
	public void start() {
	}

	public void reset() {
	}

	public void prepare() {
	}

	public void finish() {
	}

	public void handleData(byte[] data) {
	}
}
