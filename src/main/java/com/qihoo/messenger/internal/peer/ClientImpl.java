/*
 * Hands out dynamic proxies for service interfaces. Each call on a proxy goes to the
 * MessengerInvoker together with the service name and a Channel fetched from the registry at call
 * time. Because the Channel is fetched per call, a server binder registered later is picked up
 * without recreating the proxy.
 */
package com.qihoo.messenger.internal.peer;

import android.os.IBinder;
import android.util.Log;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Client;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerInvoker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 客户端实现
 */
public final class ClientImpl implements Client {

    final MessengerInvoker dispatcher;

    final ChannelRegistry registry;

    public ClientImpl(MessengerInvoker dispatcher, ChannelRegistry registry) {
        this.dispatcher = dispatcher;
        this.registry = registry;
    }

    @Override
    public final void release() {

    }

    @Override
    public final <T> T of(Class<T> clazz) {
        // Uses the interface's fully qualified name as the service name. The server must register
        // under that same name with serve(String, Object), since serve(Object) uses the
        // implementation class name.
        return of(clazz.getName(), clazz);
    }

    @Override
    public final <T> T of(final String name, final Class<T> type) {
        final Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {

            @Override
            public final Object invoke(Object obj, Method method, Object[] args) {
                if (Messenger.S_DEBUG) {
                    Log.v("Messenger", "invoke: " + method);
                }

                // toString is answered locally with the interface name. Every other method,
                // including equals and hashCode, goes through the dispatcher.
                if ("toString".equals(method.getName())) {
                    return type.getName();
                }

                if ("getClass".equals(method.getName())) {
                    return type;
                }

                final IBinder binder = registry.get();
                final Channel channel = Channel.Stub.asInterface(binder);

                return dispatcher.invoke(channel, name, method, args);
            }

        });
        return (T) proxy;
    }

}
