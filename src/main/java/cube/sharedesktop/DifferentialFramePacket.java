/*
 * Reassembles differential frame packets into page frames. decodeFrames joins the packets'
 * payloads in list order through FramePacket.concatPayloads. parseFrames then reads a four-byte
 * page count, a four-byte name hash per page and a four-byte size per page, followed by the page
 * bodies in the same order. Each page is named by the first packet's label plus a string built
 * from its hash. Malformed input yields an empty list instead of an exception.
 */
package cube.sharedesktop;

import cube.utils.RemoteViewUtils;
import cube.utils.log.LogUtil;

import genie.util.ByteUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DifferentialFramePacket extends FramePacket {

    public DifferentialFramePacket(String caller) {
        super(PacketKind.DifferentialFramePacket, caller);
    }

    public DifferentialFramePacket(String caller,
                                   String label,
                                   byte xIndex,
                                   byte yIndex,
                                   byte zIndex,
                                   byte[] body,
                                   int length) {
        super(PacketKind.DifferentialFramePacket, caller, label, xIndex, yIndex, zIndex, body, length);
    }

    /**
     * Packets must already be in sequence order, because payloads are joined exactly as the list
     * iterates.
     */
    public synchronized static List<PageFrame> decodeFrames(LinkedList<DifferentialFramePacket> packets) {
        List<byte[]> payloads = new ArrayList<>();
        for(DifferentialFramePacket packet : packets) {
            payloads.add(packet.getPayload());
        }

        byte[] bytes = concatPayloads(payloads);
        if(bytes == null) {
            return new ArrayList<>();
        }

        return parseFrames(packets.get(0).getLabel(), bytes);
    }

    private synchronized static List<PageFrame>  parseFrames(String label, byte[] body) {
        try {
            byte[] size  = new byte[4];
            int position = 0;
            System.arraycopy(body, position, size, 0, 4);
            int pageCount = ByteUtils.toInt(size);
            position = 4;
            // Rejects a negative or oversized count before the hash and size tables are allocated.
            if(pageCount < 0 || pageCount > 9999999) {
                return new ArrayList<>();
            }
            // The two tables need eight bytes per page, and the long cast keeps the product from
            // overflowing; for example, three pages need 24 bytes after the count.
            if((long) pageCount * 8 > body.length - position) {
                return new ArrayList<>();
            }

            byte[] pageFrameNames = new byte[pageCount * 4];
            System.arraycopy(body, position, pageFrameNames, 0, pageFrameNames.length);
            position += pageFrameNames.length;

            byte[] pageFrameSizes = new byte[pageCount * 4];
            System.arraycopy(body, position, pageFrameSizes, 0, pageFrameSizes.length);
            position += pageFrameSizes.length;

            List<PageFrame> results = new ArrayList<>();
            for(int i = 0; i < pageCount; i++) {
                byte[] hash = new byte[4];
                System.arraycopy(pageFrameNames, i * 4, hash, 0, 4);

                String fileName = label + ByteUtils.toString(RemoteViewUtils.getByteString(hash));

                byte[] frameSizes = new byte[4];
                System.arraycopy(pageFrameSizes, i * 4, frameSizes, 0 , 4);
                int frameSize = ByteUtils.toInt(frameSizes);
                // Each frame size is checked against the bytes still unread, so a truncated body
                // stops parsing instead of reading past the end.
                if(frameSize < 0 || frameSize > body.length - position) {
                    return new ArrayList<>();
                }
                byte[] frame = new byte[frameSize];
                System.arraycopy(body, position, frame, 0, frame.length);
                position +=frame.length;

                results.add(new PageFrame(fileName, frame));
            }
            return results;
        }
        catch (Exception e) {
            LogUtil.e(e);
        }
        return new ArrayList<>();
    }

}
