/*
 * Response subtype carrying an Ad payload through one getter and setter.
 */
package com.vc.wallpaper.api.model;

import com.vc.wallpaper.api.Response;

public class AdResult extends Response{
	private Ad result;

	public Ad getResult() {
		return result;
	}

	public void setResult(Ad result) {
		this.result = result;
	}
	
	
}
