/*
 * Keeps one lazily built instance per requested class: getManager looks the class up, builds it
 * through its no-argument constructor on a miss, caches it and returns it cast to that class.
 */
package com.weltaria.common.managers;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one manager per class, created on first use.
 */
public class DBTClient {

    /**
     * Keyed by the exact Class passed in, so a subclass and its parent get separate instances;
     * only the synchronized getManager touches it.
     */
    private static final Map<Class<?>, Object> managers = new HashMap<>();

    public static synchronized <T> T getManager(Class<T> clazz) {
        Object manager = managers.get(clazz);
        if (manager == null) {
            try {
                // Any failure here becomes an IllegalStateException and nothing is cached, so the
                // next call tries again.
                manager = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create manager " + clazz.getName(), e);
            }
            managers.put(clazz, manager);
        }
        return clazz.cast(manager);
    }
}
