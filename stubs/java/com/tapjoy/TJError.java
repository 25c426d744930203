/* Stand-in for the Tapjoy SDK's request error (code and message), which can't be had here. */
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "TJError " + code + ": " + message;
    }
}
