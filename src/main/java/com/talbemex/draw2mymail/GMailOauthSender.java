/*
 * Sends one mail over SMTP, logging in with an OAuth bearer token through XOAUTH2 instead of a
 * password. The caller sets host, port, user, recipients, subject and body through the setters,
 * may add file attachments, then calls sendMail. sendMail connects, builds a multipart message
 * from the stored parts plus the body, and sends it. connectToSmtp stores the Session in a field,
 * and sendMail then builds its MimeMessage from that session, so the connect step must come first.
 */
package com.talbemex.draw2mymail;

import android.text.TextUtils;
import android.util.Log;

import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class GMailOauthSender {

	private String _user;
	private Session session;
	/**
	 * Shared by addAttachment and sendMail: every attachment and every text body part is appended
	 * here. It is only assigned at construction, so a reused instance carries earlier parts into
	 * later sends.
	 */
	private Multipart _multipart = new MimeMultipart();
	private String _from;
	private int _port;
	private String _sport;
	private String _host;
	private String _subject;
	private String _body;
	private boolean _debuggable;
	private boolean _auth;
	private String[] _to;

	/**
	 * Connects with a null password so no AUTH LOGIN is attempted, then sends the XOAUTH2 command
	 * itself. issueCommand expects reply 235 and throws a MessagingException on any other code,
	 * which sendMail turns into a false result.
	 */
	public SMTPTransport connectToSmtp(String host, int port, String userEmail,
			String oauthToken, boolean debug) throws Exception {

		 Properties props = new Properties();
		 
		  // With starttls.required also set, the connect fails instead of continuing in plain text
		  // when the server offers no STARTTLS.
		  props.put("mail.smtp.starttls.enable","true");
		  props.put("mail.smtp.starttls.required","true");
		  props.put("mail.smtp.sasl.enable","false");

		 // Kept in the field because sendMail creates its MimeMessage from this session after this
		 // method returns.
		 session = Session.getInstance(props);
		session.setDebug(debug);

		SMTPTransport transport = new SMTPTransport(session, null);
		// If the password is non-null, SMTP tries to do AUTH LOGIN.
		final String emptyPassword = null;

		Log.e("","transport.isConnected() "+ transport.isConnected());
		
		transport.connect(host, port, userEmail,emptyPassword);

		String chain = "user=%s\001auth=Bearer %s\001\001";

		byte[] token = BASE64EncoderStream.encode(String.format(chain, userEmail,
				oauthToken).getBytes());
		
		Log.e("", " your res is "+BASE64DecoderStream.decode(chain.getBytes()).toString());
	
		Log.e("","transport.isConnected() "+ transport.isConnected());

		Log.e("","RESPONSE  received");
		transport.issueCommand("AUTH XOAUTH2 "+new String(token), 235);
		
		Log.e("","transport.isConnected() "+ transport.isConnected());	
return transport;
	}

	/**
	 * Wraps the file path in a FileDataSource, which reads the file only when the message is
	 * written, so the file must still exist when sendMail runs. The part gets names as its file
	 * name and is appended to the shared multipart.
	 */
	public void addAttachment(String filename, String names) throws Exception {
		Log.e("","ADD Attchment Called"+names+"file path"+filename);
		BodyPart messageBodyPart = new MimeBodyPart();

		FileDataSource source = new FileDataSource(filename);

		messageBodyPart.setDataHandler(new DataHandler(source));

		messageBodyPart.setFileName(names);

		_multipart.addBodyPart(messageBodyPart);

	}

	/**
	 * Returns true only if connecting, building and sending all complete. Any exception is logged
	 * and becomes false, so callers never see the exception type.
	 */
	public synchronized boolean sendMail(String googleTokenId) {
	
		String subject = _subject;

		String body = _body;
		String sender = _user;
		String reciver = TextUtils.join(",", _to);
		Log.e("","subject  "+_subject+ "   body "+_body+"    USER "+sender+"recipients"+reciver+" port no "+_port);

		try {
			SMTPTransport transport = connectToSmtp(_host, _port, sender, googleTokenId, false);
			Log.e("","fine 1");
			MimeMessage message = new MimeMessage(session);
			Log.e("","fine 2");
			DataHandler handler = new DataHandler(new ByteArrayDataSource(
					body.getBytes(), "text/plain"));
			message.setSender(new InternetAddress(sender));
			message.setSubject(subject);

			BodyPart messageBodyPart = new MimeBodyPart();

			messageBodyPart.setDataHandler(handler);

			_multipart.addBodyPart(messageBodyPart);

			message.setContent(_multipart);
			Log.e("","fine 3");

			
	     // A comma after position 0 means several addresses, which are parsed as a list. Otherwise
	     // the whole string is taken as one address.
	     if (reciver.indexOf(',') > 0)
	    	 message.setRecipients(Message.RecipientType.TO,InternetAddress.parse(reciver));
			else
				message.setRecipient(Message.RecipientType.TO, new InternetAddress(reciver));
		
			transport.sendMessage(message, message.getAllRecipients());
			Log.e("","fine 4");
		} catch (Exception e) {
			Log.d("Exception",""+e.getMessage());
			return false;
		}
		return true;
	}

	public String getBody() {
		return _body;
	}

	public void setBody(String _body) {
		this._body = _body;
	}

	public void setTo(String[] toArr) {
		this._to = toArr;
	}

	public void setFrom(String string) {
		this._from = string;
	}

	public void setSubject(String string) {
		this._subject = string;
	}

	public void setHost(String gmailHostName) {
		this._host = gmailHostName;
	}

	public void setUser(String selfEmail) {
		this._user = selfEmail;

	}

	/**
	 * Keeps the parsed number used for connecting and the raw string. If parsing fails, _port
	 * keeps its earlier value (0 if never set) and the failure only shows in the log.
	 */
	public void setPort(String portNum) {
		
		try {
			_port = Integer.parseInt(portNum);
		} catch (Exception ex) {
			Log.e("", "_port incorrect.....");
		}
		
		this._sport = portNum;

	}

}
