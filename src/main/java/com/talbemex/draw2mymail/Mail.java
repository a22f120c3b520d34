/*
 * Builds one MIME message from the values given through the setters and sends it over SMTP, with
 * authentication and STARTTLS turned on. The instance is also the Authenticator its session calls,
 * so the session logs in with the user and password given to the constructor. Host, port, sender,
 * recipients, subject and body must be set before send. Attachments may be added before send in
 * any order, and the text body is always placed ahead of them.
 */
package com.talbemex.draw2mymail;

import android.util.Log;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one message with its attachments through an SMTP server that takes the user and password.
 */
public class Mail extends Authenticator {

	private String _user;
	private String _pass;
	/**
	 * Collects the attachment parts as addAttachment is called; send inserts the text part at
	 * index 0, so the text comes first.
	 */
	private Multipart _multipart = new MimeMultipart();
	private String _from;
	private String _sport;
	private String _host;
	private String _subject;
	private String _body;
	private String[] _to;

	public Mail(String user, String pass) {
		this._user = user;
		this._pass = pass;
	}

	/**
	 * Returns true only after Transport.send returns. A bad address or a failure to connect, log
	 * in or send comes out as an exception instead.
	 */
	public boolean send() throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", _host);
		props.put("mail.smtp.port", _sport);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");

		// Passing this as the Authenticator makes the session call getPasswordAuthentication when
		// the server asks for a login.
		Session session = Session.getInstance(props, this);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(_from));
		InternetAddress[] addressTo = new InternetAddress[_to.length];
		for (int i = 0; i < _to.length; i++) {
			addressTo[i] = new InternetAddress(_to[i]);
		}
		message.setRecipients(Message.RecipientType.TO, addressTo);
		message.setSubject(_subject);

		BodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setText(_body);
		_multipart.addBodyPart(messageBodyPart, 0);
		message.setContent(_multipart);

		Transport.send(message);
		Log.i("Mail", "sent to " + _to.length + " recipient(s) through " + _host + ":" + _sport);
		return true;
	}

	/**
	 * The file at filename is read only when the message is written during send, so a missing file
	 * fails there. The names argument is the file name the recipient sees.
	 */
	public void addAttachment(String filename, String names) throws Exception {
		BodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setDataHandler(new DataHandler(new FileDataSource(filename)));
		messageBodyPart.setFileName(names);
		_multipart.addBodyPart(messageBodyPart);
	}

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(_user, _pass);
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

	public void setHost(String hostName) {
		this._host = hostName;
	}

	public void setPort(String portNum) {
		this._sport = portNum;
	}
}
