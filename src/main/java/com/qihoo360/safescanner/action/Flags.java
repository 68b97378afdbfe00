/*
 * Holds one global, mutable on/off switch that starts off.
 */
package com.qihoo360.safescanner.action;

public final class Flags {
    public static boolean enabled = false;
}
