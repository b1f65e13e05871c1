/*
 * A Response carrying a typed result; create() lets callers get one with T inferred.
 */
package com.vc.wallpaper.api;

public class ResultResponse<T> extends Response {

    private T result;

    public static <T> ResultResponse<T> create() {
        return new ResultResponse<T>();
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
