/*
 * Posts to the given endpoint and maps the reply to a WallpaperModel, whose "result" string is
 * parsed a second time into a Version and attached with setObj. A null reply, or any exception in
 * either parse, gives null.
 */
package com.vc.wallpaper.api.business;

import com.alibaba.fastjson.JSON;
import com.vc.wallpaper.api.ApiUrlDefine;
import com.vc.wallpaper.api.CommonHttpApi;
import com.vc.wallpaper.api.model.Version;
import com.vc.wallpaper.api.model.WallpaperModel;

import java.util.HashMap;

public class VerRequestApi {

	@SuppressWarnings({ "unchecked" })
	public static WallpaperModel getVersion(String myRequestUrl,
			HashMap<Object, Object> postArgs) {
		String jsonstring = CommonHttpApi.post(
				ApiUrlDefine.getBaseUrl(myRequestUrl), postArgs);
		WallpaperModel returnInfo = null;
		if (jsonstring != null) {
			try {
				returnInfo = JSON.parseObject(jsonstring, WallpaperModel.class);

				String result = returnInfo.getResult();
				Version version = JSON.parseObject(result, Version.class);
				returnInfo.setObj(version);
				return returnInfo;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
