/*
 * Tests ConnectorServiceImpl and its SendController against a plain DatagramSocket on loopback
 * that plays the peer. setUp points the connector at that socket. next reads each datagram the
 * peer receives, remembers the sender so the peer can answer, and renders it as V plus the acked
 * code or D plus the backward SN and text. The test class is itself the packet listener and keeps
 * delivered and failed packets in thread-safe lists, since callbacks arrive while the test thread
 * is waiting.
 */
package cube.sharedesktop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cube.impl.connector.ConnectorService;
import cube.impl.connector.listener.ConnectionListener;
import cube.impl.connector.listener.ConnectorPacketListener;
import cube.impl.connector.listener.DataPacket;
import cube.impl.connector.listener.PacketType;

import genie.core.net.DatagramConnector;
import genie.core.net.Session;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest implements ConnectorPacketListener {

    private final List<DataPacket> received = new CopyOnWriteArrayList<>();
    private final List<DataPacket> failed = new CopyOnWriteArrayList<>();
    private DatagramSocket peer;
    private SocketAddress client;
    private final ConnectorServiceImpl connector = new ConnectorServiceImpl(100);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the 3 s timeout makes a missing datagram
        // fail the test instead of hanging it.
        peer = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        peer.setSoTimeout(3000);
        connector.setPacketListener(this);
        connector.connect((InetSocketAddress) peer.getLocalSocketAddress());
    }

    @After
    public void tearDown() {
        connector.disconnect();
        peer.close();
    }

    @Test
    public void receivedDataIsAckedEachTimeAndARepeatedDatagramReachesTheListenerOnce() throws Exception {
        // This first next() also records the connector's address, which the peer needs before it
        // can send anything back.
        connector.send(new DataPacket("hello".getBytes()));
        assertEquals("D0 hello", next());

        // The peer sends the same SN 5 datagram twice. Each copy is acked with V5, but the
        // listener sees the packet only once.
        byte[] frame = new DataPacket((byte) 5, (byte) 5, "frame".getBytes()).toMessage().getPayload();
        peer.send(new DatagramPacket(frame, frame.length, client));
        peer.send(new DatagramPacket(frame, frame.length, client));
        List<String> acks = new ArrayList<>();
        // Datagrams that are not acks are skipped, such as rewrites of the unacked "hello".
        while (acks.size() < 2) {
            String message = next();
            if (message.startsWith("V")) {
                acks.add(message);
            }
        }
        assertEquals(Arrays.asList("V5", "V5"), acks);
        // Gives delivery time to reach the listener before the count is checked.
        Thread.sleep(200);
        assertEquals(1, received.size());
        assertArrayEquals("frame".getBytes(), received.get(0).getData());
    }

    @Test
    public void packetNoOneAcksIsWrittenAgainAfterTheResendDelayThenReportedFailed() throws Exception {
        DataPacket lost = new DataPacket("lost".getBytes());
        connector.send(lost);
        // No one acks, so the same datagram is written a second time at least 300 ms after the
        // first.
        assertEquals("D0 lost", next());
        long first = System.currentTimeMillis();
        assertEquals("D0 lost", next());
        assertTrue(System.currentTimeMillis() - first >= 300);

        long end = System.currentTimeMillis() + 9000;
        // Waits up to 9 s for the connector to give up on the packet and report it through
        // onPacketFailed.
        while (failed.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(lost), failed);
        peer.setSoTimeout(500);
        try {
            // Anything arriving within the 500 ms timeout fails the test; the
            // SocketTimeoutException is the expected outcome.
            fail(next());
        } catch (SocketTimeoutException e) {
            // Written twice at most.
        }
    }

    @Test
    public void disconnectFromTheTicksOwnCallbackLetsThatTickFinishWithoutThrowing() throws Exception {
        final CountDownLatch estimated = new CountDownLatch(1);
        // The listener disconnects from inside the estimate callback, while the tick that raised
        // it is still running.
        connector.setConnectionListener(new ConnectionListener() {
            @Override public void onConnectionOpened(Session session) { }
            @Override public void onConnectionClosed(Session session) { }
            @Override public void onConnectionFailed(int code, Session session) { }
            @Override public void onConnectionEstimated(Session session, int speed) {
                connector.disconnect();
                estimated.countDown();
            }
        });
        // Ten 20000-byte packets are 200000 bytes of first writes alone, twice the 100 KB target
        // within the first second. The list returned for the block must be empty.
        List<Throwable> uncaught = Engine.uncaughtDuring(() -> {
            // No one acks, so the writes and resends pass the 100 KB/s target within a second.
            for (int i = 0; i < 10; i++) {
                connector.send(new DataPacket(new byte[20000]));
            }
            assertTrue(estimated.await(5, TimeUnit.SECONDS));
        });
        assertEquals(Arrays.asList(), uncaught);
    }

    @Test
    public void roundsSendAcksFirstThenAtMostMaxPacketsAndResendOverduePacketsOnceOnEvenTicks() throws Exception {
        // Queues three data packets and three acks, then runs four rounds at t0, t0+401, t0+402
        // and t0+1000. The rounds alternate Default and Resend, as the returned modes show.
        SendController controller = new SendController(null);
        for (String data : new String[] {"a", "b", "c"}) {
            controller.enqueue(new DataPacket(data.getBytes()));
        }
        for (byte sn = 1; sn <= 3; sn++) {
            controller.addAck(new VerificationRequest(sn));
        }
        DatagramConnector out = writer();
        long t0 = System.currentTimeMillis();
        assertEquals(SendController.SendMode.Default, controller.sendPackets(2, 2, t0, out));
        assertEquals(SendController.SendMode.Resend, controller.sendPackets(2, 2, t0 + 401, out));
        assertEquals(SendController.SendMode.Default, controller.sendPackets(2, 2, t0 + 402, out));
        assertEquals(SendController.SendMode.Resend, controller.sendPackets(2, 2, t0 + 1000, out));
        List<String> written = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            written.add(next());
        }
        // Acks go out before data, and at most two of each per call here, so V3 waits for the
        // second round. In total, a, b and c are each written twice.
        assertEquals(Arrays.asList("V1", "V2", "D0 a", "D1 b", "V3", "D0 a", "D1 b", "D2 c", "D2 c"), written);
    }

    @Test
    public void ackedPacketIsKnownOnceAndARateAboveTheTargetHoldsNewPackets() throws Exception {
        SendController controller = new SendController(null);
        controller.recordSample(0);
        DataPacket big = new DataPacket(new byte[2000]);
        controller.enqueue(big);
        DatagramConnector out = writer();
        long t0 = System.currentTimeMillis();
        controller.sendPackets(2, 2, t0, out);
        // findPacket looks a sent packet up by the SN carried in an ack.
        assertSame(big, controller.findPacket(new VerificationRequest((byte) 0)));
        // The first acknowledgement returns true and a repeat returns false, so one packet is only
        // counted as acked once.
        assertTrue(controller.markAcknowledged(big));
        assertFalse(controller.markAcknowledged(big));
        controller.sendPackets(2, 2, t0 + 10, out);
        controller.sendPackets(2, 2, t0 + 20, out);
        // Two more rounds later, the acked packet can still be found, so marking it acknowledged
        // did not remove it from lookup.
        assertSame(big, controller.findPacket(new VerificationRequest((byte) 0)));

        controller.enqueue(new DataPacket("held".getBytes()));
        // More than a second after t0, the round turns into an estimate. The rate is over the
        // target, so the estimate is negative and the newly queued packet stays pending.
        assertEquals(SendController.SendMode.Estimate, controller.sendPackets(2, 2, t0 + 1100, out));
        assertTrue(controller.getEstimate() < 0);
        assertEquals(1, controller.getPendingCount());
    }

    /**
     * A DatagramConnector whose handler is a separate ConnectorServiceImpl, connected to the peer,
     * so SendController writes go straight to the peer socket.
     */
    private DatagramConnector writer() {
        DatagramConnector out = new DatagramConnector();
        out.setHandler(new ConnectorServiceImpl(1));
        out.connect((InetSocketAddress) peer.getLocalSocketAddress());
        return out;
    }

    /** The next datagram the peer receives: V and the acked SN, or D, the SN and the data. */
    private String next() throws Exception {
        DatagramPacket datagram = new DatagramPacket(new byte[4096], 4096);
        peer.receive(datagram);
        client = datagram.getSocketAddress();
        byte[] data = Arrays.copyOf(datagram.getData(), datagram.getLength());
        // Verification datagrams are rendered as V plus the acked code; everything else is parsed
        // as data.
        if (PacketParser.parseType(data) == PacketType.Verification) {
            return "V" + PacketParser.parseAck(data).getCode();
        }
        DataPacket packet = PacketParser.parseDataPacket(data);
        // Shows the backward SN, not the forward one, followed by the payload as text.
        return "D" + packet.getBackwardSN() + " " + new String(packet.getData());
    }

    private static void fail(String message) {
        throw new AssertionError("unexpected " + message);
    }

    @Override public void handleStatusPacket(ConnectorService service, DataPacket packet) { }
    @Override public void onPacketReceived(ConnectorService service, DataPacket packet) { received.add(packet); }
    @Override public void onPacketSent(ConnectorService service, DataPacket packet) { }
    @Override public void onPacketFailed(ConnectorService service, DataPacket packet) { failed.add(packet); }
}
