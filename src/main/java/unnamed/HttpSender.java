/*
 * Sends queued packets to a server as HTTP POST requests through a proxy, on a background thread,
 * and feeds the server's replies back to the inherited worker. handleData adds a length prefix to
 * each packet and queues it in a shared static Vector. run then joins the queued packets into one
 * body under 1000 bytes and adds an 11-byte header. sendRequest writes that body and reads a reply
 * with the same header layout, which updates the inherited threadCount and sequence counters. The
 * inherited priority field serves as a set of bit flags that record send progress and errors, and
 * isReady and the reset paths read them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpSender extends BaseThread {

    public static byte sendMode = 0;
    /**
     * Static, so the Bootstrap configuration runs in the first run of any instance and in no later
     * one.
     */
    private static boolean firstRun = true;
    private short packetLength;
    /**
     * Static queue shared by all instances, and each entry already carries its own length prefix.
     * handleData appends to the end and run removes from the front.
     */
    private static Vector pendingPackets = new Vector();
    /**
     * Cursor shared by the read and write helpers. It must be set back to 0 before each header is
     * built and before each field of a reply is read.
     */
    private int offset;
    private HttpConnection connection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * A body still set when run starts is sent again unchanged instead of a new batch being built.
     */
    private byte[] requestBuffer;
    /**
     * Caps the recursive resends at five. It returns to 0 once the try block of sendRequest
     * finishes without an exception.
     */
    private int retryCount = 0;

    /**
     * The WAP proxy every HTTP request goes through: the system property "proxy.address"
     * (host:port) where it is set, else the operator's proxy 10.0.0.172:80.
     */
    public static String proxyAddress() {
        String address = System.getProperty("proxy.address");
        return address != null ? address : "10.0.0.172:80";
    }

    public HttpSender() {
        // The URL opened is always the proxy. The real target host goes in the X-Online-Host
        // header, taken from label.
        this.title = "http://" + HttpSender.proxyAddress();
        // Starts with bit 4 set, so isReady is true while the queue is empty, even before any
        // send.
        this.priority = (byte) 4;
    }

    /**
     * Sets bit 2 and clears connected on every call, but spawns a thread only when none is
     * running. A packet queued during a run is sent only if that run's batching loop still reaches
     * it, and otherwise on a later start.
     */
    public final void start() {
        NetMessageHandler.getInstance().connected = false;
        this.priority |= 2;
        if (runner == null) {
            // Set here and cleared again on the first 200 reply.
            GameView.keyFlags |= 4;
            // Clears bit 8, which finish sets.
            this.priority &= -9;
            runner = new Thread(this);
            runner.start();
        }
    }

    public final void handleData(byte[] data) {
        // Two leading bytes hold the packet length
        byte[] packet = new byte[2 + data.length];
        System.arraycopy(data, 0, packet, 2, data.length);
        // The stored length counts the prefix itself: a 5-byte payload becomes a 7-byte packet
        // whose first two bytes hold 7.
        GameUtil.writeShort(packet, 0, (short) packet.length);
        pendingPackets.addElement(packet);
        this.start();
    }

    public final boolean isReady() {
        if (pendingPackets.size() == 0 && (this.priority & 4) != 0) return true;
        return false;
    }

    public final void run() {
        if (firstRun) {
            firstRun = false;
            Bootstrap bootstrap = null;
            (bootstrap = new Bootstrap()).configure(false);
        }
        // Whatever the branch below, the body is dropped at the end so the next run builds a fresh
        // batch.
        worker.markShuttingDown();
        if (this.requestBuffer != null) {
            this.sendRequest(this.requestBuffer);
        } else {
            this.priority &= -5;
            if (pendingPackets.size() > 0) {
                int totalSize = 0;
                int packetCount = 0;
                // A packet that would bring the batch to 1000 bytes or more ends the loop and
                // stays at the head of the queue. For example, with 600- and 500-byte packets
                // queued, only the first is sent now.
                byte[] sendData = new byte[1000];
                while (pendingPackets.size() > 0) {
                    byte[] packet = (byte[]) pendingPackets.elementAt(0);
                    if (totalSize + packet.length >= 1000) break;
                    System.arraycopy(packet, 0, sendData, totalSize, packet.length);
                    totalSize += packet.length;
                    ++packetCount;
                    pendingPackets.removeElementAt(0);
                }
                if (totalSize > 0) {
                    // Header: length (2), threadCount (4), sequence (4), packet count (1)
                    this.requestBuffer = new byte[11 + totalSize];
                    this.offset = 0;
                    // The length field counts the bytes after it: 4 + 4 + 1 + payload. A 7-byte
                    // payload gives an 18-byte buffer whose length field holds 16.
                    this.writeShort(9 + totalSize, this.requestBuffer);
                    this.writeInt(threadCount, this.requestBuffer);
                    this.writeInt(sequence, this.requestBuffer);
                    this.writeByte(packetCount, this.requestBuffer);
                    System.arraycopy(sendData, 0, this.requestBuffer, 11, totalSize);
                    this.sendRequest(this.requestBuffer);
                }
            } else if ((this.priority & 1) != 0) {
                this.requestBuffer = new byte[11];
                this.offset = 0;
                this.writeShort(0, this.requestBuffer);
                this.writeInt(threadCount, this.requestBuffer);
                this.writeInt(sequence, this.requestBuffer);
                this.writeByte(254, this.requestBuffer);
                this.sendRequest(this.requestBuffer);
            }
        }

        this.requestBuffer = null;
        // Clearing runner lets a later start spawn a new thread.
        runner = null;
    }

    private void sendRequest(byte[] requestData) {
        this.connection = null;
        this.inputStream = null;
        this.outputStream = null;
        // Clears bits 16, 32 and 64 so that they describe only this attempt.
        this.priority &= -17;
        this.priority &= -33;
        this.priority &= -65;
        try {
            // Opens with the timeouts flag set.
            this.connection = (HttpConnection) Connector.open(this.title, Connector.READ_WRITE, true);
            this.connection.setRequestProperty("X-Online-Host", this.label);
            this.connection.setRequestProperty("Accept", "*/*");
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Content-Length", String.valueOf(requestData.length));
            this.outputStream = this.connection.openOutputStream();
            this.outputStream.write(requestData);
            // Bit 4 marks that the body was written. isReady depends on it.
            this.priority |= 4;
            int responseCode = 0;
            // A failure to get the response code resends the whole request, recursively. When the
            // nested call returns, responseCode here is still 0, so bit 64 is set as well.
            try {
                responseCode = this.connection.getResponseCode();
            } catch (Exception e) {
                if (this.retryCount < 5) {
                    ++this.retryCount;
                    this.closeStreams();
                    this.sendRequest(requestData);
                }
            }
            if (responseCode == 0) {
                this.priority |= 64;
            } else if (responseCode == 200) {
                if (this.connection != null) {
                    if ((GameView.keyFlags & 4) != 0) GameView.keyFlags &= -5;
                    String contentType;
                    // A WML page means a gateway answered instead of the server
                    if ((contentType = this.connection.getHeaderField("Content-Type")) != null && (contentType.startsWith("text/vnd.wap.wml") || contentType.startsWith("application/vnd.wap.wmlc"))) {
                        this.priority |= 64;
                    } else if (NetMessageHandler.getInstance().connected && this.isReady()) {
                        this.reset();
                        sequence = threadCount = 0;
                        this.prepare();
                        NetMessageHandler.getInstance().reset();
                    } else if (!NetMessageHandler.getInstance().connected) {
                        // The reply uses the request layout: a 2-byte length that excludes itself,
                        // two 4-byte ints, then length − 8 bytes of payload. For example, a length
                        // of 20 leaves 12 payload bytes.
                        this.inputStream = this.connection.openInputStream();
                        this.offset = 0;
                        {
                            byte[] lengthBytes;
                            this.readFully(this.inputStream, (lengthBytes = new byte[2]));
                            short readValue = GameUtil.readShort(lengthBytes, this.offset);
                            this.offset += 2;
                            // Held as a short, so a length under 8 or above 32767 gives a negative
                            // array size below, and the generic catch takes it.
                            this.packetLength = (short) readValue;
                        }

                        this.offset = 0;
                        {
                            byte[] dataBytes;
                            this.readFully(this.inputStream, (dataBytes = new byte[4]));
                            {
                                int nonZeroValue;
                                // threadCount takes only the first nonzero value while it is still
                                // 0. A zero never overwrites it.
                                if ((nonZeroValue = this.readInt(dataBytes)) != 0 && threadCount == 0) {
                                    threadCount = nonZeroValue;
                                }

                            }
                        }

                        this.offset = 0;
                        {
                            byte[] dataBytes;
                            this.readFully(this.inputStream, (dataBytes = new byte[4]));
                            {
                                int nonZeroValue;
                                // sequence takes every nonzero value the server sends.
                                if ((nonZeroValue = this.readInt(dataBytes)) != 0) {
                                    sequence = nonZeroValue;
                                }

                            }
                        }

                        {
                            byte[] dataBuffer;
                            this.readFully(this.inputStream, (dataBuffer = new byte[(this.packetLength - 4) - 4]));
                            if (this.worker != null) {
                                // The payload has already been read into memory, so reset may
                                // close the streams before it is handed on.
                                if ((this.priority & 1) == 0) {
                                    this.reset();
                                }

                                // Adds the payload's byte count to a running total.
                                GameView.lastLoadTime += dataBuffer.length;
                                this.worker.readPackets(toDataStream(dataBuffer));
                            }
                        }

                        // If both counters are still zero after the reply, the session state is
                        // dropped along with the queued packets.
                        if (threadCount == 0 && sequence == 0) {
                            this.reset();
                            this.prepare();
                        }
                    }
                }
            }
            // Reached after every branch above that throws nothing, including a missing response
            // code and non-200 codes.
            this.retryCount = 0;
        } catch (IOException e) {
            if (NetMessageHandler.getInstance().connected && this.isReady()) {
                this.reset();
                sequence = threadCount = 0;
                this.prepare();
                NetMessageHandler.getInstance().reset();
            }
            // An I/O failure sets both bits 16 and 32, then retries up to the cap.
            this.priority |= 16;
            e.getMessage();
            this.priority |= 32;
            if (this.retryCount < 5) {
                ++this.retryCount;
                this.closeStreams();
                this.sendRequest(requestData);
            }
        } catch (SecurityException e) {
            NetMessageHandler.getInstance().secondaryChannel.stop();
            NetMessageHandler.getInstance().secondaryChannel.reset();
            this.priority |= 16;
            e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream field is nulled after closing, so streams already closed by a nested
            // attempt are skipped here.
            this.closeStreams();
        }

    }

    /**
     * An IOException from one close skips the closes after it, and those fields stay set.
     */
    private void closeStreams() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        } catch (IOException e) {
            // Ignore close errors
        }
    }

    public static DataInputStream toDataStream(byte[] data) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        return new DataInputStream(byteStream);
    }

    /**
     * Reads a 4-byte int at offset and moves offset past it. Each write helper below likewise
     * moves offset by 4, 2 or 1 bytes.
     */
    private int readInt(byte[] buffer) {
        int value = GameUtil.readInt(buffer, this.offset);
        this.offset += 4;
        return value;
    }

    /**
     * Clears bit 2, then finish sets bit 8, closes the streams and clears runner.
     */
    public final void reset() {
        this.priority &= -3;
        this.finish();
    }

    public final void prepare() {
        synchronized (this) {
            // Drops every queued packet, including those not yet batched.
            pendingPackets.removeAllElements();
        }
    }

    public final synchronized void finish() {
        this.priority |= 8;
        this.closeStreams();
        runner = null;
    }

    private void writeInt(int value, byte[] buffer) {
        GameUtil.writeInt(buffer, this.offset, value);
        this.offset += 4;
    }

    private void writeShort(int value, byte[] buffer) {
        GameUtil.writeShort(buffer, this.offset, (short) value);
        this.offset += 2;
    }

    private void writeByte(int value, byte[] buffer) {
        buffer[this.offset++] = (byte) value;
    }

    /**
     * Reads a string with a 2-byte unsigned length prefix: bytes 00 03 61 62 63 give "abc". A zero
     * length or any read error gives "".
     */
    public static String readUtf8String(DataInputStream dataInputStream) {
        try {
            byte[] stringBytes;
            if ((stringBytes = readByteArray(dataInputStream)) == null) {
                return "";
            }
            String s;
            return s = new String(stringBytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] readByteArray(DataInputStream dataInputStream) {
        try {
            int length;
            // readUnsignedShort is never negative, so only a length of 0 returns null.
            if ((length = dataInputStream.readUnsignedShort()) <= 0) {
                return null;
            }
            byte[] buffer;
            dataInputStream.readFully((buffer = new byte[length]), 0, length);
            return buffer;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked for. An end of stream before
     * the buffer is full throws.
     */
    public static void readFully(InputStream inputStream, byte[] buffer) throws IOException {
        int bytesRead;
        for (int offset = 0; offset < buffer.length; offset += bytesRead) {
            if ((bytesRead = inputStream.read(buffer, offset, buffer.length - offset)) == -1) {
                throw new IOException("Input stream closed");
            }
        }
    }

    /** Client protocol version sent in the login and role-creation packets (the same 311 as elsewhere). */
    public static final int protocolVersion = 311;
}
