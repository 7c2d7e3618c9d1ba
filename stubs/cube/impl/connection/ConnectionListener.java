/*
 * Stand-in for the engine's signalling listener (the signalling link is not here).
 */
package cube.impl.connection;

import genie.api.TalkError;

import org.json.JSONObject;

import java.util.List;

public interface ConnectionListener {

    public void dispatchAction(String service, String action, JSONObject header, JSONObject body);

    public void onServiceMessage(String service, String action, JSONObject header, JSONObject data);

    public void onServiceNotify(String type, String action, JSONObject header, JSONObject data);

    public void onServiceListChanged(List<String> serviceList);

    public void onError(String service, TalkError e);
}
