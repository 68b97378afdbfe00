/*
 * Runs both ends of a call. On the client, invoke resolves the Method to a cached MessengerMethod,
 * encodes each argument (wrapping interface-typed callbacks as LocalChannel binders), sends a
 * Request over the Channel and decodes the returned value. On the server, dispatch finds the
 * target from the request signature, decodes the arguments (turning received Channel binders back
 * into proxies), invokes the method reflectively and packs the result into a Response. The static
 * signature cache is shared by every instance and by both directions.
 */
package com.qihoo.messenger.internal.peer;

import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.InterfaceIntegrityException;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerCodec;
import com.qihoo.messenger.MessengerInvoker;
import com.qihoo.messenger.MessengerMethod;
import com.qihoo.messenger.MessengerMethodFactory;
import com.qihoo.messenger.annotation.Keep;
import com.qihoo.messenger.internal.DefaultMessengerCodec;
import com.qihoo.messenger.internal.ReflectUtils;
import com.qihoo.messenger.internal.transport.LocalChannel;
import com.qihoo.messenger.internal.transport.Request;
import com.qihoo.messenger.internal.transport.Response;
import com.qihoo.messenger.internal.transport.ServiceProxyHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 客户端调用的发送与服务端的分发
 */

public final class InvocationDispatcher implements MessengerInvoker {

    /**
     * 是否启用结构校验
     */
    public static boolean enabled = true;

    /**
     * The key is the signature alone, which does not include the interface, so each entry is
     * checked against the Method or the service before it is reused.
     */
    private static final Map<String, MessengerMethod> methodCache = new ConcurrentHashMap<String, MessengerMethod>();

    private final MessengerCodec codec;

    private final MessengerMethodFactory methodFactory;

    public InvocationDispatcher(MessengerCodec codec, MessengerMethodFactory factory) {
        this.codec = codec;
        this.methodFactory = factory;
    }

    /**
     * An empty signature is computed from the method. A cached entry is reused only when it wraps
     * the same Method; otherwise a freshly built descriptor replaces it.
     */
    private MessengerMethod resolveMethod(Method method, String signature) {
        if (method == null) {
            return null;
        }
        if (TextUtils.isEmpty(signature)) {
            signature = MessengerMethod.buildSignature(method);
        }
        // 签名不含接口名，缓存中同签名的方法可能属于另一个接口
        MessengerMethod messengerMethod = methodCache.get(signature);
        if (messengerMethod == null || !method.equals(messengerMethod.method)) {
            messengerMethod = methodFactory.build(method);
            methodCache.put(signature, messengerMethod);
        }
        return messengerMethod;
    }

    /**
     * 数据编码
     *
     * @param obj 待编码的数据
     * @return 编码后的数据
     */
    private Object encodeArg(Object obj) {
        Object result = codec.encode(obj);
        if (Messenger.S_DEBUG) {
            Log.d("Messenger", "encode: " + obj + " -> " + result);
        }
        return result;
    }

    /**
     * 参数或返回值编码（如果是接口，则用LocalChannel包装）
     *
     * @return 编码后的客户端Channel或数据
     */
    private Object wrapArg(Object obj, Class returnType) {
        // An interface-typed slot that the codec does not cover is treated as a callback. Its
        // interface tree must carry @Keep, and the object is wrapped so the peer can call back
        // into it through dispatch. The check uses the declared type, not the runtime class.
        if (returnType.isInterface() && !DefaultMessengerCodec.isExcluded(returnType)) {
            verifyKept(returnType, true);
            return new LocalChannel(this, obj);
        }
        return encodeArg(obj);
    }

    public static void verifyKept(Class clazz, boolean isRoot) {
        if (clazz == null || clazz == Object.class) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (isRoot && clazz.isInterface() && clazz.getAnnotation(Keep.class) == null) {
            throw new InterfaceIntegrityException("Interface must be kept by @com.qihoo.messenger.annotation.Keep!: "
                    + clazz);
        }
        for (Class itf : clazz.getInterfaces()) {
            verifyKept(itf, true);
        }
    }

    /**
     * 数据解码
     *
     * @param obj          待解码的数据
     * @param desiredClazz 期望的类型
     * @return 解码后的数据（若为Channel的Binder，则提供一个动态代理类）
     */
    private Object decodeArg(Object obj, Class desiredClazz) {
        // Only a binder carrying the Channel descriptor becomes a proxy for the declared type; any
        // other value, including ordinary binders, goes through the codec.
        return LocalChannel.isSameDescriptor(obj) ?
                ServiceProxyHandler.newProxy(this, (IBinder) obj, desiredClazz) : decodeValue(obj, desiredClazz);
    }

    /**
     * 属性解码
     */
    private <T> T decodeValue(Object obj, Class<T> desiredClazz) {
        T result = codec.decode(obj, desiredClazz);
        if (Messenger.S_DEBUG) {
            Log.d("Messenger", "decode: " + obj + " -> " + result);
        }
        return result;
    }

    @Override
    public final Response dispatch(Object service, Request request) {
        Response.Builder builder = new Response.Builder();

        String error = null;
        // Result codes: 1 means no service is registered under the module name, 2 means no
        // dispatchable method was found, 3 means argument handling or the call threw, and 0 means
        // success.
        if (service == null) {
            builder.code = 1;
            error = String.format("Channel: \"%s\" not found", request.module);
        } else {
            final Class clazz = service.getClass();
            MessengerMethod method;
            if (request == null) {
                method = null;
            } else if (methodCache.containsKey(request.signature)
                    && methodCache.get(request.signature).method.getDeclaringClass().isInstance(service)) {
                // This branch is reached only when the cached descriptor's declaring type is
                // implemented by this service, since different interfaces can share a signature.
                method = methodCache.get(request.signature);
            } else {
                // 签名中最后一个 "/" 之后为参数类型列表，去掉方括号后按逗号分隔
                final String signature = request.signature;
                // Example: the tail "[int,java.lang.String]" becomes " int,java.lang.String " and
                // then splits into two names. The tail "[]" trims to empty and yields null, which
                // means no parameters.
                final String typeList = signature.substring(signature.lastIndexOf("/") + 1)
                        .replace('[', ' ').replace(']', ' ');
                final String[] types = !TextUtils.isEmpty(typeList) && !TextUtils.isEmpty(typeList.trim())
                        ? typeList.trim().split(",") : null;
                Method target = ReflectUtils.findMethod(clazz, request.method, ReflectUtils.toClasses(types));
                // 只分发服务所实现接口中声明的方法
                if (target != null && !target.getDeclaringClass().isInterface()) {
                    // findMethod checks interfaces first, so an interface declaration is found
                    // before the implementation's own method.
                    target = null;
                }
                // A null target makes resolveMethod return null, which leads to code 2.
                method = resolveMethod(target, request.signature);
            }
            if (method != null && method.method != null) {
                try {
                    final Object[] args = request.args;
                    for (int i = 0, len = args != null ? args.length : 0; i < len; ++i) {
                        // Arguments are decoded in place in the request's array, each by the
                        // declared parameter type at the same index.
                        args[i] = decodeArg(args[i], method.parameterTypes[i]);
                    }
                    final Object obj = method.method.invoke(service, args);
                    // 对返回数据的编码
                    final Object result = wrapArg(obj, method.returnType);

                    final Map map = new HashMap();
                    // The key matches the one invoke reads back on the client.
                    map.put("response:return", result);

                    builder.code = 0;
                    builder.data = map;
                    return builder.build();
                } catch (Exception e) {
                    if (Messenger.S_DEBUG && e instanceof InterfaceIntegrityException) {
                        // In debug builds, a returned callback interface that lacks @Keep is
                        // rethrown instead of being reported in the response.
                        throw new RuntimeException(e);
                    }
                    builder.code = 3;
                    // An exception thrown by the service method arrives wrapped, so the message of
                    // its cause is reported.
                    error = (e instanceof InvocationTargetException ? e.getCause() : e).getMessage();
                }
            } else {
                builder.code = 2;
                error = String.format("Method: \"%s\" not found", request.method);
            }
        }
        builder.error = error;
        return builder.build();
    }

    @Override
    public final Object invoke(Channel channel, String name, Method method, Object[] args) {
        // returnClazz is kept separately so the catch block can still produce a default value when
        // internal is null.
        final MessengerMethod internal = resolveMethod(method, null);
        final Class returnClazz = internal != null ? internal.returnType : method != null ? method.getReturnType() : null;

        try {
            // The caller's array is overwritten with the encoded values; a null array means no
            // arguments.
            for (int i = 0, len = args != null ? args.length : 0; i < len; ++i) {
                // 对参数进行编码
                args[i] = wrapArg(args[i], internal.parameterTypes[i]);
            }
            final Request.Builder requestBuilder = Request.builder();
            requestBuilder.module = name;
            requestBuilder.method = internal.name;
            requestBuilder.signature = internal.signature;
            requestBuilder.args = args;
            final Request request = new Request(requestBuilder.module, requestBuilder.method, requestBuilder.args,
                    requestBuilder.signature, (byte) 0);
            if (Messenger.S_DEBUG) {
                Log.d("Messenger", "onRequest: Request = " + request);
            }
            // With no channel, for example when the registry holds no binder yet, the response
            // stays null.
            final Response response = channel != null ? channel.send(request) : null;
            if (Messenger.S_DEBUG) {
                Log.d("Messenger", "onRequest: Response = " + response + ", channel = " + channel);
            }
            // 返回数据解码
            final Object result = decodeArg(response != null && response.code == 0 ? response.data.get("response:return") : null, internal.returnType);
            if (Messenger.S_DEBUG) {
                Log.d("Messenger", "onRequest: Result = " + result + " -> " + result);
            }
            return result;
        } catch (Exception e) {
            if (Messenger.S_DEBUG && e instanceof InterfaceIntegrityException) {
                throw new RuntimeException(e);
            }
            // Any failure ends in the same default value as a failed call.
            e.printStackTrace();
            // 解码
            return decodeValue(null, returnClazz);
        }
    }

}
