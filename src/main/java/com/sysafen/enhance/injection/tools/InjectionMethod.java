/*
 * Ways marked code can be placed; @Inject defaults to INSERT_OR_APPEND.
 */
package com.sysafen.enhance.injection.tools;

public enum InjectionMethod
{
    APPEND, 
    INSERT, 
    INSERT_OR_APPEND,
}
