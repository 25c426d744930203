/* Stand-in for the Pokkt SDK's configuration, which can't be had here: it keeps what it is set to. */
package com.app.pokktsdk;

import com.app.pokktsdk.enums.PokktIntegrationType;

public class PokktConfig {
    String securityKey;
    String applicationId;
    PokktIntegrationType integrationType;
    boolean autoCacheVideo;
    boolean incentivised;
    boolean skipEnabled;

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setIntegrationType(PokktIntegrationType integrationType) {
        this.integrationType = integrationType;
    }

    public void setAutoCacheVideo(boolean autoCacheVideo) {
        this.autoCacheVideo = autoCacheVideo;
    }

    public void setIncentivised(boolean incentivised) {
        this.incentivised = incentivised;
    }

    public void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
    }
}
