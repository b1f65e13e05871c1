/*
 * Holds the cm string and the usr User of a login result.
 */
package com.vc.wallpaper.api.model;

public class LoginData {
	private String cm;
	private User usr;

	public String getCm() {
		return cm;
	}

	public void setCm(String cm) {
		this.cm = cm;
	}

	public User getUsr() {
		return usr;
	}

	public void setUsr(User usr) {
		this.usr = usr;
	}
}
