/*
 * Records one tracking impression on a server and then attaches child events to it. The
 * constructor sends the impression at once as a GET on a background task; when the JSON reply
 * carries an eventId, the status becomes STORED, the listener fires and queued events are flushed.
 * Events logged before that wait in QueuedEventTracker, and later ones are sent at once, each
 * carrying this impression's eventId as parent. No network, a failed request or an unparsable
 * reply leaves the impression unstored, so its queued events stay queued.
 */
package com.sysafen.enhance.tracking;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class ImpressionTracker {

    private static final String TAG = "enhance.sdk.ImpressionTracker";
    /**
     * Scheme and host form the default base URL, and the log path is appended to it for every
     * request.
     */
    protected static final String TRACKING_SERVER_SCHEME = "https";
    protected static final String TRACKING_SERVER_HOST = "collect.adsorb.com";
    protected static final String TRACKING_EVENT_LOG_PATH = "log-event";

    /**
     * PENDING until store runs, SENDING while the request is out, STORED once an eventId arrives,
     * FAILED when the reply can't be parsed.
     */
    public enum ImpressionStorageStatus {
        PENDING,
        SENDING,
        STORED,
        FAILED
    }

    public interface ImpressionEventListener {
        void onImpressionIdReceived();
    }

    protected Context appContext;
    protected String impPackageName;
    protected String impPackageVersionName;
    protected int impPackageVersionCode;
    protected String impPackageEnhanceId;
    protected String impEventType;
    protected String impString1;
    protected String impString2;
    protected String impString3;
    protected String impInt1;
    protected String impInt2;
    protected String meta;

    protected String advertisingId;
    /**
     * Server-assigned id, zero until stored; child events and child impressions send it as their
     * parent.
     */
    protected long eventId;
    protected ImpressionStorageStatus status;

    protected QueuedEventTracker events = new QueuedEventTracker();

    /**
     * Its eventId is sent as this impression's parent only if the parent was already stored when
     * store ran.
     */
    protected ImpressionTracker parent;
    protected ImpressionEventListener listener;

    /**
     * Buffers child events until the outer impression is stored, reading the outer status, package
     * data and eventId.
     */
    class QueuedEventTracker {
        public Queue<QueuedEventData> queuedEvents;

        public void logEvent(String eventType, String stringParam1, String stringParam2, String intParam1AsString, String intParam2AsString) {
            // Any status other than STORED, FAILED included, queues the event; the queue is
            // created on first use.
            if(status != ImpressionStorageStatus.STORED) {
                // queue event
                if(queuedEvents == null) {
                    queuedEvents = new LinkedBlockingQueue<>();
                }

                QueuedEventData evtData = new QueuedEventData();
                evtData.eventType = eventType;
                evtData.stringParam1 = stringParam1;
                evtData.stringParam2 = stringParam2;
                evtData.intParam1AsString = intParam1AsString;
                evtData.intParam2AsString = intParam2AsString;
                queuedEvents.add(evtData);
                Log.d(TAG, "Queued event: " + eventType +
                        " [" + stringParam1 + ", " + stringParam2 + ", " + intParam1AsString + ", " + intParam2AsString + "]");
            } else {
                send(eventType, stringParam1, stringParam2, intParam1AsString, intParam2AsString);
            }
        }

        private void send(String eventType, String stringParam1, String stringParam2, String intParam1AsString, String intParam2AsString) {
            // send event
            String loggedParams = "";
            // A system property named by the prefix plus host can replace the default base URL;
            // path and query parameters are added to whichever base is used.
            Uri.Builder uriBuilder = Uri.parse(System.getProperty("fgl.server." + TRACKING_SERVER_HOST, TRACKING_SERVER_SCHEME + "://" + TRACKING_SERVER_HOST)).buildUpon();
            uriBuilder.appendPath(TRACKING_EVENT_LOG_PATH);
            uriBuilder.appendQueryParameter("packageName", impPackageName);
            uriBuilder.appendQueryParameter("versionName", impPackageVersionName);
            uriBuilder.appendQueryParameter("versionCode", Integer.toString(impPackageVersionCode));
            uriBuilder.appendQueryParameter("enhanceId", impPackageEnhanceId);
            uriBuilder.appendQueryParameter("eventType", eventType);

            // Empty strings mark unused slots and are left out of both the query and the log line;
            // the parameters must be non-null, since equals is called on each.
            if(!stringParam1.equals("")) {
                uriBuilder.appendQueryParameter("string1", stringParam1);
                loggedParams += " " + stringParam1;
            }

            if(!stringParam2.equals("")) {
                uriBuilder.appendQueryParameter("string2", stringParam2);
                loggedParams += " " + stringParam2;
            }

            if(!intParam1AsString.equals("")) {
                uriBuilder.appendQueryParameter("int1", intParam1AsString);
                loggedParams += " " + intParam1AsString;
            }

            if(!intParam2AsString.equals("")) {
                uriBuilder.appendQueryParameter("int2", intParam2AsString);
                loggedParams += " " + intParam2AsString;
            }

            if(loggedParams.equals(""))
                Log.d(TAG, "Sending event: " + eventType );
            else
                Log.d(TAG, "Sending event: " + eventType + " [" + loggedParams + " ]");

            uriBuilder.appendQueryParameter("userId", advertisingId);
            // Links the child event to this impression by its server id.
            uriBuilder.appendQueryParameter("parent", String.valueOf(eventId));
            new EventStorageTask().execute(uriBuilder.build().toString());
        }

        /**
         * Sends queued events in the order they were logged, then clears the reference; once
         * stored, logEvent sends directly, so no new queue is built.
         */
        public void flushQueue() {
            if(queuedEvents != null) {
                Log.d(TAG, "Flushing queued events");
                while(queuedEvents.size() > 0) {
                    QueuedEventData evtData = queuedEvents.poll();
                    send(evtData.eventType, evtData.stringParam1, evtData.stringParam2, evtData.intParam1AsString, evtData.intParam2AsString);
                }
            }

            queuedEvents = null;
        }
    }

    class QueuedEventData {
        public String eventType;
        public String stringParam1;
        public String stringParam2;
        public String intParam1AsString;
        public String intParam2AsString;
    }

    /**
     * Copies every value, then starts sending at once; null string, integer or meta values are
     * left out of the request, and the listener later fires on the main thread through the task's
     * onPostExecute.
     */
    public ImpressionTracker(
            Context appContext,
            String packageName,
            String packageVersionName,
            int packageVersionCode,
            String packageEnhanceId,
            String eventType,
            String stringParam1,
            String stringParam2,
            String stringParam3,
            String meta,
            String intParam1AsString,
            String intParam2AsString,
            String advertisingId,
            ImpressionTracker parent,
            ImpressionEventListener listener
    ) {
        this.appContext = appContext;
        this.impPackageName = packageName;
        this.impPackageVersionName = packageVersionName;
        this.impPackageVersionCode = packageVersionCode;
        this.impPackageEnhanceId = packageEnhanceId;
        this.impEventType = eventType;
        this.impString1 = stringParam1;
        this.impString2 = stringParam2;
        this.impString3 = stringParam3;
        this.impInt1 = intParam1AsString;
        this.impInt2 = intParam2AsString;
        this.advertisingId = advertisingId;
        this.meta = meta;
        this.eventId = 0;
        this.status = ImpressionStorageStatus.PENDING;
        this.parent = parent;
        this.listener = listener;

        store();
    }

    protected void store() {
        // The PENDING check makes store send at most once per instance, and the status moves to
        // SENDING before the request starts.
        if(status == ImpressionStorageStatus.PENDING) {
            status = ImpressionStorageStatus.SENDING;
            Uri.Builder uriBuilder = Uri.parse(System.getProperty("fgl.server." + TRACKING_SERVER_HOST, TRACKING_SERVER_SCHEME + "://" + TRACKING_SERVER_HOST)).buildUpon();
            uriBuilder.appendPath(TRACKING_EVENT_LOG_PATH);
            uriBuilder.appendQueryParameter("packageName", impPackageName);
            uriBuilder.appendQueryParameter("versionName", impPackageVersionName);
            uriBuilder.appendQueryParameter("versionCode", Integer.toString(impPackageVersionCode));
            uriBuilder.appendQueryParameter("enhanceId", impPackageEnhanceId);
            uriBuilder.appendQueryParameter("eventType", impEventType);
            // Here null, not empty, marks an unused field, unlike child events.
            if(impString1 != null) {
                uriBuilder.appendQueryParameter("string1", impString1);
            }
            if(impString2 != null) {
                uriBuilder.appendQueryParameter("string2", impString2);
            }
            if(impString3 != null) {
                uriBuilder.appendQueryParameter("string3", impString3);
            }
            if(impInt1 != null) {
                uriBuilder.appendQueryParameter("int1", impInt1);
            }
            if(impInt2 != null) {
                uriBuilder.appendQueryParameter("int2", impInt2);
            }
            if(meta != null) {
                uriBuilder.appendQueryParameter("meta", meta);
            }
            uriBuilder.appendQueryParameter("userId", advertisingId);
            // A parent still waiting for its reply has eventId zero and contributes no parent
            // parameter.
            if(parent != null && parent.eventId != 0) {
                uriBuilder.appendQueryParameter("parent", String.valueOf(parent.eventId));
            }

            new ImpressionStorageTask().execute(uriBuilder.build().toString());
        }
    }

    /**
     * Expects a JSON object with a numeric eventId; for example, an eventId of 42 makes later
     * child events send parent=42. Status is set before the listener runs, so events the listener
     * logs go straight out, ahead of older queued ones flushed afterwards.
     */
    private void impressionStorageCallback(String responseString) {

        try {
            JSONObject responseObj = new JSONObject(responseString);

            eventId = responseObj.getLong("eventId");
            status = ImpressionStorageStatus.STORED;
            Log.d(TAG, "Event ID is: " + eventId);

            if(listener != null)
                listener.onImpressionIdReceived();

            events.flushQueue();

        } catch (Exception e) {
            Log.e(TAG, "Bad response from server:", e);
            // On a bad reply the listener is not called and queued events remain in the queue.
            status = ImpressionStorageStatus.FAILED;
        }
    }

    public void logEvent(String eventType, String stringParam1, String stringParam2, String intParam1AsString, String intParam2AsString){
        events.logEvent(eventType, stringParam1, stringParam2, intParam1AsString, intParam2AsString);
    }

    /**
     * Returns the response body as text, or null when there is no network or any Exception or
     * Error occurs; null skips the callback and leaves the status at SENDING.
     */
    class ImpressionStorageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            String s = null;

            if (Enhance.isNetworkAvailable()) {
                try {
                    Log.d(TAG, "GET: " + sUrl[0]);
                    URL url = new URL(sUrl[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 1024);
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    int length;
                    try {
                        // Reads the raw stream in 1024-byte chunks until end of stream, then turns
                        // the bytes into text with the platform default charset.
                        while ((length = inputStream.read(data)) != -1) {
                            buffer.write(data, 0, length);
                        }
                    }
                    finally {
                        buffer.close();
                    }
                    s = buffer.toString();

                    Log.d(TAG, "response: " + s);
                } catch (Exception ex) {
                    Log.e(TAG, "failed to send impression: " + ex.toString(), ex);
                    s = null;
                } catch (Error er) {
                    Log.e(TAG, "failed to send impression:" + er.toString(), er);
                    s = null;
                }
            } else {
                Log.e(TAG, "no network connectivity");
                s = null;
            }


            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result != null) {
                impressionStorageCallback(result);
            }
        }
    }

    /**
     * Performs the same GET as ImpressionStorageTask, but with no onPostExecute the reply is only
     * logged and never changes any state.
     */
    class EventStorageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            String s = null;

            if (Enhance.isNetworkAvailable()) {
                try {
                    Log.d(TAG, "GET: " + sUrl[0]);
                    URL url = new URL(sUrl[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 1024);
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    int length;
                    try {
                        while ((length = inputStream.read(data)) != -1) {
                            buffer.write(data, 0, length);
                        }
                    }
                    finally {
                        buffer.close();
                    }
                    s = buffer.toString();

                    Log.d(TAG, "response: " + s);
                } catch (Exception ex) {
                    Log.e(TAG, "failed to send impression: " + ex.toString(), ex);
                    s = null;
                } catch (Error er) {
                    Log.e(TAG, "failed to send impression:" + er.toString(), er);
                    s = null;
                }
            } else {
                Log.e(TAG, "no network connectivity");
                s = null;
            }

            return s;
        }
    }
}
