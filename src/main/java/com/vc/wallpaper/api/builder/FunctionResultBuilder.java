/*
 * Turns a raw JSON response string into a typed ResultResponse. Both builders follow the same
 * path: a null string becomes a generic error, and a false "success" flag or a null "result" is
 * passed to CommonBuilder. Only a successful response that carries a result is unpacked here, with
 * "msg" copied into the code message. Malformed JSON, or a missing "success" or "msg" key, reaches
 * the caller as a JSONException.
 */
package com.vc.wallpaper.api.builder;

import com.vc.wallpaper.api.ResultResponse;
import com.vc.wallpaper.api.helper.JsonHelper;
import com.vc.wallpaper.api.model.LoginData;
import com.vc.wallpaper.api.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionResultBuilder
{

	public static ResultResponse<LoginData> buildLoginDataDTO(String responseContent) throws JSONException
	{
		ResultResponse<LoginData> dto = null;
		if (responseContent == null)
		{
			dto = CommonBuilder.buildResultError(null);
		}
		else
		{
			JSONObject jsonObject = new JSONObject(responseContent);
			boolean success = jsonObject.getBoolean("success");
			if (!success)
			{
				dto = CommonBuilder.buildResultError(jsonObject);
			}
			else if (jsonObject.isNull("result"))
			{
				dto = CommonBuilder.buildSimpleResultSuccess(jsonObject);
			}
			else
			{
				dto = ResultResponse.create();
				String msg = jsonObject.getString("msg");
				dto.setSuccess(true);
				dto.setCodemsg(msg);
				LoginData obj = new LoginData();
				JSONObject object = jsonObject.getJSONObject("result");
				// "cm" is read with getString, so a result object without it throws JSONException;
				// "usr" is optional and stays unset when it is absent or JSON null.
				obj.setCm(object.getString("cm"));
				if(object.isNull("usr")==false){
					obj.setUsr( JsonHelper.getDTO( object.getJSONObject("usr"),User.class));
				}
				
				dto.setResult(obj);
			}
		}
		return dto;
	}

	public static <T> ResultResponse<T> buildResult(String responseContent, Class<T> classz) throws JSONException
	{
		ResultResponse<T> dto = null;
		if (responseContent == null)
		{
			dto = CommonBuilder.buildResultError(null);
		}
		else
		{
			JSONObject jsonObject = new JSONObject(responseContent);
			boolean success = jsonObject.getBoolean("success");
			if (!success)
			{
				dto = CommonBuilder.buildResultError(jsonObject);
			}
			else if (jsonObject.isNull("result"))
			{
				dto = CommonBuilder.buildSimpleResultSuccess(jsonObject);
			}
			else
			{
				dto = ResultResponse.create();

				String msg = jsonObject.getString("msg");
				// A String target reads "result" directly, because getJSONObject would fail on a
				// plain string value; any other class is mapped from the result object by
				// JsonHelper.
				if (classz == String.class)
				{
					String result = jsonObject.getString("result");
					dto.setResult(classz.cast(result));
				}
				else
				{
					JSONObject object = jsonObject.getJSONObject("result");
					dto.setResult(JsonHelper.getDTO(object, classz));
				}
				dto.setSuccess(true);
				dto.setCodemsg(msg);
			}
		}
		return dto;
	}
}
