package com.qihoo.messenger;

/**
 * Serves implementations under a module name.
 */
public interface Server {

    Server serve(Object service);

    Server serve(String module, Object service);

    void release();
}
