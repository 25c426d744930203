/*
 * Two vertical placements, top or bottom, for an overlay.
 */
package com.sysafen.enhance.sdks.implementation.overlay;

public enum Position {
	TOP,
	BOTTOM
}
