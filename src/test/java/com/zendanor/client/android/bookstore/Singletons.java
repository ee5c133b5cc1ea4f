package com.zendanor.client.android.bookstore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's singletons outlive a Robolectric test, which gives each test a new application: the
 * tests clear them before they start the app again.
 */
public final class Singletons {

    private Singletons() {
    }

    /** Nulls each class's static fields that hold an instance of the class. */
    public static void clear(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && f.getType().isAssignableFrom(c)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
