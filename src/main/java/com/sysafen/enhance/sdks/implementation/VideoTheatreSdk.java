/*
 * Abstract Sdk base that reports type "VideoTheatre" and returns true from autoEnable.
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

public abstract class VideoTheatreSdk extends Sdk {
    public final String getSdkType() { return "VideoTheatre"; }

    public boolean autoEnable() { return true; }
}
