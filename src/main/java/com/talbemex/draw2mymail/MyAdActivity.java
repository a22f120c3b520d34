/*
 * Sends the drawings stored in the database by e-mail from a background thread, shows progress,
 * and then returns to the drawing screen. onCreate loads the mail settings from shared preferences
 * and starts a worker thread. When location is enabled in resources, the worker first gets a
 * recent network location for the message body, either reusing the last fix or waiting for one on
 * its own looper. SendEmail then either hands off to a token task through myHandler when Gmail
 * login is set, or sends over SMTP with the listed files attached and deletes them after success.
 * Results reach the screen as mProgressHandler codes 10, 20, 50, 60 and 70, while a timer checks
 * connectivity every 30 seconds until a send attempt finishes or a network error is recorded.
 */
package com.talbemex.draw2mymail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

public class MyAdActivity extends AppCompatActivity {

	private String adUnitId;
	private AdListener adListener;
	private IntentFilter mIntentFilter;
	/**
	 * Action the receiver is registered for; onReceive takes no action when it arrives.
	 */
	final String ACTION_SEND_AD_CLICK = "WhizCapture_Ad_Click";
	private String aFilepath;
	private MyAdActivity activity;
	/**
	 * Id passed to showDialog; onCreateDialog builds the network information dialog only for this
	 * value.
	 */
	private final int DIALOG_INFO = 1;
	/**
	 * Set true once SendEmail finishes its attachment branch, whether or not the mail went out;
	 * together with networkError it makes the timer cancel itself.
	 */
	private boolean mailSendStatus ;
	/**
	 * Set when the SMTP send throws a MessagingException that is not an authentication failure; it
	 * also stops the timer.
	 */
	private boolean networkError;
	 /**
	  * Text for the info dialog, written by the timer task just before it shows the dialog.
	  */
	 String infoString = "";
	 private   ProgressBar progressBar ;
	 private   TextView textMessage ;
	 private DBAdapter dbAdapter;
	 /**
	  * Kept in a field because the Gmail path reads it later in myHandler, after SendEmail has
	  * returned.
	  */
	 String body;
	private   Timer timer;
	final String TAG = "WhizCapture-Capture";

	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	private Geocoder geocoder;
	private double latitude;
	private double longitude;
	/**
	 * Bound to the worker thread's looper while a location fix is awaited; quitting that looper
	 * lets sendEmailWithLocation return.
	 */
	private Handler mLocationHandler;
	boolean bIndividualPhoto;
	GetUsernameTask getUsernameTask;
    String SCOPE = "oauth2:https://mail.google.com/";
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;
	/**
	 * Message code that makes myHandler create and run GetUsernameTask.
	 */
	private static final int FETCH_TOKEN_START = 1003;
	SharedPreferences mySharedPreferences;
	/**
	 * Filled by getFilesList in parallel with mFilesListPath, where index i holds the file name
	 * and the folder plus separator plus name.
	 */
	private String[] mFilesListName;
	String[] mFilesListPath;
    /**
     * Row count from the last getFilesList call, used in the progress text and the success toast.
     */
    private int mFilesToSend;
	private MailSettings mailSettings;
	/**
	 * Created on the main thread, so it turns result codes posted by the worker into UI changes.
	 */
	Handler mProgressHandler;

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ACTION_SEND_AD_CLICK)) {
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_INFO is built; any other id returns null. Pressing Ok finishes the activity.
		Dialog adDialog = null;
		switch (id) {
		case DIALOG_INFO:
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Information");
			adb.setIcon(R.drawable.info);
			adb.setMessage(infoString);
			adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}

			});

			adDialog = adb.create();
			break;
		}

		return adDialog;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the timer starts, because its first run, 1 ms later, passes activity to
		// the network check.
		activity = this;
		checkNetworkEveryMinute();

		setContentView(R.layout.sending);

		mLocationListener=new MyLocationListener();
		dbAdapter = new DBAdapter(this);
		progressBar =  (ProgressBar) findViewById(R.id.progressBar);
		textMessage =  (TextView) findViewById(R.id.txtMsg);
		Intent intent = getIntent();
		// Only the value "Email" starts a send; any other value leaves the worker thread with
		// nothing to do.
		final String sendType = intent.getStringExtra(Utility.SEND_BY);
		mySharedPreferences = getSharedPreferences(Utility.Draw2MyMail_PREF, MODE_PRIVATE);

		mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings, mySharedPreferences);

		// Register the intent-filter
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_SEND_AD_CLICK);
		// Register the Receiver
		this.registerReceiver(mIntentReceiver, mIntentFilter);

		Thread sender = new Thread(new Runnable() {
			public void run() {
				// Do network operation
				if (sendType.equals("Email")) {

					String str = getResources().getString(
							R.string.is_location_enable);
					
					// Boolean.parseBoolean yields true only for "true" in any letter case, so any
					// other resource text sends without location.
					if (Boolean.parseBoolean(str) == true) {
						sendEmailWithLocation();
					} else {
						body = "Drawing note by Draw and Message.";
						SendEmail(body);
					}

				}
			}
		});
		mProgressHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if(msg.what == 10){

					showToastAndFinishActvity();
				}
				if(msg.what == 20){

					textMessage.setText("File not sent!");
					// The bar keeps its space in the layout.
					progressBar.setVisibility(View.INVISIBLE); 
					// The stored password is blanked after a failure only when pwd_check_box is
					// false; the default of true keeps it.
					if(!mySharedPreferences.getBoolean("pwd_check_box", true)){
						mySharedPreferences.edit().putString("self_email_pwd", "").commit();
					}

				}
				if(msg.what == 50){

					textMessage.setText("File not sent! Please check your Mail Settings or try to login to your e-mail account!");
					progressBar.setVisibility(View.INVISIBLE);
					if(!mySharedPreferences.getBoolean("pwd_check_box", true)){								
						mySharedPreferences.edit().putString("self_email_pwd", "").commit();
					}

				}
				if(msg.what == 70){

					textMessage.setText("Network error occurred, please check your internet connection");
					progressBar.setVisibility(View.INVISIBLE);
					if(!mySharedPreferences.getBoolean("pwd_check_box", true)){

						mySharedPreferences.edit().putString("self_email_pwd", "").commit();
					}

				}
				if(msg.what == 60){

					// For example, 1 gives "Sending 1 file..." and 3 gives "Sending 3 files..."; 0
					// also takes the singular form.
					String str = "Sending "+ mFilesToSend ;
					str = str + (mFilesToSend < 2? " file...":" files...");
					textMessage.setText(str);
				}
				
			}
			
		};
		// Started only after mProgressHandler exists, because getFilesList and SendEmail post to
		// it from this thread.
		sender.start();

	}

	public void onBackPressed() {

		Log.d(TAG, "DrawingActivity Start");
		// Back opens the drawing screen and finishes this activity instead of doing the default
		// back navigation.
		Intent intent = new Intent(this, DrawPadActivity.class);
		this.startActivity(intent);
		finish();
		return;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		// A fix still awaited is no longer wanted; the worker thread leaves its looper.
		if(mLocationManager!=null)
			mLocationManager.removeUpdates(mLocationListener);
		if(mLocationHandler!=null)
			mLocationHandler.getLooper().quit();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mIntentReceiver);
	}

	public String getFilePath() {
		return mailSettings.mailFilePath;
	}

	/* Get Files present in FILE table.
	 *    
	 * Files for which drawings are saved would be present
	 */
	void getFilesList() {
	
		Cursor cursor = null;
		
		Log.d(TAG, "getFilesList");
		
		try {
			dbAdapter.open();
			cursor = dbAdapter.getFiles(Utility.FILE_TYPE_DRAWING);
			int cnt = cursor.getCount();
			mFilesToSend = cnt;
			mProgressHandler.sendEmptyMessage(60);
			Log.d(TAG, "cursor count " +cnt);
			mFilesListName = new String[cnt];
			mFilesListPath = new String[cnt];
			
			if (cursor != null) {
				cursor.moveToFirst();
				for (int i = 0; i < cnt; i++) {
					mFilesListName[i] = cursor.getString(1);
					// Column 0 is the folder and column 1 the name; folder "/d" with name "a.png"
					// gives "/d/a.png".
					mFilesListPath[i] = cursor.getString(0) + File.separator + mFilesListName[i];
					Log.d(TAG, "DB file : " +mFilesListPath[i]);
					cursor.moveToNext();
				}
			}
		} catch (SQLiteException e) {
		e.printStackTrace();
	} finally {
		if (dbAdapter != null) {
			dbAdapter.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	}
	private void showToastAndFinishActvity() {

		// Called from mProgressHandler, which already runs on the UI thread, so the toast is shown
		// immediately.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                         // For example, 2 gives "2 files sent successfully."
                         String str = mFilesToSend+ " ";
                         str = str + ((mFilesToSend < 2 ? "file ":"files ")); 
                         str = str + "sent successfully.";
                         Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
					}
				
			
		});
		Intent intent=new Intent(MyAdActivity.this,DrawPadActivity.class);
		
		// SINGLE_TOP reuses a drawing screen already on top of the task instead of stacking a
		// second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	public void SendEmail(String body) {

		// Runs on the worker thread, either directly or from a location callback on that thread's
		// looper.
		this.body = body;
		

		// On the Gmail login path the send happens through GetUsernameTask, started from myHandler
		// on the main thread.
		boolean isGmailLogin = mySharedPreferences.getBoolean("is_gmail_login", false);
		if(isGmailLogin){
			Log.e(TAG, "get Token CALLed");
			myHandler.sendEmptyMessage(FETCH_TOKEN_START);
		}else{
			mailSendStatus = false;
			networkError = false;
			Mail mail = new Mail(mailSettings.selfEmailId,mailSettings.selfEmailPwd);
			mail.setHost(mailSettings.smtpHostName);
			mail.setPort(mailSettings.smtpPortNum);


			// The appended ";" means a single address also splits cleanly; "a@x;b@y" becomes
			// "a@x;b@y;", and split drops the trailing empty entry, giving two recipients.
			String str = mailSettings.recepEmailId+";";
			
			String[] toArr = str.split(";");
			// Must run before the attachment loop, which reads the arrays it fills.
			getFilesList();
			mail.setTo(toArr);
			mail.setFrom(mailSettings.selfEmailId);
			mail.setSubject("Draw and Message");

			
			String finalBody = body + "\n";

			try {

				boolean mailSent = false;
				boolean attachExists = false;

				// With no listed files the whole send block is skipped, so no result code is
				// posted and mailSendStatus stays false.
				if (mFilesListPath != null  && mFilesListPath.length > 0) {

					Log.i(TAG,"Sending drawing files..");

					try {
						dbAdapter.open();
						for (String path : mFilesListPath) {
							File file = new File(path);
							// Files missing from storage are logged and skipped; only existing
							// ones are attached.
							if(file.exists()) {
								attachExists = true;
								mail.addAttachment(path, file.getName());
							}
							else {
								Log.w(TAG,path + " does not exist on the mobile storage.");
							}

						}
						dbAdapter.close();
						
					} catch (SQLiteException e) {
						e.printStackTrace();
					}

					// Mail is sent only when at least one file was attached; otherwise mailSent
					// stays false and code 20 is posted.
					if(attachExists) {
						mail.setBody(finalBody);
						try {
							mailSent = mail.send();
							Log.d(TAG,"drawing sent : "+mailSent);
							if (mailSent) {
								try {
									dbAdapter.open();
									// Delete the drawing files from mobile storage folder.
									// Delete the file entries from DB.
									

									for(String path : mFilesListPath) {
										File file = new File(path);
										if(file.exists()) {
											boolean deleteRes = file.delete();
											Log.i(TAG,path + (deleteRes?" deleted from mobile storage.":" could not be deleted."));							
										}

										// The row is removed by file name even when the file
										// itself was already missing.
										dbAdapter.deleteFile(file.getName());
										Log.i(TAG, file.getName()+ " deleted from DB.");
										
									}

									dbAdapter.close();
								} catch (SQLiteException e) {
									Log.d(TAG,"Opening the SQLite DB failed!");
									e.printStackTrace();
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
							// Rethrown so the outer catch blocks pick the result code.
							throw e;
						}
					}
					else{
						Log.w(TAG,"mFilesListpath is null");
					}

					// Lets the timer stop on its next run.
					mailSendStatus = true;
					if (mailSent) {
						mProgressHandler.sendEmptyMessage(10);
					}

					else
					{
						mProgressHandler.sendEmptyMessage(20);
					}
					if(!mySharedPreferences.getBoolean("pwd_check_box", true)){
						mySharedPreferences.edit().putString("self_email_pwd", "").commit();
					}
				}
			} 

			catch (AuthenticationFailedException e) {
				Log.i(TAG, "Could not send email,Authentication failed!");
                mProgressHandler.sendEmptyMessage(50);
				e.printStackTrace();
			}
			
			catch(MessagingException e) {
				networkError = true;
				Log.i(TAG, "Could not send email, network error!");
				mProgressHandler.sendEmptyMessage(70);
				e.printStackTrace();
				
			}
			catch (Exception e) {
				Log.i(TAG, "Could not send email");
				e.printStackTrace();
				mProgressHandler.sendEmptyMessage(20);
			}
			
		}
		

	}

	public void sendEmailWithLocation()
	{
		Log.i(TAG,"sendEmailWithLocation: ");
		// A last network fix is reused only if it is younger than the resource limit in minutes. A
		// limit of 5 allows 300000 ms, and Math.abs accepts fix times slightly ahead of the clock.
		// Otherwise the method waits for a fresh fix.
		mLocationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location=mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(location != null){
			
		long locationTime = location.getTime(); // return value of time in milliseconds
		long currentTime = System.currentTimeMillis(); // return current time in milliseconds

		long diffInMilliSec = Math.abs(currentTime -locationTime);
		int l = Integer.parseInt(getResources().getString(
				R.string.time_span_for_location_limit));
		if(diffInMilliSec < l*60*1000)
		{
			body="Drawing note by Draw and Message. @: "+getAddress(location)+",  "+buildLocationUrl(location);
                SendEmail(body);

		}
		else
		{
			try {
				// Location callbacks arrive on the calling thread's looper, so this worker thread
				// is given one. Looper.loop then blocks until the listener or onDestroy quits it.
				Looper.prepare();
				mLocationHandler=new Handler();
				// Asks for updates every 2 minutes with no minimum distance; the listener stops
				// them after the first fix.
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2*60*1000, 0, mLocationListener);
				Looper.loop();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		}else{
		try {
			Looper.prepare();
			mLocationHandler=new Handler();
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2*60*1000, 0, mLocationListener);
			Looper.loop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	/**
	 * Sends exactly once per wait: on a fix with the address and map link, or without location
	 * when the provider is disabled. It removes updates and quits the looper first; SendEmail
	 * still runs inside this callback on the worker thread, because quit takes effect after the
	 * current message.
	 */
	class MyLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location location) {
			mLocationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
			body="Drawing note by Draw and Message. @: "+getAddress(location)+", "+buildLocationUrl(location);
			mLocationManager.removeUpdates(mLocationListener);
			if(mLocationHandler!=null)
			{
				mLocationHandler.getLooper().quit();
			}
                       SendEmail(body);

		}

		@Override
		public void onProviderDisabled(String provider) {
			mLocationManager.removeUpdates(mLocationListener);
			if(mLocationHandler!=null)
			{
				mLocationHandler.getLooper().quit();
			}
			SendEmail("Drawing note by Draw and Message.");
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	/*
	 * return address from longitude and latitude
	 */

	String getAddress(Location location)
	{
		// Joins the address lines of the first geocoder result with ", ", so "1 Main St" and
		// "Springfield" become "1 Main St, Springfield". A geocoder exception or an empty result
		// gives "No Address Found". The latitude and longitude fields are also updated.
		String address="";
		latitude=location.getLatitude();
		longitude=location.getLongitude();
		List<Address> addresses=null;
		geocoder=new Geocoder(this);
		try {
			addresses=geocoder.getFromLocation(latitude, longitude,1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(IllegalArgumentException e){
			e.printStackTrace();
		}

		if(addresses != null && addresses.size() != 0){
			Address obj=addresses.get(0);

			for(int i=0;i<=obj.getMaxAddressLineIndex();i++)
			{
				if(i==0)
				{
					address+=obj.getAddressLine(i);
				}
				else
				{
					address+=", "+obj.getAddressLine(i);
				}

			}
		}
		else
		{
			if(address.isEmpty()){
				address="No Address Found";
			}
		}
		return address;

	}

	/*
	 * return Google map url
	 */
	public String buildLocationUrl(Location location) {
		// Builds a map link with the fix as the destination, using the default toString of each
		// double.
		String str="http://maps.google.com/maps?daddr="+location.getLatitude()+","+location.getLongitude();
		return str;

	}
    public boolean DeleteFiles() {
    	// Clears the saved mailFilePath, then deletes each listed file and its row. mFilesListName
    	// must already be filled by getFilesList. Only the last file's delete result is returned,
    	// and false when the list is empty.
    	boolean bDelete = false;
		Log.i(TAG,"DeleteFiles enter");
		// Reset the settings
    	mailSettings.mailFilePath = "";
        Utility.setMailSettings(mailSettings, mySharedPreferences);
        
        try {
        	dbAdapter.open();
			for (int i = 0; i < mFilesListName.length; i++) {
				File file = new File(mFilesListPath[i]);
                bDelete =  file.delete();
                Log.i(TAG,mFilesListName[i] + (bDelete?" deleted from storage":" not found in the storage"));	
                dbAdapter.deleteFile(mFilesListName[i]);
                Log.i(TAG, file.getName()+ " deleted from memory.");
			}

			dbAdapter.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
        
		return bDelete;
	}
	public void DoAdclick() {
		Log.i(TAG,"DoAdclick");
		try {
			// Blocks the calling thread for one second.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}


	/**
	 * Logs each ad event after the default AdListener handling.
	 */
	class MyAdListener extends AdListener{
		

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			Log.d(TAG, "AdClosed...");
		}

		@Override
		public void onAdFailedToLoad(int error) {
			super.onAdFailedToLoad(error);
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
	
	private void checkNetworkEveryMinute() {
		
	   timer = new Timer();
		// The first run comes after 1 ms, then one every 30000 ms. When there is no network, the
		// info dialog is shown on the UI thread, and its Ok button finishes the activity. Once a
		// send attempt completes or a network error is recorded, the task cancels the timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if ( !mailSendStatus	&& !networkError ) {
					boolean isNetworkAvailable = Utility.isNetworkAvailable(activity);
					if (!isNetworkAvailable) {
						infoString = "Network is not available! Pleas try later.";
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.showDialog(DIALOG_INFO);
							}
						});
					}
				} else {
					timer.cancel();
				}
			}
		}, 1, 30000);
	}

	
	public void handleException(final Exception e) {

		// Code 20 is posted first so the screen shows the failure. A Play services error then gets
		// its standard dialog, and a recoverable auth error launches its recovery intent with
		// request code 1001. Other exception types get only code 20.
		mProgressHandler.sendEmptyMessage(20);
		Log.e("", "HANDLE EXCEPTION CALLED");

		runOnUiThread(new Runnable() {

			public void run() {
				if (e instanceof GooglePlayServicesAvailabilityException) {
					Log.e("",
							"GooglePlayServicesAvailabilityException occus...");
					// Show a dialog created by Google Play services for the error status
					int statusCode = ((GooglePlayServicesAvailabilityException) e)
							.getConnectionStatusCode();
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
							MyAdActivity.this,
							REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
					dialog.show();
				} else if (e instanceof UserRecoverableAuthException) {
					Log.e("", "UserRecoverableAuthException occus...");
					// Forward the user to the recovery activity supplied by the exception.
					Intent intent = ((UserRecoverableAuthException) e).getIntent();
					startActivityForResult(intent,
							REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
				}
			}
		});


	}


	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {


		switch(requestCode){

		case REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR:
			// A successful recovery retries the token fetch; a cancelled one returns to the
			// drawing screen.
			if (resultCode == RESULT_OK) {
				myHandler.sendEmptyMessage(FETCH_TOKEN_START);
			}
			else{
				Log.e(TAG, "RESULT FALSE........");
				Intent intent=new Intent(MyAdActivity.this,DrawPadActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
			break;
		
		}
	}

	/**
	 * This field is set up while the activity is built on the main thread, so its messages run
	 * there. The task receives the current body field, so SendEmail must set body before posting
	 * FETCH_TOKEN_START.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what == FETCH_TOKEN_START){
				getUsernameTask = new GetUsernameTask(MyAdActivity.this, mailSettings.selfEmailId, SCOPE,aFilepath,body,getApplicationContext(),myHandler);
				getUsernameTask.execute();

			}

		}


	};

}
