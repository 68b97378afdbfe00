/*
 * Reflection helpers for the server side, which must locate a method from a request. toClasses
 * turns type-name strings into Class objects, findMethod searches a class hierarchy for a matching
 * declaration, and parameterNames reads ArgName annotations. classLoader is a publicly writable
 * static that toClasses uses for non-primitive names.
 */
package com.qihoo.messenger.internal;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.annotation.ArgName;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 反射实现
 */
public class ReflectUtils {

    public static ClassLoader classLoader = ReflectUtils.class.getClassLoader();

    /**
     * Searches depth first. At each level it checks all implemented interfaces recursively before
     * the class's own declared methods, then moves to the superclass and stops at Object. A match
     * is made accessible before it is returned; null means no match or an empty name.
     */
    public static Method findMethod(Class clazz, String methodName, Class... parameterTypes) {
        Method method = null;
        while (clazz != null && clazz != Object.class) {
            if (TextUtils.isEmpty(methodName)) {
                return null;
            }

            final Class[] interfaces = clazz.getInterfaces();
            if (interfaces != null && interfaces.length > 0) {
                for (Class interfaceClass : interfaces) {
                    Method result = findMethod(interfaceClass, methodName, parameterTypes);
                    if (result != null) {
                        return result;
                    }
                }
            }

            try {
                if (Messenger.S_DEBUG) {
                    Log.d("Messenger", "Utils.methodOf: " + clazz + "." + methodName + "(" + Arrays.toString(parameterTypes) +
                            "), " + Arrays.toString(clazz.getDeclaredMethods()));
                }
                // A null type array makes getDeclaredMethod look for a parameterless method, which
                // is what toClasses returns for an empty type list.
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Primitive names map to primitive classes, and other names are loaded through classLoader
     * without initialising the class. Null or empty input gives null. On an unknown name the
     * exception is printed, and the array is returned with that slot and all later slots left
     * null.
     */
    public static Class[] toClasses(String[] types) {
        if (types == null || types.length == 0) {
            return null;
        }

        final Class[] itemClazzs = new Class[types.length];
        try {
            for (int i = 0, length = itemClazzs.length; i < length; i++) {
                itemClazzs[i] = "boolean".equals(types[i]) ? boolean.class :
                        "byte".equals(types[i]) ? byte.class :
                                "char".equals(types[i]) ? char.class :
                                        "double".equals(types[i]) ? double.class :
                                                "float".equals(types[i]) ? float.class :
                                                        "int".equals(types[i]) ? int.class :
                                                                "long".equals(types[i]) ? long.class :
                                                                        "short".equals(types[i]) ? short.class : null;
                if (itemClazzs[i] == null) {
                    itemClazzs[i] = Class.forName(types[i], false, classLoader);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return itemClazzs;
    }

    /**
     * 获取方法的参数名
     *
     * @param method 方法
     * @return 返回方法的参数名
     */
    public static String[] parameterNames(Method method) {
        // The result has one slot per parameter, and a parameter without ArgName keeps null. The
        // lookup only sees ArgName because that annotation is retained at runtime.
        final Annotation[][] parameterArrays = method.getParameterAnnotations();
        final String[] parameterNames = new String[parameterArrays.length];
        for (int i = 0; i < parameterNames.length; i++) {
            for (Annotation annotation : parameterArrays[i]) {
                if (annotation instanceof ArgName) {
                    parameterNames[i] = ((ArgName) annotation).value();
                    break;
                }
            }
        }
        return parameterNames;
    }

}
