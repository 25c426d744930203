/*
 * Reports an ad impression to a remote event-log endpoint, then sends follow-up events tied to it.
 * Construction immediately issues a GET through store(). When the JSON reply arrives on the main
 * thread, impressionStorageCallback records the server-assigned eventId, marks the tracker STORED,
 * notifies the listener and flushes any events queued in the meantime. Events logged through
 * logEvent before that point wait in QueuedEventTracker; afterwards they are sent at once with the
 * eventId as their parent. A tracker may name a parent tracker, whose eventId is attached to its
 * own impression request.
 */
package com.sysafen.adsorb.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ImpressionTracker
{
  private static final String TAG = "FGLSDK::ImpressionTracker";
  /**
   * Default host of the endpoint. When a system property named "fgl.server." plus this host is
   * set, it replaces the whole scheme-and-host base URL used by both store() and send().
   */
  protected static final String TRACKING_SERVER_HOST = "events.metrics.example";
  protected static final String TRACKING_SERVER_SCHEME = "https";
  protected static final String TRACKING_EVENT_LOG_PATH = "log-event";
  
  /**
   * Lifecycle of the impression request: PENDING until store() starts it, SENDING while in flight,
   * STORED once an eventId is parsed, and FAILED when the reply cannot be parsed. A request that
   * yields no response body leaves the status at SENDING.
   */
  public enum ImpressionStorageStatus
  {
    PENDING, SENDING, STORED, FAILED
  }
  
  protected ImpressionStorageStatus status;
  protected String eventName;
  protected String slotName;
  protected String network;
  protected String param;
  protected String meta;
  protected String packageName;
  protected ImpressionTracker parent;
  protected Context appContext;
  protected String advertisingId;
  protected ImpressionEventListener listener;
  protected QueuedEventTracker events = new QueuedEventTracker();
  /**
   * Server-assigned id of this impression. It is 0 until a reply is parsed, and child trackers
   * treat 0 as meaning there is no parent id yet.
   */
  protected long eventId;
  
  public ImpressionTracker(Context context, String packageName, String eventName, String slotName, String network, String advertisingId, String param, String meta, ImpressionTracker parent, ImpressionEventListener listener)
  {
    this.appContext = context;
    this.packageName = packageName;
    this.eventName = eventName;
    this.slotName = slotName;
    this.network = network;
    this.advertisingId = advertisingId;
    this.param = param;
    this.meta = meta;
    this.eventId = 0L;
    this.status = ImpressionStorageStatus.PENDING;
    this.parent = parent;
    this.listener = listener;
    // Issues the impression request at once; store() acts only because the status was set to
    // PENDING just above.
    store();
  }
  
  public String getNetwork()
  {
    return this.network;
  }
  
  public void logEvent(String eventType)
  {
    this.events.logEvent(eventType);
  }
  
  public void logEvent(String eventType, String string1)
  {
    this.events.logEvent(eventType, string1);
  }
  
  public void logEvent(String eventType, String string1, String string2)
  {
    this.events.logEvent(eventType, string1, string2);
  }
  
  public void logEvent(String eventType, String string1, int int1)
  {
    this.events.logEvent(eventType, string1, int1);
  }
  
  protected void store()
  {
    // The PENDING guard makes the request run at most once per tracker, and later calls do
    // nothing.
    if (this.status == ImpressionStorageStatus.PENDING)
    {
      this.status = ImpressionStorageStatus.SENDING;
      Uri.Builder uriBuilder = Uri.parse(System.getProperty("fgl.server." + TRACKING_SERVER_HOST, TRACKING_SERVER_SCHEME + "://" + TRACKING_SERVER_HOST)).buildUpon();
      uriBuilder.appendPath(TRACKING_EVENT_LOG_PATH);
      uriBuilder.appendQueryParameter("packageName", this.packageName);
      uriBuilder.appendQueryParameter("eventType", this.eventName);
      // Optional fields are added only when non-null, so a null slotName, for example, means no
      // string2 parameter is sent.
      if (this.network != null) {
        uriBuilder.appendQueryParameter("string1", this.network);
      }
      if (this.slotName != null) {
        uriBuilder.appendQueryParameter("string2", this.slotName);
      }
      if (this.param != null) {
        uriBuilder.appendQueryParameter("string3", this.param);
      }
      if (this.meta != null) {
        uriBuilder.appendQueryParameter("meta", this.meta);
      }
      uriBuilder.appendQueryParameter("userId", this.advertisingId);
      // The parent link is added only if the parent's own request has already returned an id when
      // this tracker is built; it is never added afterwards.
      if ((this.parent != null) && (this.parent.eventId != 0L)) {
        uriBuilder.appendQueryParameter("parent", String.valueOf(this.parent.eventId));
      }
      // The network call runs off the main thread, and its result comes back through
      // ImpressionStorageTask.onPostExecute.
      new ImpressionStorageTask().execute(new String[] { uriBuilder.build().toString() });
    }
  }
  
  private void impressionStorageCallback(String responseBody)
  {
    // Any parse failure, including a missing or non-numeric eventId, lands in the catch and sets
    // FAILED, so flushQueue is reached only after a successful parse.
    try
    {
      JSONObject json = new JSONObject(responseBody);
      this.eventId = json.getLong("eventId");
      // STORED is set before the listener call and the flush, so events logged from inside the
      // listener are sent directly instead of being queued again.
      this.status = ImpressionStorageStatus.STORED;
      Log.d("FGLSDK::ImpressionTracker", "Event ID is: " + this.eventId);
      if (this.listener != null) {
        this.listener.onImpressionIdReceived();
      }
      this.events.flushQueue();
    }
    catch (Exception e)
    {
      Log.e("FGLSDK::ImpressionTracker", "Bad response from server:", e);
      this.status = ImpressionStorageStatus.FAILED;
    }
  }
  
  private boolean isNetworkAvailable()
  {
    // Starts at true, so if the connectivity lookup throws, the request is still attempted; only a
    // missing or disconnected active network returns false.
    boolean hasConnectivity = true;
    try
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)this.appContext.getSystemService("connectivity");
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      if ((activeNetworkInfo == null) || (!activeNetworkInfo.isConnectedOrConnecting())) {
        hasConnectivity = false;
      }
    }
    catch (Exception e)
    {
      Log.e("FGLSDK::ImpressionTracker", "exception in isNetworkAvailable: " + e.toString());
    }
    return hasConnectivity;
  }
  
  public static abstract interface ImpressionEventListener
  {
    public abstract void onImpressionIdReceived();
  }
  
  class ImpressionStorageTask
    extends AsyncTask<String, Void, String>
  {
    ImpressionStorageTask() {}
    
    /**
     * Returns null when offline or when the request throws, and onPostExecute then skips the
     * callback.
     */
    protected String doInBackground(String... params)
    {
      String responseBody = null;
      if (ImpressionTracker.this.isNetworkAvailable())
      {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(params[0]);
        Log.d("FGLSDK::ImpressionTracker", "GET: " + params[0]);
        try
        {
          HttpResponse httpResponse = httpClient.execute(httpGet);
          // The body is decoded as UTF-8 and is expected to be a JSON object carrying a numeric
          // eventId.
          responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        }
        catch (Exception e)
        {
          Log.e("FGLSDK::ImpressionTracker", "Failed to send impression", e);
        }
      }
      else
      {
        Log.e("FGLSDK::ImpressionTracker", "no network connectivity");
      }
      return responseBody;
    }
    
    protected void onPostExecute(String responseBody)
    {
      if (responseBody != null) {
        ImpressionTracker.this.impressionStorageCallback(responseBody);
      }
    }
  }
  
  class EventStorageTask
    extends AsyncTask<String, Void, HttpResponse>
  {
    EventStorageTask() {}
    
    /**
     * Sends one follow-up event URL and returns the raw response, or null when offline or when the
     * request throws.
     */
    protected HttpResponse doInBackground(String... params)
    {
      HttpResponse httpResponse = null;
      if (ImpressionTracker.this.isNetworkAvailable())
      {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(params[0]);
        Log.d("FGLSDK::ImpressionTracker", "GET: " + params[0]);
        try
        {
          httpResponse = httpClient.execute(httpGet);
        }
        catch (Exception e)
        {
          Log.e("FGLSDK::ImpressionTracker", "Failed to send event", e);
        }
      }
      else
      {
        Log.e("FGLSDK::ImpressionTracker", "no network connectivity");
      }
      return httpResponse;
    }
  }
  
  class QueuedEventTracker
  {
    /**
     * Created on the first queued event and reset to null after a flush. A LinkedBlockingQueue
     * keeps insertion order, so queued events go out in the order they were logged.
     */
    public Queue<QueuedEventData> queuedEvents;
    
    QueuedEventTracker() {}
    
    public void logEvent(String eventType)
    {
      // Passing "" as string1 makes send() omit the string1 parameter.
      logEvent(eventType, "");
    }
    
    public void logEvent(String eventType, String string1)
    {
      // Any status other than STORED, including SENDING and FAILED, queues the event instead of
      // sending it.
      if (ImpressionTracker.this.status != ImpressionTracker.ImpressionStorageStatus.STORED)
      {
        if (this.queuedEvents == null) {
          this.queuedEvents = new LinkedBlockingQueue<QueuedEventData>();
        }
        QueuedEventData evtData = new QueuedEventData();
        evtData.eventType = eventType;
        evtData.string1 = string1;
        evtData.string2 = "";
        evtData.int1 = "";
        this.queuedEvents.add(evtData);
        Log.d("FGLSDK::ImpressionTracker", "Queued event: " + eventType + " [" + string1 + "]");
      }
      else
      {
        send(eventType, string1, "", "");
      }
    }
    
    public void logEvent(String eventType, String string1, String string2)
    {
      if (ImpressionTracker.this.status != ImpressionTracker.ImpressionStorageStatus.STORED)
      {
        if (this.queuedEvents == null) {
          this.queuedEvents = new LinkedBlockingQueue<QueuedEventData>();
        }
        QueuedEventData evtData = new QueuedEventData();
        evtData.eventType = eventType;
        evtData.string1 = string1;
        evtData.string2 = string2;
        evtData.int1 = "";
        this.queuedEvents.add(evtData);
        Log.d("FGLSDK::ImpressionTracker", "Queued event: " + eventType + " [" + string1 + ", " + string2 + "]");
      }
      else
      {
        send(eventType, string1, string2, "");
      }
    }
    
    public void logEvent(String eventType, String string1, int int1)
    {
      // The int is turned into text so all three overloads can share QueuedEventData and send(),
      // where "" in int1 means the parameter is left out.
      String int1str = Integer.toString(int1);
      if (ImpressionTracker.this.status != ImpressionTracker.ImpressionStorageStatus.STORED)
      {
        if (this.queuedEvents == null) {
          this.queuedEvents = new LinkedBlockingQueue<QueuedEventData>();
        }
        QueuedEventData evtData = new QueuedEventData();
        evtData.eventType = eventType;
        evtData.string1 = string1;
        evtData.string2 = "";
        evtData.int1 = int1str;
        this.queuedEvents.add(evtData);
        Log.d("FGLSDK::ImpressionTracker", "Queued event: " + eventType + " [" + string1 + ", " + int1str + "]");
      }
      else
      {
        send(eventType, string1, "", int1str);
      }
    }
    
    /**
     * Empty strings mark a field as absent: each optional parameter is appended only when
     * non-empty, so arguments must be non-null. For example, logEvent("click", "btn", 3) after
     * storage builds
     * log-event?packageName=...&eventType=click&string1=btn&int1=3&userId=...&parent=<eventId>.
     */
    private void send(String eventType, String string1, String string2, String int1)
    {
      Log.d("FGLSDK::ImpressionTracker", "Sending event: " + eventType + " [" + ImpressionTracker.this.param + "]");
      Uri.Builder uriBuilder = Uri.parse(System.getProperty("fgl.server." + ImpressionTracker.TRACKING_SERVER_HOST, ImpressionTracker.TRACKING_SERVER_SCHEME + "://" + ImpressionTracker.TRACKING_SERVER_HOST)).buildUpon();
      uriBuilder.appendPath(ImpressionTracker.TRACKING_EVENT_LOG_PATH);
      uriBuilder.appendQueryParameter("packageName", ImpressionTracker.this.packageName);
      uriBuilder.appendQueryParameter("eventType", eventType);
      if (!string1.equals("")) {
        uriBuilder.appendQueryParameter("string1", string1);
      }
      if (!string2.equals("")) {
        uriBuilder.appendQueryParameter("string2", string2);
      }
      if (!int1.equals("")) {
        uriBuilder.appendQueryParameter("int1", int1);
      }
      uriBuilder.appendQueryParameter("userId", ImpressionTracker.this.advertisingId);
      // Unlike the impression request, parent here is always this tracker's own eventId, since
      // send() is reached only once the status is STORED.
      uriBuilder.appendQueryParameter("parent", String.valueOf(ImpressionTracker.this.eventId));
      new EventStorageTask().execute(new String[] { uriBuilder.build().toString() });
    }
    
    public void flushQueue()
    {
      if (this.queuedEvents != null)
      {
        Log.d("FGLSDK::ImpressionTracker", "Flushing queued events");
        // Draining with poll sends each queued event once. The queue is then dropped, so later
        // events take the direct STORED branch.
        while (this.queuedEvents.size() > 0)
        {
          QueuedEventData evtData = this.queuedEvents.poll();
          send(evtData.eventType, evtData.string1, evtData.string2, evtData.int1);
        }
      }
      this.queuedEvents = null;
    }
  }
  
  class QueuedEventData
  {
    public String eventType;
    public String string1;
    public String string2;
    public String int1;
    
    QueuedEventData() {}
  }
}
