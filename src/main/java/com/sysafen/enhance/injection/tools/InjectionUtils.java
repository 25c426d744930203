package com.sysafen.enhance.injection.tools;

/*
 * Defines a couple functions that otherwise do nothing, that we can inject
 * in a standard activity derivation to provide logging/debugging capability
 * to our method injection process by wedging between the prologue and body
 * of methods we inject (to aide debugging).
 */
public class InjectionUtils
{
    /**
     * Empty on purpose. These calls mark the start and end of the block to inject inside a
     * template method.
     */
    public static void START_INJECTION()
    {
    }
    
    public static void END_INJECTION()
    {
    }
}
