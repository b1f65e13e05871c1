package com.vc.wallpaper.api.builder;

import com.vc.wallpaper.api.ResponseErrorCode;
import com.vc.wallpaper.api.ResultResponse;

import org.json.JSONObject;

/**
 * Builds the failed and the result-less replies that FunctionResultBuilder and the request apis hand
 * back.
 */
public class CommonBuilder
{

	/** A failure with no reply from the server: unknown system error. */
	public static <T> ResultResponse<T> buildResultError()
	{
		return buildResultError(Integer.parseInt(ResponseErrorCode.COMMON_SYSTEM_UNKOWN_ERROR.code()));
	}

	/** A failure with the given client error code; its text comes from the matching error code. */
	public static <T> ResultResponse<T> buildResultError(int code)
	{
		ResultResponse<T> dto = ResultResponse.create();
		dto.setSuccess(false);
		dto.setCode(String.valueOf(code));
		for (ResponseErrorCode errorCode : ResponseErrorCode.values())
		{
			if (errorCode.code().equals(dto.getCode()))
			{
				dto.setCodemsg(errorCode.i18n());
			}
		}
		return dto;
	}

	/** A failure the server answered; a null reply gives the unknown system error. */
	public static <T> ResultResponse<T> buildResultError(JSONObject jsonObject)
	{
		if (jsonObject == null)
		{
			return buildResultError();
		}
		ResultResponse<T> dto = ResultResponse.create();
		dto.setSuccess(false);
		dto.setCode(jsonObject.optString("code", ResponseErrorCode.COMMON_BUSINESS_ERROR.code()));
		dto.setCodemsg(jsonObject.optString("codemsg", ResponseErrorCode.COMMON_BUSINESS_ERROR.i18n()));
		dto.setMsg(jsonObject.optString("msg", null));
		return dto;
	}

	/** A success without a result. */
	public static <T> ResultResponse<T> buildSimpleResultSuccess(JSONObject jsonObject)
	{
		ResultResponse<T> dto = ResultResponse.create();
		dto.setSuccess(true);
		dto.setCode(jsonObject.optString("code", null));
		dto.setCodemsg(jsonObject.optString("codemsg", null));
		dto.setMsg(jsonObject.optString("msg", null));
		return dto;
	}
}
