package com.vc.wallpaper.api.model;

import com.vc.wallpaper.api.Response;

/**
 * A reply whose result is JSON text; obj holds what the caller parsed from it.
 */
public class WallpaperModel extends Response {
	private String result;
	private Object obj;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
