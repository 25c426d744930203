/*
 * Base for push-data SDKs: fixes the SDK type and keeps a per-instance set of PushDataCallback
 * listeners that subclasses notify through onDataReceived when a payload arrives.
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.enhance.sdks.implementation.pushdata.PushDataCallback;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class PushDataSdk extends Sdk {
    @Override
    public final String getSdkType() {
        return "PushData";
    }

    /** abstract methods **/

    public abstract String registerUser();
    public abstract String registerUser(String userGoogleCloudEmail);
    public abstract void unregisterUser(String userGoogleCloudEmail);

    /** external callbacks **/
    protected Set<PushDataCallback> callbacks = new HashSet<PushDataCallback>();

    /**
     * A set holds each callback once, so registering twice has no extra effect.
     */
    public void registerCallback(PushDataCallback cb) {
        if(!callbacks.contains(cb))
            callbacks.add(cb);
    }

    public void unregisterCallback(PushDataCallback cb) {
        if(callbacks.contains(cb))
            callbacks.remove(cb);
    }

    /**
     * Passes the same string to every registered callback, in the set's unspecified iteration
     * order.
     */
    protected void onDataReceived(String data) {
        Iterator<PushDataCallback> iter = callbacks.iterator();
        while(iter.hasNext()) {
            iter.next().onPushDataReceived(data);
        }
    }
}
