/*
 * A Packet of kind DescriptionPacket wrapping a byte array, which it stores and returns as the
 * same reference.
 */
package cube.sharedesktop;

/**
 * 数据描述报文。
 */
public class DescriptionPacket extends Packet {

    /**
     * 封装描述数据
     */
    private byte[] description;

    public DescriptionPacket(String sender, byte[] description) {
        super(Packet.PacketKind.DescriptionPacket, sender);
        this.description = description;
    }

    public byte[] getDescription() {
        return this.description;
    }
}
