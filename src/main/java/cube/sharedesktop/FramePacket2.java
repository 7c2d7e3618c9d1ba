/*
 * Frame packet whose equality ignores the payload, plus a helper that joins the payloads of a list
 * of such packets in list order.
 */
package cube.sharedesktop;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FramePacket2 extends FramePacket {

    public FramePacket2(String name) {
        super(Packet.PacketKind.FramePacket, name);
    }

    public FramePacket2(String name, String label, byte xIndex, byte yIndex, byte zIndex, byte[] payload, int length) {
        super(Packet.PacketKind.FramePacket, name, label, xIndex, yIndex, zIndex, payload, length);
    }

    /**
     * Synchronized on the FramePacket2 class; payloads are collected in iteration order and handed
     * to the inherited concatPayloads.
     */
    public static synchronized byte[] encodeFrames(LinkedList<FramePacket2> framePackets) {
        List<byte[]> list = new ArrayList<>();
        for (FramePacket2 item : framePackets) {
            list.add(item.payload);
        }

        return concatPayloads(list);
    }

    @Override
    public boolean equals(Object framePacket) {
        if (null == framePacket || !(framePacket instanceof FramePacket2)) {
            return false;
        }

        FramePacket2 packet = (FramePacket2) framePacket;
        // Packets with the same name, label and x, y, z indices are equal even when their payloads
        // differ; a null name or label on the compared packet throws NullPointerException.
        if (packet.name.equals(this.name)
                && packet.label.equals(this.label)
                && packet.xIndex == this.xIndex
                && packet.yIndex == this.yIndex
                && packet.zIndex == this.zIndex) {
            return true;
        }

        return false;
    }
}
