package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Properties;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Self-check of the stand-in server: starts it on free ports and plays the client's way in over a
 * raw socket (register, log in, resources, create, list, enter, move). Each reply is read in the
 * order and widths of the client's reader for that opcode and must be used up exactly.
 */
public class GameServerTest {
    private GameServer server;

    @Before
    public void start() throws IOException {
        Properties p = new Properties();
        p.setProperty("http", "0");
        p.setProperty("game", "0,0");
        p.setProperty("chat", "0");
        server = new GameServer(p);
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A raw client connection. */
    static final class Client {
        final Socket socket;
        final DataInputStream in;
        int op;
        DataInputStream body;

        Client(int port) throws IOException {
            socket = new Socket("127.0.0.1", port);
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
        }

        void send(Msg m) throws IOException {
            socket.getOutputStream().write(m.frame());
            socket.getOutputStream().flush();
        }

        /** Reads the next message, which must have this opcode. */
        DataInputStream expect(int wanted) throws IOException {
            op = in.readByte();
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            body = new DataInputStream(new ByteArrayInputStream(b));
            assertEquals("opcode", wanted, op);
            return body;
        }

        void done() throws IOException {
            assertEquals("bytes left over in op " + op, 0, body.available());
        }

        /** True when nothing arrives for a while. */
        boolean silent() throws IOException {
            socket.setSoTimeout(500);
            try {
                in.readByte();
                return false;
            } catch (SocketTimeoutException e) {
                return true;
            } finally {
                socket.setSoTimeout(5000);
            }
        }

        void close() throws IOException {
            socket.close();
        }
    }

    /** C->S 1 as PacketSender.sendLoginDetails writes it. */
    static Msg login(String user, String password, int n) {
        return new Msg(1).u(user).u(password).u("").u("").u("").u("").b(1).b(0).i(n).b(0).b(0).b(0).b(1).b(0).s(1).u("t");
    }

    @Test
    public void wayIn() throws Exception {
        // the server list
        Scanner list = new Scanner(new URL("http://127.0.0.1:" + server.httpPort() + "/srvip/").openStream(), "UTF-8");
        String text = list.useDelimiter("\\A").next();
        list.close();
        assertTrue(text, text.contains("Local 1,127.0.0.1\n") && text.contains("chat,127.0.0.1"));

        Client c = new Client(server.gamePort(0));
        c.send(login("tester", "secret", -1));
        DataInputStream r = c.expect(-29);
        assertEquals(6, r.readByte());
        assertEquals("OK", r.readUTF());
        r.readUTF();
        assertEquals("tester", r.readUTF());
        assertEquals("secret", r.readUTF());
        c.done();
        c.send(login("Tester", "x", -1));
        refused(c, "NAME_TAKEN");
        c.send(login("tester", "wrong", 0));
        refused(c, "WRONG_PASSWORD");
        c.send(login("nobody", "x", 0));
        refused(c, "NO_ACCOUNT");

        logIn(c, "tester", "secret");
        c.send(new Msg(-110).b(1).b(0).z(true).b(0));
        assertEquals(0, characterList(c).length);

        c.send(new Msg(14).b(0).u("abc"));
        c.expect(2).readUTF();
        c.send(new Msg(14).b(0).u("Hero123"));
        int[] ids = characterList(c);
        assertEquals(1, ids.length);
        c.send(new Msg(14).b(1).u("hero123"));
        c.expect(2);

        // things the stand-in does not answer leave the connection up
        c.send(new Msg(99).b(1).b(2));
        c.send(new Msg(59));
        c.send(new Msg(40).b(1).b(4));
        assertTrue(c.silent());

        c.send(new Msg(13).b(0).i(ids[0]));
        enterWorld(c, "hero123", 9, 7);
        c.send(new Msg(4).s(10 * 24 + 5).s(3 * 24 + 5));

        // tile sheet and an NPC sprite sheet
        c.send(new Msg(-52).b(100).s(1));
        BufferedImage tiles = image52(c, 100, 1);
        assertEquals(240, tiles.getWidth());
        assertEquals(72, tiles.getHeight());
        c.send(new Msg(-51).s(2003));
        r = c.expect(-51);
        assertEquals(2003, r.readShort());
        byte[] png = new byte[r.available()];
        r.readFully(png);
        BufferedImage npc = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(24, npc.getWidth());
        assertEquals(40, npc.getHeight());

        // a second login of the account takes over; the character kept its position
        Client d = new Client(server.gamePort(1));
        logIn(d, "tester", "secret");
        try {
            c.in.readByte();
            fail("the older connection should be closed");
        } catch (EOFException | java.net.SocketException expected) {
        }
        d.send(new Msg(-110).b(1).b(0).z(true).b(0));
        assertEquals(ids[0], characterList(d)[0]);
        d.send(new Msg(13).b(0).i(ids[0]));
        enterWorld(d, "hero123", 10, 3);
        d.close();
        c.close();
    }

    private static void refused(Client c, String code) throws IOException {
        DataInputStream r = c.expect(-29);
        assertEquals(11, r.readByte());
        assertEquals(code, r.readUTF());
        r.readUTF();
        c.done();
    }

    /** Login and the whole resource step, asking for every manifest image. */
    private static void logIn(Client c, String user, String password) throws IOException {
        c.send(login(user, password, 0));
        DataInputStream r = c.expect(-29);
        assertEquals(9, r.readByte());
        c.done();
        r = c.expect(31);
        assertEquals(user, r.readUTF());
        assertEquals(password, r.readUTF());
        c.done();
        r = c.expect(-57);
        r.readShort();
        int downloadTotal = r.readShort();
        c.done();
        read26(c.expect(26));
        c.done();
        read25(c.expect(25));
        c.done();
        read61(c.expect(61));
        c.done();
        r = c.expect(57);
        for (int i = r.readByte(); i > 0; i--) r.readShort();
        c.done();
        read29(c.expect(29));
        c.done();
        r = c.expect(-54);
        r.readShort();
        int count = r.readShort();
        int[][] wanted = new int[count][];
        for (int i = 0; i < count; i++) {
            wanted[i] = new int[] {r.readByte(), r.readShort(), r.readInt()};
        }
        c.done();
        assertEquals(downloadTotal, count);
        int downloadDone = 0;
        for (int[] w : wanted) {
            c.send(new Msg(-52).b(w[0]).s(w[1]));
            image52(c, w[0], w[1]);
            downloadDone++;
        }
        assertEquals(downloadTotal, downloadDone);
    }

    /** S->C -52: b kind, s id, i len, PNG, extra bytes. */
    private static BufferedImage image52(Client c, int kind, int id) throws IOException {
        DataInputStream r = c.expect(-52);
        assertEquals(kind, r.readByte());
        assertEquals(id, r.readShort());
        byte[] png = new byte[r.readInt()];
        r.readFully(png);
        r.skip(r.available());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        assertTrue("a PNG", image != null);
        return image;
    }

    /** S->C 13 as loadPlayerState reads it; returns the ids. */
    private static int[] characterList(Client c) throws IOException {
        DataInputStream r = c.expect(13);
        assertEquals(0, r.readByte());
        int[] ids = new int[r.readByte()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = r.readInt();
            r.readUTF();
            r.readByte();
            r.readByte();
            r.readByte();
            for (int k = r.readByte(); k > 0; k--) {
                int slot = r.readByte();
                assertTrue(slot >= 0 && slot < 12);
                r.readShort();
            }
            r.readShort();
            r.readByte();
            if (r.readShort() >= 0) {
                r.readUTF();
                r.readByte();
            }
            for (int k = r.readByte(); k > 0; k--) {
                r.readShort();
                r.readShort();
            }
        }
        c.done();
        return ids;
    }

    /** S->C 3, 12, -50, 21 after C->S 13. */
    private static void enterWorld(Client c, String name, int tileX, int tileY) throws IOException {
        DataInputStream r = c.expect(3);
        r.readShort();
        assertEquals(name, r.readUTF().toLowerCase());
        int hp = r.readInt();
        assertEquals(hp, r.readInt());
        r.readInt();
        r.readInt();
        skip(r, 4);
        for (int n = r.readByte(); n > 0; n--) {
            r.readUnsignedByte();
            r.readUnsignedShort();
        }
        skip(r, 2 + 2 + 2 + 2 + 8 * 2 + 31 + 31);
        r.readByte();
        r.readShort();
        r.readByte();
        if (r.readShort() >= 0) {
            r.readInt();
            r.readUTF();
            r.readByte();
        }
        r.readUTF();
        r.readLong();
        for (int n = r.readByte(); n > 0; n--) r.readShort();
        skip(r, 1 + 31 + 3);
        r.readShort();
        r.readShort();
        skip(r, 3);
        int offsets = r.readByte();
        skip(r, offsets > 0 ? offsets * 4 : 0);
        skip(r, 1 + 1);
        r.readShort();
        r.readByte();
        c.done();

        r = c.expect(12);
        assertEquals(1, r.readShort());
        assertEquals(tileX, r.readShort());
        assertEquals(tileY, r.readShort());
        assertEquals("Green Village", r.readUTF());
        r.readByte();
        byte[] blob = new byte[r.readShort()];
        r.readFully(blob);
        readMap(blob);
        int items = r.readShort();
        skip(r, items > 0 ? items : 0);
        for (int n = r.readByte(); n > 0; n--) {
            r.readShort();
            r.readShort();
            r.readUTF();
        }
        skip(r, 3);
        r.readBoolean();
        r.readBoolean();
        for (int n = r.readByte(); n > 0; n--) skip(r, 6);
        c.done();

        r = c.expect(-50);
        int npcs = r.readByte();
        assertEquals(2, npcs);
        for (int i = 0; i < npcs; i++) {
            r.readShort();
            r.readUTF();
            r.readUTF();
            skip(r, 2);
            r.readShort();
            r.readShort();
            skip(r, 4);
            r.readUTF();
            r.readUTF();
            skip(r, 2);
        }
        c.done();

        r = c.expect(21);
        for (int n = r.readByte(); n > 0; n--) {
            r.readUnsignedByte();
            r.readInt();
        }
        c.done();
    }

    /** GameMap.loadMap's blob, which must end with its overlay layer. */
    private static void readMap(byte[] blob) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
        int w = in.read(), h = in.read();
        assertEquals(20, w);
        assertEquals(15, h);
        in.read();
        skip(in, w * h * 2);
        for (int layer = 0; layer < 5; layer++) skip(in, in.readShort() * 4);
        for (int g = in.readUnsignedByte(); g > 0; g--) {
            skip(in, 2);
            skip(in, in.readUnsignedByte() * 4);
            skip(in, in.readUnsignedByte() * 4);
        }
        assertEquals(w * h, in.available());
    }

    /** loadResources, every section. */
    private static void read26(DataInputStream r) throws IOException {
        skip(r, r.readUnsignedByte());
        int blockFlags = r.readUnsignedByte();
        assertTrue(blockFlags > 1);
        skip(r, blockFlags);
        for (int n = r.readShort(); n > 0; n--) {
            r.readShort();
            r.readUTF();
            skip(r, 1 + 4 + 1 + 1);
        }
        for (int set = 0; set < 8; set++) {
            for (int n = r.readByte(); n > 0; n--) skip(r, r.readByte());
        }
        skip(r, r.readByte());
        skip(r, r.readByte());
        assertEquals(6, r.readByte());
        skip(r, 6);
        skip(r, r.readByte());
        skip(r, r.readByte());
        skip(r, r.readByte() * 2);
        skip(r, r.readByte());
        for (int n = r.readByte(); n > 0; n--) {
            r.readByte();
            int count = r.readShort();
            skip(r, count > 0 ? count : 0);
        }
        int frames = r.readShort();
        assertTrue("EffectTrack.frames reaches 195", frames > 195);
        for (int n = frames; n > 0; n--) skip(r, r.readByte());
        skip(r, r.readByte());
        for (int n = r.readShort(); n > 0; n--) skip(r, r.readShort());
        skip(r, r.readByte());
        skip(r, r.readByte());
        for (int n = r.readByte(); n > 0; n--) skip(r, r.readByte());
        for (int n = r.readByte(); n > 0; n--) {
            r.readUTF();
            r.readUTF();
        }
        int a = r.readByte();
        skip(r, a > 0 ? a * 2 : 0);
        int b = r.readByte();
        skip(r, b > 0 ? b * 2 : 0);
        int p = r.readByte();
        skip(r, p > 0 ? p * 3 : 0);
        r.readByte();
        skip(r, r.readUnsignedByte() * 2);
    }

    /** loadItemRecords, every section. */
    private static void read25(DataInputStream r) throws IOException {
        int items = r.readShort();
        assertTrue(items > 0);
        for (int i = 0; i < items; i++) {
            r.readShort();
            r.readShort();
            r.readLong();
            r.readUTF();
            r.readUTF();
            skip(r, 3);
            r.readShort();
            r.readBoolean();
            r.readByte();
            r.readLong();
        }
        for (int n = r.readUnsignedByte(); n > 0; n--) {
            r.readUTF();
            skip(r, 2);
        }
        for (int n = r.readShort(); n > 0; n--) {
            skip(r, 2 + 2 + 8);
            r.readUTF();
            r.readUTF();
            skip(r, 3 + 2 + 3 + 8);
        }
        skip(r, 7 * 2 + 1);
        skip(r, r.readByte() * 3);
        skip(r, r.readByte() * 2);
        r.readByte();
        skip(r, r.readByte());
        int extra = r.readShort();
        for (int i = 0; i < extra; i++) {
            r.readUTF();
            skip(r, 2);
        }
    }

    private static void read61(DataInputStream r) throws IOException {
        int labels = r.readUnsignedByte();
        assertTrue(labels >= 2);
        for (int i = 0; i < labels; i++) r.readUTF();
        for (int n = r.readByte(); n > 0; n--) r.readUTF();
        skip(r, r.readByte() * 2);
        int entries = r.readByte();
        skip(r, entries * (1 + 4 + 2 + 4));
        skip(r, entries * 4);
    }

    private static void read29(DataInputStream r) throws IOException {
        r.readByte();
        int skills = r.readByte();
        assertTrue(skills > 0 && skills <= 31);
        for (int i = 0; i < skills; i++) {
            skip(r, 2);
            r.readUTF();
            skip(r, 1 + 2);
            r.readUTF();
            skip(r, 2);
            for (int v = r.readByte(); v > 0; v--) {
                skip(r, 2 + 2 + 4 + 4 + 1 + 2 + 2 + 2);
                skip(r, r.readByte() * 5);
                skip(r, 1 + 2);
            }
            skip(r, 2 + 1 + 2 + 2);
        }
    }

    private static void skip(InputStream in, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            if (in.read() < 0) throw new EOFException("message too short");
        }
    }
}
