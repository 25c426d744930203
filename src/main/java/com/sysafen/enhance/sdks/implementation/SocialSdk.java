/*
 * Abstract Sdk base that only fixes the reported SDK type as "Social".
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

public abstract class SocialSdk extends Sdk
{
    public final String getSdkType() { return "Social"; }
}
