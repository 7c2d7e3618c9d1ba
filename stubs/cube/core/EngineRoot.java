/*
 * Stand-in for the engine's root (the host program is not here): it keeps the services that
 * loaders register and, when the host starts it, creates each through its (Context) constructor,
 * starts it and hands it out by its api class.
 */
package cube.core;

import android.content.Context;

import cube.service.CubeEngine;
import cube.service.sharedesktop.model.User;

import java.util.LinkedHashMap;
import java.util.Map;

public class EngineRoot extends CubeEngine {

    private final Map<Class<?>, Class<?>> registered = new LinkedHashMap<>();
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

    public synchronized void register(Class<?> api, Class<?> impl) {
        this.registered.put(api, impl);
    }

    /**
     * Starts the engine for the signed-in user with the application context.
     */
    public synchronized void start(Context context, String cubeId) throws ReflectiveOperationException {
        this.context = context.getApplicationContext();
        User user = new User();
        user.cubeId = cubeId;
        this.session.user = user;
        this.services.clear();
        for (Map.Entry<Class<?>, Class<?>> entry : this.registered.entrySet()) {
            CubeService service = (CubeService) entry.getValue().getConstructor(Context.class).newInstance(this.context);
            service.start();
            this.services.put(entry.getKey(), service);
        }
    }

    public synchronized <T> T getService(Class<T> api) {
        return api.cast(this.services.get(api));
    }
}
