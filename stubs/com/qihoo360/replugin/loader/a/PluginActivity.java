package com.qihoo360.replugin.loader.a;

import android.app.Activity;

/**
 * Stand-in for the base activity that the plug-in framework's host provides.
 */
public class PluginActivity extends Activity {
}
