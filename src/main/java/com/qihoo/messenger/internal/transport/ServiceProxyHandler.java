/*
 * Turns a received Channel binder into a dynamic proxy for the requested interfaces. Every call on
 * the proxy, Object methods included, goes to the dispatcher's invoke with the wrapped Channel.
 */
package com.qihoo.messenger.internal.transport;

import android.os.IBinder;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.MessengerInvoker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 代理接口
 */
public class ServiceProxyHandler implements InvocationHandler {

    private final MessengerInvoker dispatcher;

    private final Channel channel;

    private ServiceProxyHandler(MessengerInvoker dispatcher, Channel channel) {
        this.dispatcher = dispatcher;
        this.channel = channel;
    }

    public static <T> T newProxy(MessengerInvoker dispatcher, IBinder binder, Class<?>... interfaces) {
        final Channel stub = Channel.Stub.asInterface(binder);
        final Object proxy = Proxy.newProxyInstance(ServiceProxyHandler.class.getClassLoader(), interfaces, new ServiceProxyHandler(dispatcher, stub));
        return (T) proxy;
    }

    @Override
    public Object invoke(Object o, Method method, Object[] args) {
        // The module name sent is the proxy's own class name; LocalChannel.send ignores it and
        // dispatches to its wrapped target.
        return dispatcher.invoke(channel, o.getClass().getName(), method, args);
    }

}
