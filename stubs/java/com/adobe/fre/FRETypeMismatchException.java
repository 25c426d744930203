/*
 * Stand-in for Adobe AIR's exception (com.adobe.fre) thrown when an ActionScript value is read as
 * another type; callers catch it as an Exception.
 */
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
    public FRETypeMismatchException(String message) {
        super(message);
    }
}
