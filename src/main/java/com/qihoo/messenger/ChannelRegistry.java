package com.qihoo.messenger;

import android.os.IBinder;

/**
 * Where a server publishes its channel's binder and a client finds it.
 */
public interface ChannelRegistry {

    IBinder get();

    boolean set(IBinder binder);
}
