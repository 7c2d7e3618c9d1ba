/*
 * Stand-in for the remote desktop, the sharing side (it is not here): a UDP server on loopback
 * that acks each Data message and, when an ApplyPacket arrives, sends that client the frames it
 * was given, encoded with the project's Packet, DataPacket and VerificationRequest. Nothing more.
 */
package remotedesktop;

import cube.impl.connector.listener.DataPacket;
import cube.impl.connector.listener.PacketType;
import cube.sharedesktop.DifferentialFramePacket;
import cube.sharedesktop.FramePacket2;
import cube.sharedesktop.Packet;
import cube.sharedesktop.PacketParser;
import cube.sharedesktop.VerificationRequest;

import genie.core.net.Message;
import genie.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteDesktopServer {

    /// 每个分片携带的最大数据长度
    public static final int FRAGMENT_SIZE = 1024;

    private static final String NAME = "desktop";

    private final List<Packet> fragments = new ArrayList<>();
    private byte frameNumber = 0;
    private byte nextSN = 0;
    private DatagramSocket socket;

    /**
     * A full frame: the label ends in the cell code (such as "B02A01"), the image is a gzip of a PNG.
     */
    public synchronized void addFrame(String label, byte[] gzipImage) {
        addFragments(label, gzipImage, false);
    }

    /**
     * A differential set: for each page, the 4 bytes of its name hash (ending in the cell code) and
     * the gzip of a PNG.
     */
    public synchronized void addDifferentialFrames(String label, List<byte[]> hashes, List<byte[]> gzipImages) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(ByteUtils.toBytes(hashes.size()));
        hashes.forEach(body::writeBytes);
        gzipImages.forEach(image -> body.writeBytes(ByteUtils.toBytes(image.length)));
        gzipImages.forEach(body::writeBytes);
        addFragments(label, body.toByteArray(), true);
    }

    /**
     * Splits the data of one frame into fragments: x is the fragment index, y the fragment count
     * and z the frame number.
     */
    private void addFragments(String label, byte[] data, boolean differential) {
        int count = (data.length + FRAGMENT_SIZE - 1) / FRAGMENT_SIZE;
        for (int i = 0; i < count; i++) {
            byte[] part = Arrays.copyOfRange(data, i * FRAGMENT_SIZE, Math.min(data.length, (i + 1) * FRAGMENT_SIZE));
            fragments.add(differential
                    ? new DifferentialFramePacket(NAME, label, (byte) i, (byte) count, frameNumber, part, part.length)
                    : new FramePacket2(NAME, label, (byte) i, (byte) count, frameNumber, part, part.length));
        }
        ++frameNumber;
    }

    /**
     * Binds a free port on loopback and serves from a thread of its own; returns the port.
     */
    public int start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread thread = new Thread(this::serve, "RemoteDesktopServer");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public void close() {
        if (null != socket) {
            socket.close();
        }
    }

    private void serve() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(datagram);
                byte[] data = Arrays.copyOf(buffer, datagram.getLength());
                if (PacketParser.parseType(data) != PacketType.Data) {
                    continue;
                }
                DataPacket packet = PacketParser.parseDataPacket(data);
                SocketAddress client = datagram.getSocketAddress();
                send(new VerificationRequest(packet.getBackwardSN()).toMessage(), client);
                Packet content = Packet.fromDataPacket(packet);
                if (null != content && content.getKind() == Packet.PacketKind.ApplyPacket) {
                    sendFrames(client);
                }
            } catch (IOException e) {
                // Closed, or the client has gone: go on until closed.
            }
        }
    }

    private synchronized void sendFrames(SocketAddress client) throws IOException {
        for (Packet fragment : fragments) {
            DataPacket packet = Packet.toDataPacket(fragment);
            // Numbered as SendController numbers: from 0 up to 0x7F, then 0 again.
            packet.setForwardSN(nextSN);
            packet.setBackwardSN(nextSN);
            nextSN = (byte) ((nextSN + 1) & 0x7F);
            send(packet.toMessage(), client);
        }
    }

    private void send(Message message, SocketAddress client) throws IOException {
        socket.send(new DatagramPacket(message.getPayload(), message.length(), client));
    }
}
