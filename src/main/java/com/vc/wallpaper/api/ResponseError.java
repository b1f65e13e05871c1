/*
 * Represents a failed response. Every constructor first runs the no-argument one, which marks the
 * response as unsuccessful, and then may set an error code and a message. Three shared instances
 * cover generic, business and system failures.
 */
package com.vc.wallpaper.api;

public class ResponseError extends Response {

    /**
     * Carries only a message; its code stays null.
     */
    public static final Response ERROR = new ResponseError("操作失败");

    public static final Response BUSINESS_ERROR = new ResponseError("操作失败", ResponseErrorCode.COMMON_BUSINESS_ERROR);

    public static final Response SYSTEM_ERROR = new ResponseError("操作失败", ResponseErrorCode.COMMON_SYSTEM_UNKOWN_ERROR);

    private String code;

    private String codemsg;

    /**
     * No constructor sets this; it is filled only through setStack.
     */
    private String stack;

    public ResponseError() {
        setSuccess(false);
    }

    public ResponseError(String message) {
        this();
        setCodemsg(message);
    }

    /**
     * Both the code and the message are taken from the enum constant, through code() and i18n().
     */
    public ResponseError(String message, ResponseErrorCode responseErrorCode) {
        this();
        this.code = responseErrorCode.code();
        this.setCodemsg(responseErrorCode.i18n());
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getCodemsg() {
        return codemsg;
    }

    @Override
    public void setCodemsg(String message) {
        this.codemsg = message;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }
}
