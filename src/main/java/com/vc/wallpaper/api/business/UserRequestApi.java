/*
 * Sends user account requests through CommonHttpApi and converts the replies. userCreateOrLogin
 * and Register pass a map to the post call and read the access token, refresh token and time
 * header back from it. After a successful reply they store these in AppContext, keyed by the user
 * id. userValidate reuses the login path on the validate endpoint with loginvalidate set. Login
 * and avatar upload report failure as an error ResultResponse. Register returns null, and
 * checkUnique and bind return null when no reply arrives.
 */
package com.vc.wallpaper.api.business;

import com.alibaba.fastjson.JSON;
import com.vc.wallpaper.api.ApiUrlDefine;
import com.vc.wallpaper.api.CommonHttpApi;
import com.vc.wallpaper.api.Response;
import com.vc.wallpaper.api.ResponseErrorCode;
import com.vc.wallpaper.api.ResultResponse;
import com.vc.wallpaper.api.builder.CommonBuilder;
import com.vc.wallpaper.api.builder.FunctionResultBuilder;
import com.vc.wallpaper.api.constant.AppContext;
import com.vc.wallpaper.api.model.AccountCreate;
import com.vc.wallpaper.api.model.LoginData;
import com.vc.wallpaper.api.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRequestApi
{
	public static ResultResponse<LoginData> userCreateOrLogin(String myRequestUrl, Map<Object, Object> params,boolean loginvalidate)
	{

		Map<String, String> contexPayload = new HashMap<String, String>();
		// The contexPayload entries "A-Token-Header", "R-Token-Header" and
		// "Wallpaper-S-F-Time-Header" are read after this call; an entry that is not present
		// passes null to setClientContext.
		String jsonstring = CommonHttpApi.post(ApiUrlDefine.getBaseUrl(myRequestUrl), params, contexPayload,loginvalidate);
		ResultResponse<LoginData> dto = null;
		if (jsonstring != null)
		{
			try
			{
				dto = FunctionResultBuilder.buildLoginDataDTO(jsonstring);
				// Only a successful result with a user stores the session, keyed by that user's id.
				if (dto.isSuccess() && dto.getResult() != null && dto.getResult().getUsr() != null)
				{
					String atoken = contexPayload.get("A-Token-Header");
					String rtoken = contexPayload.get("R-Token-Header");
					String stime = contexPayload.get("Wallpaper-S-F-Time-Header");
					AppContext.setClientContext(dto.getResult().getUsr().getId().intValue(), atoken, rtoken, stime);
				}
				// The parsed result is returned whatever its success flag; only a null reply or a
				// JSONException falls through to the generic error below.
				return dto;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		dto = CommonBuilder.buildResultError();
		return dto;
	}

	public static ResultResponse<String> userAvatarUpload(Map<?, ?> params)
	{
		ResultResponse<String> dto = null;
		if (params == null)
		{
			dto = CommonBuilder.buildResultError();
		}
		else if (params.containsKey("uid") == false || params.containsKey("file") == false)
		{
			// A map without both "uid" and "file" is rejected before any request is sent, using
			// the parameter error code parsed from its string form.
			dto = CommonBuilder.buildResultError(Integer.parseInt(ResponseErrorCode.COMMON_DATA_PARAM_ERROR.code()));
		}
		else
		{
			String jsonstring = CommonHttpApi.postMultifiles(ApiUrlDefine.getBaseUrl("/user/avatar/upload"), params);
			if (jsonstring != null)
			{
				try
				{
					// The server's "result" is taken as a plain string, through the String branch
					// of buildResult.
					return FunctionResultBuilder.buildResult(jsonstring, String.class);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			dto = CommonBuilder.buildResultError();
		}
		return dto;
	}

	public static ResultResponse<LoginData> userValidate(Map<Object, Object> params)
	{
		return userCreateOrLogin("/sessions/validates", params,true);
	}

	public static AccountCreate Register(String myRequestUrl, Map<Object, Object> map)
	{
		Map<String, String> contexPayload = new HashMap<String, String>();
		String jsonstring = CommonHttpApi.post(ApiUrlDefine.getBaseUrl(myRequestUrl), map, contexPayload,false);
		AccountCreate accountCreate = null;
		if (jsonstring != null)
		{
			try
			{
				// Register maps the reply with fastjson instead of the builders and parses the
				// result string a second time to pull out the nested "usr" object. Any exception
				// during parsing or session storage is printed, and the method then returns null.
				accountCreate = JSON.parseObject(jsonstring, AccountCreate.class);
				if (accountCreate.getResult() != null)
				{
					String usr = new JSONObject(accountCreate.getResult()).optString("usr");
					User account = JSON.parseObject(usr, User.class);
					accountCreate.setmUser(account);
					// The user is attached to accountCreate whether or not the call succeeded; the
					// session is stored only when the success flag is set.
					if(accountCreate.isSuccess()){
						String atoken = contexPayload.get("A-Token-Header");
						String rtoken = contexPayload.get("R-Token-Header");
						String stime = contexPayload.get("Wallpaper-S-F-Time-Header");
						AppContext.setClientContext(account.getId().intValue(), atoken, rtoken, stime);
					}
				}
				return accountCreate;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	public static Response checkUnique(String myRequestUrl, Map<Object, Object> map)
	{
		// The reply is parsed into a fastjson object and serialized again before it is mapped to
		// Response; there is no catch, so malformed JSON throws fastjson's runtime exception out
		// of the method.
		String result = CommonHttpApi.post(ApiUrlDefine.getBaseUrl("/account/check_unique"), map);
		Response response = null;
		if (result != null)
		{
			com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(result);
			response = JSON.parseObject(json.toJSONString(), Response.class);
		}
		return response;
	}

	public static Response bind(String myRequestUrl, Map<Object, Object> map)
	{

		String result = CommonHttpApi.post(ApiUrlDefine.getBaseUrl("/account/bind_safety_acc"), map);
		Response response = null;
		if (result != null)
		{
			com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(result);
			response = JSON.parseObject(json.toJSONString(), Response.class);
		}
		return response;
	}
}
