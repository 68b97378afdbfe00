/*
 * Passes values that Android can marshal directly through unchanged, and supplies zero values for
 * missing primitives. Both encode and decode ask isExcluded whether a type is one of the directly
 * transportable kinds. Such values are returned untouched, and every other value comes back as
 * null. getPrimitiveDefault gives decode a zero value when it receives null for a primitive
 * target, so callers never unbox a null result.
 */
package com.qihoo.messenger.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcelable;

import com.qihoo.messenger.MessengerCodec;
import com.qihoo.messenger.annotation.Keep;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 默认的方法参数编解码
 */
@Keep
public class DefaultMessengerCodec implements MessengerCodec {

    @Override
    public Object encode(Object val) {
        // A null value stays null. The check uses the value's runtime class, so a String passes
        // because it is a CharSequence.
        if (val == null || isExcluded(val.getClass())) {
            return val;
        }

        return null;
    }

    @Override
    public <T> T decode(Object val, Class<T> desiredType) {
        if (val == null) {
            // A null reply for a primitive type becomes that type's zero value; for example, int
            // gives 0 and boolean gives false.
            if (desiredType != null && desiredType.isPrimitive()) {
                return getPrimitiveDefault(desiredType);
            } else {
                return null;
            }
        }

        if (isExcluded(desiredType)) {
            return (T) val;
        }

        return null;
    }

    /**
     * Handles both the primitive and boxed forms of the eight primitive types. Any other class,
     * including void, yields null.
     */
    public static <T> T getPrimitiveDefault(Class<T> type) {
        if (type == boolean.class || type == Boolean.class) {
            return (T) Boolean.FALSE;
        } else if (type == byte.class || type == Byte.class) {
            return (T) Byte.valueOf((byte) 0);
        } else if (type == char.class || type == Character.class) {
            return (T) Character.valueOf((char) 0);
        } else if (type == double.class || type == Double.class) {
            return (T) Double.valueOf(0);
        } else if (type == float.class || type == Float.class) {
            return (T) Float.valueOf(0);
        } else if (type == int.class || type == Integer.class) {
            return (T) Integer.valueOf(0);
        } else if (type == long.class || type == Long.class) {
            return (T) Long.valueOf(0);
        } else if (type == short.class || type == Short.class) {
            return (T) Short.valueOf((short) 0);
        }
        return null;
    }

    /**
     * True for primitives and for any subtype of the listed types. An interface that extends List
     * or IInterface therefore counts too, so wrapArg does not wrap it in a LocalChannel.
     */
    public static boolean isExcluded(Class<?> type) {
        return type.isPrimitive()
                || Parcelable.class.isAssignableFrom(type)
                || Serializable.class.isAssignableFrom(type)
                || Cloneable.class.isAssignableFrom(type)
                || IBinder.class.isAssignableFrom(type)
                || Map.class.isAssignableFrom(type)
                || List.class.isAssignableFrom(type)
                || CharSequence.class.isAssignableFrom(type)
                || IInterface.class.isAssignableFrom(type);
    }

}
