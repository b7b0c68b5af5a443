/*
 * Plain serializable record of one mail account: id, account name and password. The fields are
 * public and also have getters and setters, so callers may use either.
 */
package com.BriraRio.neuapps.API.Widget.Messaging;

import java.io.Serializable;

public class EmailAccount implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String maccountId;
    public String maccountName;
	public String maccountPassword;
	/**
	 * The first parameter is stored as the id, not as the name; the second is the account name.
	 */
	public EmailAccount(String name, String maccountName, String maccountPassword) {
		super();
		this.maccountId = name;
		this.maccountName = maccountName;
		this.maccountPassword = maccountPassword;
	}
	public EmailAccount(){};
	public String getMaccountId() {
		return maccountId;
	}
	public void setMaccountId(String maccountId) {
		this.maccountId = maccountId;
	}
	public String getMaccountName() {
		return maccountName;
	}
	public void setMaccountName(String maccountName) {
		this.maccountName = maccountName;
	}
	public String getMaccountPassword() {
		return maccountPassword;
	}
	public void setMaccountPassword(String maccountPassword) {
		this.maccountPassword = maccountPassword;
	}

}
