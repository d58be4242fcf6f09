/*
 * Keeps one socket to the server and moves length-framed messages both ways. run opens the
 * connection at the inherited title, writes the inherited tag bytes, starts a SendWorker thread,
 * then loops reading frames and passes each body to worker.enqueue. Outgoing payloads go through
 * handleData, which frames them onto sendQueue and notifies it; sendRaw writes bytes straight to
 * the stream. The flag named running acts as a stop flag: the read loop continues only while it is
 * false, and closeConnection sets it true, wakes the queue and closes the streams and socket.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient extends BaseThread {
    /**
     * Length of the last frame read, counting its 2-byte prefix.
     */
    private int n = 0;
    /**
     * Running total of bytes written by sendRaw.
     */
    private long t = 0L;
    /**
     * Framed outgoing messages; also the monitor that handleData and closeConnection notify.
     */
    private final Vector sendQueue = new Vector();
    private SocketConnection socket = null;
    private OutputStream output = null;
    private InputStream input = null;
    /**
     * Stop flag despite its name: run keeps reading while it is false; start and closeConnection
     * set it true, stopRunning sets it false.
     */
    private boolean running = true;
    /**
     * False while run's read loop is active, true before it starts and after it exits.
     */
    private boolean finished = true;
    private boolean connected = true;
    private byte[] outBuffer;
    Runnable thread_socket = null;
    Thread thread_r = null;

    public SocketClient() {
        this.thread_socket = this;
    }

    /**
     * Sets the stop flag and hands this client to a new StartupWatcher thread; run's read loop
     * only proceeds once stopRunning clears the flag.
     */
    public final void start() {
        this.running = true;
		StartupWatcher runnable = new StartupWatcher(this);
		Thread thread;
		(thread = new Thread(runnable)).start();
    }

    public final void prepare() {
        synchronized(this) {
            this.sendQueue.removeAllElements();
        }
    }

    public final synchronized void finish() {
        this.closeConnection();
    }

    public final void reset() {
        this.closeConnection();
    }

    /**
     * Acts only while the stop flag is false, so calls after the first do nothing. Setting the
     * flag first ends the read loop; the notify then wakes any thread waiting on sendQueue so it
     * can see the flag.
     */
    public final void closeConnection() {
        if(!this.running) {
            synchronized(this) {
                this.running = true;
            }

            synchronized(this.sendQueue) {
                this.sendQueue.notify();
            }

            // Each close is tried on its own; a failed close leaves that field set and moves on to
            // the next.
            if(this.output != null) {
                try {
                    this.output.close();
                    synchronized(this) {
                        this.output = null;
                    }
                } catch (Exception ignored) {
                }
            }

            if(this.input != null) {
                try {
                    this.input.close();
                    synchronized(this) {
                        this.input = null;
                    }
                } catch (Exception ignored) {
                }
            }

            if(this.socket != null) {
                try {
                    this.socket.close();
                    synchronized(this) {
                        this.socket = null;
                    }
                } catch (Exception ignored) {
                }
            }
            runner = null;
        }
    }

    public final void run() {
        try {
            this.socket = (SocketConnection)Connector.open(title);
            this.socket.setSocketOption((byte)0, 0);
            this.socket.toString();
            this.output = this.socket.openOutputStream();
            this.input = this.socket.openInputStream();
            // The tag bytes go out before any framed message and before the send thread starts.
            this.output.write(tag);
            this.output.flush();
            this.output.toString();
			SocketClient client = this;
			SendWorker runnable = new SendWorker(client);
			client.thread_r = new Thread(runnable);
			client.thread_r.start();
        } catch (IOException e) {
            if(worker != null) {
                StringBuffer message = new StringBuffer();
                message.append("Error opening socket connection to: '");
                message.append(title);
                message.append("'");
                message.toString();
            }

            // A failed connect reports through resetToLogin and returns before the loop, so
            // finished stays true.
            NetMessageHandler.resetToLogin("网络连接异常！！", false);
            return;
        }

        this.finished = false;
        byte[] lengthBytes = new byte[2];

        while(!this.running) {
            try {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ignored) {
                }

                readFully(this.input, lengthBytes);
				// Each frame starts with a 2-byte length that counts itself; & 0xFFFF reads it
				// unsigned, giving 0 to 65535.
				int length = GameUtil.readShort(lengthBytes, 0) & 0xFFFF;
                this.n = length;
                // Lengths below 2 cannot cover their own prefix; the catch below closes the
                // connection. Example: length 12 is followed by a 10-byte body.
                if(this.n < 2) {
                    throw new NegativeArraySizeException("Invalid frame length: " + this.n);
                }
                StringBuffer message = new StringBuffer();
                message.append(this.n);
                message.append("长度");
                message.toString();
                byte[] body = new byte[this.n - 2];
                readFully(this.input, body);
                // Without a worker the body is read and dropped, so the stream stays aligned on
                // frame boundaries.
                if(worker != null) {
					GameView.lastLoadTime += body.length;
					worker.enqueue(body);
                }
            } catch (IOException e) {
                MenuController2.getInstance();
                MenuController2.loginInProgress = false;
                if(worker != null) {
                    StringBuffer message = new StringBuffer();
                    message.append("I/O Exception: ");
                    message.append(e.getMessage());
                    message.toString();
                }

                if(NetMessageHandler.lastType == 0) {
                    NetMessageHandler.lastType = 1;
                } else {
                    NetMessageHandler.resetToLogin("断开连接！！", false);
                }
            } catch (NegativeArraySizeException e) {
                MenuController2.getInstance();
                MenuController2.loginInProgress = false;
                this.closeConnection();
                if(worker != null) {
                    StringBuffer message = new StringBuffer();
                    message.append("NegativeArraySizeException: ");
                    message.append(e.getMessage());
                    message.toString();
                }
            } catch (NullPointerException e) {
                MenuController2.getInstance();
                MenuController2.loginInProgress = false;
                this.closeConnection();
                if(worker != null) {
                    StringBuffer message = new StringBuffer();
                    message.append("NullPointerException: ");
                    message.append(e.getMessage());
                    message.toString();
                }

                if(NetMessageHandler.lastType == 0) {
                    NetMessageHandler.lastType = 1;
                } else {
                    NetMessageHandler.resetToLogin("无网络连接！", false);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                MenuController2.getInstance();
                MenuController2.loginInProgress = false;
                this.closeConnection();
                if(worker != null) {
                    StringBuffer message = new StringBuffer();
                    message.append("ArrayIndexOutOfBoundsException: ");
                    message.append(e.getMessage());
                    message.toString();
                }

                if(NetMessageHandler.lastType == 0) {
                    NetMessageHandler.lastType = 1;
                } else {
                    NetMessageHandler.resetToLogin("数据传输出错！", false);
                }
            }
        }

        this.finished = true;
    }

    // Prefixes the payload with its total length and queues it for sending.
    public final void handleData(byte[] data) {
        // Example: a 10-byte payload gives length 12, written at offset 0, with the payload copied
        // to offset 2; the length must fit in 16 bits.
        int length = data.length + 2;
        this.outBuffer = new byte[length];
        GameUtil.writeShort(this.outBuffer, 0, (short) length);
        System.arraycopy(data, 0, this.outBuffer, 2, data.length);
        synchronized(this.sendQueue) {
            this.sendQueue.addElement(this.outBuffer);
            this.sendQueue.notify();
        }
    }

    /**
     * Writes bytes unframed and adds their count to the total; a write failure closes the
     * connection and reports through resetToLogin.
     */
    public final void sendRaw(byte[] data) {
        try {
            this.output.write(data);
            this.output.flush();
            long sent = this.t;
            this.t = sent + data.length;
        } catch (IOException e) {
            this.closeConnection();
            NetMessageHandler.resetToLogin("消息发送出错！！", false);
        }

    }

    /**
     * Blocks until buffer is full; a zero-length buffer returns after one read, since a read of
     * length 0 returns 0. End of stream first throws IOException, which run handles as a read
     * failure.
     */
    private static void readFully(InputStream stream, byte[] buffer) throws IOException {
        int position = 0;

        int read;
        while(true) {
            while((read = stream.read(buffer, position, buffer.length - position)) != -1) {
                position += read;
                if(position >= buffer.length) {
                    return;
                }
            }

            throw new IOException("Input stream closed");
        }
    }

    /**
     * Stores flag and returns the value just stored.
     */
    static boolean setConnected(SocketClient client, boolean flag) {
        return client.connected = flag;
    }

    static boolean isRunning(SocketClient client) {
        return client.running;
    }

    static Vector getSendQueue(SocketClient client) {
        return client.sendQueue;
    }

    static boolean isFinished(SocketClient client) {
        return client.finished;
    }

    static boolean isConnected(SocketClient client) {
        return client.connected;
    }

    static SocketConnection getSocket(SocketClient client) {
        return client.socket;
    }

    static InputStream getInput(SocketClient client) {
        return client.input;
    }

    static OutputStream getOutput(SocketClient client) {
        return client.output;
    }

    /**
     * Clears the stop flag whatever flag holds, letting run's read loop proceed, and returns
     * false.
     */
    static boolean stopRunning(SocketClient client, boolean flag) {
        client.running = false;
        return false;
    }
}
