/*
 * Packet kinds, each marked by the two ASCII bytes that begin its wire form: "Da" for data and
 * "Ve" for verification. ConnectorTest reads the verification kind as an acknowledgement that
 * carries the acked code.
 */
package cube.impl.connector.listener;

/**
 * 数据报文类型，以报文头部的两个字节标识。
 */
public enum PacketType {

    Data(new byte[] { 'D', 'a' }),

    Verification(new byte[] { 'V', 'e' });

    public byte[] identification;

    PacketType(byte[] identification) {
        this.identification = identification;
    }

    public byte[] getIdentification() {
        return this.identification;
    }
}
