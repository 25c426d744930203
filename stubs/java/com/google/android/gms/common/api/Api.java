/* Stand-in for Google Play services' API descriptor, which can't be had here: an API that a client is built with. */
package com.google.android.gms.common.api;

public final class Api {
}
