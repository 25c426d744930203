/*
 * Declares an empty public class that holds no members at all.
 */
package com.sysafen.placeholder;

public class Class2 {
}
