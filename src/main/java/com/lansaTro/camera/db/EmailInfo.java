/*
 * Holds mail settings (server, port, the encrypt and identification flags, sender and receiver
 * addresses) in public fields; the only constructor assigns every field, so the defaults are
 * always replaced. senderPassword is a boolean, not a password string.
 */
package com.lansaTro.camera.db;

public class EmailInfo {
	public int imgSrc=0;
	public String server="";
	public int port=0;
	public boolean encrypt=false;
	public boolean identification=true;
	public String senderEmail="user@mail.com";
	public boolean senderPassword=false;
	public String receiverEmail="tor@mail.com";
	
	public EmailInfo(int imgSrc, String server, int port, boolean encrypt, boolean identification, 
			String senderEmail, boolean senderPassword, String receiverEmail){
		this.imgSrc=imgSrc;
		this.server=server;
		this.port=port;
		this.encrypt=encrypt;
		this.identification=identification;
		this.imgSrc=imgSrc;
		this.senderEmail=senderEmail;
		this.senderPassword = senderPassword;
		this.receiverEmail = receiverEmail;
	}
}
