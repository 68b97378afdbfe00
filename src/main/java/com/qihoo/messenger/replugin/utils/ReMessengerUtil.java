/*
 * Static facade over RePlugin host methods reached by name through invokers. Every public method
 * first calls RePluginBridge.ensureInitialized, which builds all seven invokers once under a lock
 * and marks mHostInitialized, then invokes one of them and casts the result. Other methods swallow
 * failures, print them only when ReMessengerDebug.debug is on, and return null, false or an empty
 * name. registerGlobalBinder instead lets exceptions reach its caller.
 */
package com.qihoo.messenger.replugin.utils;

import android.content.Context;
import android.os.IBinder;

import com.qihoo.messenger.annotation.Keep;

/**
 * Do not Proguard this class!
 */
@Keep
public class ReMessengerUtil {

  /**
   * Volatile so that the unlocked fast-path read in ensureInitialized sees the flag set by the
   * thread that finished setup. It stays false if setup threw, so the next call tries again.
   */
  private static volatile boolean mHostInitialized;

  public static String getPluginName() {
    RePluginBridge.ensureInitialized();
    try {
      // Asks the host which plugin owns this class's loader, so the answer depends on which plugin
      // loaded ReMessengerUtil.
      return (String) RePluginBridge.pluginNameMethod.invoke(ReMessengerUtil.class.getClassLoader());
    } catch (Exception e) {
      if (ReMessengerDebug.debug) {
        e.printStackTrace();
      }
    }
    return "";
  }

  public static boolean registerGlobalBinder(String name, IBinder binder) {
    RePluginBridge.ensureInitialized();
    // Not wrapped in try, so exceptions from the invoke propagate to the caller; the server
    // registry in ReMessenger catches them and reports false.
    Object result = RePluginBridge.registerMethod.invoke(name, binder);
    boolean registered = false;
    // A null result is read as not registered.
    if (result != null) {
      registered = (boolean) result;
    }
    return registered;
  }

  public static boolean unregisterGlobalBinder(String name) {
    RePluginBridge.ensureInitialized();
    try {
      Object result = RePluginBridge.unregisterMethod.invoke(name);
      if (result != null) {
        return (boolean) result;
      }
    } catch (Exception e) {
      if (ReMessengerDebug.debug) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public static IBinder getGlobalBinder(String name) {
    RePluginBridge.ensureInitialized();
    try {
      return (IBinder) RePluginBridge.globalBinderMethod.invoke(name);
    } catch (Exception e) {
      if (ReMessengerDebug.debug) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public static Context fetchContext(String pluginName) {
    RePluginBridge.ensureInitialized();
    try {
      Object result = RePluginBridge.contextMethod.invoke(pluginName);
      // A result that is not a Context makes this cast throw ClassCastException, which the catch
      // turns into null.
      return (Context) result;
    } catch (Exception e) {
      if (ReMessengerDebug.debug) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public static ClassLoader fetchClassLoader(String pluginName) {
    RePluginBridge.ensureInitialized();
    try {
      return (ClassLoader) RePluginBridge.classLoaderMethod.invoke(pluginName);
    } catch (Exception e) {
      if (ReMessengerDebug.debug) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public static IBinder fetchBinder(String pluginName, String binderName) {
    RePluginBridge.ensureInitialized();
    try {
      return (IBinder) RePluginBridge.binderMethod.invoke(pluginName, binderName);
    } catch (Exception e) {
      if (ReMessengerDebug.debug) {
        e.printStackTrace();
      }
    }
    return null;
  }

  // Reflective access to the RePlugin host API, resolved once on first use.
  static class RePluginBridge {
    private static MethodInvoker classLoaderMethod;
    private static MethodInvoker contextMethod;
    private static MethodInvoker binderMethod;
    private static MethodInvoker pluginNameMethod;
    private static MethodInvoker registerMethod;
    private static MethodInvoker unregisterMethod;
    private static MethodInvoker globalBinderMethod;

    /**
     * Double-checked locking: the first check skips the lock once setup is done, and the second
     * stops a thread that waited on the lock from building the invokers again.
     */
    static void ensureInitialized() {
      if (ReMessengerUtil.mHostInitialized) {
        return;
      }
      synchronized (RePluginBridge.class) {
        if (ReMessengerUtil.mHostInitialized) {
          return;
        }
        try {
          ClassLoader classLoader = ReMessengerUtil.class.getClassLoader();
          classLoaderMethod =
              new MethodInvoker(classLoader, "com.qihoo360.replugin.RePlugin", "fetchClassLoader",
                  new Class[] { String.class });
          contextMethod =
              new MethodInvoker(classLoader, "com.qihoo360.replugin.RePlugin", "fetchContext",
                  new Class[] { String.class });
          binderMethod =
              new MethodInvoker(classLoader, "com.qihoo360.replugin.RePlugin", "fetchBinder",
                  new Class[] { String.class, String.class });
          pluginNameMethod = new MethodInvoker(classLoader, "com.qihoo360.replugin.RePlugin",
              "fetchPluginNameByClassLoader", new Class[] { ClassLoader.class });
          registerMethod =
              new MethodInvoker(classLoader, "com.qihoo360.replugin.RePlugin", "registerGlobalBinder",
                  new Class[] { String.class, IBinder.class });
          unregisterMethod =
              new MethodInvoker(classLoader, "com.qihoo360.replugin.RePlugin", "unregisterGlobalBinder",
                  new Class[] { String.class });
          globalBinderMethod =
              new MethodInvoker(classLoader, "com.qihoo360.replugin.RePlugin", "getGlobalBinder",
                  new Class[] { String.class });
          // Set only after all seven invokers are built, so a throw part-way leaves the flag false
          // and a later call repeats the whole setup.
          ReMessengerUtil.mHostInitialized = true;
        } catch (Exception e) {
          // Printed unconditionally, unlike the per-call failures, which are gated by
          // ReMessengerDebug.debug.
          e.printStackTrace();
        }
      }
    }
  }
}
