package com.qihoo.messenger.replugin.utils;

/**
 * Switch for printing stack traces of failed RePlugin calls.
 */
public final class ReMessengerDebug {
  /**
   * Checked on each failed call. While false, errors from RePlugin calls are dropped without
   * output.
   */
  public static boolean debug;
}
