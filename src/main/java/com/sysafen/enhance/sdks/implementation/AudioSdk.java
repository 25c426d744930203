/*
 * Audio connector base; only fixes the SDK type string as "Audio".
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

public abstract class AudioSdk extends Sdk {
	@Override
	public final String getSdkType() {return "Audio";}
}
