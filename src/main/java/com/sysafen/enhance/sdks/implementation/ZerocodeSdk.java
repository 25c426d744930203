/*
 * Abstract Sdk base that only fixes the reported SDK type as "Zerocode".
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

public abstract class ZerocodeSdk extends Sdk
{
    public final String getSdkType() { return "Zerocode"; }
}
