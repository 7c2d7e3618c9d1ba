/*
 * Holds one chunk of a labelled frame together with its three index bytes, and provides the helper
 * that joins chunk payloads back into one buffer. The full constructor copies the first length
 * bytes of body into a new payload array, so later changes to the caller's buffer do not reach the
 * packet. setPayload instead stores the given array as it is.
 */
package cube.sharedesktop;

import cube.utils.log.LogUtil;

import java.util.List;

public class FramePacket extends Packet {

    /**
     * 批次号
     */
    public byte xIndex ;

    /**
     * 当前批次下的数据块编号 -- 对应当前批次数据块的总数，标识当前批次有多少个数据块
     */
    public byte yIndex = 0;

    /**
     * 当前批次下的某一个数据块编号
     */
    public byte zIndex;

    /**
     * label  : 不包含批次号的文件名
     * payload: 压缩后（未压缩）的某一页的二进制数据
     */
    public String label;
    public byte[] payload;

    public FramePacket(PacketKind packetKind, String sender) {
        super(packetKind, sender);
    }

    public FramePacket(PacketKind packetKind,
                       String sender,
                       String label,
                       byte xIndex,
                       byte yIndex,
                       byte zIndex,
                       byte[] body,
                       int length) {
        // label must not be null, since toString is called on it.
        super(packetKind, sender);
        this.label = label.toString();
        this.xIndex = xIndex;
        this.yIndex = yIndex;
        this.zIndex = zIndex;
        // length must not exceed body.length, or arraycopy throws.
        this.payload = new byte[length];
        System.arraycopy(body,0,payload,0,length);

    }
    public String getLabel() {
        return label;
    }

    public byte getXIndex() {
        return xIndex;
    }

    public byte getYIndex() {
        return yIndex;
    }

    public byte getZIndex() {
        return zIndex;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setXIndex(byte xIndex) {
        this.xIndex = xIndex;
    }

    public void setYIndex(byte yIndex) {
        this.yIndex = yIndex;
    }

    public void setZIndex(byte zIndex) {
        this.zIndex = zIndex;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Sums all lengths first so that one array of the exact size is allocated, then copies each
     * payload at a running offset; for example, payloads of 3 and 5 bytes give an 8-byte array
     * with the second payload starting at index 3. A null element is caught and logged, and the
     * result is then null; an empty list gives an empty array.
     */
    public synchronized static byte[] concatPayloads(List<byte[]> payloads) {
        try {
            int length = 0;
            for(byte[] bytes : payloads) {
                length += bytes.length;
            }

            byte[] results = new byte[length];
            int position = 0;
            for(byte[] bytes : payloads) {
                System.arraycopy(bytes,0,results,position,bytes.length);
                position+=bytes.length;
            }

            return results;
        }
        catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if(o != null && o instanceof FramePacket2) {
            FramePacket2 packet2 = (FramePacket2) o;
            return packet2.name.equals(this.name) &&
                    packet2.label.equals(this.label) &&
                    packet2.xIndex == this.xIndex &&
                    packet2.yIndex == this.yIndex &&
                    packet2.zIndex == this.zIndex;
        }
        return false;
    }
}
