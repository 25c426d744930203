/*
 * Holds two permission name strings as constants, both under the same fixed package name.
 */
package com.sysafen.sdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sysafen.adsorbtestapp.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.sysafen.adsorbtestapp.permission.RECEIVE_ADM_MESSAGE";
    }
}
