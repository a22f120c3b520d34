/*
 * Background job that gets a Google OAuth token for an account and mails the activity's saved
 * drawing files through GMailOauthSender. It reports each outcome to the activity's
 * mProgressHandler as a message code: 10 after a successful send, 20 on general failures, 50 on
 * AuthenticationFailedException and 70 on MessagingException. The constructor loads mail settings
 * from shared preferences and prepares a DB adapter. doInBackground then calls fetchToken and, if
 * a token arrives, sendEmailThroughGmail. After a successful send, each listed file is removed
 * from storage and its row from the database.
 */
package com.talbemex.draw2mymail;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.File;
import java.io.IOException;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

public class GetUsernameTask extends AsyncTask<Void, Void, Void> {
	String TAG = "GetUsernameTask";
	MyAdActivity mActivity;
	String mScope;
	String mEmail;
	Handler mHandler;
	Context myAppContex;
	MailSettings mailSettings;
	private boolean mailSendStatus;
	private boolean networkError;
	public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;
	private String aFilepath;

	String[] arrFilePath = null;
	String body;
	String gMailToken;
	SharedPreferences mySharedPreferences;
	private int numOfPhotosToUpload = 0;
	DBAdapter dbAdapter;

	GMailOauthSender gMailOauthSender;

	GetUsernameTask(MyAdActivity activity, String email, String scope,
			String aAbsoluteFilepath,
			String body, Context context, Handler handler) {
		this.mActivity = activity;
		this.mScope = scope;
		this.mEmail = email;
		this.mHandler = handler;
		this.aFilepath = aAbsoluteFilepath;
		this.myAppContex = context;
		mailSettings = new MailSettings();
		this.body = body;
		Log.e(TAG, "EMAIL" + mEmail);
		mySharedPreferences = mActivity.getSharedPreferences(
				Utility.Draw2MyMail_PREF, Context.MODE_PRIVATE);
		// Fills mailSettings from preferences; the host, port, sender and recipients used when
		// sending all come from here.
		Utility.getMailSettings(mailSettings, mySharedPreferences);
		dbAdapter = new DBAdapter(mActivity.getBaseContext());
		gMailOauthSender = new GMailOauthSender();

	}

	/**
	 * Executes the asynchronous job. This runs when you call execute() on the
	 * AsyncTask instance.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// fetchToken returns null after handling an auth error itself, so in that case nothing
			// is sent.
			String token = fetchToken();
			if (token != null) {
				Log.e(TAG, "token   received");
				gMailToken = token;
				Log.e(TAG, "TOKEN FOUND");
				sendEmailThroughGmail(body);
			}
		} catch (IOException e) {
			// An IOException while fetching the token is reported as code 20.
			mActivity.mProgressHandler.sendEmptyMessage(20);
			Log.e(TAG, "IOException " + e.getMessage());
		}
		return null;
	}

	/**
	 * Gets an authentication token from Google and handles any
	 * GoogleAuthException that may occur.
	 */
	protected String fetchToken() throws IOException {
		try {
			Log.e(TAG, "fetch token called");
			Account account = new Account(mEmail, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
			// getToken does blocking network work, which is why it runs inside doInBackground.
			return GoogleAuthUtil.getToken(mActivity, account, mScope);
		} catch(UserRecoverableAuthException userRecoverableException) {		
			//call activity here to get authorization
			Log.e(TAG, "UserRecoverableAuthException "
					+ userRecoverableException);
			// The activity is given the exception to resolve. null is returned below, so no mail
			// is sent on this run.
			mActivity.handleException(userRecoverableException);
		} catch(GoogleAuthException fatalException){		
			Log.e(TAG,"GoogleAuthException ");
			mActivity.mProgressHandler.sendEmptyMessage(20);
		}
		return null;
	}

	void sendEmailThroughGmail(String messageText) {
		mailSendStatus = false;
		networkError = false;
		GMailOauthSender gMail = new GMailOauthSender();
		gMail.setHost(mailSettings.smtpHostName);
		gMail.setPort(mailSettings.smtpPortNum);
		String strTo = mailSettings.recepEmailId + ';';
		String[] strSplittedTo = strTo.split(";");

		// Refreshes mActivity.mFilesListPath, which both the attachment loop and the deletion loop
		// below read.
		mActivity.getFilesList();

		gMail.setTo(strSplittedTo);
		gMail.setFrom(mailSettings.selfEmailId);
		gMail.setSubject("Draw and Message");
		gMail.setUser(mailSettings.selfEmailId);
		String strAppMsg = messageText + "\n";

		try {
			boolean result = false;
			if (null != mActivity.mFilesListPath
					&& mActivity.mFilesListPath.length > 0) {
				Log.i(TAG, "Sending drawing files..");
				
				
				int drawingCount = 0;
				try {
					// If open throws SQLiteException, the loop is skipped, drawingCount stays 0
					// and no mail is sent.
					dbAdapter.open();
					for (String filepath : mActivity.mFilesListPath) {
						File drawingFileObj = new File(filepath);
						
						// Missing files are skipped and not counted; drawingCount alone decides
						// whether a send is tried.
						if(drawingFileObj.exists()){
							drawingCount++; 
							
							gMail.addAttachment(filepath, drawingFileObj.getName());
						}else
							Log.w(TAG, filepath + " does not exist on the mobile storage.");
					}
					dbAdapter.close();
				} catch (SQLiteException sqle) {
					sqle.printStackTrace();
				}
				
				if(drawingCount > 0){
					gMail.setBody(strAppMsg);
					try {
						result = gMail.sendMail(gMailToken);
						Log.d(TAG, "drawing sent : " + result);
						
						// Cleanup runs only after a confirmed send. It walks every listed path,
						// including ones skipped as missing, and removes the DB row for each file
						// name.
						if (result) {
							try{
								dbAdapter.open();
								for (String fileName : mActivity.mFilesListPath) {
									
									File deleteFile = new File(fileName);
									if(deleteFile.exists()){
										boolean deletion = deleteFile.delete();
										Log.i(TAG, fileName + (deletion ?  " deleted from mobile storage." : " could not be deleted."));
									}
									
									dbAdapter.deleteFile(deleteFile.getName());
									Log.i(TAG, deleteFile.getName() + " deleted from DB.");
									
								}
								dbAdapter.close();				
				
							}catch(SQLiteException sqle){
								Log.d(TAG, "Opening the SQLite DB failed!");
								sqle.printStackTrace();
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else{
					Log.w(TAG, "mFilesListpath is null");
				}
				

				// Posted only when the file list was non-empty. With no existing files, result
				// stays false and 20 is sent. With a null or empty list, no code is posted at all.
				if (result) {
					mActivity.mProgressHandler.sendEmptyMessage(10);
				} else {
					mActivity.mProgressHandler.sendEmptyMessage(20);
				}
				// When the "pwd_check_box" preference is false (it defaults to true), the stored
				// self_email_pwd value is overwritten after every attempt.
				if (!mySharedPreferences.getBoolean("pwd_check_box", true))
					mySharedPreferences.edit().putString("self_email_pwd", "")
							.commit();
			}

		} catch (AuthenticationFailedException e) {
			Log.i(TAG, "Could not send email,Authentication failed!");
			mActivity.mProgressHandler.sendEmptyMessage(50);
			e.printStackTrace();
		} catch (MessagingException e) {
			networkError = true;
			Log.i(TAG, "Could not send email, network error!");
			mActivity.mProgressHandler.sendEmptyMessage(70);
			e.printStackTrace();
		} catch (Exception e) {
			Log.i(TAG, "Could not send email");
			e.printStackTrace();
			mActivity.mProgressHandler.sendEmptyMessage(20);
		}

	}

}
