/*
 * Serializable, like Category, so a Categories reply that holds it can be written to disk whole.
 */
package com.vc.wallpaper.api.model;

import java.io.Serializable;
import java.util.List;

public class CategoryResult implements Serializable {
	private List<Category> items;

	public List<Category> getItems() {
		return items;
	}

	public void setItems(List<Category> items) {
		this.items = items;
	}
}
