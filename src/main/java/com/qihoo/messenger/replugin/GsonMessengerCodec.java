/*
 * Values are encoded and decoded by trying DefaultMessengerCodec first and falling back to Gson
 * JSON conversion only when that returns null. A null Gson skips the fallback, so null is
 * returned.
 */
package com.qihoo.messenger.replugin;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.qihoo.messenger.internal.DefaultMessengerCodec;

import java.lang.reflect.Type;

/**
 * Processes {@code decode} &amp; {@code encode} by Gson.
 */
public final class GsonMessengerCodec extends DefaultMessengerCodec {
  private final Gson gson;

  /**
   * @param gson Gson instance used for coding. Can be {@code null}.
   */
  public GsonMessengerCodec(Gson gson) {
    this.gson = gson;
  }

  @Override public final <T> T decode(Object nullable, Class<T> type) {
    T value = super.decode(nullable, type);
    if (value != null) {
      return value;
    }
    if (nullable != null && gson != null) {
      // Primitives.wrap lets primitive targets cast. For int.class and input "42", Gson returns
      // Integer 42 and wrap gives Integer.class, whereas int.class.cast would throw.
      return Primitives.wrap(type).cast(
          gson.fromJson(String.valueOf(nullable), (Type) type)
      );
    }
    return null;
  }

  @Override public final Object encode(Object nullableValue) {
    Object value = super.encode(nullableValue);
    if (value != null) {
      return value;
    }
    if (nullableValue != null && gson != null) {
      return gson.toJson(nullableValue);
    }
    return null;
  }
}
