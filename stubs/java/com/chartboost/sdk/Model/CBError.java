/*
 * Stand-in for the Chartboost SDK's errors (com.chartboost.sdk.Model), which can't be had here: the
 * reason a load or a click record failed.
 */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError { SESSION_NOT_STARTED, NO_AD_FOUND }

    public enum CBClickError { }
}
