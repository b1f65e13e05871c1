/*
 * Wraps the wallpaper and ad endpoints: each method posts params to a fixed path through
 * CommonHttpApi and maps the JSON reply to a model with fastjson. The list fetches read "result"
 * as a string, parse it into an object and put it back before mapping. This way a result sent
 * either as embedded JSON text or as an object reaches the model as a nested object. Only
 * fetchCategories uses CacheHelper. A null reply gives null; list fetches also return null on
 * parse errors, while the single-action calls let fastjson exceptions propagate.
 */
package com.vc.wallpaper.api.business;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vc.wallpaper.api.ApiUrlDefine;
import com.vc.wallpaper.api.CommonHttpApi;
import com.vc.wallpaper.api.Response;
import com.vc.wallpaper.api.helper.NetworkTask;
import com.vc.wallpaper.api.model.AdResult;
import com.vc.wallpaper.api.model.Categories;
import com.vc.wallpaper.api.model.Pictures;
import com.vc.wallpaper.api.model.Viewed;
import com.vc.wallpaper.ui.helper.CacheHelper;

import java.util.Map;

public class WallpaperRequestApi {

	@SuppressWarnings("rawtypes")
	public static Categories fetchCategories(String myRequestUrl,
			Map<Object, Object> params) {
		String path = CacheHelper.CACHE_PATH + "/categories";
		Categories info = null;
		// Use the cached categories while the cache is valid or when offline
		if (CacheHelper.isCacheAvailable(path)
				|| NetworkTask.isNetworkAvailable() == false) {
			info = (Categories) CacheHelper.readCacheFile("categories");
			if (info != null && info.getResult() != null
					&& info.getResult().getItems().size() > 0) {
				// The success flag is set on the cached copy because it is read back from the
				// cache rather than taken from a fresh reply.
				info.setSuccess(true);
				return info;
			}
		}
		String result = CommonHttpApi.post(
				ApiUrlDefine.getBaseUrl("/wallpaper/fetch_categories"), params);
		// Reset so that a rejected cached copy is never returned when the network reply is null or
		// fails to parse.
		info = null;
		if (result != null) {
			try {
				// For example, {"success":true,"result":"{\"items\":[...]}"} becomes
				// {"success":true,"result":{"items":[...]}} before it is mapped to Categories.
				JSONObject json = JSONObject.parseObject(result);
				String ret = json.getString("result");
				JSONObject retJson = JSONObject.parseObject(ret);
				json.put("result", retJson);
				info = JSON.parseObject(json.toString(), Categories.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a list with at least one item is written to the "categories" cache, so an empty
			// reply leaves the previous cache file untouched.
			if (info != null && info.getResult() != null
					&& info.getResult().getItems().size() > 0) {
				CacheHelper.writeCacheFile("categories", info);
			}
		}
		return info;
	}

	@SuppressWarnings("rawtypes")
	public static Pictures fetchPictures(String myRequestUrl,
			Map<Object, Object> params) {
		String result = CommonHttpApi.post(
				ApiUrlDefine.getBaseUrl("/wallpaper/fetch_pictures"), params);
		Pictures info = null;
		if (result != null) {
			try {
				JSONObject json = JSONObject.parseObject(result);
				String ret = json.getString("result");
				JSONObject retJson = JSONObject.parseObject(ret);
				json.put("result", retJson);
				// This uses the same result unwrapping as fetchCategories but without a cache; a
				// parse failure leaves info null.
				info = JSON.parseObject(json.toString(), Pictures.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	public static Response favorPicture(String myRequestUrl,
			Map<Object, Object> params) {
		String result = CommonHttpApi.post(
				ApiUrlDefine.getBaseUrl("/wallpaper/favor"), params);
		Response response = null;
		if (result != null) {
			JSONObject json = JSONObject.parseObject(result);
			// The reply is parsed and serialized again before mapping to Response; with no catch
			// here, malformed JSON throws to the caller. unfavorPicture, downloadPicture and
			// fetchAd follow the same pattern.
			response = JSON.parseObject(json.toJSONString(), Response.class);
		}
		return response;
	}

	public static Response unfavorPicture(String myRequestUrl,
			Map<Object, Object> params) {
		String result = CommonHttpApi.post(
				ApiUrlDefine.getBaseUrl("/wallpaper/unfavor"), params);
		Response response = null;
		if (result != null) {
			JSONObject json = JSONObject.parseObject(result);
			response = JSON.parseObject(json.toJSONString(), Response.class);
		}
		return response;
	}

	public static Viewed viewPicture(String myRequestUrl,
			Map<Object, Object> params) {
		String result = CommonHttpApi.post(
				ApiUrlDefine.getBaseUrl("/wallpaper/viewed"), params);
		Viewed viewed = null;
		if (result != null) {
			JSONObject json = JSONObject.parseObject(result);
			// The whole reply is mapped to Viewed without unwrapping "result", so Viewed must
			// accept the field in the form the server sends it.
			viewed = JSON.parseObject(json.toJSONString(), Viewed.class);
		}
		return viewed;
	}

	public static Pictures fetchRecentPictures(String myRequestUrl,
			Map<Object, Object> params) {
		String result = CommonHttpApi
				.post(ApiUrlDefine
						.getBaseUrl("/wallpaper/fetch_recent_pictures"), params);
		Pictures info = null;
		if (result != null) {
			try {
				JSONObject json = JSONObject.parseObject(result);
				String ret = json.getString("result");
				JSONObject retJson = JSONObject.parseObject(ret);
				json.put("result", retJson);
				// This repeats the fetchPictures unwrapping against the recent-pictures endpoint.
				info = JSON.parseObject(json.toString(), Pictures.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	@SuppressWarnings("rawtypes")
	public static Pictures fetchTopPictures(String myRequestUrl,
			Map<Object, Object> params) {
		// Top pictures come from the score-ordered endpoint; the parsing is the same as in
		// fetchPictures.
		String result = CommonHttpApi
				.post(ApiUrlDefine
						.getBaseUrl("/wallpaper/fetch_pictures_order_score"),
						params);
		Pictures info = null;
		if (result != null) {
			try {
				JSONObject json = JSONObject.parseObject(result);
				String ret = json.getString("result");
				JSONObject retJson = JSONObject.parseObject(ret);
				json.put("result", retJson);
				info = JSON.parseObject(json.toString(), Pictures.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	@SuppressWarnings("rawtypes")
	public static Pictures fetchFavorPictures(String myRequestUrl,
			Map<Object, Object> params) {
		String result = CommonHttpApi
				.post(ApiUrlDefine
						.getBaseUrl("/wallpaper/fetch_favor_pictures"), params);
		Pictures info = null;
		if (result != null) {
			try {
				JSONObject json = JSONObject.parseObject(result);
				String ret = json.getString("result");
				JSONObject retJson = JSONObject.parseObject(ret);
				json.put("result", retJson);
				// This repeats the fetchPictures unwrapping against the favorites endpoint.
				info = JSON.parseObject(json.toString(), Pictures.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	public static Response downloadPicture(String myRequestUrl,
			Map<Object, Object> params) {
		String result = CommonHttpApi.post(
				ApiUrlDefine.getBaseUrl("/wallpaper/downloaded"), params);
		Response response = null;
		if (result != null) {
			JSONObject json = JSONObject.parseObject(result);
			response = JSON.parseObject(json.toJSONString(), Response.class);
		}
		return response;
	}

	public static AdResult fetchAd(String myRequestUrl,
			Map<Object, Object> params) {
		// The reply goes straight to AdResult without the "result" unwrapping that the list
		// fetches apply.
		String result = CommonHttpApi.post(ApiUrlDefine.getBaseUrl("/ad/fetch"), params);
		AdResult response = null;
		if (result != null) {
			JSONObject json = JSONObject.parseObject(result);
			response = JSON.parseObject(json.toJSONString(), AdResult.class);
		}
		return response;
	}

}
