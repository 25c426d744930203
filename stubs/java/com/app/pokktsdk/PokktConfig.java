/* Stand-in for the Pokkt SDK's configuration, which can't be had here: it keeps what the stand-in SDK reads. */
package com.app.pokktsdk;

import com.app.pokktsdk.enums.PokktIntegrationType;

public class PokktConfig {
    String securityKey;
    String applicationId;
    boolean autoCacheVideo;

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setIntegrationType(PokktIntegrationType integrationType) {
    }

    public void setAutoCacheVideo(boolean autoCacheVideo) {
        this.autoCacheVideo = autoCacheVideo;
    }

    public void setIncentivised(boolean incentivised) {
    }

    public void setSkipEnabled(boolean skipEnabled) {
    }
}
