/*
 * Stand-in for the AdsMogo log switch.
 */
package com.adsmogo.util;

public class L {

    public static boolean debug = false;
}
