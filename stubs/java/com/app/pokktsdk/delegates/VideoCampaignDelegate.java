/* Stand-in for the Pokkt SDK's video campaign delegate. */
package com.app.pokktsdk.delegates;

import com.app.pokktsdk.model.VideoResponse;

public interface VideoCampaignDelegate {
    void onDownloadCompleted(float result);

    void onDownloadFailed(String message);

    void onVideoClosed(boolean backPressed);

    void onVideoCompleted();

    void onVideoDisplayed();

    void onVideoGratified(VideoResponse videoResponse);

    void onVideoSkipped();
}
