/* Stand-in for the NativeX SDK's predefined placements; the callers use one. */
package com.nativex.monetization.enums;

public enum NativeXAdPlacement {
    Player_Generated_Event
}
