package com.qihoo360.replugin.loader.a;

import android.app.Activity;

/**
 * Stand-in for the base fragment activity that the plug-in framework's host provides.
 */
public class PluginFragmentActivity extends Activity {
}
