/*
 * Walks an ordered list of SDKs taken from a waterfall, handing out one SDK at a time and
 * recording whether the current one succeeded. Callers loop on hasNextSdk and nextSdk, try the
 * SDK, then report through storeResult. A success ends the walk by dropping the iterator. Both a
 * success and running out after a failure are logged as session events carrying the level reached.
 */
package com.sysafen.enhance.waterfall;

import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.enhance.tracking.EnhanceEvent;

import java.util.Iterator;
import java.util.List;

public class WaterfallIterator <T extends Sdk> {

    /**
     * Iterator object over list
     */
    private Iterator<T> iterator;
    private T currentItem;
    private boolean succeeded;
    /**
     * Counts nextSdk calls, so it is the 1-based position of the current SDK: after the first
     * nextSdk it is 1.
     */
    private int level;
    private String waterfallType;

    public WaterfallIterator(EnhanceWaterfall<T> waterfall) {
        waterfallType = waterfall.getType();
        List<T> list = waterfall.getSdkWaterfallList();
        Log.d("Enhance.WaterfallIter", waterfallType + " SDKs enabled in app: " + waterfall.getSdkProvider().toString() );

        this.iterator = list.iterator();
        this.level = 0;
        succeeded = false;
    }

    /**
     * returns true if iteration has more elements
     */
    public boolean hasNextSdk() {
        // The null check matters because storeResult drops the iterator on success, so this
        // returns false once any SDK has succeeded.
        return iterator != null && iterator.hasNext();
    }

    /**
     * returns the next element in the iteration and advances the iterator
     */
    public T nextSdk() {
        level++;
        currentItem = iterator.next();
        return currentItem;
    }

    /**
     * Call only after nextSdk, since both branches read currentItem, and before any success is
     * stored, since the failure branch reads the iterator.
     */
    public void storeResult(boolean succeeded) {
        if (succeeded) {
            this.succeeded = true;
            iterator = null; // deallocate the iterator
            Log.d("Enhance.WaterfallIter", "Level " + level + ": [Enhance] Service " + currentItem.getSdkId() + " resulted in success");
            EnhanceEvent.getInstance().logSessionEvent("e_waterfall_success", waterfallType, currentItem.getSdkId(), level);
        } else {
            Log.d("Enhance.WaterfallIter", "Level " + level + ": [Enhance] Service " + currentItem.getSdkId() + " resulted in no fill");
            // A failure only counts as exhausting the waterfall when no SDK is left to try;
            // otherwise the caller moves on to the next one.
            if (!iterator.hasNext()) {
                Log.d("Enhance.WaterfallIter", "Exhausted at level " + level + ": Failed to display any SDKs");
                EnhanceEvent.getInstance().logSessionEvent("e_waterfall_failed", waterfallType, "", level);
            }
        }
    }

    public boolean getSdkResult() {
        return succeeded;
    }
}
