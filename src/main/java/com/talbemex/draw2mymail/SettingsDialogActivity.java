/*
 * Edits and saves the outgoing mail (SMTP) settings: server host, port, sender address and
 * password, chosen per provider from a spinner of Gmail, Yahoo and Others. onCreate loads the
 * stored MailSettings from shared preferences through Utility, sets field visibility and the
 * spinner position from the stored address, then the spinner listener fills host and port from a
 * per-provider string array. The Gmail route takes the address from the Google account picker,
 * whose answer arrives in onActivityResult. onOkPress checks the fields in order, saves through
 * Utility.setMailSettings and returns to DrawPadActivity; cancel and back return there without
 * saving. The listener, the picker result and onOkPress share mailSettings, isGmaill, settings and
 * infoString.
 */
package com.talbemex.draw2mymail;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.AccountPicker;

public class SettingsDialogActivity extends AppCompatActivity {
	/**
	 * Managed dialog id for validation messages; the text comes from infoString, which must be set
	 * before showDialog is called.
	 */
	public static final int DIALOG_INFO 	= 1;
	private static final int DIALOG_HELP 	= 6;

	
	EditText edtHostName;
	EditText edtPortNum;
	EditText edtEmailId;
	EditText edtPwd;
	CheckBox chxPwd;
	MailSettings mailSettings;
	Spinner spnrSmtpServerName;

	/**
	 * Message for the info dialog, assigned by onOkPress just before showDialog(DIALOG_INFO) and
	 * copied in by onPrepareDialog.
	 */
	String infoString = "";
	/**
	 * Label of the spinner item last delivered to the listener; onOkPress compares it with "Gmail"
	 * to choose between "Choose" and "enter" wording.
	 */
	String selection;
	
	Resources res ;
	/**
	 * When true, the spinner listener ends by overwriting host and port with the provider array
	 * values.
	 */
	private boolean fillProviderDefaults = false;
	
	private AdView adView;
	private AdView 	infoAdView;
	private Activity activity;
	/**
	 * Provider defaults read from a string array resource; index 0 is the host and index 1 the
	 * port.
	 */
	String[] settings = new String[0];
	private TextView lblSelfPwd;
	private TextView lblSelemail;
	private TextView emptyText;
	private TextView rem;
	private SharedPreferences mySharedPreferences;
	/**
	 * True while the Gmail route is active; it lifts the password requirement in onOkPress and is
	 * stored as "is_gmail_login" on save.
	 */
	boolean isGmaill;
	private AdSinglton adSinglton;
	/**
	 * Request code matched in onActivityResult to recognise the account picker's answer.
	 */
	public static final int REQUEST_CODE_PICK_ACCOUNT = 2;
	TextView terms, privacy;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_selfemail);

		this.setTitle("Mail Settings");
        adView = (AdView) this.findViewById(R.id.adviewConfigSelfmail);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        // The shared ad instance is fetched and loaded only when Utility reports Google ads as
        // supported.
        if(Utility.GOOGLE_ADS_SUPPORTED){
            adSinglton = AdSinglton.getInstance(getApplicationContext());
            adSinglton.loadAd(this);
        }
		
		
		// Stored settings are loaded into a fresh MailSettings before any code below reads
		// mailSettings.selfEmailId.
		mySharedPreferences = getSharedPreferences(Utility.Draw2MyMail_PREF, MODE_PRIVATE);
		mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings, mySharedPreferences);
		
		edtHostName = (EditText) findViewById(R.id.txtHostName);
		edtPortNum = (EditText) findViewById(R.id.txtPortNum);
		edtEmailId = (EditText) findViewById(R.id.txtSelfEmail);
		edtPwd = (EditText) findViewById(R.id.txtSelfPwd);
		chxPwd = (CheckBox) findViewById(R.id.chxPwd);
		lblSelfPwd = (TextView) findViewById(R.id.lblSelfPwd);
		emptyText = (TextView) findViewById(R.id.empty_text);
		lblSelemail = (TextView) findViewById(R.id.lblSelemail);
		rem = (TextView) findViewById(R.id.rem);

		spnrSmtpServerName = (Spinner) findViewById(R.id.spnrSmtpServer);
		
		// Entries come from the server_names array; the code later looks up positions by the
		// labels "Gmail", "Yahoo" and "Others", so those labels must appear in it.
		ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.server_names, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnrSmtpServerName.setAdapter(adapter);
		
		
		// The checkbox is checked by default when no value is stored; its listener is attached
		// afterwards, so this initial setChecked writes nothing back.
		boolean chcked = mySharedPreferences.getBoolean("pwd_check_box", true);
		chxPwd.setChecked(chcked);
		
		// Tapping the address label opens the Google account picker limited to "com.google"
		// accounts; the chosen name is handled in onActivityResult.
		lblSelemail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = AccountPicker.newChooseAccountIntent(null, null,
			            new String[]{"com.google"}, false, null, null, null, null);
			    startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);

				
			}
		});
		
		chxPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Each toggle is written to preferences immediately, independent of whether the
				// user later presses OK.
				mySharedPreferences.edit().putBoolean("pwd_check_box", isChecked).commit();
				
			}
		});
		
		
		if(!mailSettings.selfEmailId.equals("") ){
			Log.e("", "not first time");
			if(mailSettings.selfEmailId.contains("gmail") || mySharedPreferences.getBoolean("is_gmail_login", false)){
				Log.e("", "gmail/.");
				edtEmailId.setVisibility(View.GONE);
				lblSelfPwd.setVisibility(View.GONE);
				chxPwd.setVisibility(View.GONE);
				edtPwd.setVisibility(View.GONE);
				rem.setVisibility(View.GONE);
				lblSelemail.setText(mailSettings.selfEmailId);
				lblSelemail.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
				isGmaill = true;
				Log.e("", "adapter.getPosition  " +adapter.getPosition("Gmail"));
				spnrSmtpServerName.setSelection(adapter.getPosition("Gmail"));
			}
			else if (mailSettings.selfEmailId.contains("yahoo")) {
				Log.e("", "YAHOO/.");
				edtEmailId.setVisibility(View.VISIBLE);
				lblSelfPwd.setVisibility(View.VISIBLE);
				chxPwd.setVisibility(View.VISIBLE);
				edtPwd.setVisibility(View.VISIBLE);
				rem.setVisibility(View.VISIBLE);
				lblSelemail.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				lblSelemail.setText("");
				isGmaill = false;
				Log.e("", "adapter.getPosition  " +adapter.getPosition("Yahoo"));
				spnrSmtpServerName.setSelection(adapter.getPosition("Yahoo"));
			} else {
				Log.e("", "other/.");
				edtEmailId.setVisibility(View.VISIBLE);
				lblSelfPwd.setVisibility(View.VISIBLE);
				chxPwd.setVisibility(View.VISIBLE);
				edtPwd.setVisibility(View.VISIBLE);
				rem.setVisibility(View.VISIBLE);
				lblSelemail.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				lblSelemail.setText("");
				isGmaill = false;
				Log.e("", "adapter.getPosition  " +adapter.getPosition("Others"));
				spnrSmtpServerName.setSelection(adapter.getPosition("Others"));
			}
		} 
		else {
			Log.e("", "first time...");

		}
		
		
		
		// Spinner reports its selection when laid out, so this listener also runs once for the
		// item preselected above, not only on user changes.
		spnrSmtpServerName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{

			public void onItemSelected(AdapterView<?> parent, View view,int idx, long id)
			{
				selection = parent.getItemAtPosition(idx).toString();
				res = getResources();

				Log.e("", "setOnItemSelectedListener called");
				Log.e("", "selection called  " +selection);
				if(selection.equals("Gmail")){
					Log.e("", "Gmail called");

					emptyText.setVisibility(View.VISIBLE);
					settings = res.getStringArray(R.array.Gmail);
					edtEmailId.setVisibility(View.GONE);
					lblSelfPwd.setVisibility(View.GONE);
					chxPwd.setVisibility(View.GONE);
					edtPwd.setVisibility(View.GONE);
					rem.setVisibility(View.GONE);
					
					// A stored Gmail address is reused as is; otherwise the account picker is
					// launched at once. Either way host and port come from the Gmail array.
					if(mailSettings.selfEmailId != null && (mailSettings.selfEmailId.contains("gmail") || mySharedPreferences.getBoolean("is_gmail_login", false))){
						Log.e("", "Gmail id valid..");
						edtEmailId.setText(mailSettings.selfEmailId);
						lblSelemail.setText(mailSettings.selfEmailId);
						lblSelemail.setVisibility(View.VISIBLE);
						edtHostName.setText(settings[0]);
						edtPortNum.setText(settings[1]);
					} else {
						Intent intent = AccountPicker.newChooseAccountIntent(null, null,
					            new String[]{"com.google"}, false, null, null, null, null);
					    startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
						Log.e("", "Gmail empty id or not valid..");
						edtHostName.setText(settings[0]);
						edtPortNum.setText(settings[1]);
					}
					isGmaill = true;

				} else if(selection.equals("Yahoo")){
					Log.e("", "Yahoo called");
					lblSelemail.setText("");
					// The password is cleared first and restored below only when the stored
					// address is a Yahoo one.
					edtPwd.setText("");
					isGmaill = false;
					settings = res.getStringArray(R.array.Yahoo);
					Log.e("", "Yahoo id ..");
				emptyText.setVisibility(View.GONE);
                    edtEmailId.setVisibility(View.VISIBLE);
                    lblSelfPwd.setVisibility(View.VISIBLE);
                    chxPwd.setVisibility(View.VISIBLE);
                    edtPwd.setVisibility(View.VISIBLE);
                    rem.setVisibility(View.VISIBLE);
                    lblSelemail.setVisibility(View.GONE);
                    // Yahoo keeps the stored address and password only when the stored address
                    // contains "yahoo"; otherwise both are blanked and provider defaults are
                    // forced.
                    if(mailSettings.selfEmailId.contains("yahoo")){
                        edtEmailId.setText(mailSettings.selfEmailId);
                        edtPwd.setText(mailSettings.selfEmailPwd);
                        edtHostName.setText(settings[0]);
                        edtPortNum.setText(settings[1]);
                    } else {
                        edtEmailId.setText("");
                        edtPwd.setText("");
                        edtHostName.setText(settings[0]);
                        edtPortNum.setText(settings[1]);
                        fillProviderDefaults = true;
                        Log.e("", "Yahoo id ..");

                    }
				
				} else {
					Log.e("", "OTher id ..");

					isGmaill = false;
					lblSelemail.setText("");
						edtEmailId.setText("");
					emptyText.setVisibility(View.GONE);
					settings = res.getStringArray(R.array.Others);
					edtEmailId.setVisibility(View.VISIBLE);
					lblSelfPwd.setVisibility(View.VISIBLE);
					chxPwd.setVisibility(View.VISIBLE);
					edtPwd.setVisibility(View.VISIBLE);
					rem.setVisibility(View.VISIBLE);
					lblSelemail.setVisibility(View.GONE);
					// Stored credentials and server are reused only when they belong to neither Yahoo
					// nor Gmail. Otherwise the fields are blanked so credentials from another provider
					// are not carried over.
					if(!mailSettings.selfEmailId.contains("yahoo") && !mailSettings.selfEmailId.contains("gmail") &&  !mySharedPreferences.getBoolean("is_gmail_login", false) && !isGmaill){
						Log.e("", "else part working");
						edtEmailId.setText(mailSettings.selfEmailId);
						edtPwd.setText(mailSettings.selfEmailPwd);
						edtHostName.setText(mailSettings.smtpHostName);
						edtPortNum.setText(mailSettings.smtpPortNum);
					} else {
						Log.e("", "if part working");
						edtEmailId.setText("");
						edtPwd.setText("");
						fillProviderDefaults = true;
						edtHostName.setText(settings[0]);
						edtPortNum.setText(settings[1]);
					}
				
				}
				
				// fillProviderDefaults is false only until the first selection finishes. From the
				// second selection onward, and on a first startup, the provider defaults always
				// overwrite any host and port the user typed.
				if(fillProviderDefaults || Utility.isSettingShownOnFirstStartup){
					edtHostName.setText(settings[0]);
					edtPortNum.setText(settings[1]);
				}
				fillProviderDefaults = true;
				// The spinner index is kept in mailSettings but reaches preferences only when a
				// later save writes the whole object.
				mailSettings.selectedSmptServer= idx; 
			}
			@Override
			public void onNothingSelected(AdapterView parent)
			{
			 // Do nothing.
			}
		});




		// The help dialog opens only on a first startup when all four stored fields are blank
		// after trimming; for example a stored port of "  " counts as blank.
		if(Utility.isSettingShownOnFirstStartup && mailSettings.smtpHostName.trim().length() <= 0 &&
				mailSettings.smtpPortNum.trim().length() <= 0 &&
				mailSettings.selfEmailId.trim().length() <= 0 
				&&mailSettings.selfEmailPwd.trim().length() <= 0)
		{
			
			showDialog(DIALOG_HELP);
		}
		
		
		terms = (TextView) findViewById(R.id.terms);
		privacy = (TextView) findViewById(R.id.privacy);
		// Terms and privacy each open HelpVideoContainer with the link as "url" and "flag" false,
		// and only when a network is available; otherwise a toast is shown.
		terms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utility.isNetworkAvailable(SettingsDialogActivity.this)){
					
					String url = getString(R.string.terms_link);
					
					Intent intent = new Intent(SettingsDialogActivity.this,HelpVideoContainer.class);
					intent.putExtra("url", url);
					intent.putExtra("flag", false);
					startActivity(intent);
					
					} else {
					
					Toast.makeText(SettingsDialogActivity.this, "Internet not available", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		
		privacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(Utility.isNetworkAvailable(SettingsDialogActivity.this)){
					String url = getString(R.string.privacy_link);
					Intent intent = new Intent(SettingsDialogActivity.this,HelpVideoContainer.class);
					intent.putExtra("url", url);
					intent.putExtra("flag", false);
					startActivity(intent);
				} else {
					
					Toast.makeText(SettingsDialogActivity.this, "Internet not available", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Managed dialogs are created once per id and then reused, so the message must be
		// refreshed here or the first message would keep showing.
		if (id ==  DIALOG_INFO) {
	         AlertDialog alertDialog = (AlertDialog)dialog;
	         alertDialog.setMessage(infoString);
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		// The ad banner inside the info dialog is requested only when the dialog is first created,
		// not each time it is shown.
		case DIALOG_INFO:
			View ll = LayoutInflater.from(this).inflate(
					R.layout.information_dialog_ad, null);
			infoAdView = (AdView) ll.findViewById(R.id.adviewNoDraw);
                AdRequest adRequest = new AdRequest.Builder().build();
             Log.d("DIALOG_INFO", "load ad banner");
             infoAdView.loadAd(adRequest);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			 builder.setTitle("Information");
			 builder.setIcon(R.drawable.info);
			 builder.setMessage(infoString);
			 builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			           
			       }
			 });
			 builder.setView(ll);
			 dialog = builder.create();
			 return dialog;

		case DIALOG_HELP:
			 
			 View viewHelp = LayoutInflater.from(this).inflate(
						R.layout.help, null);
			
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.help)
					.setTitle("Help")
					.setView(viewHelp)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							})
					.create();
	    
		 
		// Unknown ids produce no dialog.
		default:
			return null;
		}
	}

	/**
	 * Checks run in a fixed order: host, port, address, then password when the checkbox is checked
	 * and the route is not Gmail. The first failure sets infoString, shows the info dialog and
	 * saves nothing. For example host "smtp.x.com" with a blank port shows "Please enter Port#.".
	 */
	public void onOkPress( View v )
	{


		if( edtHostName.getText().toString().trim().length() <= 0 )
		{
			infoString= "Please enter Outgoing Mail Server(SMTP).";
			showDialog(DIALOG_INFO);
		}
		else
		{
			if( edtPortNum.getText().toString().trim().length() <= 0 )
			{
				infoString= "Please enter Port#.";
				showDialog(DIALOG_INFO);
			}
			else
			{
				if( edtEmailId.getText().toString().trim().length() <= 0 )
				{
					if(selection.equals("Gmail")){
						infoString= "Please Choose E-mail Id.";
						showDialog(DIALOG_INFO);
					}
					
					else{
					infoString= "Please enter E-mail Id.";
					showDialog(DIALOG_INFO);
					}
				}
				else
				{
					// The first-startup flag is cleared as soon as an address is present, even if
					// the password check below then fails.
					Utility.isSettingShownOnFirstStartup=false;
					// With no stored recipient, the sender address becomes the recipient and is
					// saved at once, before the password check.
					if( mailSettings.recepEmailId.trim().length() == 0 )
						SaveRecepEmailInfo(edtEmailId.getText().toString());

					if(chxPwd.isChecked())
					{
						// On the Gmail route an empty password is accepted and saved as typed.
						if( edtPwd.getText().toString().trim().length() <= 0 && !isGmaill)
						{
							infoString= "Please enter Password.";
							showDialog(DIALOG_INFO);
						}
						else
						{
							SaveSelfEmailInfo(
									edtHostName.getText().toString(),
									edtPortNum.getText().toString(),
									edtEmailId.getText().toString(),
									edtPwd.getText().toString());
							
							
							startDrawPadActivity();
							finish();
							
						}
					}
					else
					{
						Log.e("", "password not saved....");

						// With the checkbox unchecked, the password is stored as an empty string
						// and the checkbox state is persisted as false.
						SaveSelfEmailInfo(
								edtHostName.getText().toString(),
								edtPortNum.getText().toString(),
								edtEmailId.getText().toString(),
								"");
						SharedPreferences.Editor edit = mySharedPreferences.edit();
						edit.putBoolean("pwd_check_box", false);
						edit.commit();
						
						
						startDrawPadActivity();
						finish();
						
						
					}
				}
			}
		}
	}
	
	/**
	 * Cancel saves nothing and returns to the drawing screen.
	 */
	public void onCancelPress( View v )
	{
		startDrawPadActivity();
		finish();
		
	}
	@Override
	public void onBackPressed()
	{
		// The default back handling runs first; the drawing screen is then started explicitly.
		super.onBackPressed();
		startDrawPadActivity();
		finish();
		
		
	}

	/**
	 * Copies the four values into mailSettings, records whether this is a Gmail login, then writes
	 * the whole settings object, recipient and spinner index included.
	 */
	private void SaveSelfEmailInfo( String smtpHostName, String smtpPortNum, String selfEmailId, String selfEmailPwd )
	{
		mailSettings.smtpHostName = smtpHostName;
		mailSettings.smtpPortNum = smtpPortNum;
		mailSettings.selfEmailId = selfEmailId;
		mailSettings.selfEmailPwd = selfEmailPwd;
		
		mySharedPreferences.edit().putBoolean("is_gmail_login", isGmaill).commit();

		Utility.setMailSettings(mailSettings, mySharedPreferences);
	
		
	}

	/**
	 * Writes the whole settings object, so any other fields changed in mailSettings since loading
	 * are saved too.
	 */
	private void SaveRecepEmailInfo( String recepEmailId )
	{
		mailSettings.recepEmailId = recepEmailId;

		Utility.setMailSettings(mailSettings, mySharedPreferences);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
	    // Any other request code, or a cancelled picker, falls through to the else branch.
	    if (requestCode == REQUEST_CODE_PICK_ACCOUNT && resultCode == RESULT_OK) {
	        String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
	        res = getResources();
	        
	        // The name goes into the hidden address field because onOkPress validates and saves
	        // from that field, not from the label.
	        edtEmailId.setText(accountName);
	        lblSelemail.setVisibility(View.VISIBLE);
	        lblSelemail.setText("  " + accountName);
	        lblSelemail.setTextColor(Color.BLACK);
	        settings = res.getStringArray(R.array.Gmail);
			edtHostName.setText(settings[0]);
			edtPortNum.setText(settings[1]);
	        
	    } else {
			// Gmail host and port are loaded even when no account was picked.
			res = getResources();
			settings = res.getStringArray(R.array.Gmail);
			edtHostName.setText(settings[0]);
			edtPortNum.setText(settings[1]);
	    	 // If the label does not already show an address (checked by looking for "com"), it
	    	 // turns into a red prompt and the address is cleared, so onOkPress then reports
	    	 // "Please Choose E-mail Id." for Gmail.
	    	 if(!lblSelemail.getText().toString().contains("com")){
			        lblSelemail.setText("  Click here to choose email id.");
			        lblSelemail.setVisibility(View.VISIBLE);
			        lblSelemail.setTextColor(Color.RED);
			        edtEmailId.setText("");
	        } 
	        
	        
	       
	    }
	}

	/**
	 * Opens the drawing screen with "is_start_by_setting" set to true; callers finish this
	 * activity right after.
	 */
	public void startDrawPadActivity() {	
		final Intent drawActivity = new Intent(this,DrawPadActivity.class);
		drawActivity.putExtra("is_start_by_setting", true);
		startActivity(drawActivity);		
	}

}
