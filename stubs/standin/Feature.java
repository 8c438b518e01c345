package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One part of the stand-in server (moving about, fighting, chat ...): it handles the client
 * messages of its job. GameServer asks each part in turn for an opcode the way in does not handle.
 */
interface Feature {
    /** True when this part took the message (it has read its body). */
    boolean handle(GameServer server, GameServer.Session session, int op, DataInputStream in) throws IOException;

    /** A session's character has just entered the world (after S->C 3, 12, -50, 21). */
    default void entered(GameServer server, GameServer.Session session) {
    }
}
