/*
 * Holds the preference file name, keys and process-wide flags that the screens share. It also has
 * helpers that copy the mail settings and the pencil and eraser thicknesses to and from
 * SharedPreferences. Each getter reads the same key that its setter writes, so a key renamed on
 * one side must be renamed on the other. It also checks whether the device has a connected
 * network.
 */
package com.talbemex.draw2mymail;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names, flags and stored settings shared by every screen.
 */
public class Utility {

	public static final String Draw2MyMail_PREF = "Draw2MyMail_PREF";
	public static final String SEND_BY = "send_by";
	public static final String MAIL_FILEPATH = "mail_filepath";
	public static final String FILE_TYPE_DRAWING = "drawing";

	/**
	 * These flags are public, static and not final, so any screen can change them for the whole
	 * process.
	 */
	public static boolean GOOGLE_ADS_SUPPORTED = true;
	public static boolean isSettingShownOnFirstStartup = false;
	public static boolean SHOW_ADS = true;

	/**
	 * These values are returned until the user stores a thickness of their own.
	 */
	private static final int DEFAULT_PENCIL_THICKNESS = 2;
	private static final int DEFAULT_ERASER_THICKNESS = 5;

	/**
	 * Loads every field of mailSettings; a field never stored is blank.
	 */
	public static void getMailSettings(MailSettings mailSettings, SharedPreferences preferences) {
		mailSettings.smtpHostName = preferences.getString("smtp_host_name", "");
		mailSettings.smtpPortNum = preferences.getString("smtp_port_num", "");
		mailSettings.selfEmailId = preferences.getString("self_email_id", "");
		mailSettings.selfEmailPwd = preferences.getString("self_email_pwd", "");
		mailSettings.recepEmailId = preferences.getString("recep_email_id", "");
		// A server choice that was never stored reads as 0.
		mailSettings.selectedSmptServer = preferences.getInt("selected_smtp_server", 0);
		mailSettings.mailFilePath = preferences.getString("mail_file_path", "");
	}

	/**
	 * Writes every field of mailSettings in one editor, so it pairs field for field with
	 * getMailSettings.
	 */
	public static void setMailSettings(MailSettings mailSettings, SharedPreferences preferences) {
		Editor editor = preferences.edit();
		editor.putString("smtp_host_name", mailSettings.smtpHostName);
		editor.putString("smtp_port_num", mailSettings.smtpPortNum);
		editor.putString("self_email_id", mailSettings.selfEmailId);
		editor.putString("self_email_pwd", mailSettings.selfEmailPwd);
		editor.putString("recep_email_id", mailSettings.recepEmailId);
		editor.putInt("selected_smtp_server", mailSettings.selectedSmptServer);
		editor.putString("mail_file_path", mailSettings.mailFilePath);
		// Unlike apply, commit writes before it returns, so a read made right after sees the new
		// values.
		editor.commit();
	}

	public static int getPencilStrokeTickness(SharedPreferences preferences) {
		// Falls back to 2 when no pencil thickness is stored; the eraser getter below falls back
		// to 5 in the same way.
		return preferences.getInt("pencil_thickness", DEFAULT_PENCIL_THICKNESS);
	}

	public static void setPencilStrokethickness(int thickness, SharedPreferences preferences) {
		preferences.edit().putInt("pencil_thickness", thickness).commit();
	}

	public static int getEraserStrokeTickness(SharedPreferences preferences) {
		return preferences.getInt("eraser_thickness", DEFAULT_ERASER_THICKNESS);
	}

	public static void setEraserStrokethickness(int thickness, SharedPreferences preferences) {
		preferences.edit().putInt("eraser_thickness", thickness).commit();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// There is no active network when getActiveNetworkInfo returns null; that case, and a
		// network that is present but not connected, both give false.
		return networkInfo != null && networkInfo.isConnected();
	}
}
