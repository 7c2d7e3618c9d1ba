/*
 * A Packet of kind ApplyPacket that carries nothing beyond its sender.
 */
package cube.sharedesktop;

/**
 * 接入请求报文。
 */
public class ApplyPacket extends Packet {

    public ApplyPacket(String sender) {
        super(Packet.PacketKind.ApplyPacket, sender);
    }
}
