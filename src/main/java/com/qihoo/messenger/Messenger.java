/*
 * One dispatcher, built from the codec and the method factory, is shared by a client side and a
 * server side that use the same registry. Both of methods verify the interface before delegating
 * to the client. serve(Object) registers the object under the name of its class and of every
 * superclass and interface it inherits, while serve(module, service) registers a single name.
 * release tears down only the server side.
 */
package com.qihoo.messenger;

import com.qihoo.messenger.annotation.Keep;
import com.qihoo.messenger.internal.peer.ClientImpl;
import com.qihoo.messenger.internal.peer.InvocationDispatcher;
import com.qihoo.messenger.internal.peer.ServerImpl;

/**
 * Combined client and server: creates proxies for interfaces and serves
 * implementations to other processes.
 */
@Keep
public class Messenger implements Client, Server {

    public static final String TAG    = "Messenger";
    /**
     * When true, integrity failures from of propagate to the caller. Otherwise they are swallowed,
     * though the exception has already logged itself.
     */
    public static boolean        S_DEBUG = false;

    private final Client         client;
    private final Server         server;

    Messenger(MessengerCodec codec, ChannelRegistry registry, MessengerMethodFactory methodFactory) {

        InvocationDispatcher dispatcher = new InvocationDispatcher(codec, methodFactory);
        client = new ClientImpl(dispatcher, registry);
        server = new ServerImpl(dispatcher, registry);
    }

    private void checkInterfaceIntegrity(Class api, boolean local) {

        // Integrity failures are only rethrown in debug mode.
        try {
            // Both of overloads pass local as true.
            InvocationDispatcher.verifyKept(api, local);
        } catch (InterfaceIntegrityException e) {
            if (S_DEBUG) throw e;
        }
    }

    @SuppressWarnings("rawtypes")
    private void serveInherited(Class cls, Object serviceImpl) {

        // Recursion ends at null, which comes after the top interface or after the superclass
        // chain, and at Object, so Object's name is never registered.
        if (cls == null || cls == Object.class) {
            return;
        }

        // A name reached by several paths is served again each time. For example, an interface
        // implemented by both a class and its superclass is served twice.
        serve(cls.getName(), serviceImpl);

        // super class.
        serveInherited(cls.getSuperclass(), serviceImpl);

        // interfaces.
        Class[] interfaces = cls.getInterfaces();

        for (Class item : interfaces) {
            serveInherited(item, serviceImpl);
        }
    }

    @Override
    public <T> T of(Class<T> service) {

        checkInterfaceIntegrity(service, true);

        return client.of(service);
    }

    @Override
    public <T> T of(String module, Class<T> service) {

        checkInterfaceIntegrity(service, true);

        return client.of(module, service);
    }

    @Override
    public void release() {

        server.release();
    }

    @Override
    public Server serve(Object service) {

        // service must be non-null, because getClass on null throws.
        serveInherited(service.getClass(), service);

        return this;
    }

    @Override
    public Server serve(String module, Object service) {

        server.serve(module, service);

        return this;
    }
}
