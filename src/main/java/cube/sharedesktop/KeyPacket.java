/*
 * Carries a key code and modifier mask under a packet name, stamped with the time it was built.
 */
package cube.sharedesktop;

/**
 * 按键数据包。
 */
public class KeyPacket extends Packet {

    protected String key;
    /** Key 对应的按键码 */
    protected int keyCode;
    /** Key 对应的修饰键 */
    protected int modifiers;
    /** 创建时间 */
    private long createdAt;

    public KeyPacket(String name, int keyCode, int modifiers) {
        super(Packet.PacketKind.KeyPacket, name);
        // Packet.fromDataPacket builds a new KeyPacket, so on the receiving side this is the
        // decode time, not the sender's.
        this.createdAt = System.currentTimeMillis();
        this.keyCode = keyCode;
        this.modifiers = modifiers;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public int getKeyCode() {
        return this.keyCode;
    }

    public int getModifiers() {
        return this.modifiers;
    }
}
