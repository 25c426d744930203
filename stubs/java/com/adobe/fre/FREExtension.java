/*
 * Stand-in for Adobe AIR's native extension interface (com.adobe.fre), which can't be had here: what
 * the runtime calls on the class named as an extension's initializer.
 */
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
