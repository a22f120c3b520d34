/*
 * Hosts a drawing pad whose picture can be saved as a JPEG and handed off for mailing. onCreate
 * checks the SMTP settings, builds the ScratchPad (reloading any image left at a fixed
 * external-storage path) and wires the pencil-config, clear, eraser and mail buttons. Pressing
 * mail runs a chain of numbered dialogs: a settings check, then an optional password prompt, then
 * the recipient dialog, then saveDrawing and SendEmail. SharedPreferences and the shared
 * MailSettings object carry settings between dialogs. infoString is the message buffer that every
 * information dialog reads.
 */
package com.talbemex.draw2mymail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talbemex.scratchpad.ScratchPad;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialogs come from the legacy showDialog/onCreateDialog mechanism, which builds each id only once
 * and reuses that dialog afterwards. Text fixed at creation time therefore stays the same unless
 * onPrepareDialog updates it.
 */
public class DrawPadActivity extends AppCompatActivity {

	/**
	 * Used as the request code in checkAndRequestPermissions. It is never assigned in this class.
	 */
	int MY_PERMISSIONS_REQUEST_STORAGE_AND_LOCATION;
	/**
	 * Settings shared with Utility: filled by Utility.getMailSettings and written back by
	 * Utility.setMailSettings after the recipient, file path or password changes.
	 */
	MailSettings mailSettings;
	private SharedPreferences mySharedPreferences;
	private AdView recipientMailAdView;
	private AdView padAdView;
	private AdView clearPadAdView;
	private AdView infoAdView;
	/**
	 * The drawing surface. Its size is fixed in onCreate, and its drawn/clear state decides which
	 * dialogs appear.
	 */
	private ScratchPad sp;
	private int eraserThickness;
	private int pencilThickness;
	private DBAdapter dbAdapter;
	/**
	 * Shared message for DIALOG_INFO and DIALOG_INFO_FOR_NETWORK. Callers must set it before
	 * calling showDialog.
	 */
	private String infoString = "";
	ImageButton btnEraser;
	/**
	 * Toggled by the eraser button and applied to the pad by refreshDrawMode.
	 */
	private boolean isInEraserMode = false;
	private Activity activity;
	private static final int DIALOG_INFO = 1;
	private static final int DIALOG_CLEAR = 2;
	private static final int DIALOG_MAIL = 3;
	private static final int DIALOG_RECEIVER_MAIL = 5;
	private static final int DIALOG_HELP = 6;
	private static final int DIALOG_EXIT = 7;
	private static final int DIALOG_EXIT_APP = 8;
	private static final int DIALOG_INFO_PASSWORD = 9;
	private static final int DIALOG_INFO_FOR_NETWORK = 10;
	private AdSinglton adSinglton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawpad);
		
		// The padAdView banner and the AdSinglton are set up only when ads are supported.
		// onBackPressed and the settings menu use adSinglton without checking for null.
		if(Utility.GOOGLE_ADS_SUPPORTED) {
			adSinglton = AdSinglton.getInstance(getApplicationContext());
			adSinglton.loadAd(this);
			padAdView = (AdView) this.findViewById(R.id.adviewDraw);
			AdRequest adRequest = new AdRequest.Builder().build();
			padAdView.loadAd(adRequest);
		}
		Utility.isSettingShownOnFirstStartup = false;
		activity = DrawPadActivity.this;
		isInEraserMode = false;
		mySharedPreferences = getSharedPreferences(Utility.Draw2MyMail_PREF, Context.MODE_PRIVATE);
		mailSettings = new MailSettings();
		dbAdapter = new DBAdapter(getBaseContext());
		// Loads the stored SMTP host, port, sender id, password and recipient into mailSettings
		// before the emptiness check below.
		Utility.getMailSettings(mailSettings, mySharedPreferences);
		
		// A first run with all four settings blank opens the settings screen, unless that screen
		// launched this activity (is_start_by_setting). finish() does not return, so the rest of
		// onCreate still runs before the activity closes.
		if ( mailSettings.smtpHostName.trim().length() <= 0 && mailSettings.smtpPortNum.trim().length() <= 0 && mailSettings.selfEmailId.trim().length() <= 0 && mailSettings.selfEmailPwd.trim().length() <= 0
				&& !getIntent().getBooleanExtra("is_start_by_setting", false)) {
			startActivity(new Intent(DrawPadActivity.this, SettingsDialogActivity.class));
			Utility.isSettingShownOnFirstStartup = true;
			finish();
		}

		LinearLayout layout = (LinearLayout) DrawPadActivity.this.findViewById(R.id.padHolder);
		int dpW = getWindowManager().getDefaultDisplay().getWidth();
		// The pad is the full display width, and 55 pixels shorter than the display height.
		int dpH = getWindowManager().getDefaultDisplay().getHeight() - 55;

		// saveDrawingToSDCard leaves a drawing at this path when the user opens settings. It is
		// decoded here and then deleted, so the in-memory bitmap seeds the new pad only once.
		String strFile = "/sdcard/savedDraw2MyMail.jpeg";
		Bitmap bitmap = BitmapFactory.decodeFile(strFile);
		if (bitmap != null) {
			File file = new File(strFile);
			file.delete();
		}
		// The boolean result is not consulted. The pad is created whether or not the permissions
		// are granted yet.
		checkAndRequestPermissions();
		sp = new ScratchPad(this, dpW, dpH, bitmap);
		layout.addView(sp);
		// set a click listener on pencil/eraser config button
		ImageButton configurePencil = (ImageButton) findViewById(R.id.btnPencilEraserConfig);
		configurePencil.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(DrawPadActivity.this, PencilEraserConfigActivity.class);
				startActivity(intent);
			}
		});

		// set a click listener on Clear button
		ImageButton btnClearPad = (ImageButton) findViewById(R.id.btnClear);
		btnClearPad.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showDialog(DIALOG_CLEAR);
			}
		});

		btnEraser = (ImageButton) findViewById(R.id.btnEraser);
		btnEraser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each press flips between pencil and eraser. refreshDrawMode then applies the
				// matching color, thickness and icon.
				if (isInEraserMode)
					isInEraserMode = false;
				else
					isInEraserMode = true;

				refreshDrawMode();
			}
		});

		// set a click listener on Mail button
		ImageButton btnMail = (ImageButton) findViewById(R.id.btnMail);
		btnMail.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Log.i("DrawPadActivity", "Mail pressed!");
				// Mailing needs either strokes on the pad or at least one stored drawing whose
				// file still exists (isDataAvailable).
				if (!sp.getIsSomeThingDrawn() && !isDataAvailable()) {
					infoString = "No drawing to send.";
					showDialog(DIALOG_INFO);
				} else if (mailSettings.smtpHostName.trim().length() > 0 && mailSettings.smtpPortNum.trim().length() > 0 && mailSettings.selfEmailId.trim().length() > 0
						&& (mailSettings.selfEmailPwd.trim().length() > 0 || mySharedPreferences.getBoolean("is_gmail_login", false))) {
					// All four settings present opens the recipient dialog. A blank password is
					// accepted when is_gmail_login is set: for example, host, port and id filled,
					// password empty and is_gmail_login true still reaches this line.
					showDialog(DIALOG_RECEIVER_MAIL);
				} else if (mailSettings.smtpHostName.trim().length() == 0) {
					infoString = "Please configure Outgoing Mail Server(SMTP).";
					showDialog(DIALOG_INFO);
				} else if (mailSettings.smtpPortNum.trim().length() == 0) {
					infoString = "Please configure Port#.";
					showDialog(DIALOG_INFO);
				} else if (mailSettings.selfEmailId.trim().length() == 0) {
					infoString = "Please configure E-mail id.";
					showDialog(DIALOG_INFO);
				} else if (mailSettings.selfEmailPwd.trim().length() == 0 && mySharedPreferences.getString("self_email_pwd","").equalsIgnoreCase("")) {

					// Reached only when host, port and id are set and the password is blank. The
					// prompt shows only if the stored self_email_pwd preference is also empty;
					// otherwise the press does nothing.
					showDialog(DIALOG_INFO_PASSWORD);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads settings and stroke thicknesses each time the activity returns to the
		// foreground, so values saved by other screens take effect. refreshDrawMode then pushes
		// them to the pad.
		Utility.getMailSettings(mailSettings, mySharedPreferences);
		eraserThickness = Utility.getEraserStrokeTickness(mySharedPreferences);
		pencilThickness = Utility.getPencilStrokeTickness(mySharedPreferences);
		refreshDrawMode();
		Utility.SHOW_ADS = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    public void onBackPressed() {
		
		// When an interstitial is ready, the exit question waits until the ad is closed. Otherwise
		// it appears at once. Either way the dialog choice depends on whether anything is drawn.
		if(adSinglton.interstitial.isLoaded()) {
			adSinglton.interstitial.show();
			adSinglton.interstitial.setAdListener(new AdListener() {
				public void onAdClosed() {
					super.onAdClosed();
					if (sp.getIsSomeThingDrawn()) {
						DrawPadActivity.this.showDialog(DIALOG_EXIT);
					} else {
						DrawPadActivity.this.showDialog(DIALOG_EXIT_APP);
					}
				}
			});
		} else {
			if (sp.getIsSomeThingDrawn()) {
				DrawPadActivity.this.showDialog(DIALOG_EXIT);
			} else {
				DrawPadActivity.this.showDialog(DIALOG_EXIT_APP);
			}
		}
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// DIALOG_INFO is built once and reused, so its message is reset from infoString each time
		// it is shown. Without this it would keep its first text.
		switch (id) {
			case DIALOG_INFO:
				AlertDialog alertDialog = (AlertDialog) dialog;
				alertDialog.setMessage(infoString);
				break;
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_INFO:
				// Each info dialog embeds its own banner, which is loaded once when the dialog is
				// first built.
				View view = LayoutInflater.from(this).inflate(R.layout.information_dialog_ad, null);
				infoAdView = (AdView) view.findViewById(R.id.adviewNoDraw);
				AdRequest adRequest = new AdRequest.Builder().build();
				Log.d("DIALOG_INFO", "load ad banner");
				infoAdView.loadAd(adRequest);
				final AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
				infoDialog.setTitle("Information");
				infoDialog.setIcon(R.drawable.info);
				infoDialog.setMessage(infoString);
				infoDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						}).setView(view);
				return infoDialog.create();
			case DIALOG_CLEAR:
				view = LayoutInflater.from(this).inflate(R.layout.clear_pad_dialog_ad, null);
				clearPadAdView = (AdView) view.findViewById(R.id.adviewClearPad);
				adRequest = new AdRequest.Builder().build();
				Log.d("DIALOG_CLEAR", "load ad banner");
				clearPadAdView.loadAd(adRequest);
				final AlertDialog.Builder clearPadDialog = new AlertDialog.Builder(this);
				clearPadDialog.setTitle("Clear Pad?");
				clearPadDialog.setIcon(R.drawable.clear);
				clearPadDialog.setMessage("Do you want to clear the pad?");
				clearPadDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								sp.clearScratchPad();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setView(view);
				return clearPadDialog.create();
			case DIALOG_MAIL:
			// Both ids produce the same recipient dialog. The recipient field is pre-filled from
			// mailSettings only at first creation.
			case DIALOG_RECEIVER_MAIL:
				view = LayoutInflater.from(this).inflate(R.layout.configure_recepientsemail, null);
				recipientMailAdView = (AdView) view.findViewById(R.id.adviewRecepientMail);
				adRequest = new AdRequest.Builder().build();
				recipientMailAdView.loadAd(adRequest);
				final EditText edtRecepEmail = (EditText) view.findViewById(R.id.txtRecepEmail);
				edtRecepEmail.setText(mailSettings.recepEmailId);
				// Copies the stored password into mailSettings so later writes through
				// Utility.setMailSettings carry it.
				mailSettings.selfEmailPwd=mySharedPreferences.getString("self_email_pwd", "");
				Dialog	mailDialog = new AlertDialog.Builder(DrawPadActivity.this)
						.setTitle("To mail")
						.setView(view)
						.setIcon(R.drawable.mail)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,	int whichButton) {
								// The typed recipient is persisted even when blank, before the
								// blank check.
								SaveRecepEmailInfo(edtRecepEmail.getText().toString());
								
								if(edtRecepEmail.getText().toString().trim().length() > 0) {
									// A saved drawing is written only if the pad has strokes.
									// Otherwise the send relies on drawings already in the
									// database, which the mail button checked for.
									if (sp.getIsSomeThingDrawn()) {
										boolean ret = saveDrawing("Email");
										// A failed save stops the send and reports it through
										// DIALOG_INFO.
										if (ret == false) {
											Log.d("DrawPad", "Save drawing failed!!!!!!!!!!");
											infoString = "Drawing could not be saved.";
											showDialog(DIALOG_INFO);
											return;
										}
									}
									SendEmail();
								} else {
									Toast.makeText(getApplicationContext(),
											"Please enter email id",
											Toast.LENGTH_SHORT).show();
								}
							}
						})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back dismisses the dialog. Returning false lets the key still be handled
						// normally.
						if(keyCode==android.view.KeyEvent.KEYCODE_BACK){
							dialog.dismiss();
						}
						return false;
					}
				}).create();
				return mailDialog;
			case DIALOG_HELP:
					view = LayoutInflater.from(this).inflate(R.layout.help, null);
					return new AlertDialog.Builder(this)
						.setIcon(R.drawable.help)
						.setTitle("Help")
						.setView(view)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
				
			case DIALOG_EXIT:
				final AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
				exitDialog.setTitle("Exit");
				exitDialog.setIcon(R.drawable.info);
				exitDialog.setMessage("Do you want to save the drawing?");
				exitDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The save result is ignored. The activity closes either way.
								saveDrawing("Email");
								activity.finish();
							}

						}).setNegativeButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						});
				return exitDialog.create();
				
			case DIALOG_EXIT_APP:
				final AlertDialog.Builder exitAppDialog = new AlertDialog.Builder(this);
				exitAppDialog.setTitle("Exit");
				exitAppDialog.setIcon(R.drawable.info);
				exitAppDialog.setMessage("Do you want to exit from the app ?");
				exitAppDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}

						}).setNegativeButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Only hides the dialog, so the cached instance is reused on the
								// next back press.
								dismissDialog(DIALOG_EXIT_APP);
							}
						});
				return exitAppDialog.create();
				
			case DIALOG_INFO_PASSWORD:
				view = LayoutInflater.from(this).inflate(R.layout.confirm_password_dialog_ad, null);
				TextView tvTxtEmaiId=(TextView) view.findViewById(R.id.tvTxtEmaiId);
				final EditText edTxtPwd=(EditText) view.findViewById(R.id.edTxtPwd);
				final CheckBox chbox=(CheckBox) view.findViewById(R.id.chbox);
				tvTxtEmaiId.setTextSize(20);
				tvTxtEmaiId.setText("Email Id: "+mySharedPreferences.getString("self_email_id", ""));
				edTxtPwd.setText(mySharedPreferences.getString("self_email_pwd", ""));
				// The check box defaults to checked. SendEmail reads the same pwd_check_box key to
				// decide whether to erase the stored password when there is no network.
				boolean ischecked=mySharedPreferences.getBoolean("pwd_check_box", true);
				chbox.setChecked(ischecked);
				if(ischecked){
					edTxtPwd.setEnabled(true);
				}
				
				// Toggling the box has no immediate effect. Its state is read only when Ok is
				// pressed.
				chbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					}
				});
				
				final AlertDialog.Builder passwordDialog = new AlertDialog.Builder(this);
				passwordDialog.setTitle("Info");
				passwordDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								// Persists the check-box state and the trimmed password. The
								// recipient dialog follows only for a non-blank password.
								Editor editor = mySharedPreferences.edit();
								editor.putBoolean("pwd_check_box", chbox.isChecked());
								editor.putString("self_email_pwd", edTxtPwd.getText().toString().trim());
								editor.commit();
								if(edTxtPwd.getText().toString().trim().length() > 0)
									showDialog(DIALOG_RECEIVER_MAIL);
							}
				}).setView(view);
				return passwordDialog.create();
			case DIALOG_INFO_FOR_NETWORK:
				// The message is taken from infoString once, when this dialog is first created.
				final AlertDialog.Builder infoDialogForNetwork = new AlertDialog.Builder(this);
				infoDialogForNetwork.setTitle("Information");
				infoDialogForNetwork.setIcon(R.drawable.info);
				infoDialogForNetwork.setMessage(infoString);
				infoDialogForNetwork.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Ok closes this activity and starts a fresh instance of it.
								activity.finish();
								
								Intent intent = new Intent(DrawPadActivity.this, DrawPadActivity.class);
								startActivity(intent);
							}
						});
				return infoDialogForNetwork.create();
		}
		return null;
	}

	/**
	 * Creates the menu items
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	/**
	 * Handles item selections
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_settings:
				// A drawing in progress is kept in the fixed file so onCreate can reload it after
				// the settings screen returns here.
				if (sp.getIsSomeThingDrawn())
					saveDrawingToSDCard();
				startActivity(new Intent(DrawPadActivity.this,SettingsDialogActivity.class));
				// Shows an interstitial through adSinglton with a delay value of 3000, then closes
				// this activity.
				adSinglton.showAdLoadNext(this, 3000);
				finish();
				return true;
			case R.id.menu_help:
				showDialog(DIALOG_HELP);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the recipient in mailSettings and writes all mail settings back to preferences.
	 */
	private void SaveRecepEmailInfo(String recepEmailId) {
		mailSettings.recepEmailId = recepEmailId;
		Utility.setMailSettings(mailSettings, mySharedPreferences);
	}

	public void SendEmail() {

		// Ads are switched off before the hand-off. onResume switches them on again.
		Utility.SHOW_ADS = false;
		if (!Utility.isNetworkAvailable(getBaseContext())) {
			infoString = "No network available.";
			// Without a network, a password the user chose not to keep (pwd_check_box false) is
			// cleared from memory and preferences before the network dialog appears.
			if(mySharedPreferences.getBoolean("pwd_check_box", true)==false){
				mailSettings.selfEmailPwd ="";
				Editor editor = mySharedPreferences.edit();
				editor.putString("self_email_pwd", "");
				editor.commit();
			}	
			showDialog(DIALOG_INFO_FOR_NETWORK);
			return;
		}
		// The next step runs in MyAdActivity, which receives the Email marker under
		// Utility.SEND_BY. This activity closes right after.
		Intent intent = new Intent(DrawPadActivity.this, MyAdActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Utility.SEND_BY, "Email");
		startActivity(intent);
		finish();
	}

	/**
	 * Saves the current drawing as a JPEG file in the Notes directory
	 * and records it in the database
	 */
	private boolean saveDrawing(String sendBy) {		
		//Get a bitmap object from ScratchPad
		Bitmap oBitmap = null;
		
		Log.i("Draw2MyMail", ">>>>>Width>>" + sp.getScratchPadWidth() + "  >>>>>>>Height>>" + sp.getScratchPadHeight());
		// Renders the pad into a new ARGB_8888 bitmap of the pad's own size, so the file matches
		// what is on screen.
		oBitmap = Bitmap.createBitmap(sp.getScratchPadWidth(), sp.getScratchPadHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(oBitmap);
		sp.draw(canvas);//to get draw bitmap
		
		//Directory for saving files
		File oDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Notes");		
		// If the Notes directory cannot be created, opening the output stream throws
		// FileNotFoundException, which is caught. The method then returns false.
		if (!oDir.exists()) {
			if(oDir.mkdir()) {
				Log.i("Draw2Mail", "dir created.");
			}
		}

		//name of image file
		String strFileName = GetFileName();
		
        // Absolute path of image file
		String strFile = oDir.getAbsolutePath() + File.separator + strFileName;
		boolean result = false;
		try {
			FileOutputStream out = new FileOutputStream(strFile);
			// Save compressed image
			if(oBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				mailSettings.mailFilePath = strFile;
				mailSettings.selfEmailPwd = mySharedPreferences.getString("self_email_pwd", "");
				Utility.setMailSettings(mailSettings, mySharedPreferences);
				dbAdapter.open();
				dbAdapter.insertFile(strFileName, oDir.getAbsolutePath(), Utility.FILE_TYPE_DRAWING, sendBy);
				dbAdapter.close();
				Log.i("Draw2MyMail", strFile + " saved.");
				result = true;
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		// The pad is cleared only after a fully successful save, so a failed save leaves the
		// strokes in place.
		if (result)
			sp.clearScratchPad();

		return result;
	}

	/**
	 * To generate name of Image file
	 * @return Generated File name
	 */
	public String GetFileName() {
		// Builds a name from "Drawing$", the current time in yyyyMMdd_kkmmss form and a ".jpeg"
		// suffix. The name is unique only to the second.
		String strFileName = "Drawing$" + DateFormat.format("yyyyMMdd_kkmmss",Calendar.getInstance()) + ".jpeg";
		return strFileName;
	}
	
	/**
	 * Refresh the icon of buttons
	 */
	private void refreshDrawMode() {

		if (isInEraserMode) {
			btnEraser.setImageResource(R.drawable.eraser_on);
			sp.setDrawColor("#ffffff");
			sp.setLineThickness(eraserThickness+5);
		} else {
			btnEraser.setImageResource(R.drawable.eraser_off);
			sp.setDrawColor("#000000");
			sp.setLineThickness(pencilThickness);
		}
	}

	// Saves the drawing to a fixed file on external storage
	private boolean saveDrawingToSDCard() {
		
		Bitmap oBitmap = null;		
		Log.i("Draw2MyMail", ">>>>>Width>>" + sp.getScratchPadWidth() + "  >>>>>>>Height>>" + sp.getScratchPadHeight());
		// Uses the same rendering as saveDrawing, but writes to the fixed path that onCreate reads
		// back. No database row is added and the pad is not cleared.
		oBitmap = Bitmap.createBitmap(sp.getScratchPadWidth(), sp.getScratchPadHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(oBitmap);
		sp.draw(canvas);
		String strFile = "/sdcard/savedDraw2MyMail.jpeg";
		boolean result = false;
		try {
			FileOutputStream out = new FileOutputStream(strFile);
			// Save compressed image
			if(oBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				// Records the fixed path in mailSettings and persists the settings once the JPEG
				// is written.
				mailSettings.mailFilePath = strFile;
				Utility.setMailSettings(mailSettings, mySharedPreferences);
				Log.i("Draw2MyMail", "Drawing saved to sd card for reload on next startup.");
			}
			out.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void restorDrawingFromSDCard() {

		String strFile = "/sdcard/savedDraw2MyMail.jpeg";
		// Deletes the fixed file only when it decodes to a bitmap. The decoded bitmap itself is
		// discarded.
		Bitmap bitmap = BitmapFactory.decodeFile(strFile);
		if (bitmap != null) {
			File file = new File(strFile);
			file.delete();
		}
	}

	/**
	 * Reports whether any stored drawing still has its file, and deletes rows whose files are
	 * missing. For example, with three rows of which one file is gone, that row is removed and the
	 * result is true. With zero rows the result is false.
	 */
	private boolean isDataAvailable() {

		boolean status = false;
		try {
			dbAdapter.open();
			// Each row is read as column 0 for the directory and column 1 for the file name,
			// matching how File(filePath, fileName) joins them.
			Cursor cur = dbAdapter.getFiles(Utility.FILE_TYPE_DRAWING);
			int count = cur.getCount();
			if (count > 0) {
				status = false;    //assume that no any file exists
				for (int i = 0; i < count; i++) {
					cur.moveToNext();
					String filePath = cur.getString(0);
					String fileName = cur.getString(1);
					File fileAdrDrawing = new File(filePath, fileName);
					if (fileAdrDrawing.exists()) {
						status = true;
					} else {
						Log.i("Draw2Mail", fileName + " does not exist! deleting it from DB.");
						dbAdapter.deleteFile(fileName);
					}
				}
			}

			cur.close();
			dbAdapter.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return status;
	}
	/**
	 * use feature for run time permission
	 */
	private boolean checkAndRequestPermissions() {
		int writePermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int locationPermissionFine = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		// Collects only the permissions not yet granted, so an already-granted pair leads to no
		// request and a true result.
		List<String> listPermissionsNeeded = new ArrayList<>();
		if (writePermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (locationPermissionFine != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		// Storage and fine location are requested together in a single prompt. False means a
		// request was made and its outcome is not yet known.
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this,
					listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
					MY_PERMISSIONS_REQUEST_STORAGE_AND_LOCATION);
			return false;
		}
		return true;
	}
}
