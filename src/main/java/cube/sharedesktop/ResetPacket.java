/*
 * Pairs a packet name with a key string; Packet sends both as 16-byte fields.
 */
package cube.sharedesktop;

/**
 * 重置数据包。
 */
public class ResetPacket extends Packet {

    protected String key;

    public ResetPacket(String name, String key) {
        super(Packet.PacketKind.ResetPacket, name);
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
