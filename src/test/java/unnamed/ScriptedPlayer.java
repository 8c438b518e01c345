package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A second player for the tests: a raw connection to the stand-in's game port that speaks the
 * client's framing ([opcode][int length][body]) and goes the way in as the client does (register,
 * log in, create a character, enter the world), then sends what a test scripts and keeps what the
 * server sends it.
 */
public final class ScriptedPlayer {
    public interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private final Socket socket;
    private final DataOutputStream out;
    private final List<byte[]> received = new ArrayList<byte[]>(); // op byte, then the body
    public final String name;

    /** A new account "user" with the character user + "hero" of class 0, in the world. */
    public ScriptedPlayer(final String user) throws Exception {
        socket = new Socket("127.0.0.1", 19130);
        out = new DataOutputStream(socket.getOutputStream());
        // Frames are read on their own thread as they arrive and queued in received, where await
        // scans them later.
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        byte op = in.readByte();
                        // The extra byte holds the op in front of the body; a body length of 5
                        // gives a 6-byte frame.
                        byte[] frame = new byte[in.readInt() + 1];
                        frame[0] = op;
                        in.readFully(frame, 1, frame.length - 1);
                        synchronized (received) {
                            received.add(frame);
                        }
                    }
                } catch (IOException end) {
                }
            }
        });
        // A daemon thread, so it does not keep the JVM alive; the loop ends when the socket is
        // closed or the stream ends.
        reader.setDaemon(true);
        reader.start();
        // Each step waits for the server's answer before the next request is sent.
        login(user, -1);
        await(-29);
        login(user, 0);
        await(-54);
        send(14, new Body() {
            public void write(DataOutputStream o) throws IOException {
                o.writeByte(0);
                o.writeUTF(user + "hero");
            }
        });
        DataInputStream list = await(13);
        // Two bytes come before the new character's id and name; they are skipped.
        list.readByte();
        list.readByte();
        final int id = list.readInt();
        name = list.readUTF();
        // Enters the world with the id taken from the character list.
        send(13, new Body() {
            public void write(DataOutputStream o) throws IOException {
                o.writeByte(0);
                o.writeInt(id);
            }
        });
        await(12);
    }

    private void login(final String user, final int n) throws IOException {
        send(1, new Body() {
            public void write(DataOutputStream o) throws IOException {
                o.writeUTF(user);
                o.writeUTF("secret1");
                for (int i = 0; i < 4; i++) o.writeUTF("");
                o.writeByte(1);
                o.writeByte(0);
                o.writeInt(n);
            }
        });
    }

    /**
     * Synchronized so frames sent from different threads do not interleave; the body is buffered
     * first because its length must go before it.
     */
    public synchronized void send(int op, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.write(new DataOutputStream(bytes));
        out.writeByte(op);
        out.writeInt(bytes.size());
        out.write(bytes.toByteArray());
        out.flush();
    }

    /** Waits for the next message of that opcode (those before it are dropped); its body. */
    public DataInputStream await(int op) throws Exception {
        // A 10 s deadline, with the queue checked every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (received) {
                while (!received.isEmpty()) {
                    // Frames of other opcodes taken before the match are dropped for good, so a
                    // later await cannot see them.
                    byte[] frame = received.remove(0);
                    // The cast to byte lets negative opcodes such as -29 match the signed byte
                    // that was read.
                    if (frame[0] == (byte) op) return new DataInputStream(new ByteArrayInputStream(frame, 1, frame.length - 1));
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the scripted player got no message " + op);
    }

    public void close() throws IOException {
        socket.close();
    }
}
