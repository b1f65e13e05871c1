/*
 * Serializable bean holding one picture's fields: an int id, a set of String and int fields, a
 * long timestamp-style field ts and four boolean flags, each with a plain getter and setter and no
 * checks. Since it implements Serializable, whole instances can be written through Java
 * serialization.
 */
package com.vc.wallpaper.api.model;

import java.io.Serializable;

public class Picture implements Serializable{
	private int id;
	private String n;
	private String fid;
	private String cid;
	private String cn;
	private int fc;
	private int vc;
	private int dc;
	/**
	 * The only long field; the other numeric fields are int.
	 */
	private long ts;
	/**
	 * The boolean fields stay false until their setters are called.
	 */
	private boolean w4;
	private boolean w5;
	private boolean wd;
	private boolean wr;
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
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCn() {
		return cn;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	public int getFc() {
		return fc;
	}
	public void setFc(int fc) {
		this.fc = fc;
	}
	public int getVc() {
		return vc;
	}
	public void setVc(int vc) {
		this.vc = vc;
	}
	public int getDc() {
		return dc;
	}
	public void setDc(int dc) {
		this.dc = dc;
	}
	public long getTs() {
		return ts;
	}
	public void setTs(long ts) {
		this.ts = ts;
	}
	public boolean isW4() {
		return w4;
	}
	public void setW4(boolean w4) {
		this.w4 = w4;
	}
	public boolean isW5() {
		return w5;
	}
	public void setW5(boolean w5) {
		this.w5 = w5;
	}
	public boolean isWd() {
		return wd;
	}
	public void setWd(boolean wd) {
		this.wd = wd;
	}
	public boolean isWr() {
		return wr;
	}
	public void setWr(boolean wr) {
		this.wr = wr;
	}
}
