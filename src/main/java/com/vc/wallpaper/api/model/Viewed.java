package com.vc.wallpaper.api.model;

import com.vc.wallpaper.api.Response;

/**
 * The viewed reply; result tells whether the user likes the picture.
 */
public class Viewed extends Response {
	private boolean result;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
