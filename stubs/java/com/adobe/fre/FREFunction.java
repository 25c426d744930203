/*
 * Stand-in for Adobe AIR's native extension function (com.adobe.fre), which can't be had here: a
 * function the ActionScript side calls by its name in the context's function map.
 */
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
