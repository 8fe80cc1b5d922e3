package com.ximalaya.ting.android.routeservice;

import android.content.Context;

import com.ximalaya.ting.android.routeservice.base.IService;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance per service interface. An implementation is created on its first request
 * (through its no-argument constructor, private ones included) and initialised with the context
 * given to init.
 */
public class ServiceRouter {
    private static volatile ServiceRouter instance;

    private Context context;
    private final Map<Class<?>, Class<?>> registry = new HashMap<>();
    private final Map<Class<?>, IService> services = new HashMap<>();

    private ServiceRouter() {
    }

    public static ServiceRouter getInstance() {
        if (instance == null) {
            synchronized (ServiceRouter.class) {
                if (instance == null) {
                    instance = new ServiceRouter();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized <T extends IService> void registerService(Class<T> api, Class<? extends T> impl) {
        registry.put(api, impl);
        services.remove(api);
    }

    /**
     * The registered implementation of api, or null when none is registered or it can't be made.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends IService> T getService(Class<T> api) {
        IService service = services.get(api);
        if (service == null) {
            Class<?> impl = registry.get(api);
            if (impl == null) {
                return null;
            }
            try {
                Constructor<?> constructor = impl.getDeclaredConstructor();
                constructor.setAccessible(true);
                service = (IService) constructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            service.init(context);
            services.put(api, service);
        }
        return (T) service;
    }
}
