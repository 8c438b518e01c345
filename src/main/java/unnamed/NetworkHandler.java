package unnamed;

import java.util.Hashtable;

import com.funnysoft.langhaitac.MidletGame;

/**
 * Base of PacketSender and PacketDispatcher: builds an outgoing message and hands it to the main
 * connection. A sender calls beginMessage(opcode), writes the body through
 * NetworkHelper.getOutput() and calls sendMessage(). The message under construction is kept per
 * thread, so a key or pointer event thread and the game thread never mix their bodies.
 */
public class NetworkHandler {
    /** A reply is awaited (set by awaitReply, cleared by the next message received). */
    public static boolean waiting;
    /** When the wait began (Clock.now()). */
    public static long waitStart;
    /** A wait is given up after this many milliseconds without any message. */
    public static final long REPLY_TIMEOUT = 30000L;

    /**
     * Keyed by Thread. Hashtable is synchronised, so the event and game threads can put and remove
     * at the same time.
     */
    private static final Hashtable building = new Hashtable();

    /** Starts a message with this opcode, dropping any unsent one of this thread. */
    public void beginMessage(byte opcode) {
        // A second begin on the same thread replaces the first body, which is then never sent.
        building.put(Thread.currentThread(), new Packet(opcode));
    }

    /** The body being written by the current thread, or null if none was begun. */
    static java.io.DataOutputStream currentOutput() {
        Packet packet = (Packet) building.get(Thread.currentThread());
        return packet == null ? null : packet.output;
    }

    /** Sends the current thread's message on the main connection. */
    public void sendMessage() {
        // Removed rather than read, so a second sendMessage without a new begin sends nothing.
        Packet packet = (Packet) building.remove(Thread.currentThread());
        if (packet != null) {
            MidletGame.mainConnection.send(packet.opcode, packet.toByteArray());
        }
    }

    /**
     * Marks that the server's answer is awaited. It does not block: the game thread keeps running
     * and the flag drops when the next message is dispatched, or after REPLY_TIMEOUT.
     */
    public void awaitReply() {
        waiting = true;
        // REPLY_TIMEOUT is measured from here, so calling again restarts the wait.
        waitStart = Clock.now();
    }
}
