/*
 * Application with two methods annotated for the application class. After super.attachBaseContext
 * it installs MultiDex, and after super.onCreate it hands the application to Enhance. Android
 * calls attachBaseContext before onCreate, so the extra dex files are loaded before Enhance
 * starts.
 */
package com.sysafen.enhance.injection;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.injection.tools.Inject;
import com.sysafen.enhance.injection.tools.InjectionMethod;
import com.sysafen.enhance.injection.tools.InjectionUtils;
import com.sysafen.enhance.injection.tools.InsertionLocation;
import com.sysafen.enhance.injection.tools.TargetClass;

public class ApplicationInjectionTemplate extends Application
{
    @Override
    @Inject(insertion=InsertionLocation.AFTER_SUPER, 
            method=InjectionMethod.INSERT_OR_APPEND,
            targetClass=TargetClass.APPLICATION)
    protected void attachBaseContext(Context base)
    {
        // MultiDex.install needs the base context attached, which is why the super call comes
        // first.
        super.attachBaseContext(base);
        InjectionUtils.START_INJECTION();
            MultiDex.install(this);
        InjectionUtils.END_INJECTION();
    }
    
    @Override
    @Inject(insertion=InsertionLocation.AFTER_SUPER, 
            method=InjectionMethod.INSERT_OR_APPEND,
            targetClass=TargetClass.APPLICATION)
    public void onCreate()
    {
        super.onCreate();
        
        InjectionUtils.START_INJECTION(); 
        Enhance.onStartApplication(this);
        InjectionUtils.END_INJECTION();
    }
}
