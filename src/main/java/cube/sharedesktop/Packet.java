/*
 * Converts between Packet objects and the byte body of a DataPacket. Every body starts with a
 * two-letter ASCII tag naming the kind, then the packet name as a 16-byte zero-padded UTF-8 field,
 * then fields specific to that kind. toDataPacket picks a branch by getKind and casts to the
 * matching subclass; fromDataPacket picks a branch by the tag and builds a new object. The two
 * methods must therefore use the same offsets for each tag.
 */
package cube.sharedesktop;

import cube.impl.connector.listener.DataPacket;

import genie.util.ByteUtils;

import java.nio.charset.Charset;

/**
 * Packet 用于网络传输的数据帧。
 */
public class Packet {

    /**
     * 数据包类别。
     */
    public enum PacketKind {
        /**
         * The wire carries the two-letter tags chosen in toDataPacket, not these constants'
         * ordinals, so reordering them does not change the byte format.
         */
        FramePacket, ConfirmPacket, ResetPacket, DifferentialFramePacket, DescriptionPacket,
        CursorPacket, KeyPacket, ApplyPacket, LeavePacket,
    }

    /**
     * Set once in the constructor and read by toDataPacket to pick the encoding branch.
     */
    private PacketKind kind;
    /// 名称
    protected String name;

    /**
     * 构造器。
     *
     * @param kind 包类型
     */
    public Packet(PacketKind kind, String name) {
        this.kind = kind;
        // A null name throws NullPointerException here, so every constructed packet has a non-null
        // name.
        this.name = name.toString();
    }

    public PacketKind getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    /**
     * 编码方法，将 Packet 对象编码为字节数组。
     *
     * @param packet Packet 对象
     * @return 编码后的数据包对象
     */
    public static DataPacket toDataPacket(Packet packet) {

        // The branch is chosen by the declared kind; a packet built with a kind that does not
        // match its class fails the cast below with ClassCastException.
        Packet.PacketKind kind = packet.getKind();

        if (kind == Packet.PacketKind.FramePacket) {
            FramePacket2 framePacket = (FramePacket2) packet;

            // 名称
            final byte[] nameBytes = new byte[16];
            // The name is UTF-8 encoded, then cut or zero-padded to exactly 16 bytes: "abc" fills
            // bytes 0 to 2 and leaves 13 zeros, while a name longer than 16 bytes loses its tail,
            // possibly in the middle of a multi-byte character.
            byte[] nameBuff = framePacket.getName().getBytes(Charset.forName("UTF-8"));
            // Copies byte by byte with explicit zeros; the result equals the Math.min arraycopy
            // used in the other branches.
            for (int i = 0; i < nameBytes.length; i++) {
                nameBytes[i] = 0;
                if (i < nameBuff.length) {
                    nameBytes[i] = nameBuff[i];
                }
            }

            // 标识
            final byte[] labelBytes = new byte[16];
            byte[] labelBuff = framePacket.label.getBytes(Charset.forName("UTF-8"));
            for (int i = 0; i < labelBytes.length; i++) {
                labelBytes[i] = 0;
                if (i < labelBuff.length) {
                    labelBytes[i] = labelBuff[i];
                }
            }

            // kind（2） + name（16） + label（16） + xyz（4） + payload
            byte[] body = new byte[2 + nameBytes.length + labelBytes.length + 4 + framePacket.payload.length];
            // 'fr' marks a full frame; the decoder checks both bytes.
            body[0] = (byte)'f';
            body[1] = (byte)'r';
            System.arraycopy(nameBytes, 0, body, 2, nameBytes.length);
            // The label occupies bytes 18 to 33, the x, y and z indices bytes 34 to 36, byte 37 is
            // a zero spare, and the payload starts at 38, the fixed offset used below; a 100-byte
            // payload makes a 138-byte body.
            System.arraycopy(labelBytes, 0, body, 2 + nameBytes.length, labelBytes.length);
            // x
            body[2 + nameBytes.length + labelBytes.length] = framePacket.xIndex;
            // y
            body[2 + nameBytes.length + labelBytes.length + 1] = framePacket.yIndex;
            // z
            body[2 + nameBytes.length + labelBytes.length + 1 + 1] = framePacket.zIndex;
            // 备用
            body[2 + nameBytes.length + labelBytes.length + 1 + 1 + 1] = (byte) 0;
            // 数据
            System.arraycopy(framePacket.payload, 0, body, 38, framePacket.payload.length);

            return new DataPacket(body);
        }
        else if (kind == PacketKind.ConfirmPacket) {
            ConfirmPacket confirmPacket = (ConfirmPacket)packet;

            byte[] nameBytes = new byte[16];
            byte[] sourceBytes = confirmPacket.name.getBytes(Charset.forName("UTF-8"));
            // Same truncate-or-pad rule as the frame branches, done with one arraycopy into a
            // zeroed array.
            System.arraycopy(sourceBytes, 0, nameBytes, 0, Math.min(sourceBytes.length, nameBytes.length));

            byte[] labelBytes = new byte[16];
            sourceBytes = confirmPacket.label.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(sourceBytes, 0, labelBytes, 0, Math.min(sourceBytes.length, labelBytes.length));

            /**
             * co + name(16 Byte) + label(16 Byte) + confirm(1 Byte) + code(1 Byte)
             */
            byte[] body = new byte[2 + nameBytes.length + labelBytes.length + 2];
            // 'co' bodies are always 36 bytes: confirm flag at 34 and code at 35.
            body[0] = (byte)'c';
            body[1] = (byte)'o';
            System.arraycopy(nameBytes, 0, body, 2, nameBytes.length);
            System.arraycopy(labelBytes, 0, body, 2 + nameBytes.length, labelBytes.length);
            // confirm
            body[2 + nameBytes.length + labelBytes.length] = confirmPacket.confirmFlag;
            // code
            body[2 + nameBytes.length + labelBytes.length + 1] = confirmPacket.code;

            return new DataPacket(body);
        }
        else if (kind == Packet.PacketKind.DifferentialFramePacket) {
            DifferentialFramePacket framePacket = (DifferentialFramePacket) packet;

            // 名称
            final byte[] nameBytes = new byte[16];
            // Same 16-byte truncate-or-pad as the 'fr' branch.
            byte[] nameBuff = framePacket.getName().getBytes(Charset.forName("UTF-8"));
            for (int i = 0; i < nameBytes.length; i++) {
                nameBytes[i] = 0;
                if (i < nameBuff.length) {
                    nameBytes[i] = nameBuff[i];
                }
            }

            // 标识
            final byte[] labelBytes = new byte[16];
            byte[] labelBuff = framePacket.label.getBytes(Charset.forName("UTF-8"));
            for (int i = 0; i < labelBytes.length; i++) {
                labelBytes[i] = 0;
                if (i < labelBuff.length) {
                    labelBytes[i] = labelBuff[i];
                }
            }

            // kind（2） + name（16） + label（16） + xyz（4） + payload
            byte[] body = new byte[2 + nameBytes.length + labelBytes.length + 4 + framePacket.payload.length];
            // 'df' uses the frame layout byte for byte; only the tag and the class built on decode
            // differ.
            body[0] = (byte)'d';
            body[1] = (byte)'f';
            System.arraycopy(nameBytes, 0, body, 2, nameBytes.length);
            System.arraycopy(labelBytes, 0, body, 2 + nameBytes.length, labelBytes.length);
            // x
            body[2 + nameBytes.length + labelBytes.length] = framePacket.xIndex;
            // y
            body[2 + nameBytes.length + labelBytes.length + 1] = framePacket.yIndex;
            // z
            body[2 + nameBytes.length + labelBytes.length + 1 + 1] = framePacket.zIndex;
            // 备用
            body[2 + nameBytes.length + labelBytes.length + 1 + 1 + 1] = (byte) 0;
            // 数据
            int copyIndex = 2 + nameBytes.length + labelBytes.length + 4;
            // copyIndex works out to 38, the same payload offset the 'fr' branch writes as a
            // literal.
            System.arraycopy(framePacket.payload, 0, body, copyIndex, framePacket.payload.length);

            return new DataPacket(body);
        }
        else if (kind == Packet.PacketKind.CursorPacket) {
            CursorPacket cursorPacket = (CursorPacket) packet;

            /**
             * cu + name(16 Byte) + cur_x(4 Byte) + cur_y(4 Byte)
             */
            byte[] body = new byte[2 + 16 + 8];
            // 'cu' bodies are 26 bytes: name at 2 to 17, cursorX at 18 to 21, cursorY at 22 to 25.
            body[0] = (byte)'c';
            body[1] = (byte)'u';

            byte[] nameBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            byte[] sourceBytes = cursorPacket.name.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(sourceBytes, 0, nameBytes, 0, Math.min(sourceBytes.length, nameBytes.length));
            System.arraycopy(nameBytes, 0, body, 2, 16);

            // The 8-byte allocation fits only if ByteUtils.toBytes yields 4 bytes per int; the
            // decoder reads each value back with ByteUtils.toInt from the same offsets.
            byte[] numBytes = ByteUtils.toBytes(cursorPacket.cursorX);
            System.arraycopy(numBytes, 0, body, 2 + 16, numBytes.length);
            numBytes = ByteUtils.toBytes(cursorPacket.cursorY);
            System.arraycopy(numBytes, 0, body, 2 + 16 + 4, numBytes.length);

            return new DataPacket(body);
        }
        else if (kind == Packet.PacketKind.KeyPacket) {
            KeyPacket keyPacket = (KeyPacket) packet;

            /**
             * ke + key(16 Byte) + key_code(4 Byte) + modifiers(4 Byte)
             */
            byte[] body = new byte[2 + 16 + 8];
            // 'ke' bodies are 26 bytes with the key code at 18 and modifiers at 22; the 16-byte
            // field is filled from the packet name, and the key string field is not written.
            body[0] = (byte)'k';
            body[1] = (byte)'e';
            byte[] nameBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            byte[] sourceBytes = keyPacket.name.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(sourceBytes, 0, nameBytes, 0, Math.min(sourceBytes.length, nameBytes.length));
            System.arraycopy(nameBytes, 0, body, 2, 16);

            byte[] numBytes = ByteUtils.toBytes(keyPacket.keyCode);
            System.arraycopy(numBytes, 0, body, 2 + 16, numBytes.length);
            numBytes = ByteUtils.toBytes(keyPacket.modifiers);
            System.arraycopy(numBytes, 0, body, 2 + 16 + 4, numBytes.length);

            return new DataPacket(body);
        }
        else if (kind == PacketKind.DescriptionPacket) {
            DescriptionPacket descPacket = (DescriptionPacket) packet;

            // The length prefix tells the decoder how much description to read: a 10-byte
            // description gives a 32-byte body with 10 written at offset 18 and the bytes at 22 to
            // 31.
            int descriptionLen = descPacket.getDescription().length;
            /**
             * ds + name(16 Byte) + description_length(int) + description
             */
            byte[] body = new byte[2 + 16 + 4 + descriptionLen];
            body[0] = (byte)'d';
            body[1] = (byte)'s';

            byte[] nameBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            byte[] sourceBytes = descPacket.name.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(sourceBytes, 0, nameBytes, 0, Math.min(sourceBytes.length, nameBytes.length));
            System.arraycopy(nameBytes, 0, body, 2, 16);

            byte[] numBytes = ByteUtils.toBytes(descriptionLen);
            System.arraycopy(numBytes, 0, body, 2 + 16, numBytes.length);

            System.arraycopy(descPacket.getDescription(), 0, body, 2 + 16 + 4, descriptionLen);

            return new DataPacket(body);
        }
        else if (kind == PacketKind.ApplyPacket) {
            ApplyPacket applyPacket = (ApplyPacket) packet;
            /**
             * ap + name(16 Byte)
             */
            byte[] body = new byte[2 + 16];
            // 'ap' and 'le' bodies are 18 bytes holding only the tag and the name.
            body[0] = (byte)'a';
            body[1] = (byte)'p';

            byte[] nameBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            byte[] sourceBytes = applyPacket.name.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(sourceBytes, 0, nameBytes, 0, Math.min(sourceBytes.length, nameBytes.length));
            System.arraycopy(nameBytes, 0, body, 2, 16);

            return new DataPacket(body);
        }
        else if (kind == PacketKind.LeavePacket) {
            LeavePacket leavePacket = (LeavePacket) packet;
            /**
             * le + name(16 Byte)
             */
            byte[] body = new byte[2 + 16];
            body[0] = (byte)'l';
            body[1] = (byte)'e';

            byte[] nameBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            byte[] sourceBytes = leavePacket.name.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(sourceBytes, 0, nameBytes, 0, Math.min(sourceBytes.length, nameBytes.length));
            System.arraycopy(nameBytes, 0, body, 2, 16);

            return new DataPacket(body);
        }
        else if (kind == PacketKind.ResetPacket) {
            ResetPacket resetPacket = (ResetPacket) packet;
            /**
             * re + name(16 Byte) + key(16 Byte)
             */
            byte[] body = new byte[2 + 16 + 16];
            // 're' bodies are 34 bytes: name at 2 to 17 and key at 18 to 33, each truncated or
            // zero-padded to 16 bytes like names elsewhere.
            body[0] = (byte)'r';
            body[1] = (byte)'e';

            byte[] nameBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            byte[] sourceBytes = resetPacket.name.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(sourceBytes, 0, nameBytes, 0, Math.min(sourceBytes.length, nameBytes.length));
            System.arraycopy(nameBytes, 0, body, 2, 16);

            nameBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            sourceBytes = resetPacket.key.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(sourceBytes, 0, nameBytes, 0, Math.min(sourceBytes.length, nameBytes.length));
            System.arraycopy(nameBytes, 0, body, 2 + 16, 16);

            return new DataPacket(body);
        }

        // Reached only when the kind is null, since every PacketKind constant has its own branch
        // above.
        return null;
    }

    /**
     * 解码方法，将字节数组转换为 Packet 对象。
     *
     * @param packet 数据包对象
     * @return 数据对象，无法识别类型时返回 null
     */
    public static Packet fromDataPacket(DataPacket packet) {
        // Every branch reads fixed offsets, so a body under 2 bytes, or shorter than its tag's
        // layout, throws an exception; only the 'ds' branch returns null on a bad length field.
        final byte[] data = packet.getData();

        // 首部数据 kind
        byte[] kindBytes = new byte[2];
        System.arraycopy(data, 0, kindBytes, 0, kindBytes.length);

        // Names and labels come back through String.trim, which strips the zero padding because
        // NUL sorts below the space character; real leading or trailing spaces in a name are
        // stripped too.
        if (kindBytes[0] == 'f' && kindBytes[1] == 'r') {
            // 名称
            byte[] nameBytes = new byte[16];
            System.arraycopy(data, 2, nameBytes, 0, nameBytes.length);

            // 标识
            byte[] labelBytes = new byte[16];
            System.arraycopy(data, 2 + nameBytes.length, labelBytes, 0, labelBytes.length);
            // x
            byte xIndex = data[2 + nameBytes.length + labelBytes.length];
            // y
            byte yIndex = data[2 + nameBytes.length + labelBytes.length + 1];
            // z
            byte zIndex = data[2 + nameBytes.length + labelBytes.length + 1 + 1];

            // Payload length is data.length minus the 38 header bytes, so a 138-byte body yields
            // 100 bytes; the spare byte 37 is skipped, and a body under 38 bytes gives a negative
            // size and throws.
            byte[] payload = new byte[data.length - nameBytes.length - labelBytes.length - 2 - 4];
            System.arraycopy(data, 2 + nameBytes.length + labelBytes.length + 4, payload, 0, payload.length);

            return new FramePacket2(new String(nameBytes, Charset.forName("UTF-8")).trim(),
                    new String(labelBytes, Charset.forName("UTF-8")).trim(),
                    xIndex, yIndex, zIndex, payload, payload.length);
        }
        else if (kindBytes[0] == 'c' && kindBytes[1] == 'o') {

            // 名称
            byte[] nameBytes = new byte[16];
            System.arraycopy(data, 2, nameBytes, 0, nameBytes.length);

            // 标识
            byte[] labelBytes = new byte[16];
            System.arraycopy(data, 2 + nameBytes.length, labelBytes, 0, labelBytes.length);

            // confirm flag
            byte confirmFlag = data[2 + nameBytes.length + labelBytes.length];

            // code
            byte code = data[2 + nameBytes.length + labelBytes.length + 1];

            // Bytes past offset 35 are ignored.
            return new ConfirmPacket(new String(nameBytes, Charset.forName("UTF-8")).trim(),
                    new String(labelBytes, Charset.forName("UTF-8")).trim(), confirmFlag, code);
        }
        else if (kindBytes[0] == 'd' && kindBytes[1] == 'f') {
            // 名称
            byte[] nameBytes = new byte[16];
            System.arraycopy(data, 2, nameBytes, 0, nameBytes.length);

            // 标识
            byte[] labelBytes = new byte[16];
            System.arraycopy(data, 2 + nameBytes.length, labelBytes, 0, labelBytes.length);
            // x
            byte xIndex = data[2 + nameBytes.length + labelBytes.length];
            // y
            byte yIndex = data[2 + nameBytes.length + labelBytes.length + 1];
            // z
            byte zIndex = data[2 + nameBytes.length + labelBytes.length + 1 + 1];

            // Same arithmetic as the 'fr' branch: everything from offset 38 on is payload.
            byte[] payload = new byte[data.length - nameBytes.length - labelBytes.length - 2 - 4];
            System.arraycopy(data, 2 + nameBytes.length + labelBytes.length + 4, payload, 0, payload.length);

            return new DifferentialFramePacket(new String(nameBytes, Charset.forName("UTF-8")).trim(),
                    new String(labelBytes, Charset.forName("UTF-8")).trim(),
                    xIndex, yIndex, zIndex, payload, payload.length);
        }
        else if (kindBytes[0] == 'c' && kindBytes[1] == 'u') {
            // 名称
            byte[] nameBytes = new byte[16];
            System.arraycopy(data, 2, nameBytes, 0, nameBytes.length);

            // X
            byte[] xBytes = new byte[4];
            System.arraycopy(data, 2 + nameBytes.length, xBytes, 0, xBytes.length);

            // Y
            byte[] yBytes = new byte[4];
            System.arraycopy(data, 2 + nameBytes.length + xBytes.length, yBytes, 0, yBytes.length);

            // The cursor coordinates are read back with ByteUtils.toInt from offsets 18 and 22,
            // mirroring the encoder.
            return new CursorPacket(new String(nameBytes, Charset.forName("UTF-8")).trim(),
                    ByteUtils.toInt(xBytes), ByteUtils.toInt(yBytes));
        }
        else if (kindBytes[0] == 'k' && kindBytes[1] == 'e') {
            // 名称
            byte[] nameBytes = new byte[16];
            System.arraycopy(data, 2, nameBytes, 0, nameBytes.length);

            // key_code
            byte[] keyCodeBytes = new byte[4];
            System.arraycopy(data, 2 + nameBytes.length, keyCodeBytes, 0, keyCodeBytes.length);

            // modifiers
            byte[] modifiersBytes = new byte[4];
            System.arraycopy(data, 2 + nameBytes.length + keyCodeBytes.length, modifiersBytes, 0, modifiersBytes.length);

            // A new KeyPacket stamps createdAt with the local decode time, and the 16-byte field
            // becomes its name.
            return new KeyPacket(new String(nameBytes, Charset.forName("UTF-8")).trim(),
                    ByteUtils.toInt(keyCodeBytes), ByteUtils.toInt(modifiersBytes));
        }
        else if (kindBytes[0] == 'd' && kindBytes[1] == 's') {
            // 名称
            byte[] nameBytes = new byte[16];
            System.arraycopy(data, 2, nameBytes, 0, nameBytes.length);

            // 描述的序列化长度
            byte[] lenBytes = new byte[4];
            System.arraycopy(data, 2 + nameBytes.length, lenBytes, 0, lenBytes.length);
            int len = ByteUtils.toInt(lenBytes);
            // len must fit in the bytes after the 22-byte header: for a 32-byte body, 10 is
            // accepted while 11 or any negative value returns null before the allocation and copy
            // below.
            if (len < 0 || len > data.length - (2 + nameBytes.length + lenBytes.length)) {
                return null;
            }

            // 描述的文本序列化数据
            byte[] description = new byte[len];
            System.arraycopy(data, 2 + nameBytes.length + lenBytes.length, description, 0, description.length);

            // Bytes after the declared description are ignored.
            return new DescriptionPacket(new String(nameBytes, Charset.forName("UTF-8")).trim(), description);
        }
        else if (kindBytes[0] == 'a' && kindBytes[1] == 'p') {
            // 名称
            byte[] nameBytes = new byte[16];
            System.arraycopy(data, 2, nameBytes, 0, nameBytes.length);
            // Only the name is read; any bytes after offset 17 are ignored.
            return new ApplyPacket(new String(nameBytes, Charset.forName("UTF-8")).trim());
        }
        else if (kindBytes[0] == 'l' && kindBytes[1] == 'e') {
            // 名称
            byte[] nameBytes = new byte[16];
            System.arraycopy(data, 2, nameBytes, 0, nameBytes.length);
            return new LeavePacket(new String(nameBytes, Charset.forName("UTF-8")).trim());
        }
        else if (kindBytes[0] == 'r' && kindBytes[1] == 'e') {
            // 名称
            byte[] nameBytes = new byte[16];
            System.arraycopy(data, 2, nameBytes, 0, nameBytes.length);
            // key
            byte[] keyBytes = new byte[16];
            System.arraycopy(data, 2 + nameBytes.length, keyBytes, 0, keyBytes.length);
            // The key comes from bytes 18 to 33 and is trimmed the same way as the name.
            return new ResetPacket(new String(nameBytes, Charset.forName("UTF-8")).trim(),
                    new String(keyBytes, Charset.forName("UTF-8")).trim());
        }

        // Unknown tags give null, which callers must check before using the result.
        return null;
    }
}
