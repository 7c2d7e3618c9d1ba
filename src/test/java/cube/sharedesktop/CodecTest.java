/*
 * Round-trip and malformed-input tests for the share-desktop packet codec. roundTrip follows the
 * real path: Packet.toDataPacket, DataPacket.toMessage as the connector writes it,
 * PacketParser.parseDataPacket on the datagram bytes, and finally Packet.fromDataPacket. The other
 * tests corrupt length fields and expect decoding to give null or no frames rather than throw.
 */
package cube.sharedesktop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cube.impl.connector.listener.DataPacket;

import genie.util.ByteUtils;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

public class CodecTest {

    /** Encodes as the connector writes it and decodes as the reader reads it. */
    private static Packet roundTrip(Packet packet) {
        DataPacket wire = PacketParser.parseDataPacket(Packet.toDataPacket(packet).toMessage().getPayload());
        return Packet.fromDataPacket(wire);
    }

    @Test
    public void everyPacketKindRoundTripsWithItsFields() {
        FramePacket2 frame = (FramePacket2) roundTrip(new FramePacket2("desk", "frB02A01", (byte) 1, (byte) 3, (byte) 9, new byte[] {1, 2, 3}, 3));
        // The expected packet has an empty payload and length 0 yet still compares equal, so
        // FramePacket2 equality leaves the payload out; the payload is checked separately below.
        assertEquals(new FramePacket2("desk", "frB02A01", (byte) 1, (byte) 3, (byte) 9, new byte[0], 0), frame);
        assertArrayEquals(new byte[] {1, 2, 3}, frame.getPayload());

        DifferentialFramePacket diff = (DifferentialFramePacket) roundTrip(new DifferentialFramePacket("desk", "df", (byte) 2, (byte) 4, (byte) 6, new byte[] {7, 8}, 2));
        // Comparing the fields as one list reports every mismatch in a single assertion.
        assertEquals(Arrays.asList(Packet.PacketKind.DifferentialFramePacket, "desk", "df", (byte) 2, (byte) 4, (byte) 6),
                Arrays.asList(diff.getKind(), diff.getName(), diff.getLabel(), diff.getXIndex(), diff.getYIndex(), diff.getZIndex()));
        assertArrayEquals(new byte[] {7, 8}, diff.getPayload());

        ConfirmPacket confirm = (ConfirmPacket) roundTrip(new ConfirmPacket("desk", "lab", (byte) 1, (byte) 5));
        // The constructor's third argument comes back as confirmFlag and its fourth as the code,
        // so 1 and 5 swap places in this list.
        assertEquals(Arrays.asList("desk", "lab", (byte) 5, (byte) 1),
                Arrays.asList(confirm.getName(), confirm.getLabel(), confirm.getCode(), confirm.confirmFlag));

        // A negative y survives the round trip, so cursor coordinates are carried as signed
        // values.
        CursorPacket cursor = (CursorPacket) roundTrip(new CursorPacket("desk", 640, -3));
        assertEquals(Arrays.asList("desk", 640, -3), Arrays.asList(cursor.getName(), cursor.getCursorX(), cursor.getCursorY()));

        KeyPacket key = (KeyPacket) roundTrip(new KeyPacket("desk", 65, 0x11));
        assertEquals(Arrays.asList("desk", 65, 0x11), Arrays.asList(key.getName(), key.getKeyCode(), key.getModifiers()));

        DescriptionPacket description = (DescriptionPacket) roundTrip(new DescriptionPacket("desk", "{\"w\":1}".getBytes()));
        assertEquals("desk", description.getName());
        assertArrayEquals("{\"w\":1}".getBytes(), description.getDescription());

        ResetPacket reset = (ResetPacket) roundTrip(new ResetPacket("desk", "k1"));
        assertEquals(Arrays.asList("desk", "k1"), Arrays.asList(reset.getName(), reset.getKey()));

        // Apply and leave packets carry only a name, so the kind and "7" are all there is to
        // compare.
        for (Packet packet : new Packet[] {new ApplyPacket("7"), new LeavePacket("7")}) {
            Packet back = roundTrip(packet);
            assertEquals(packet.getKind(), back.getKind());
            assertEquals("7", back.getName());
        }
    }

    @Test
    public void descriptionLengthRunningPastItsDataGivesNull() {
        // Overwrites the four bytes at offset 18, which this test treats as the description's
        // length field. A value of 3 with only 2 bytes of data, and a value of -1, must both
        // decode to null.
        byte[] data = Packet.toDataPacket(new DescriptionPacket("desk", new byte[] {1, 2})).getData();
        System.arraycopy(ByteUtils.toBytes(3), 0, data, 18, 4);
        assertNull(Packet.fromDataPacket(new DataPacket(data)));
        System.arraycopy(ByteUtils.toBytes(-1), 0, data, 18, 4);
        assertNull(Packet.fromDataPacket(new DataPacket(data)));
    }

    @Test
    public void differentialSetsWhoseLayoutDoesNotHoldGiveNoFrames() {
        // Four bodies whose layout does not hold: a leading -1; a leading 2 followed by twelve
        // zero bytes; a 1, four zero bytes, then a 5 with only four bytes after it; and a 1, four
        // zero bytes, then -2.
        byte[][] bodies = {
                join(ByteUtils.toBytes(-1)),
                join(ByteUtils.toBytes(2), new byte[12]),
                join(ByteUtils.toBytes(1), new byte[4], ByteUtils.toBytes(5), new byte[4]),
                join(ByteUtils.toBytes(1), new byte[4], ByteUtils.toBytes(-2)),
        };
        for (byte[] body : bodies) {
            LinkedList<DifferentialFramePacket> packets = new LinkedList<>();
            // Position 0 in a group of 1 makes the list a complete set on its own, so only the
            // body's layout decides the result.
            packets.add(new DifferentialFramePacket("desk", "df", (byte) 0, (byte) 1, (byte) 0, body, body.length));
            assertTrue(DifferentialFramePacket.decodeFrames(packets).isEmpty());
        }
    }

    /**
     * Concatenates the parts in order into one new array.
     */
    private static byte[] join(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            byte[] next = Arrays.copyOf(all, all.length + part.length);
            System.arraycopy(part, 0, next, all.length, part.length);
            all = next;
        }
        return all;
    }
}
