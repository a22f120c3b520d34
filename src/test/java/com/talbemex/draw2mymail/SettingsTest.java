/*
 * Drives the mail settings screen under Robolectric, starting each test on the activity that
 * AppRunner.start returns and reaching each next screen with runner.follow. The tests cover the
 * provider spinner, the OK button's field checks and storing, the remember-password box, Cancel
 * and Back, the account chooser's result, and the terms and privacy pages with and without a
 * network. The settings field is reassigned whenever a test comes back to this screen, so the
 * helpers always read the current activity.
 */
package com.talbemex.draw2mymail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	private final AppRunner runner = new AppRunner();
	private Activity settings;

	/**
	 * JUnit makes a new instance for each test, so every test starts on a fresh settings activity.
	 */
	@Before
	public void openSettings() {
		settings = runner.start();
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private void type(int id, String value) {
		((EditText) settings.findViewById(id)).setText(value);
	}

	/**
	 * Clicks OK and returns the message the alert would show; it asserts that a dialog is up, so
	 * it suits only inputs that fail a check.
	 */
	private String okMessage() {
		AppRunner.click(settings, "OK");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Robolectric's showDialog prepares a dialog only when it builds it; on a device
		// onPrepareDialog puts this text in the dialog each time.
		return ((SettingsDialogActivity) settings).infoString;
	}

	@Test
	public void providerFillsHostAndPortAndOkChecksEachFieldInTurn() {
		assertEquals("smtp.gmail.com", text(R.id.txtHostName));
		((Spinner) settings.findViewById(R.id.spnrSmtpServer)).setSelection(1);
		// Idling lets the spinner's selection callback run before the fields are read.
		AppRunner.idle();
		assertEquals("smtp.mail.yahoo.com", text(R.id.txtHostName));
		assertEquals("587", text(R.id.txtPortNum));
		((Spinner) settings.findViewById(R.id.spnrSmtpServer)).setSelection(2);
		AppRunner.idle();
		// Position 2 leaves both host and port empty, as the first two OK messages below show.
		assertEquals("", text(R.id.txtHostName));

		// Each OK names the first empty field in the order host, port, e-mail, password, and
		// filling that field moves the message on to the next one.
		assertEquals("Please enter Outgoing Mail Server(SMTP).", okMessage());
		type(R.id.txtHostName, "127.0.0.1");
		assertEquals("Please enter Port#.", okMessage());
		type(R.id.txtPortNum, "2525");
		assertEquals("Please enter E-mail Id.", okMessage());
		type(R.id.txtSelfEmail, "me@example.com");
		assertEquals("Please enter Password.", okMessage());
		type(R.id.txtSelfPwd, "secret");
		// With all four fields filled, OK opens the pad instead of a dialog.
		AppRunner.click(settings, "OK");
		Activity pad = runner.follow();
		assertTrue(pad instanceof DrawPadActivity);
		// Reading the preferences back through Utility.getMailSettings checks what was written,
		// and joining the four values lets one assertion cover them all.
		MailSettings stored = new MailSettings();
		Utility.getMailSettings(stored, settings.getSharedPreferences(Utility.Draw2MyMail_PREF, 0));
		assertEquals("127.0.0.1:2525 me@example.com secret",
				stored.smtpHostName + ":" + stored.smtpPortNum + " " + stored.selfEmailId + " " + stored.selfEmailPwd);

		// Reopened, Settings shows the stored server of Others.
		shadowOf(pad).clickMenuItem(R.id.menu_settings);
		settings = runner.follow();
		assertEquals("127.0.0.1", text(R.id.txtHostName));
		assertEquals("2525", text(R.id.txtPortNum));
	}

	@Test
	public void rememberBoxIsStoredAtOnce() {
		settings.findViewById(R.id.chxPwd).performClick();
		// The default of true means that false can only have been written by the click, not left
		// over because the key is absent.
		assertFalse(settings.getSharedPreferences(Utility.Draw2MyMail_PREF, 0).getBoolean("pwd_check_box", true));
	}

	@Test
	public void cancelAndBackOpenThePad() {
		AppRunner.click(settings, "Cancel");
		assertTrue(runner.follow() instanceof DrawPadActivity);
		// A second settings activity is started so that Back is tried on a fresh screen.
		settings = runner.start();
		settings.onBackPressed();
		assertTrue(runner.follow() instanceof DrawPadActivity);
	}

	@Test
	public void chosenGoogleAccountFillsTheEmailAndACancelledChoicePromptsInRed() {
		// Looks up the intent started with the pick-account request code; a cancelled result with
		// no data makes the label prompt in red.
		IntentForResult chooser = AppRunner.request(settings, SettingsDialogActivity.REQUEST_CODE_PICK_ACCOUNT);
		assertNotNull(chooser);
		shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		TextView label = settings.findViewById(R.id.lblSelemail);
		assertEquals("  Click here to choose email id.", label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());

		// Clicking the label asks for an account again, and a RESULT_OK carrying KEY_ACCOUNT_NAME
		// fills the e-mail field and the label, with two leading spaces on the label.
		label.performClick();
		chooser = AppRunner.request(settings, SettingsDialogActivity.REQUEST_CODE_PICK_ACCOUNT);
		shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));
		assertEquals("me@gmail.com", text(R.id.txtSelfEmail));
		assertEquals("  me@gmail.com", label.getText().toString());
	}

	@Test
	public void termsAndPrivacyOpenTheirPagesOrToastWithoutNetwork() {
		settings.findViewById(R.id.terms).performClick();
		Activity page = runner.follow();
		WebView web = page.findViewById(R.id.webViewURL);
		assertEquals(settings.getString(R.string.terms_link), shadowOf(web).getLastLoadedUrl());
		// Back on the page followed by follow() takes up the return to settings, so the next
		// follow yields the privacy page.
		page.onBackPressed();
		runner.follow();
		settings.findViewById(R.id.privacy).performClick();
		web = runner.follow().findViewById(R.id.webViewURL);
		assertEquals(settings.getString(R.string.privacy_link), shadowOf(web).getLastLoadedUrl());

		// With no active network, clicking terms gives a toast instead of the page.
		shadowOf(settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		settings.findViewById(R.id.terms).performClick();
		assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
	}
}
