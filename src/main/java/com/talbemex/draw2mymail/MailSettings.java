/*
 * Plain holder of SMTP host, port, sender and recipient settings; the port stays a string.
 */
package com.talbemex.draw2mymail;

public class MailSettings {
 /**
 * Mail settings 
 */
	
	public String smtpHostName,smtpPortNum,selfEmailId,selfEmailPwd,recepEmailId; 
	public int selectedSmptServer;
	public String mailFilePath;

}
