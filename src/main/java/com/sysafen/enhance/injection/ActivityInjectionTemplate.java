/*
 * Activity whose lifecycle and intent methods each carry an @Inject annotation giving an insertion
 * location and method, with the code to place set between InjectionUtils.START_INJECTION and
 * END_INJECTION markers. The marked code hands each event and this activity to Enhance. In
 * onCreate, onStart, onStop and onResume the hook runs after the super call. In onPause,
 * onDestroy, onBackPressed and onActivityResult it runs before it. sendBroadcast and startActivity
 * let Enhance take over an intent and skip the super call.
 */
package com.sysafen.enhance.injection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.injection.tools.Inject;
import com.sysafen.enhance.injection.tools.InjectionMethod;
import com.sysafen.enhance.injection.tools.InjectionUtils;
import com.sysafen.enhance.injection.tools.InsertionLocation;

public class ActivityInjectionTemplate extends Activity
{
    @Override
    @Inject(insertion=InsertionLocation.AFTER_SUPER, method=InjectionMethod.INSERT_OR_APPEND)
    protected void onCreate(Bundle savedInstanceState)
    {
        // Super runs first, matching AFTER_SUPER, so the activity is fully created before Enhance
        // sees it.
        super.onCreate(savedInstanceState);
        InjectionUtils.START_INJECTION(); 
        Enhance.onActivityCreate(this, savedInstanceState);
        InjectionUtils.END_INJECTION();
    }

    @Override
    @Inject(insertion=InsertionLocation.AFTER_SUPER, method=InjectionMethod.INSERT_OR_APPEND)
    protected void onStart()
    {
        super.onStart();
        InjectionUtils.START_INJECTION(); 
        Enhance.onActivityStart(this);
        InjectionUtils.END_INJECTION();
    }

    @Override
    @Inject(insertion=InsertionLocation.AFTER_SUPER, method=InjectionMethod.INSERT_OR_APPEND)
    protected void onStop()
    {
        super.onStop();
        InjectionUtils.START_INJECTION(); 
        Enhance.onActivityStop(this);
        InjectionUtils.END_INJECTION();
    }

    @Override
    @Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
    protected void onPause()
    {
        // Enhance is told of the pause before the framework's onPause runs, matching
        // START_OF_METHOD.
        InjectionUtils.START_INJECTION(); 
        Enhance.onActivityPause(this);
        InjectionUtils.END_INJECTION();
        super.onPause();
    }

    @Override
    @Inject(insertion=InsertionLocation.END_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
    protected void onResume()
    {
        // Marked END_OF_METHOD rather than AFTER_SUPER; since super is the only other statement,
        // the hook still runs after it.
        super.onResume();
        InjectionUtils.START_INJECTION(); 
        Enhance.onActivityResume(this);
        InjectionUtils.END_INJECTION();
    }

    @Override
    @Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
    protected void onDestroy() 
    {
        InjectionUtils.START_INJECTION(); 
        Enhance.onActivityDestroy(this);
        InjectionUtils.END_INJECTION();
        // Destroy is reported to Enhance while the activity has not yet run the framework's
        // onDestroy.
        super.onDestroy();
    }
    
    @Override
    @Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
    public void onBackPressed()
    {
        InjectionUtils.START_INJECTION(); 
        Enhance.onActivityBackPressed(this);
        InjectionUtils.END_INJECTION();
        super.onBackPressed();
    }

    @Override
    @Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        InjectionUtils.START_INJECTION(); 
        Enhance.onActivityResult(this, requestCode, resultCode, data);
        InjectionUtils.END_INJECTION();
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * An intent with the action "com.sysafen.INVOKE" is handled inside the process and is never
     * broadcast.
     */
    @Override
    @Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
    public void sendBroadcast(Intent intent)
    {
        InjectionUtils.START_INJECTION(); 
        // A null action compares unequal to the literal and falls through to a normal broadcast; a
        // null intent throws here.
        final String strIntentAction = intent.getAction();
            
        if ("com.sysafen.INVOKE".equals(strIntentAction))
        {
            // The matching intent goes to Enhance within the process and super.sendBroadcast is
            // never reached, so the system never broadcasts it.
            Enhance.emulateBroadcastReceive(this, intent);
        }
        else
        {
            // The end marker sits only on the pass-through path, so the marked region spans the
            // check and the Enhance branch, while the super call lies after it.
            InjectionUtils.END_INJECTION();
            super.sendBroadcast(intent);
        }
    }
    
    @Override
    @Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
    public void startActivity(Intent intent)
    {
        InjectionUtils.START_INJECTION(); 
        // A true result means Enhance consumed the intent and super.startActivity is skipped; on
        // false the activity starts as usual.
        if (Enhance.interceptIntent(this, intent))
        {
            //the intent got hijacked by enhance; so don't process this intent
        }
        else
        {
            InjectionUtils.END_INJECTION();
            super.startActivity(intent);
        }
    }
}
