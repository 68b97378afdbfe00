/*
 * Builds a MessengerMethod descriptor from a reflected Method. It copies the owner, name, return
 * type, parameter types, computed signature and ArgName-based parameter names into a builder, then
 * checks the required fields before constructing the result. InvocationDispatcher caches the
 * result by signature.
 */
package com.qihoo.messenger.internal;

import android.text.TextUtils;

import com.qihoo.messenger.MessengerMethod;
import com.qihoo.messenger.MessengerMethodFactory;

import java.lang.reflect.Method;

/**
 * 基于反射的实现
 */
public final class ReflectMethodFactory implements MessengerMethodFactory {

    @Override
    public final MessengerMethod build(Method method) {
        final String signature = MessengerMethod.buildSignature(method);
        final String[] parameterNames = ReflectUtils.parameterNames(method);
        final MessengerMethod.MethodBuilder builder = new MessengerMethod.MethodBuilder();
        builder.owner = method.getDeclaringClass();
        builder.name = method.getName();
        builder.method = method;
        builder.signature = signature;
        builder.returnType = method.getReturnType();
        builder.parameterNames = parameterNames;
        builder.parameterTypes = method.getParameterTypes();
        if (builder.owner == null) {
            throw new IllegalArgumentException("owner must not be null");
        }
        if (TextUtils.isEmpty(builder.name)) {
            throw new IllegalArgumentException("name must not be NULL/EMPTY");
        }
        if (builder.method == null) {
            throw new IllegalArgumentException("method must not be null");
        }
        // defaultValues is never assigned here, so it keeps the builder's initial value; the
        // trailing byte is a fixed extra argument that this constructor takes.
        return new MessengerMethod(builder.owner, builder.name, builder.method, builder.returnType,
                builder.signature, builder.parameterTypes, builder.parameterNames, builder.defaultValues, (byte) 0);
    }

}
