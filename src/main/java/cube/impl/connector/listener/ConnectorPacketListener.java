/*
 * Callbacks a connector makes for each data packet it receives, sends or gives up on, and for
 * status packets. Each callback receives the calling connector as its first argument, so one
 * listener can serve several connectors.
 */
package cube.impl.connector.listener;

import cube.impl.connector.ConnectorService;

/**
 * 连接器的数据包监听器。
 */
public interface ConnectorPacketListener {

    public void handleStatusPacket(ConnectorService service, DataPacket dataPacket);

    public void onPacketReceived(ConnectorService service, DataPacket dataPacket);

    public void onPacketSent(ConnectorService service, DataPacket dataPacket);

    public void onPacketFailed(ConnectorService service, DataPacket dataPacket);
}
