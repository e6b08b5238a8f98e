package com.android.letv.browser.common.modules;

import com.android.letv.browser.common.app.BaseApplication;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds each module once (through its private constructor), lets the application prepare it and
 * sets it up with the application context.
 */
public class ModuleManager {

    private static ModuleManager sInstance;

    private final Map<Class<?>, Object> mModules = new HashMap<Class<?>, Object>();

    public static synchronized ModuleManager asInstance() {
        if (sInstance == null) {
            sInstance = new ModuleManager();
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getModule(Class<T> clazz) {
        Object module = mModules.get(clazz);
        if (module == null) {
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                module = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create module " + clazz, e);
            }
            BaseApplication app = BaseApplication.getApplication();
            if (module instanceof IModule && app != null) {
                app.onPrepareModule(app, (IModule) module);
            }
            if (module instanceof BaseModule && app != null) {
                ((BaseModule) module).setup(app);
            }
            mModules.put(clazz, module);
        }
        return (T) module;
    }
}
