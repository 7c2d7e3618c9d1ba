/*
 * Stand-in for the communication engine that loads this module (the host program is not here):
 * the one engine instance, its application context and the session of the signed-in user.
 */
package cube.service;

import android.content.Context;

import cube.core.EngineRoot;
import cube.service.sharedesktop.model.User;

public abstract class CubeEngine {

    private static final EngineRoot instance = new EngineRoot();

    protected Context context;
    protected final Session session = new Session();

    public static CubeEngine getInstance() {
        return instance;
    }

    public Context getContext() {
        return this.context;
    }

    public Session getSession() {
        return this.session;
    }

    /**
     * The session of the signed-in user.
     */
    public static class Session {
        public User user;
    }
}
