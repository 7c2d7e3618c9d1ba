/*
 * Decodes raw datagram bytes. parseType identifies the packet kind from the first two bytes;
 * parseDataPacket or parseAck then reads the fields that follow the identification prefix.
 */
package cube.sharedesktop;

import cube.impl.connector.listener.DataPacket;
import cube.impl.connector.listener.PacketType;

/**
 * 数据报文解析器。
 */
public class PacketParser {

    public PacketParser() {
    }

    /**
     * 解析类型字段。
     * @param contents
     * @return
     */
    public static PacketType parseType(byte[] contents) {
        // Returns null when the contents are shorter than two bytes or the prefix matches neither
        // known type.
        if (contents.length < 2) {
            return null;
        }
        byte b0 = contents[0];
        byte b1 = contents[1];
        // Data 类型
        if (b0 == PacketType.Data.identification[0]
            && b1 == PacketType.Data.identification[1]) {
            return PacketType.Data;
        }

        // Verification 类型
        if (b0 == PacketType.Verification.identification[0]
            && b1 == PacketType.Verification.identification[1]) {
            return PacketType.Verification;
        }

        return null;
    }

    /**
     * Reads the forward and backward sequence bytes right after the identification and copies the
     * rest as payload; with a two-byte identification and 10-byte contents, the payload is the 6
     * bytes starting at index 4.
     */
    public static DataPacket parseDataPacket(byte[] contents) {
        int idoffset = PacketType.Data.identification.length;
        byte fsn = contents[idoffset];
        byte bsn = contents[idoffset + 1];
        byte[] payload = new byte[contents.length - 2 - idoffset];
        System.arraycopy(contents, idoffset + 2, payload, 0, payload.length);
        return new DataPacket(fsn, bsn, payload);
    }

    /**
     * Reads only the single byte after the identification, as the acknowledged code.
     */
    public static VerificationRequest parseAck(byte[] contents) {
        int idoffset = PacketType.Verification.identification.length;
        byte wbsn = contents[idoffset];
        return new VerificationRequest(wbsn);
    }
}
