package com.qihoo.messenger.replugin.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A static method resolved once by class loader, class name, method name and parameter types.
 */
public final class MethodInvoker {

  private final Method method;

  public MethodInvoker(ClassLoader classLoader, String className, String methodName,
      Class[] parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
    method = Class.forName(className, true, classLoader).getMethod(methodName, parameterTypes);
  }

  /**
   * Failures reach the caller unchecked, the target's own exception as the cause.
   */
  public Object invoke(Object... args) {
    try {
      return method.invoke(null, args);
    } catch (InvocationTargetException e) {
      throw new IllegalStateException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
