/*
 * Name-only packet; Packet encodes it as the 'le' tag plus the name.
 */
package cube.sharedesktop;

/**
 * 离开会话数据包。
 */
public class LeavePacket extends Packet {

    public LeavePacket(String name) {
        super(Packet.PacketKind.LeavePacket, name);
    }
}
