package com.evledex.standin;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server part: the names of the parameters the app signs for an API path (after "enc/"),
 * read, as the app's ApiParams does, from the RequiredParams annotations on the static fields of
 * com.evledex.data.api.ApiConfig. Outside the app's class path (the server run alone) no path has
 * any.
 */
final class RequiredParams {

    private static Map<String, String[]> names;

    private RequiredParams() {
    }

    static synchronized String[] of(String path) {
        if (names == null) {
            names = load();
        }
        String[] list = names.get(path);
        return list == null ? new String[0] : list;
    }

    private static Map<String, String[]> load() {
        Map<String, String[]> map = new HashMap<>();
        try {
            ClassLoader loader = RequiredParams.class.getClassLoader();
            Class<?> config = Class.forName("com.evledex.data.api.ApiConfig", true, loader);
            @SuppressWarnings("unchecked")
            Class<? extends Annotation> annotation = (Class<? extends Annotation>)
                    Class.forName("com.evledex.data.api.RequiredParams", true, loader);
            Method namesMethod = annotation.getMethod("names");
            for (Field field : config.getDeclaredFields()) {
                Annotation required = field.getAnnotation(annotation);
                if (required != null && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    map.put(String.valueOf(field.get(null)), (String[]) namesMethod.invoke(required));
                }
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            System.out.println("[stand-in] no required-parameter table: " + e);
        }
        return map;
    }
}
