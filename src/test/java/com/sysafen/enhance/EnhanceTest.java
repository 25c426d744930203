package com.sysafen.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.sysafen.enhance.injection.ActivityInjectionTemplate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnhanceTest {

    @Test
    public void invokeBroadcastThroughTheTemplateRunsTheNamedCommand() {
        ActivityInjectionTemplate activity = Robolectric.buildActivity(ActivityInjectionTemplate.class).setup().get();
        final List<String> events = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("type"));
            }
        }, new IntentFilter("com.sysafen.ADSORB_EVENT"));

        activity.sendBroadcast(new Intent("com.sysafen.INVOKE").putExtra("command", "IAPAttemptPurchase").putExtra("sku", "coins_100"));
        shadowOf(Looper.getMainLooper()).idle();

        // No in-app payment SDK is included, so the purchase fails at once.
        assertEquals("[onIAPPurchaseFailed]", events.toString());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void hideBusyWaitRemovesTheSpinnerWithItsLayout() {
        ActivityInjectionTemplate activity = Robolectric.buildActivity(ActivityInjectionTemplate.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        Enhance.showBusyWait();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
        Enhance.hideBusyWait();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
    }
}
