package com.vc.wallpaper.api;

/**
 * Image addresses: <base>/<bucket>/<fid> is the thumbnail, <base>/<bucket>/<fid>/<type> the full
 * size picture of that type.
 */
public class CustomerImageRule {

    public static String WALLID2URL(String bucket, String fid) {
        return ApiUrlDefine.getBaseUrl("/" + bucket + "/" + fid);
    }

    public static String WALLID2URL(String bucket, String fid, String type) {
        return WALLID2URL(bucket, fid) + "/" + type;
    }
}
