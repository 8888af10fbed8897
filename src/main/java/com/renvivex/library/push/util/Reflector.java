package com.renvivex.library.push.util;

import org.joor.Reflect;

/**
 * Reflection for the push SDK: jOOR's Reflect, on a class name, a class or an object.
 */
public class Reflector {

    private Reflector() {
    }

    public static Reflect on(String className) {
        return Reflect.onClass(className);
    }

    public static Reflect on(Class<?> clazz) {
        return Reflect.onClass(clazz);
    }

    public static Reflect on(Object object) {
        return Reflect.on(object);
    }
}
