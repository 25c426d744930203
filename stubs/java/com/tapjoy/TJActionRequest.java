/* Stand-in for the Tapjoy SDK's purchase or reward request handed to a placement listener; the stand-in wall makes none. */
package com.tapjoy;

public interface TJActionRequest {
}
