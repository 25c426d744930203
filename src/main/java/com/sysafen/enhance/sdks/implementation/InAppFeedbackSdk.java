/*
 * Feedback connector base; subclasses supply showing its UI and forcibly hiding it.
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

public abstract class InAppFeedbackSdk extends Sdk {

	@Override
	public final String getSdkType() {
		return "InAppFeedback";
	}
	
	public abstract void showUi();
	
	public abstract void forceHideUi();
}
