/* Stand-in for the Pokkt SDK's integration types; the callers use one. */
package com.app.pokktsdk.enums;

public enum PokktIntegrationType {
    INTEGRATION_TYPE_VIDEO_ONLY
}
