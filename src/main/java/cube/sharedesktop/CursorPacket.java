/*
 * A Packet of kind CursorPacket carrying cursor x and y coordinates and the time the packet was
 * created.
 */
package cube.sharedesktop;

/**
 * 光标报文。
 */
public class CursorPacket extends  Packet {

    /**
     * Captured when the packet object is constructed, in milliseconds since the epoch.
     */
    private long timestamp = System.currentTimeMillis();
    protected int cursorX;
    protected int cursorY;

    public CursorPacket(String caller, int x, int y) {
        super(Packet.PacketKind.CursorPacket, caller);
        this.cursorX = x;
        this.cursorY = y;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCursorX() {
        return this.cursorX;
    }

    public int getCursorY() {
        return this.cursorY;
    }
}
