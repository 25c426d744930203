/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the Mobile Posse AppEnvoy core SDK, with only the members its callers use. Never built or run.
 */
package com.mobileposse.client.sdk.core;

import android.app.Activity;
import android.content.Context;

public class CoreSDK {
    public static CoreSDK getInstance() { return null; }
    public void verifySDKConfig(Activity activity) {}
    public void setUpAppEnvoy(Activity activity) {}
    public void saveEvent(Context context, String event, String value) {}
}
