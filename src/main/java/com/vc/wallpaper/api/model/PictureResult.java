/*
 * List of Picture items in a reply's result; Serializable so the reply holding it can be stored.
 */
package com.vc.wallpaper.api.model;

import java.io.Serializable;
import java.util.List;

public class PictureResult implements Serializable {
	private List<Picture> items;

	public List<Picture> getItems() {
		return items;
	}

	public void setItems(List<Picture> items) {
		this.items = items;
	}
}
