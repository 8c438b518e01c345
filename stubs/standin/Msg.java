package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in game server (see GameServer): one message body being written, in the
 * client's field widths (java.io.DataOutput, big-endian; u = writeUTF). On the wire each message
 * is framed as [opcode byte][int length][body], both ways (unnamed.Connection).
 */
final class Msg {
    final int op;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    Msg(int op) {
        this.op = op;
    }

    Msg b(int v) {
        try { out.writeByte(v); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    Msg z(boolean v) {
        return b(v ? 1 : 0);
    }

    Msg s(int v) {
        try { out.writeShort(v); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    Msg i(int v) {
        try { out.writeInt(v); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    Msg l(long v) {
        try { out.writeLong(v); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    Msg u(String v) {
        try { out.writeUTF(v == null ? "" : v); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    Msg raw(byte[] v) {
        bytes.write(v, 0, v.length);
        return this;
    }

    byte[] body() {
        return bytes.toByteArray();
    }

    /** The whole frame: opcode, body length, body. */
    byte[] frame() {
        byte[] body = body();
        ByteArrayOutputStream f = new ByteArrayOutputStream(body.length + 5);
        f.write(op);
        f.write(body.length >>> 24);
        f.write(body.length >>> 16);
        f.write(body.length >>> 8);
        f.write(body.length);
        f.write(body, 0, body.length);
        return f.toByteArray();
    }

    /** A plain one-colour PNG of w x h pixels (rgb as 0xRRGGBB). */
    static byte[] png(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        java.util.Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
