package com.qihoo.messenger;

/**
 * Gives proxies of interfaces that a server serves.
 */
public interface Client {

    <T> T of(Class<T> service);

    <T> T of(String module, Class<T> service);

    void release();
}
