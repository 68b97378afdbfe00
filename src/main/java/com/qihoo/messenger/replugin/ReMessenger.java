/*
 * Builds Messenger clients and servers that meet through RePlugin global binders. Both paths share
 * the codec and method factory, which are set through the chained setters before asClient or
 * asServer is called. Each call builds a fresh builder with its own channel registry. A client
 * registry looks up the binder published under a name and caches it while it is alive. A server
 * registry only publishes its binder into the RePlugin global registry.
 */
package com.qihoo.messenger.replugin;

import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Client;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerBuilder;
import com.qihoo.messenger.MessengerCodec;
import com.qihoo.messenger.MessengerMethodFactory;
import com.qihoo.messenger.Server;
import com.qihoo.messenger.annotation.Keep;
import com.qihoo.messenger.replugin.utils.ReMessengerUtil;

/**
 * Messenger for RePlugin.
 */
@Keep
public class ReMessenger {

  public static String defaultBinderName() {
    return wrapBinderName(ReMessengerUtil.getPluginName());
  }

  public static String getHostPluginName() {
    return "main";
  }

  public static String wrapBinderName(String pluginName) {
    // Names take the form plugin:<name>:Messenger, and a null plugin name becomes "_". For
    // example, "demo" gives plugin:demo:Messenger.
    return String.format("plugin:%s:%s", pluginName == null ? "_" : pluginName,
        "Messenger");
  }

  private MessengerCodec codec;
  private MessengerMethodFactory methodFactory;

  public ReMessenger setCodec(MessengerCodec codec) {
    this.codec = codec;
    return this;
  }

  public ReMessenger setMethodFactory(MessengerMethodFactory methodFactory) {
    this.methodFactory = methodFactory;
    return this;
  }

  private MessengerBuilder getMessengerBuilder() {
    // The Gson default is stored in the field, so later builds reuse the same codec instance.
    if (codec == null) {
      // 默认使用 Gson
      codec = new GsonMessengerCodec(new Gson());
    }
    return MessengerBuilder.create().codec(codec).methodFactory(methodFactory);
  }

  public Client asClient(final String plugin) {
    return asClient(plugin, wrapBinderName(plugin));
  }

  public Client asClient(final String plugin, final String name) {
    if (Messenger.S_DEBUG) {
      Log.d("Messenger", String.format("asClient: plugin = %s, name = %s", plugin, name));
    }
    ChannelRegistry registry = new ChannelRegistry() {
      private IBinder cachedBinder;

      private boolean isAlive(IBinder binder) {
        return binder != null && binder.isBinderAlive();
      }

      @Override public final IBinder get() {
        if (isAlive(cachedBinder)) {
          return cachedBinder;
        }
        // Rechecked under the registry's lock so that concurrent callers do only one lookup. The
        // plugin context is fetched before the global binder is read, and a null or dead result is
        // looked up again on the next get.
        synchronized (this) {
          if (!isAlive(cachedBinder)) {
            ReMessengerUtil.fetchContext(plugin);
            cachedBinder = ReMessengerUtil.getGlobalBinder(name);
          }
        }
        if (Messenger.S_DEBUG) {
          Log.d("Messenger",
              String.format("asClient: get plugin = %s, name = %s, binder = %s", plugin, name,
                  cachedBinder));
        }
        return cachedBinder;
      }

      // Returns false because a client never publishes a binder.
      @Override public final boolean set(IBinder binder) {
        return false;
      }
    };
    return getMessengerBuilder().registry(registry).asClient();
  }

  public Server asServer() {
    return asServer(defaultBinderName());
  }

  public Server asServer(final String name) {
    Log.d("Messenger", String.format("asServer: name = %s", name));
    ChannelRegistry registry = new ChannelRegistry() {
      // A server never looks a binder up; it only publishes through set.
      @Override public final IBinder get() {
        return null;
      }

      // Registration errors are printed and reported as false, so the next serve tries again.
      @Override public final boolean set(IBinder binder) {
        try {
          ReMessengerUtil.registerGlobalBinder(name, binder);
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
        return true;
      }
    };
    return getMessengerBuilder().registry(registry).asServer();
  }
}
