/*
 * Stand-in for the network library's datagram connector (the library is not here): a UDP socket
 * connected to one remote address, a thread that hands each datagram to the handler, and one
 * datagram for each message written.
 */
package genie.core.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public class DatagramConnector {

    /// 错误码：写出失败、接收失败
    public static final int WRITE_FAILED = 1;
    public static final int READ_FAILED = 2;

    private static final AtomicLong lastSessionId = new AtomicLong(0);

    private MessageHandler handler;
    private DatagramSocket socket;
    private Session session;

    public void setHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public Session getSession() {
        return this.session;
    }

    public void connect(InetSocketAddress address) {
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket();
            socket.connect(address);
        } catch (IOException e) {
            this.handler.errorOccurred(READ_FAILED, null);
            return;
        }
        this.socket = socket;
        final Session session = new Session(lastSessionId.incrementAndGet());
        this.session = session;
        this.handler.sessionCreated(session);
        this.handler.sessionOpened(session);

        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[65536];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        if (!socket.isClosed()) {
                            handler.errorOccurred(READ_FAILED, session);
                        }
                        continue;
                    }
                    byte[] data = Arrays.copyOfRange(buffer, 0, packet.getLength());
                    handler.messageReceived(session, new Message(data));
                }
            }
        }, "DatagramConnector#" + session.getId());
        reader.setDaemon(true);
        reader.start();
    }

    public void write(Message message) {
        try {
            this.socket.send(new DatagramPacket(message.getPayload(), message.length()));
            this.handler.messageSent(this.session, message);
        } catch (IOException | RuntimeException e) {
            this.handler.messageFailed(WRITE_FAILED, this.session, message);
        }
    }

    public void disconnect() {
        if (null == this.socket) {
            return;
        }
        this.socket.close();
        this.socket = null;
        this.handler.sessionClosed(this.session);
        this.handler.sessionDestroyed(this.session);
    }
}
