/*
 * Callback that receives packets a ReorderBuffer has put back in sequence order.
 */
package cube.sharedesktop;

import cube.impl.connector.listener.DataPacket;

import java.util.Queue;

/**
 * 报文分组监听器。
 */
public interface PacketBatchListener {

    public void onPacketsReady(ReorderBuffer buffer, Queue<DataPacket> packets);
}
