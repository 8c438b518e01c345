package unnamed;

/**
 * A position update (opcode 4, like PacketSender.sendPosition) for a step of the given length
 * from the player's position: direction 0 down, 1 up, 2 left, 3 right.
 */
public class MovePacket extends Packet {
    public MovePacket(byte direction, int distance) {
        super((byte) 4);
        // Without a player the step is taken from 0,0.
        int x = GameScene.player == null ? 0 : GameScene.player.x;
        int y = GameScene.player == null ? 0 : GameScene.player.y;
        switch (direction) {
            case 0:
                y += distance;
                break;
            case 1:
                y -= distance;
                break;
            case 2:
                x -= distance;
                break;
            // Any direction other than 0, 1 or 2 moves right.
            default:
                x += distance;
                break;
        }
        try {
            // writeShort keeps the low 16 bits, so coordinates above 32767 wrap. Write errors are
            // ignored.
            this.output.writeShort(x);
            this.output.writeShort(y);
        } catch (java.io.IOException e) {
        }
    }
}
