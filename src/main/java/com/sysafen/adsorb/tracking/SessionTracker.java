/*
 * Keeps one process-wide session tracker whose own impression is a "boot" event carrying a JSON
 * description of the device, and creates child impression trackers linked to it as their parent.
 * Each createNewSession call replaces the static instance, and getInstance returns null until the
 * first call. Child trackers report the session's eventId as parent only if the boot request has
 * already been answered when they are created.
 */
package com.sysafen.adsorb.tracking;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

public class SessionTracker
  extends ImpressionTracker
{
  /**
   * The most recent session; each createNewSession call overwrites it.
   */
  static SessionTracker _instance;
  Context _appContext;
  
  public static SessionTracker getInstance()
  {
    return _instance;
  }
  
  public static SessionTracker createNewSession(Context context, String packageName, String advertisingId, ImpressionTracker.ImpressionEventListener listener)
  {
    _instance = new SessionTracker(context, packageName, advertisingId, listener);
    return _instance;
  }
  
  public static SessionTracker createNewSession(Context context, String packageName, String advertisingId, String network, ImpressionTracker.ImpressionEventListener listener)
  {
    _instance = new SessionTracker(context, packageName, advertisingId, network, listener);
    return _instance;
  }
  
  protected SessionTracker(Context context, String packageName, String advertisingId, ImpressionTracker.ImpressionEventListener listener)
  {
    // Session fields are fixed: event "boot", no slot or param, no parent, network "unknown" and
    // the device description as meta. deviceData receives the caller's context, not the
    // application context, so display metrics can be read only when that context is an Activity.
    super(context.getApplicationContext(), packageName, "boot", null, "unknown", advertisingId, null, deviceData(context), null, listener);
    
    this._appContext = context.getApplicationContext();
  }
  
  protected SessionTracker(Context context, String packageName, String advertisingId, String network, ImpressionTracker.ImpressionEventListener listener)
  {
    super(context.getApplicationContext(), packageName, "boot", null, network, advertisingId, null, deviceData(context), null, listener);
    
    this._appContext = context.getApplicationContext();
  }
  
  public ImpressionTracker logImpression(String eventName, String slotName, String network, String param, String meta)
  {
    // Child trackers reuse the session's package, advertising id and application context, point to
    // this session as parent and get no listener.
    return new ImpressionTracker(this._appContext, this.packageName, eventName, slotName, network, this.advertisingId, param, meta, this, null);
  }
  
  public ImpressionTracker logImpressionWithListener(String eventName, String slotName, String network, String param, String meta, ImpressionTracker.ImpressionEventListener listener)
  {
    return new ImpressionTracker(this._appContext, this.packageName, eventName, slotName, network, this.advertisingId, param, meta, this, listener);
  }
  
  @TargetApi(17)
  static String deviceData(Context context)
  {
    JSONObject data = new JSONObject();
    try
    {
      data.put("Build.ID", Build.ID);
      data.put("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT);
      data.put("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
      data.put("Build.BRAND", Build.BRAND);
      data.put("Build.HARDWARE", Build.HARDWARE);
      data.put("Build.MANUFACTURER", Build.MANUFACTURER);
    }
    catch (Exception e) {}
    try
    {
      // The cast to Activity throws for any other context, and width and height are then left out.
      DisplayMetrics dm = new DisplayMetrics();
      ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
      data.put("DisplayMetrics.widthPixels", dm.widthPixels);
      data.put("DisplayMetrics.heightPixels", dm.heightPixels);
    }
    catch (Exception e) {}
    try
    {
      Configuration config = context.getResources().getConfiguration();
      data.put("Configuration.locale", config.locale.toString());
      // screenWidthDp and screenHeightDp exist from API 13 and densityDpi from API 17, so they are
      // added only at those levels; the remaining Configuration fields are added on every level.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
      {
        data.put("Configuration.screenWidthDp", config.screenWidthDp);
        data.put("Configuration.screenHeightDp", config.screenHeightDp);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        data.put("Configuration.densityDpi", config.densityDpi);
      }
      data.put("Configuration.fontScale", config.fontScale);
      data.put("Configuration.touchscreen", config.touchscreen);
      data.put("Configuration.mcc", config.mcc);
      data.put("Configuration.mnc", config.mnc);
      data.put("Configuration.uiMode", config.uiMode);
      data.put("Configuration.screenLayout", config.screenLayout);
    }
    catch (Exception e) {}
    return data.toString();
  }
}
