/*
 * Exposes a local object as a Channel binder so it can be sent to the peer as a callback. Requests
 * arriving on it go straight to the dispatcher with that object as the target, and the module name
 * is ignored.
 */
package com.qihoo.messenger.internal.transport;

import android.os.IBinder;
import android.util.Log;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerInvoker;

/**
 * 本地调用通道
 */
public class LocalChannel extends Channel.Stub {

    /**
     * Exists only so its Channel interface descriptor can be read for comparison.
     */
    private static final Channel.Stub EMPTY_STUB = new Channel.Stub() {

        @Override
        public final Response send(Request request) {
            return null;
        }

    };

    private final MessengerInvoker dispatcher;

    private final Object target;

    public LocalChannel(MessengerInvoker dispatcher, Object target) {
        this.dispatcher = dispatcher;
        this.target = target;
    }

    /**
     * Matches any binder carrying the Channel descriptor, whether remote or local. Non-binders and
     * lookup failures give false.
     */
    public static boolean isSameDescriptor(Object obj) {
        if (!(obj instanceof IBinder)) {
            return false;
        }
        try {
            return EMPTY_STUB.getInterfaceDescriptor().equals(((IBinder) obj).getInterfaceDescriptor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final Response send(Request request) {
        if (Messenger.S_DEBUG) {
            Log.v("Messenger", ">>>> " + LocalChannel.class.getSimpleName() + ", " + request);
        }
        return dispatcher.dispatch(target, request);
    }

}
