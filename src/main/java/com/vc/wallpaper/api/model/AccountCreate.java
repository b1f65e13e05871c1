package com.vc.wallpaper.api.model;

import com.vc.wallpaper.api.Response;

/**
 * The register reply; result is JSON text whose "usr" member becomes mUser.
 */
public class AccountCreate extends Response {
	private String result;
	private User mUser;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public User getmUser() {
		return mUser;
	}

	public void setmUser(User mUser) {
		this.mUser = mUser;
	}
}
