package com.qihoo360.replugin;

import android.app.ActivityThread;
import android.content.Context;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the plug-in framework's host API, with host and plug-in in this one process: the
 * plug-in is the running application, named by its package, and global binders live in a map.
 */
public class RePlugin {

    private static final Map<String, IBinder> globalBinders = new ConcurrentHashMap<>();

    public static Context getPluginContext() {
        return ActivityThread.currentApplication();
    }

    public static Context fetchContext(String pluginName) {
        return getPluginContext();
    }

    public static ClassLoader fetchClassLoader(String pluginName) {
        return RePlugin.class.getClassLoader();
    }

    public static IBinder fetchBinder(String pluginName, String binderName) {
        return globalBinders.get(binderName);
    }

    public static String fetchPluginNameByClassLoader(ClassLoader classLoader) {
        return classLoader == RePlugin.class.getClassLoader() ? getPluginContext().getPackageName() : null;
    }

    public static boolean registerGlobalBinder(String name, IBinder binder) {
        globalBinders.put(name, binder);
        return true;
    }

    public static boolean unregisterGlobalBinder(String name) {
        return globalBinders.remove(name) != null;
    }

    public static IBinder getGlobalBinder(String name) {
        return globalBinders.get(name);
    }
}
