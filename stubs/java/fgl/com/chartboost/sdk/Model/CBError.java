/*
 * Stand-in for the Chartboost SDK's errors, shaded as fgl.com.chartboost.sdk.Model, which can't be
 * had here: the reason a load failed.
 */
package fgl.com.chartboost.sdk.Model;

public class CBError {
    /**
     * The SDK's enum has more values.
     */
    public enum CBImpressionError { SESSION_NOT_STARTED, NO_AD_FOUND }
}
