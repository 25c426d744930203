/*
 * Where @Inject puts marked code: around the super call, or at the method's start or end.
 */
package com.sysafen.enhance.injection.tools;

public enum InsertionLocation
{
    BEFORE_SUPER, 
    AFTER_SUPER, 
    START_OF_METHOD, 
    END_OF_METHOD,
}
