/*
 * Declares both ends of a call: dispatch turns a Request for a service object into a Response, and
 * invoke takes a Channel, module, Method and arguments and returns an Object.
 */
package com.qihoo.messenger;

import com.qihoo.messenger.internal.transport.Request;
import com.qihoo.messenger.internal.transport.Response;

import java.lang.reflect.Method;

public interface MessengerInvoker {
    Response dispatch(Object service, Request request);

    Object invoke(Channel channel, String module, Method method, Object[] args);
}
