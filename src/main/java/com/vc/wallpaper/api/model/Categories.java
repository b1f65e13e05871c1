package com.vc.wallpaper.api.model;

import com.vc.wallpaper.api.Response;

import java.io.Serializable;

/**
 * The category list reply; Serializable because CacheHelper keeps it on disk.
 */
public class Categories extends Response implements Serializable {
	private CategoryResult result;

	public CategoryResult getResult() {
		return result;
	}

	public void setResult(CategoryResult result) {
		this.result = result;
	}
}
