/*
 * Hosts named service objects behind one Channel binder. serve stores each object in a concurrent
 * map and, on first success, publishes the binder through the registry. Each incoming Request is
 * routed by its module name to the stored object and handed to the dispatcher; an unknown name
 * reaches dispatch as a null service.
 */
package com.qihoo.messenger.internal.peer;

import android.util.Log;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerInvoker;
import com.qihoo.messenger.Server;
import com.qihoo.messenger.internal.transport.Request;
import com.qihoo.messenger.internal.transport.Response;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务端实现
 */
public final class ServerImpl implements Server {

    private final Map<Object, Object> services;

    private final MessengerInvoker dispatcher;

    private final Channel channel;

    private final ChannelRegistry registry;

    /**
     * Becomes true only once registry.set reports success, so a failed registration is retried on
     * the next serve call.
     */
    private volatile boolean running;

    public ServerImpl(MessengerInvoker dispatcher, ChannelRegistry registry) {
        this.services = new ConcurrentHashMap<Object, Object>();
        this.dispatcher = dispatcher;
        this.registry = registry;
        this.channel = new Channel.Stub() {

            @Override
            public final Response send(Request request) {
                if (Messenger.S_DEBUG) {
                    Log.d("Messenger", "channelServer.call: Request = " + request);
                }
                final Object service = services.get(request.module);
                return ServerImpl.this.dispatcher.dispatch(service, request);
            }

        };
    }

    @Override
    public final void release() {
        // Only the map is cleared. running and the registered binder are left as they are, so
        // later requests get code 1 until services are served again.
        services.clear();
    }

    @Override
    public final Server serve(Object service) {
        return serve(service.getClass().getName(), service);
    }

    @Override
    public final Server serve(String name, Object service) {
        services.put(name, service);
        if (!running) {
            // Double-checked under the Messenger class lock so that racing serve calls perform the
            // registration once.
            synchronized (Messenger.class) {
                if (!running) {
                    running = registry.set(channel.asBinder());
                }
            }
        }
        return this;
    }

}
