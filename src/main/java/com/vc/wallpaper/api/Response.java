package com.vc.wallpaper.api;

/**
 * The common reply of every API call: {"success":..,"code":..,"codemsg":..,"msg":..}. Subclasses add
 * the "result" member that their callers parse.
 */
public class Response {

    private boolean success;

    private String code;

    private String codemsg;

    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodemsg() {
        return codemsg;
    }

    public void setCodemsg(String codemsg) {
        this.codemsg = codemsg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
