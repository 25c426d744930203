/*
 * Base for push-notification SDKs: fixes the SDK type and has subclasses register users,
 * optionally by account email, and unregister them.
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

public abstract class PushNotificationSdk extends Sdk {
    @Override
    public final String getSdkType() {
        return "PushNotification";
    }

    /** abstract methods **/

    public abstract String registerUser();
    public abstract String registerUser(String userGoogleCloudEmail);
    public abstract void unregisterUser(String userGoogleCloudEmail);
}
