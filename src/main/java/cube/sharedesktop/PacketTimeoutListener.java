/*
 * Callback told when a ReorderBuffer drops a packet that waited too long.
 */
package cube.sharedesktop;

import cube.impl.connector.listener.DataPacket;

public interface PacketTimeoutListener {

    public void onPacketTimeout(ReorderBuffer buffer, DataPacket packet);
}
