/*
 * Contract of the reliable datagram connector. It connects to a remote address, sends packets
 * either in order or unordered, and reports packet events and connection state through two
 * listeners that are set separately. ConnectorTest exercises its ConnectorServiceImpl against a
 * loopback UDP socket.
 */
package cube.impl.connector;

import cube.impl.connector.listener.ConnectionListener;
import cube.impl.connector.listener.ConnectorPacketListener;
import cube.impl.connector.listener.DataPacket;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * 可靠数据报连接器服务。
 */
public interface ConnectorService {

    public void connect(InetSocketAddress remoteAddress);

    public void disconnect();

    public void send(DataPacket packet) throws IOException;

    public void sendUnordered(DataPacket packet) throws IOException;

    public void setPacketListener(ConnectorPacketListener listener);

    public void setConnectionListener(ConnectionListener listener);
}
