/*
 * Plain model of an ad holding id, name, pic_url and link_url, each with a getter and a setter;
 * the snake_case names carry into the accessor names.
 */
package com.vc.wallpaper.api.model;

public class Ad {
	private int id;
	private String name;
	private String pic_url;
	private String link_url;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public String getLink_url() {
		return link_url;
	}
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
}
