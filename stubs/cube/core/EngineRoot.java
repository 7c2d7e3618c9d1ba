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

    /**
     * A service registered after the engine started is created and started at once.
     */
    public synchronized void register(Class<?> api, Class<?> impl) {
        this.registered.put(api, impl);
        if (null != this.context) {
            create(api, impl);
        }
    }

    /**
     * Starts the engine for the signed-in user with the application context.
     */
    public synchronized void start(Context context, String cubeId) {
        this.context = context.getApplicationContext();
        User user = new User();
        user.cubeId = cubeId;
        this.session.user = user;
        this.services.clear();
        for (Map.Entry<Class<?>, Class<?>> entry : this.registered.entrySet()) {
            create(entry.getKey(), entry.getValue());
        }
    }

    private void create(Class<?> api, Class<?> impl) {
        CubeService service;
        try {
            service = (CubeService) impl.getConstructor(Context.class).newInstance(this.context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can not create " + impl.getName(), e);
        }
        service.start();
        this.services.put(api, service);
    }

    public synchronized <T> T getService(Class<T> api) {
        return api.cast(this.services.get(api));
    }
}
