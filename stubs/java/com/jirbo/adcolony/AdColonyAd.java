/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony), which can't be had here: a plain ad network.
 * After configure every zone has a video ready; a show plays it at once and reports start, reward and
 * end on the main thread.
 */
package com.jirbo.adcolony;

public class AdColonyAd
{
    boolean shown;

    public boolean shown()
    {
        return shown;
    }
}
