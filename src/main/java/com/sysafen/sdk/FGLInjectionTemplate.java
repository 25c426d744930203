/*
 * Routes an activity's lifecycle, broadcast, back-press, result and startActivity calls to the SDK
 * managers (FGLReceiver, RewardNetworkManager, AchievementManager, IncentiveManager,
 * MultiplayerManager, CrossPromoClient), passing the activity as the only shared state, then calls
 * the superclass. Each override carries an @Inject annotation naming where its body goes:
 * START_OF_METHOD for every hook except onCreate, which uses END_OF_METHOD. Three paths can return
 * early and skip the superclass: sendBroadcast for the INVOKE and host-app actions, onBackPressed
 * when a handler consumes the press, and startActivity when FGLReceiver intercepts the intent.
 */
package com.sysafen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sysafen.enhance.injection.tools.Inject;
import com.sysafen.enhance.injection.tools.InjectionMethod;
import com.sysafen.enhance.injection.tools.InsertionLocation;
import com.sysafen.sdk.achievement.AchievementManager;
import com.sysafen.sdk.crosspromo.CrossPromoClient;
import com.sysafen.sdk.incentive.IncentiveManager;
import com.sysafen.sdk.multiplayer.MultiplayerManager;
import com.sysafen.sdk.showRewarded.RewardNetworkManager;
import com.sysafen.sdk.tools.InjectionUtils;

public class FGLInjectionTemplate extends Activity
{
	/**
	 * The action is compared with the constant on the left, so an intent with a null action falls
	 * through to the system broadcast, while a null intent throws a NullPointerException at the
	 * first getAction call.
	 */
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	public void sendBroadcast(Intent intent, final String receiverPermission)
	{
		// The INVOKE action never reaches the system broadcast and is handled in-process.
		if("com.sysafen.INVOKE".equals(intent.getAction()))
		{
			//emulate the receive locally instead of broadcasting
			FGLReceiver.emulateReceive(this, intent);
			return;
		}
		else if("com.sysafen.HOSTAPP_INITIALIZE".equals(intent.getAction()) ||
				"com.sysafen.HOSTAPP_PAUSE".equals(intent.getAction()) ||
				"com.sysafen.HOSTAPP_RESUME".equals(intent.getAction()))
		{
			// The three host-app lifecycle actions are dropped outright: no local receiver sees
			// them and the superclass is never called.
			return;
		}
		
		// The END_INJECTION call sits after both early returns, so only intents passed on to the
		// system reach it.
		InjectionUtils.END_INJECTION();
		super.sendBroadcast(intent, receiverPermission);
	}

	/**
	 * Routes actions the same way as the overload that takes a permission, so a change to one
	 * branch must be made in both.
	 */
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	public void sendBroadcast(Intent intent)
	{
		if("com.sysafen.INVOKE".equals(intent.getAction()))
		{
			//emulate the receive locally instead of broadcasting
			FGLReceiver.emulateReceive(this, intent);
			return;
		}
		else if("com.sysafen.HOSTAPP_INITIALIZE".equals(intent.getAction()) ||
				"com.sysafen.HOSTAPP_PAUSE".equals(intent.getAction()) ||
				"com.sysafen.HOSTAPP_RESUME".equals(intent.getAction()))
		{
			return;
		}
		
		InjectionUtils.END_INJECTION();
		super.sendBroadcast(intent);
	}

	//onResume injection point
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	protected void onResume()
	{
		// FGLReceiver is notified first here, but in onPause RewardNetworkManager goes first;
		// CrossPromoClient gets resume, create and destroy but no pause.
		FGLReceiver.onResume(this);
		RewardNetworkManager.onResumeStatic(this);
		AchievementManager.onResume(this);
		IncentiveManager.onResume(this);
		MultiplayerManager.onResume(this);
		CrossPromoClient.onResume(this);
		
		InjectionUtils.END_INJECTION();
		super.onResume();
	}

	//onPause injection point
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	protected void onPause()
	{
		// RewardNetworkManager is called before FGLReceiver, the reverse of the order used in
		// onResume.
		RewardNetworkManager.onPauseStatic(this);
		FGLReceiver.onPause(this);
		AchievementManager.onPause(this);
		IncentiveManager.onPause(this);
		MultiplayerManager.onPause(this);
		
		InjectionUtils.END_INJECTION();
		super.onPause();
	}

	//onCreate injection point
	@Override
	@Inject(insertion=InsertionLocation.END_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	protected void onCreate(Bundle savedInstanceState)
	{
		// Every manager runs here before super.onCreate, and this hook alone is annotated
		// END_OF_METHOD.
		FGLReceiver.onCreate(this);
		RewardNetworkManager.onCreateStatic(this);
		AchievementManager.onCreate(this);
		IncentiveManager.onCreate(this);
		MultiplayerManager.onCreate(this);
		CrossPromoClient.onCreate(this);
		
		InjectionUtils.END_INJECTION();
		super.onCreate(savedInstanceState);
	}

	//onDestroy injection point
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	protected void onDestroy()
	{
		// Only four managers get destroy; RewardNetworkManager and AchievementManager have no hook
		// here.
		FGLReceiver.onDestroy(this);
		IncentiveManager.onDestroy(this);
		MultiplayerManager.onDestroy(this);
		CrossPromoClient.onDestroy(this);

		InjectionUtils.END_INJECTION();
		super.onDestroy();
	}

	//onStart injection point
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	protected void onStart()
	{
		// onStart and onStop both notify the same four managers, and neither includes
		// RewardNetworkManager or CrossPromoClient.
		FGLReceiver.onStart(this);
		AchievementManager.onStart(this);
		IncentiveManager.onStart(this);
		MultiplayerManager.onStart(this);
		
		InjectionUtils.END_INJECTION();
		super.onStart();		
	}

	//onStop injection point
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	protected void onStop()
	{
		FGLReceiver.onStop(this);
		AchievementManager.onStop(this);
		IncentiveManager.onStop(this);
		MultiplayerManager.onStop(this);
		
		InjectionUtils.END_INJECTION();
		super.onStop();
	}

	//onConfigurationChanged injection point
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Only the reward and achievement managers receive configuration changes.
		RewardNetworkManager.onConfigurationChangedStatic(this, newConfig);
		AchievementManager.onConfigurationChanged(this, newConfig);
		
		InjectionUtils.END_INJECTION();
		super.onConfigurationChanged(newConfig);
	}
	
	//onNewIntent injection point
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	public void onNewIntent(Intent intent)
	{
		AchievementManager.onNewIntent(this, intent);
		
		InjectionUtils.END_INJECTION();
		super.onNewIntent(intent);
	}

	//onBackPressed injection point. if any handler consumes the event, return immediately
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	public void onBackPressed()
	{
		// The || chain short-circuits: if FGLReceiver returns true, RewardNetworkManager and
		// AchievementManager are never asked and super.onBackPressed is skipped.
		boolean bHandled = (FGLReceiver.onBackPressed(this) ||
				RewardNetworkManager.onBackPressedStatic(this) ||
				AchievementManager.onBackPressed(this));
		if(bHandled)
			return;
		
		InjectionUtils.END_INJECTION();
		super.onBackPressed();
	}

	//onActivityResult injection point
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// All three managers see every result, because no requestCode filtering happens here.
		FGLReceiver.onActivityResult(this, requestCode, resultCode, data);
		RewardNetworkManager.onActivityResultStatic(this, requestCode, resultCode, data);
		AchievementManager.onActivityResult(this, requestCode, resultCode, data);
		
		InjectionUtils.END_INJECTION();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//startActivity injection point.  if the intent is intercepted, abort the original activity start
	@Override
	@Inject(insertion=InsertionLocation.START_OF_METHOD, method=InjectionMethod.INSERT_OR_APPEND)
	public void startActivity(Intent intent)
	{
		// A true return drops the launch entirely, so the superclass never sees the intent.
		if(FGLReceiver.interceptIntent(this, intent))
			return;
		
		InjectionUtils.END_INJECTION();
		super.startActivity(intent);
	}
}
