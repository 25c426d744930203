/*
 * Sends custom events to Google Analytics through the Play Services tracker. The constructor reads
 * a property id from app metadata and, only when one is set, builds a tracker on the foreground
 * activity's application. m_isConfigured becomes true only after every setup step returns, and
 * both logCustomEvent overloads return early without it. The event id becomes the category, and
 * the optional parameter map becomes action, label and, for one numeric value, the event value.
 * getSdkVersion turns the Play Services version integer into a dotted string once and caches it.
 */
package com.sysafen.thirdparty.analytics;

import android.app.Application;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.AnalyticsSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * Google Analytics
 */
public class AnalyticsGoogle extends AnalyticsSdk
{
    /**
     * Gates both logCustomEvent methods; m_appTracker can already be set when a later setup call
     * threw, so this flag, not the tracker, marks a finished setup.
     */
    boolean m_isConfigured;

	Tracker m_appTracker;

	String m_sdkVersion;
	
	public AnalyticsGoogle()
	{
        // Without a property id, all setup is skipped with no log, and the adapter stays
        // unconfigured.
        String propertyId = Enhance.getStringMetadata("fgl.googleanalytics.propertyid");

        if (propertyId != null) {
            // Both Exception and Error are caught, so a failure here, including a linkage error,
            // is only logged and leaves the adapter unconfigured.
            try {
                Application application = Enhance.getForegroundActivity().getApplication();

                GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);
                googleAnalytics.enableAutoActivityReports(application);
                googleAnalytics.setDryRun(false);

                m_appTracker = googleAnalytics.newTracker(propertyId);
                m_appTracker.enableAdvertisingIdCollection(true);
                m_appTracker.enableAutoActivityTracking(false);
                m_appTracker.setAnonymizeIp(true);
                // The session timeout is in seconds, so 3000 is 50 minutes; a sample rate of 100
                // percent sends every hit.
                m_appTracker.setSessionTimeout(3000);
                m_appTracker.setSampleRate(100);

                logDebug("ready");

                m_isConfigured = true;
            } catch (Exception ex) {
                logError("exception while initializing: " + ex.toString(), ex);
            } catch (Error er) {
                logError("error while initializing: " + er.toString(), er);
            }
        }
	}

	@Override
	public boolean autoEnable() {
		return true;
	}

	@Override
	public String getSdkName() {
		return "GoogleAnalytics";
	}

	@Override
	public String getSdkVersion() {
		// Once set, by parsing or by the fallback, the cached string is returned without reading
		// metadata again.
		if (m_sdkVersion != null) {
			return m_sdkVersion;
		}

		try {
			int googleAnalyticsVersion = Enhance.getIntMetadata("com.google.android.gms.version");

			// Splits the integer into three decimal groups: 12451000 gives major 12, minor 12451 %
			// 1000 = 451 and patch 0, so the result is "12.451.0".
			int major = googleAnalyticsVersion / 1000000;
			int minor = (googleAnalyticsVersion / 1000) % 1000;
			int patch = googleAnalyticsVersion % 1000;

			m_sdkVersion = major + "." + minor + "." + patch;
		}
		catch (Exception ex) {
			logError("exception while logging Google Game Services version: " + ex.toString(), ex);
		}
		catch (Error er) {
			logError("error while logging Google Game Services version: " + er.toString(), er);
			er.printStackTrace();
		}

		// When reading or parsing failed, "1.0.0" is cached, so the lookup is never retried.
		if (m_sdkVersion == null) {
			m_sdkVersion = "1.0.0";
		}

		return m_sdkVersion;
	}

	@Override
	public String getSdkId() {
		return "googleanalytics";
	}

	@Override
	public void logCustomEvent(String eventId) {
        // An unconfigured adapter drops the event without logging anything.
        if(!m_isConfigured) return;

        try
        {
            if (m_appTracker != null) {
                try {
                    logDebug("logCustomEvent: " + eventId);

                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

                    // Only the category is set; the hit carries no action, label or value.
                    builder.setCategory(eventId);

                    // Build and send hit.
                    m_appTracker.send(builder.build());
                }
                catch (Exception ex) {
                    logError("exception while sending: " + ex.toString(), ex);
                }
                catch (Error er) {
                    logError("exception in while sending: " + er.toString(), er);
                }
            } else {
                logDebug("no app tracker");
            }
        }
        catch (Exception ex) {
            logError("exception while sending: " + ex.toString(), ex);
        }
        catch (Error er) {
            logError("error while sending: " + er.toString(), er);
        }
	}

	@Override
	public void logCustomEvent(String eventId, Map<String, String> params) {
        if(!m_isConfigured) return;

        try
        {
            if (m_appTracker != null) {
                try {
                    logDebug("logCustomEvent: " + eventId + " with: " + params);

                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

                    builder.setCategory(eventId);
                    if (params != null) {
                        // With two or more entries, the whole map goes into the label through its
                        // toString under the action "multiple": {a=1, b=2} gives the label "{a=1,
                        // b=2}".
                        if (params.size() > 1) {
                            builder.setAction("multiple");
                            builder.setLabel(params.toString());
                        } else {
                            // Here the map has at most one entry, so this runs once at most; an
                            // empty map leaves only the category set.
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                builder.setAction(entry.getKey());
                                builder.setLabel(entry.getValue());

                                try {
                                    // A value such as "5" also becomes event value 5; "abc" makes
                                    // parseLong throw, which is swallowed, so the hit has no
                                    // value.
                                    long value = Long.parseLong(entry.getValue());
                                    builder.setValue(value);
                                } catch (Exception ex) { /* non-numeric values carry no event value */ }
                            }
                        }
                    }

                    // Build and send hit.
                    m_appTracker.send(builder.build());
                }
                catch (Exception ex) {
                    logError("exception while sending: " + ex.toString(), ex);
                }
                catch (Error er) {
                    logError("exception while sending: " + er.toString(), er);
                }
            } else {
                logDebug("no app tracker");
            }
        }
        catch (Exception ex) {
            logError("exception while sending: " + ex.toString(), ex);
        }
        catch (Error er) {
            logError("error while sending: " + er.toString(), er);
        }
	}
}
