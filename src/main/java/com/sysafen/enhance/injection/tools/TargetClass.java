/*
 * Kind of class an @Inject method targets; ACTIVITY is the default.
 */
package com.sysafen.enhance.injection.tools;

public enum TargetClass
{
    ACTIVITY,
    APPLICATION,
}
