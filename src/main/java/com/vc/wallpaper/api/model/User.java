/*
 * A user known only by id; it is an Integer, so it may be null.
 */
package com.vc.wallpaper.api.model;

public class User {
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
