/*
 * Response subtype whose PictureResult payload sits in one field with a getter and setter, also
 * marked Serializable.
 */
package com.vc.wallpaper.api.model;

import com.vc.wallpaper.api.Response;

import java.io.Serializable;

public class Pictures extends Response implements Serializable{
	private PictureResult result;

	public PictureResult getResult() {
		return result;
	}

	public void setResult(PictureResult result) {
		this.result = result;
	}

	
}
