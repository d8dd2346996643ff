/*
 * Stand-in for the AdsMogo custom ad platforms: none can be had here.
 */
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
}
