package com.sysafen.sdk.tools;

/**
 * Empty static methods whose calls only mark a span in code.
 */
public class InjectionUtils {
    /*
     * These methods don't do anything
     */
    public static void START_INJECTION() { }
    public static void END_INJECTION() { }
}
