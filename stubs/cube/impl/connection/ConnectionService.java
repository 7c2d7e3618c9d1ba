/*
 * Stand-in for the engine's signalling link and its server (neither is here). It keeps each
 * command sent, in order, for the example and the tests to read, and hands a reply given to it
 * to the listener registered for its service. No server logic.
 */
package cube.impl.connection;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionService {

    private static final ConnectionService instance = new ConnectionService();

    private final ConcurrentHashMap<String, ConnectionListener> listeners = new ConcurrentHashMap<>();
    private final List<Command> sent = new ArrayList<>();

    public static ConnectionService getInstance() {
        return instance;
    }

    public void addConnectionListener(String service, ConnectionListener listener) {
        this.listeners.put(service, listener);
    }

    public void removeConnectionListener(String service, ConnectionListener listener) {
        this.listeners.remove(service, listener);
    }

    public synchronized void send(String service, String action, JSONObject params) {
        this.sent.add(new Command(service, action, params));
    }

    /**
     * The commands sent so far, oldest first.
     */
    public synchronized List<Command> getSent() {
        return new ArrayList<>(this.sent);
    }

    /**
     * Hands a reply of the server to the listener registered for its service; false when none is.
     */
    public boolean receive(String service, String action, JSONObject header, JSONObject body) {
        ConnectionListener listener = this.listeners.get(service);
        if (null == listener) {
            return false;
        }
        listener.dispatchAction(service, action, header, body);
        return true;
    }

    public static class Command {
        public final String service;
        public final String action;
        public final JSONObject params;

        Command(String service, String action, JSONObject params) {
            this.service = service;
            this.action = action;
            this.params = params;
        }
    }
}
