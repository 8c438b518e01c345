package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * One socket to the game (or chat) server, over SocketClient. connect() returns at once: a thread
 * opens the socket and then reads whole messages, framed as [opcode byte][int length][body]
 * (big-endian, the same framing both ways), and queues them as Packets. The game thread takes
 * them with poll() (PacketDispatcher.dispatchReceived). Messages sent while the socket is still
 * opening wait and go out once it is open; messages sent while it is down are dropped.
 */
public class Connection implements Runnable {
    /** Largest body accepted from the server (a bigger length means the stream is broken). */
    public static final int MAX_BODY = 16 * 1024 * 1024;

    /** Why the last connection attempt or session ended, or null. */
    public String error;
    public String host;
    public int port;

    private SocketClient socket;
    private DataOutputStream out;
    private boolean connecting;
    private boolean connected;
    /** Counts connect and close calls, so that a thread of an earlier socket stops quietly. */
    private int session;
    private final Vector outgoing = new Vector();
    private final Vector received = new Vector();

    public synchronized void connect(String host, int port) {
        // A second connect while one is opening or open is ignored; call close() first to reach
        // another host.
        if (this.connecting || this.connected) {
            return;
        }
        this.host = host;
        this.port = port;
        this.connecting = true;
        this.error = null;
        // The new session number makes a thread still running for an earlier socket drop what it
        // reads.
        this.session++;
        new Thread(this).start();
    }

    public synchronized boolean isConnected() {
        return this.connected;
    }

    public synchronized boolean isConnecting() {
        return this.connecting;
    }

    /** Closes the socket; anything queued either way is dropped. */
    public synchronized void close() {
        // Bumped first, so the reader thread, which then fails on the closed socket, skips lost()
        // and leaves error unset.
        this.session++;
        this.connecting = false;
        this.connected = false;
        this.out = null;
        this.outgoing.removeAllElements();
        this.received.removeAllElements();
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }
    }

    /** Forgets the failure of an earlier session. */
    public synchronized void reset() {
        this.error = null;
    }

    /** Frames and sends one message. */
    public void send(byte opcode, byte[] body) {
        byte[] frame;
        try {
            // A frame is 1 opcode byte, 4 length bytes and the body: a 10-byte body gives 15
            // bytes. A null body throws here and the message is dropped silently.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(body.length + 5);
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeByte(opcode);
            data.writeInt(body.length);
            data.write(body);
            frame = bytes.toByteArray();
        } catch (Exception e) {
            return;
        }
        // Frames are built outside the lock; only queuing or writing holds it.
        synchronized (this) {
            if (this.connecting) {
                this.outgoing.addElement(frame);
            } else if (this.connected) {
                // Written on the caller's thread while holding the lock, so a slow socket also
                // holds up other senders.
                write(frame, this.session);
            }
        }
    }

    /** The next received message, or null when none is waiting. */
    public Packet poll() {
        // Guarded by the list's own lock, not this object's, so polling does not wait on a send
        // that is writing to the socket.
        synchronized (this.received) {
            if (this.received.size() == 0) {
                return null;
            }
            Packet packet = (Packet) this.received.elementAt(0);
            this.received.removeElementAt(0);
            return packet;
        }
    }

    public void run() {
        int mine;
        synchronized (this) {
            // Taken before the socket opens: if close() or another connect runs meanwhile, the
            // numbers differ and this thread discards its socket.
            mine = this.session;
        }
        SocketClient client = null;
        DataInputStream in = null;
        DataOutputStream output = null;
        try {
            client = new SocketClient(this.host, this.port);
            in = client.openInput();
            output = client.openOutput();
        } catch (Exception e) {
            // SocketClient leaves its socket null when the open fails, and its open methods then
            // throw.
        }
        synchronized (this) {
            if (mine != this.session) {
                if (client != null) client.close();
                return;
            }
            // A failed open leaves in or output null; the queued frames are dropped along with it.
            if (in == null || output == null) {
                if (client != null) client.close();
                this.connecting = false;
                this.outgoing.removeAllElements();
                this.error = "cannot connect to " + this.host + ":" + this.port;
                return;
            }
            this.socket = client;
            this.out = output;
            this.connecting = false;
            this.connected = true;
            // The lock is still held, so frames queued while opening go out in send order before
            // any new send can write.
            for (int i = 0; i < this.outgoing.size(); i++) {
                write((byte[]) this.outgoing.elementAt(i), mine);
            }
            this.outgoing.removeAllElements();
        }
        try {
            while (true) {
                byte opcode = in.readByte();
                int length = in.readInt();
                // A length outside 0 to MAX_BODY ends the session instead of allocating, e.g. a
                // garbled 0x7fffffff.
                if (length < 0 || length > MAX_BODY) {
                    throw new java.io.IOException("bad message length " + length);
                }
                byte[] body = new byte[length];
                in.readFully(body);
                synchronized (this) {
                    // Checked after the whole body is read, so a closed session's last message is
                    // not queued.
                    if (mine != this.session) return;
                }
                synchronized (this.received) {
                    this.received.addElement(new Packet(opcode, body));
                }
            }
        } catch (Exception e) {
            // End of stream, a bad length and a closed socket all end here.
            lost(mine, e);
        }
    }

    /** Writes a frame; the caller holds this object's lock. */
    private void write(byte[] frame, int mine) {
        try {
            this.out.write(frame);
            this.out.flush();
        } catch (Exception e) {
            lost(mine, e);
        }
    }

    private synchronized void lost(int mine, Exception cause) {
        // Only the first failure of the current session records an error; later ones and threads
        // of earlier sessions are ignored.
        if (mine != this.session || !this.connected) {
            return;
        }
        this.connected = false;
        this.out = null;
        // Some exceptions carry no message; toString() then gives at least the class name.
        this.error = cause.getMessage() != null ? cause.getMessage() : cause.toString();
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }
    }
}
