/*
 * Callbacks for a connector session: opened, closed, failed with a code, and a speed estimate.
 * ConnectorTest calls disconnect from inside onConnectionEstimated.
 */
package cube.impl.connector.listener;

import genie.core.net.Session;

/**
 * 连接器的连接状态监听器。
 */
public interface ConnectionListener {

    public void onConnectionOpened(Session session);

    public void onConnectionClosed(Session session);

    public void onConnectionFailed(int code, Session session);

    public void onConnectionEstimated(Session session, int speed);
}
