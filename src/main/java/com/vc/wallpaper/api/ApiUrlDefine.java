/*
 * Builds request URLs by joining a fixed prefix to path constants that are grouped in nested
 * classes by feature. A caller picks a path such as Normal.WALLPAPER.FAVOR and passes it to
 * getBaseUrl or getApiUrl. The two builders differ only in the prefix they put in front of the
 * path. Every path begins with a slash, so plain concatenation gives a well-formed URL.
 */
package com.vc.wallpaper.api;

public class ApiUrlDefine {

    public static final String API_URL_Prefix = "https://203.0.113.10:8080/msip_naola_rest";
    public static final String API_Version = "v1";
    public static final String Ad_URL_Prefix = "https://203.0.113.10/ad/";
    /**
     * Read once, when the class is initialized, from the system property wallpaper.base_url, with
     * the built-in default as the fallback; setting the property after that point does not change
     * this value.
     */
    public static final String Base_URL_Prefix = System.getProperty("wallpaper.base_url", "https://203.0.113.10/api/v1");

    public static String getBaseUrl(String API) {
        // No separator is inserted, so the argument must start with a slash; for example
        // "/wallpaper/favor" is appended directly after the base prefix.
        return Base_URL_Prefix.concat(API);
    }

    public static String getApiUrl(String API) {
        // Puts "/" and the version between the REST prefix and the path, so "/account/create"
        // becomes prefix + "/v1/account/create".
        return API_URL_Prefix.concat("/").concat(API_Version).concat(API);
    }


    public static class Guest {

    }

    public static class Normal {
        /**
         * Paths under Normal are relative and are meant to be passed to one of the URL builders
         * above, not used on their own.
         */
        public static class VERSION {
            public static final String CHECK_UPDATE = "/handset/release/android";
        }

        public static class WALLPAPER {
            public static final String FETCH_PICTURES_ORDER_SCORE = "/wallpaper/fetch_pictures_order_score";
            public static final String FETCH_RECENT_PICTURES = "/wallpaper/fetch_recent_pictures";
            public static final String FETCH_TOP_PICTURES = "/wallpaper/fetch_pictures_order_score";
            public static final String FETCH_AD = "/ad/fetch";
            public static final String FETCH_CATEGORIES = "/wallpaper/fetch_categories";
            public static final String FETCH_PICTURES = "/wallpaper/fetch_pictures";
            public static final String FETCH_FAVOR_PICTURES = "/wallpaper/fetch_favor_pictures";
            public static final String FAVOR = "/wallpaper/favor";
            public static final String DOWNLOAD = "/wallpaper/downloaded";
            public static final String VIEWED = "/wallpaper/viewed";
            public static final String UNFAVOR = "/wallpaper/unfavor";

        }

        public static class User {
            public static final String Create = "/account/create";
            public static final String SessionCreate = "/sessions/create";
            public static final String SessionValidate = "/sessions/validates";
            public static final String UPDATE_PROFILE = "/account/update_profile";
            public static final String CHANGE_PWD = "/account/change_pwd";
            public static final String CHECK_UNIQUE = "/account/check_unique";
            public static final String Bind = "/account/bind_safety_acc";

            public static final String AvatarUpload = "/user/avatar/upload";
        }


        public static class SNS {
            public static final String SNSCreate = "/sns/create";
            public static final String SNSBind = "/sns/bind";
            public static final String SNSUnbind = "/sns/unbind";
        }


    }

}
