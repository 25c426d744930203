/*
 * Crash-reporting connector base; only fixes the SDK type as "CrashReporting".
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

public abstract class CrashReportingSdk extends Sdk {
	@Override
	public final String getSdkType() {return "CrashReporting";}
}
