package com.vc.wallpaper.api.model;

import java.io.Serializable;

/**
 * A category: id, name n, picture count num and the cover picture's fid.
 */
public class Category implements Serializable {
	private int id;
	private String n;
	private int num;
	private String fid;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getN() {
		return n;
	}
	public void setN(String n) {
		this.n = n;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
}
