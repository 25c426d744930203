package com.sysafen.enhance.sdks.implementation.rewarded;

/**
 * Where a rewarded ad is shown. The lower-cased names are the rewarded waterfall's placement
 * suffixes.
 */
public enum Placement {
	/**
	 * Renaming a constant changes its lower-cased waterfall suffix.
	 */
	ANY,
	SUCCESS,
	NEUTRAL,
	HELPER
}
