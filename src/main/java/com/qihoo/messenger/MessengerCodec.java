package com.qihoo.messenger;

/**
 * Encodes arguments and return values for the channel, and decodes them to the desired type.
 */
public interface MessengerCodec {

    Object encode(Object val);

    <T> T decode(Object val, Class<T> desiredType);
}
