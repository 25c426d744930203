/*
 * Stand-in for the LoopMe SDK's error (com.loopme.common), which can't be had here: a message.
 */
package com.loopme.common;

public class LoopMeError {
    private final String message;

    public LoopMeError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
