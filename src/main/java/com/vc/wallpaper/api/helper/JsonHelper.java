package com.vc.wallpaper.api.helper;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

public class JsonHelper {

	/** Binds a JSON object to a model class by its member names. */
	public static <T> T getDTO(JSONObject object, Class<T> classz) {
		return JSON.parseObject(object.toString(), classz);
	}
}
