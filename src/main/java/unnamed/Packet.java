package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One message of the client protocol: an opcode byte and the message body. A received packet
 * reads its body through input(); a packet being written (NetworkHandler.beginMessage) collects
 * its body in output. On the wire each message is framed as [opcode byte][int length][body],
 * big-endian, in both directions (see Connection).
 */
public class Packet {
    public byte opcode;
    /** The body being written, for a packet that is sent. */
    public DataOutputStream output;
    private ByteArrayOutputStream buffer;
    /**
     * Only one of buffer and body is set, depending on which constructor was used.
     */
    private DataInputStream body;

    /** A packet to send: its body is written through output. */
    public Packet(byte opcode) {
        this.opcode = opcode;
        this.buffer = new ByteArrayOutputStream();
        this.output = new DataOutputStream(this.buffer);
    }

    /** A received packet with its whole body. */
    public Packet(byte opcode, byte[] data) {
        this.opcode = opcode;
        // The whole body is in memory, so a read past its end throws EOFException instead of
        // blocking.
        this.body = new DataInputStream(new ByteArrayInputStream(data));
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        // A received packet has no buffer and gives an empty array.
        return this.buffer == null ? new byte[0] : this.buffer.toByteArray();
    }

    // The body reader under the four names the packet handlers call it by; all four return the
    // same stream.
    public DataInputStream input() {
        // Null for a packet that was built to be sent.
        return this.body;
    }

    public DataInputStream getInput() {
        return this.body;
    }

    public DataInputStream reader() {
        return this.body;
    }

    public DataInputStream in() {
        return this.body;
    }
}
