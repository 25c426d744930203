/*
 * Per method, says where and how marked code is placed and which class kind it targets; defaults
 * are START_OF_METHOD, INSERT_OR_APPEND and ACTIVITY.
 */
package com.sysafen.enhance.injection.tools;

public @interface Inject
{
    InsertionLocation insertion() default InsertionLocation.START_OF_METHOD;
    InjectionMethod method() default InjectionMethod.INSERT_OR_APPEND;
    TargetClass targetClass() default TargetClass.ACTIVITY;
}
