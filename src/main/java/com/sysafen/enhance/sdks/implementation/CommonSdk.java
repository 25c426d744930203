/*
 * Common connector base: enabled on inclusion into a collection, with subclasses reporting whether
 * they are configured.
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

public abstract class CommonSdk extends Sdk {
    @Override
    public final String getSdkType() {
        return "CommonSdk";
    }

    @Override
    public boolean autoEnable() {
        return true;
    }

	public abstract boolean isConfigured();
}
