/*
 * End-to-end mailing tests. Each test runs a local SMTP server that writes every message it
 * receives as a file in a new temporary folder; it knows one password account and one token
 * account. AppRunner takes the app from the settings screen to the pad, the recipient dialog and
 * the sending screen. The tests then wait for a toast, a dialog, a status line or a file, and read
 * the stored drawings from DBAdapter.
 */
package com.talbemex.draw2mymail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

import smtpserver.LocalSmtpServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailTest {
	private final AppRunner runner = new AppRunner();
	private final Application app = RuntimeEnvironment.getApplication();
	private File folder;
	private LocalSmtpServer server;

	@Before
	public void startServer() throws Exception {
		// A new folder for each test means the message count starts at zero.
		folder = Files.createTempDirectory("mail").toFile();
		// The two maps give the password and the token that the two test accounts log in with. The
		// port the server uses is read back with getPort when the app is configured.
		server = new LocalSmtpServer(0, folder, Collections.singletonMap("me@example.com", "secret"),
				Collections.singletonMap("me@gmail.com", "token-1"));
		server.start();
		// With network location off, mails carry no location unless a test turns it back on.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Draws a stroke so that the pad has something to send, then presses Mail; the recipient
	 * dialog is left open for the caller.
	 */
	private DrawPadActivity drawAndMail(String password) {
		DrawPadActivity pad = runner.configure("127.0.0.1", String.valueOf(server.getPort()), "me@example.com", password);
		AppRunner.stroke(pad, 20, 20, 120, 120);
		pad.findViewById(R.id.btnMail).performClick();
		AppRunner.idle();
		return pad;
	}

	private void enterRecipient(String recipient) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtRecepEmail)).setText(recipient);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
	}

	private String onlyMessage() throws Exception {
		File[] messages = folder.listFiles();
		// Fails unless exactly one message reached the server.
		assertEquals(1, messages.length);
		return new String(Files.readAllBytes(messages[0].toPath()));
	}

	private int drawingRows() {
		DBAdapter db = new DBAdapter(app);
		db.open();
		// Counts only the rows whose type is drawing.
		Cursor rows = db.getFiles(Utility.FILE_TYPE_DRAWING);
		int count = rows.getCount();
		rows.close();
		db.close();
		return count;
	}

	@Test
	public void passwordAccountSendsTheDrawing() throws Exception {
		drawAndMail("secret");
		enterRecipient("you@example.com");
		// Brings up the sending screen that was started after the recipient was entered.
		runner.follow();
		AppRunner.waitFor(() -> "1 file sent successfully.".equals(ShadowToast.getTextOfLatestToast()));
		// Once the mail is sent, the sending screen has finished and the pad is back on top.
		assertTrue(runner.follow() instanceof DrawPadActivity);
		String message = onlyMessage();
		assertTrue(message.contains("Drawing note by Draw and Message."));
		// The body has "@:" only when a location is added, as the fresh-location test shows.
		assertFalse(message.contains("@:"));
		assertTrue(message.contains("image/jpeg"));
		// After a successful send, both the saved file and its database row are gone.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "Notes").list().length);
		assertEquals(0, drawingRows());
	}

	@Test
	public void wrongPasswordEndsInFileNotSent() throws Exception {
		drawAndMail("wrong");
		enterRecipient("you@example.com");
		Activity sending = runner.follow();
		TextView status = sending.findViewById(R.id.txtMsg);
		AppRunner.waitFor(() -> status.getText().toString().equals(
				"File not sent! Please check your Mail Settings or try to login to your e-mail account!"));
		// A rejected login leaves the server's folder empty.
		assertEquals(0, folder.list().length);
	}

	@Test
	public void googleLoginSendsWithXoauth2AndRecoversWithoutToken() throws Exception {
		Activity settings = runner.start();
		// The settings screen asks for an account when it starts; this result answers as if the
		// user had picked the token account.
		IntentForResult chooser = AppRunner.request(settings, SettingsDialogActivity.REQUEST_CODE_PICK_ACCOUNT);
		shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));
		((EditText) settings.findViewById(R.id.txtHostName)).setText("localhost");
		((EditText) settings.findViewById(R.id.txtPortNum)).setText(String.valueOf(server.getPort()));
		AppRunner.click(settings, "OK");
		DrawPadActivity pad = (DrawPadActivity) runner.follow();
		AppRunner.stroke(pad, 20, 20, 120, 120);
		pad.findViewById(R.id.btnMail).performClick();
		AppRunner.idle();
		// Addresses separated by a semicolon become separate To recipients, which the message
		// shows joined by a comma.
		enterRecipient("you@example.com;them@example.com");
		Activity sending = runner.follow();
		IntentForResult[] recovery = new IntentForResult[1];
		// The sending screen finds no token at first and asks for recovery with this request code.
		// The one-element array lets the lambda hand the request out.
		AppRunner.waitFor(() -> (recovery[0] = AppRunner.request(sending, MyAdActivity.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)) != null);

		Account account = new Account("me@gmail.com", "com.google");
		// Adding the account and its token here means the retry after the recovery result finds a
		// token.
		shadowOf(AccountManager.get(app)).addAccount(account);
		AccountManager.get(app).setAuthToken(account, "oauth2:https://mail.google.com/", "token-1");
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured, since a mail session's trace is printed there.
		System.setOut(new PrintStream(printed, true));
		try {
			shadowOf(sending).receiveResult(recovery[0].intent, Activity.RESULT_OK, null);
			AppRunner.waitFor(() -> "1 file sent successfully.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restoring the stream in finally keeps later output normal even if the wait times
			// out.
			System.setOut(stdout);
		}
		String message = onlyMessage();
		assertTrue(message.contains("Drawing note by Draw and Message."));
		assertTrue(message.contains("To: you@example.com, them@example.com"));
		// Neither the log nor the mail session's trace holds the token.
		String token = Base64.getEncoder().encodeToString("user=me@gmail.com\001auth=Bearer token-1\001\001".getBytes());
		assertFalse(printed.toString().contains(token));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
	}

	private Location fix(double latitude, double longitude, long age) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix's time is age milliseconds before now.
		fix.setTime(System.currentTimeMillis() - age);
		return fix;
	}

	@Test
	public void freshLocationPutsAddressAndMapLinkInTheBody() throws Exception {
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(48.5, 2.25, 0));
		drawAndMail("secret");
		enterRecipient("you@example.com");
		runner.follow();
		// Waits for the file to arrive rather than for a toast.
		AppRunner.waitFor(() -> folder.list().length == 1);
		String message = onlyMessage();
		// Robolectric's geocoder knows no address for the fix.
		assertTrue(message.contains("Drawing note by Draw and Message. @: No Address Found"));
		// The map link is built from the fix's latitude and longitude, 48.5 and 2.25.
		assertTrue(message.contains("http://maps.google.com/maps?daddr=48.5,2.25"));
	}

	@Test
	public void staleLocationWaitsForTheNextFix() throws Exception {
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A fix six minutes old is too old for the app to use.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(48.5, 2.25, 6 * 60 * 1000));
		drawAndMail("secret");
		enterRecipient("you@example.com");
		runner.follow();
		AppRunner.waitFor(() -> {
			// A fresh fix is fed in on every poll, since the app may start listening only after
			// some polls. The mail then carries 10.5,20.25 and not the stale fix.
			shadowOf(locations).simulateLocation(fix(10.5, 20.25, 0));
			return folder.list().length == 1;
		});
		assertTrue(onlyMessage().contains("http://maps.google.com/maps?daddr=10.5,20.25"));
	}

	@Test
	public void padAsksForAMissingPasswordAndGoesOnToTheRecipient() {
		DrawPadActivity pad = drawAndMailWithoutStoredPassword();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.edTxtPwd)).setText("secret");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		// The password typed into the prompt is saved into the mail settings.
		assertEquals("secret", pad.getSharedPreferences(Utility.Draw2MyMail_PREF, 0).getString("self_email_pwd", ""));
		// The recipient dialog follows the password prompt.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtRecepEmail) != null);
	}

	private DrawPadActivity drawAndMailWithoutStoredPassword() {
		Activity settings = runner.start();
		((Spinner) settings.findViewById(R.id.spnrSmtpServer)).setSelection(2);
		AppRunner.idle();
		((EditText) settings.findViewById(R.id.txtHostName)).setText("127.0.0.1");
		((EditText) settings.findViewById(R.id.txtPortNum)).setText(String.valueOf(server.getPort()));
		((EditText) settings.findViewById(R.id.txtSelfEmail)).setText("me@example.com");
		// Ticking this box means no password is stored, so pressing Mail asks for one.
		settings.findViewById(R.id.chxPwd).performClick();
		AppRunner.click(settings, "OK");
		DrawPadActivity pad = (DrawPadActivity) runner.follow();
		AppRunner.stroke(pad, 20, 20, 120, 120);
		pad.findViewById(R.id.btnMail).performClick();
		AppRunner.idle();
		return pad;
	}

	@Test
	public void noNetworkOnThePadShowsItsDialogAndRestartsThePad() {
		drawAndMail("secret");
		// The network drops after Mail is pressed but before the recipient is confirmed.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		enterRecipient("you@example.com");
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No network available.", shadowOf(info).getMessage());
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		// Confirming the dialog leaves a pad on top again.
		assertTrue(runner.follow() instanceof DrawPadActivity);
	}

	@Test
	public void sendingScreenClosesWhenTheNetworkGoes() throws Exception {
		drawAndMail("secret");
		enterRecipient("you@example.com");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Both the network and the server go away, so the send cannot succeed; the message is
		// matched exactly as the app words it.
		server.stop();
		Activity sending = runner.follow();
		AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Network is not available! Pleas try later.".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		// Pressing OK on the dialog closes the sending screen.
		assertTrue(sending.isFinishing());
	}

	@Test
	public void aDrawingThatCannotBeSavedIsNotMailed() throws Exception {
		// A plain file called Notes takes that name, so the drawing cannot be saved.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Notes").createNewFile());
		DrawPadActivity pad = drawAndMail("secret");
		enterRecipient("you@example.com");
		assertEquals("Drawing could not be saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Nothing new is started: the same pad stays on top, and the drawing is kept.
		assertTrue(runner.follow() == pad);
		assertTrue(AppRunner.pad(pad).getIsSomeThingDrawn());
	}

	@Test
	public void pendingDrawingsCountOnAnEmptyPadUntilTheirFileIsGone() throws Exception {
		DrawPadActivity pad = drawAndMail("secret");
		// Dismissing the recipient dialog and then choosing to save on back leaves one saved file
		// and one database row.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		pad.onBackPressed();
		AppRunner.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Notes").listFiles();
		assertEquals(1, saved.length);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DBAdapter.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor time = db.rawQuery("select file_time from " + DBAdapter.TBL_FILES, null);
		time.moveToFirst();
		// file_time holds milliseconds as text; here it must lie within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(time.getString(0))) < 60000);
		db.close();

		// A fresh start gives an empty pad, yet Mail still opens the recipient dialog because a
		// saved drawing is waiting.
		DrawPadActivity empty = (DrawPadActivity) runner.start();
		empty.findViewById(R.id.btnMail).performClick();
		AppRunner.idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtRecepEmail) != null);

		// With its file deleted and only a row of another type added, no drawing remains. The
		// stale drawing row is also removed, so the count is zero.
		assertTrue(saved[0].delete());
		// A file of another type is no drawing to send.
		assertTrue(new File(folder, "other.txt").createNewFile());
		DBAdapter files = new DBAdapter(app);
		files.open();
		files.insertFile("other.txt", folder.getPath(), "note");
		files.close();
		DrawPadActivity again = (DrawPadActivity) runner.start();
		again.findViewById(R.id.btnMail).performClick();
		AppRunner.idle();
		assertEquals("No drawing to send.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, drawingRows());
	}
}
