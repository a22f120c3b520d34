/*
 * Keeps one shared interstitial ad for the app. It loads the ad, shows it either after a delay or
 * at once, and can queue the next ad to load after one is shown. All of this runs through a single
 * instance and its shared `interstitial` and `activity` fields. `loadAd` must run before any show
 * method can do anything, since `interstitial` starts out null. Each public method returns early
 * when `Utility.GOOGLE_ADS_SUPPORTED` is false. After a show, a `LOAD_AD` message goes to a
 * background handler thread, which hops back to the UI thread to reload.
 */
package com.talbemex.draw2mymail;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class AdSinglton {

	/**
	 * Message code that `MyHandler` reacts to; any other code it receives is ignored.
	 */
	private final static int LOAD_AD = 101;
	private String adUnitId;
	public InterstitialAd interstitial;
	public boolean adDisplay;
	public boolean adStartupDisplay=true;
	public boolean adLoginDisplay=true;
	public boolean adSettingsDisplay;
	public boolean adLoginShown;
	private MyAdListener adListener;
	/**
	 * Set by each public method to the activity passed in. The handler reloads through whichever
	 * activity was set last.
	 */
	private Activity activity;
	private Activity activityLogin;
	private Activity activitySettings;
	private Timer timer;
	private boolean adLoaded;
	private String testDevice;

	private static final String TAG="AdSinglton";
	private static AdSinglton instance;
	private MyHandler mHandler;

	/**
	 * Starts a dedicated looper thread for `MyHandler` and reads the ad unit id from string
	 * resources.
	 */
	private  AdSinglton(Context context) {

		HandlerThread ht=new HandlerThread("AdSinglton");
		ht.start();
		 
		mHandler=new MyHandler(ht.getLooper());
		adUnitId=context.getString(R.string.adUnitId);
	}

	/**
	 * Created lazily on the first call, using that call's context; later calls ignore their
	 * context argument.
	 */
	public static AdSinglton getInstance(Context context){
		if(instance==null){
			instance=new AdSinglton(context);
		}
		return instance;
	}


	/**
	 * Builds a new `InterstitialAd` on every call and replaces the previous one, so an ad that was
	 * loaded but never shown is dropped. Loading is asynchronous; `MyAdListener` only logs the
	 * result.
	 */
	public void loadAd(Activity activity){
		if(!Utility.GOOGLE_ADS_SUPPORTED)return;
		if(instance!=null){
			this.activity=activity;
			adLoaded=true;
			Log.d(TAG, "loadAd..");
			
				interstitial = new InterstitialAd(activity);
				interstitial.setAdUnitId(adUnitId);
			 
				adListener = new MyAdListener();

				interstitial.setAdListener(adListener);
				
				AdRequest.Builder adRequest = new AdRequest.Builder();

				if(!interstitial.isLoaded()){
					interstitial.loadAd(adRequest.build());
					Log.d(TAG,"AD IS LOADED");
				}
			

		}
	}


	/**
	 * Waits `delay` ms on a `Timer` thread, then shows the ad on the UI thread if it is ready.
	 * Unlike `showAdLoadNext`, it queues no reload.
	 */
	public void showAd(final Activity activity,long delay){
		Log.d(TAG, "showAd");

		if(!Utility.GOOGLE_ADS_SUPPORTED)return;

		this.activity=activity;
		final Timer timer=new Timer();
		this.timer=timer;

		timer.schedule(new TimerTask() {			 
			@Override
			public void run() {			
				// Each call has its own timer with this one task; its thread ends here.
				timer.cancel();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// The `isFinishing` check keeps an ad from opening over an activity that
						// is closing.
						if(interstitial!=null && interstitial.isLoaded() && !activity.isFinishing()){						
							 
							interstitial.show();				
							
						}
					}
				});			

			}
		}, delay);
	}


	/**
	 * Shows the ad at once if it is already loaded and then queues the next load. If it is not
	 * loaded, nothing happens and nothing retries.
	 */
	public void displayInterstitial(final Activity activity) {
		Log.d(TAG, "displayInterstitial");

		if(!Utility.GOOGLE_ADS_SUPPORTED)return;

		this.activity=activity;

		activity.runOnUiThread(new Runnable() {				 
			public void run() {	 
				if(interstitial==null ){

					return;
				}
				if(interstitial.isLoaded()){
					Log.d(TAG, "AdShow()...");
						
					interstitial.show();		
					// Goes to the background looper; `handleMessage` then runs `loadAd` back on
					// the UI thread.
					mHandler.obtainMessage(LOAD_AD).sendToTarget();
				
				}
			}
		});
	}
	
	/**
	 * Same delayed flow as `showAd`, but after a successful show it also queues `LOAD_AD` so the
	 * next ad begins loading.
	 */
	public void showAdLoadNext(final Activity activity,long delay){
		Log.d(TAG, "showAdLoadNext");

		if(!Utility.GOOGLE_ADS_SUPPORTED)return;

		this.activity=activity;
		final Timer timer=new Timer();
		this.timer=timer;

		timer.schedule(new TimerTask() {			 
			@Override
			public void run() {			
				// Each call has its own timer with this one task; its thread ends here.
				timer.cancel();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if(interstitial!=null && interstitial.isLoaded() && !activity.isFinishing()){															 
							interstitial.show();		
							mHandler.obtainMessage(LOAD_AD).sendToTarget();
						}
					}
				});			

			}
		}, delay);
	}


	/**
	 * Only logs each ad lifecycle event. It changes no fields, so load state is read from
	 * `interstitial.isLoaded()`.
	 */
	class MyAdListener extends AdListener {

	

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			Log.d(TAG, "AdClosed...");
		 
		}


		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			Log.d(TAG, "AdFailedToLoad...");			 
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			Log.d(TAG, "AdLeftApplication...");			 
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			
			Log.d(TAG, "AdLoaded...");		
			
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			
			Log.d(TAG, "AdOpened...");		 
		}


	}
	
	// Reloads the next interstitial on the UI thread after one has been shown
	class MyHandler extends Handler{
		public MyHandler(Looper looper) {
			super(looper);
			 
		}	
		@Override
		public void handleMessage(Message msg) {
			
			// Reads the current `activity` field, which may be a newer activity than the one that
			// showed the ad.
			if(msg.what==LOAD_AD && !activity.isFinishing()){
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						loadAd(activity);
					}
				});
			}
		}
	}
}
