package com.vc.wallpaper.api;

/**
 * Client-side error codes. code() is numeric text, so callers may parse it with Integer.parseInt.
 */
public enum ResponseErrorCode {

    COMMON_SYSTEM_UNKOWN_ERROR("999", "系统错误"),
    COMMON_BUSINESS_ERROR("998", "操作失败"),
    COMMON_NETWORK_UNAVAILABLE("997", "网络不可用"),
    COMMON_DATA_PARAM_ERROR("996", "参数错误");

    private final String code;

    private final String message;

    ResponseErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String code() {
        return code;
    }

    public String i18n() {
        return message;
    }
}
