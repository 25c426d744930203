/* Stand-in for the NativeX SDK's ad events, which can't be had here. */
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED, NO_AD, ERROR, DISMISSED, DISPLAYED
}
