/*
 * Release info with version, change_log and app_url as plain text; version suits
 * StringHelper.compareVersion, which expects dotted whole numbers such as 1.0.10.
 */
package com.vc.wallpaper.api.model;

public class Version {
	private String version;
	private String change_log;
	private String app_url;
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getChange_log() {
		return change_log;
	}
	public void setChange_log(String change_log) {
		this.change_log = change_log;
	}
	public String getApp_url() {
		return app_url;
	}
	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}
}
