/*
 * A data packet: a payload with one-byte forward and backward sequence numbers, plus send
 * bookkeeping (creation time, last write time, write count and a verified flag). toMessage lays it
 * out for the wire as the Data identification, forward SN, backward SN and then the payload, and
 * counts each call as one write. Equality and hashing use only the two SNs and the payload
 * contents, so timestamps, counters and the flag never affect them.
 */
package cube.impl.connector.listener;

import genie.core.net.Message;

import java.util.Arrays;

/**
 * 带前向与后向序列号的数据报文。
 */
public class DataPacket {

    /**
     * Signed bytes, so sequence numbers run from -128 to 127; BuffersTest relies on the order
     * wrapping from 0x7F to 0x00.
     */
    private byte forwardSN;
    private byte backwardSN;
    /**
     * The array passed in is stored without a copy, so later changes by the caller show through
     * getData, toMessage and equals.
     */
    private byte[] data;

    private boolean verified = false;

    /// 创建时刻
    private long createdTimestamp;
    /// 创建时刻，写出后为最近一次写出的时刻
    private long timestamp;
    /// 已写出的次数
    private int writeCounts = 0;

    public DataPacket(byte[] data) {
        this((byte) 0, (byte) 0, data);
    }

    public DataPacket(byte forwardSN, byte backwardSN, byte[] data) {
        this.forwardSN = forwardSN;
        this.backwardSN = backwardSN;
        this.data = data;
        this.createdTimestamp = System.currentTimeMillis();
        this.timestamp = this.createdTimestamp;
    }

    public byte[] getData() {
        return this.data;
    }

    public byte getForwardSN() {
        return this.forwardSN;
    }

    public void setForwardSN(byte sn) {
        this.forwardSN = sn;
    }

    public byte getBackwardSN() {
        return this.backwardSN;
    }

    public void setBackwardSN(byte sn) {
        this.backwardSN = sn;
    }

    public boolean getVerified() {
        return this.verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public long getCreatedTimestamp() {
        return this.createdTimestamp;
    }

    public int getWriteCounts() {
        return this.writeCounts;
    }

    public void updateTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Replaces the write count instead of adding to it, unlike toMessage, which increments it.
     */
    public void updateTimestamp(long timestamp, int writeCounts) {
        this.timestamp = timestamp;
        this.writeCounts = writeCounts;
    }

    /**
     * 编码为一次写出的消息：Data 标识 + 前向 SN + 后向 SN + 数据。每次调用计为一次写出。
     */
    public Message toMessage() {
        byte[] identification = PacketType.Data.getIdentification();
        // Size is identification plus two SN bytes plus payload; for example a 2-byte tag and the
        // 5-byte "hello" give 9 bytes.
        byte[] body = new byte[identification.length + 2 + this.data.length];
        System.arraycopy(identification, 0, body, 0, identification.length);
        body[identification.length] = this.forwardSN;
        body[identification.length + 1] = this.backwardSN;
        System.arraycopy(this.data, 0, body, identification.length + 2, this.data.length);
        // Any encode counts as a write, including one made only to inspect bytes, as the tests do.
        ++this.writeCounts;
        return new Message(body);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataPacket)) {
            return false;
        }
        DataPacket other = (DataPacket) o;
        // A resent or re-parsed copy with the same SNs and payload bytes therefore equals the
        // original.
        return other.forwardSN == this.forwardSN && other.backwardSN == this.backwardSN
                && Arrays.equals(other.data, this.data);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal packets hash alike; the result can be
        // negative because the SN bytes are signed.
        return 31 * (31 * this.forwardSN + this.backwardSN) + Arrays.hashCode(this.data);
    }
}
