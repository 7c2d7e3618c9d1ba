/*
 * Enumerates connection states, each paired with an integer code for converting to and from int.
 */
package cube.sharedesktop;

/**
 * 连接状态。
 */
public enum ConnectionState {

    /**
     * 未开始连接或未正常连接。
     */
    NotStartedConnected(0),

    /**
     * 正在建立连接。
     */
    StartingUpConnected(1),

    /**
     * 已经连接。
     */
    AlreadyConnected(2),

    /**
     * 断开连接。
     */
    BreakOffConnected(3),
    ;

    private int type;
    ConnectionState(int type) {
        this.type = type;
    }
    /**
     * Unknown codes fall back to NotStartedConnected; for example parse(7) returns
     * NotStartedConnected.
     */
    public static ConnectionState parse(int type) {
        for (ConnectionState state : ConnectionState.values()) {
            if(state.type == type) {
                return state;
            }
        }

        return NotStartedConnected;
    }

    public int getType() {
        return this.type;
    }
}
