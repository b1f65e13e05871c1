/*
 * Calls the API layer directly against the stub server. It checks a multipart avatar upload, whose
 * returned URL is read back byte for byte, and the offline path of NetworkTask. It also checks
 * StringHelper's version comparison, and how CommonBuilder and FunctionResultBuilder turn a null
 * reply, a server refusal or a client-side code into a ResultResponse code. The upload and builder
 * calls run on the test thread and return at once; NetworkTask answers through callbacks that
 * arrive while waitFor steps the main looper.
 */
package com.vc.wallpaper.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.vc.wallpaper.AppTestBase;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.builder.CommonBuilder;
import com.vc.wallpaper.api.builder.FunctionResultBuilder;
import com.vc.wallpaper.api.business.UserRequestApi;
import com.vc.wallpaper.api.helper.NetworkTask;
import com.vc.wallpaper.api.helper.StringHelper;
import com.vc.wallpaper.api.model.Categories;
import com.vc.wallpaper.api.model.LoginData;
import com.vc.wallpaper.ui.app.WallpaperApplication;
import com.vc.wallpaper.ui.helper.FileHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class RequestApiTest extends AppTestBase {

    @Test
    public void avatarUploadPostsUidAndFileAsMultipartAndAMissingKeyIsAParameterError() throws Exception {
        File file = File.createTempFile("avatar", ".png");
        // The bytes include a zero, 0xff and a CR LF pair, so any text decoding or line-ending
        // change in the multipart body would break the round trip.
        byte[] bytes = { 1, 2, 3, 0, (byte) 0xff, '\r', '\n', 4 };
        Files.write(file.toPath(), bytes);
        Map<Object, Object> params = new HashMap<>();
        // The uid is the one the launch registered, so the upload is made for an existing account.
        params.put("uid", waitForAccount());
        params.put("file", file);
        ResultResponse<String> uploaded = UserRequestApi.userAvatarUpload(params);
        assertTrue(uploaded.isSuccess());
        // The result is a URL the stub server serves; reading it back proves the stored file
        // equals the bytes that were sent.
        try (InputStream in = FileHelper.getImageStream(uploaded.getResult())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        params.remove("file");
        // This is the same uid without the file, and the reply must carry
        // COMMON_DATA_PARAM_ERROR's code rather than succeed.
        ResultResponse<String> refused = UserRequestApi.userAvatarUpload(params);
        assertFalse(refused.isSuccess());
        assertEquals(ResponseErrorCode.COMMON_DATA_PARAM_ERROR.code(), refused.getCode());
    }

    @Test
    public void offlineEveryRequestButCategoriesAnswersNetworkUnavailable() {
        // With no active network info, the app's connectivity check sees the device as offline.
        shadowOf(network()).setActiveNetworkInfo(null);
        Object[] answers = new Object[2];
        Map<Object, Object> params = new HashMap<>();
        params.put("uid", 1);
        // Each lambda stores the reply in its own slot of answers, so the wait below can tell when
        // both callbacks have run.
        new NetworkTask().doorExecute((com.vc.wallpaper.ui.interfaces.IBindData) (tag, reply) -> answers[0] = reply, NetworkTask.FETCH_FAVOR_PICTURES, params);
        new NetworkTask().doorExecute((com.vc.wallpaper.ui.interfaces.IBindData) (tag, reply) -> answers[1] = reply, NetworkTask.FETCH_CATEGORIES);
        waitFor(() -> answers[0] != null && answers[1] != null);

        Response unavailable = (Response) answers[0];
        assertFalse(unavailable.isSuccess());
        // "997" is the code buildResultError maps to COMMON_NETWORK_UNAVAILABLE (see the test
        // below), and its message is the app's localised network_unavailable string.
        assertEquals("997", unavailable.getCode());
        assertEquals(WallpaperApplication.getInstance().getString(R.string.network_unavailable), unavailable.getMsg());
        assertTrue(((Categories) answers[1]).isSuccess());
    }

    @Test
    public void compareVersionIsTrueOnlyForANewerServerVersion() {
        assertTrue(StringHelper.compareVersion("1.0.0", "1.1.0"));
        // Parts are compared as numbers: 9 < 10 makes "1.0.10" newer, though as text "9" sorts
        // after "1".
        assertTrue(StringHelper.compareVersion("1.0.9", "1.0.10"));
        assertTrue(StringHelper.compareVersion("1.1", "1.1.1"));
        // The server version "1.1" matches the local "1.1.0" as far as it goes, so it is not
        // newer; an extra server part, as in "1.1" to "1.1.1", is newer.
        assertFalse(StringHelper.compareVersion("1.1.0", "1.1"));
        assertFalse(StringHelper.compareVersion("2.0.0", "1.9.9"));
    }

    @Test
    public void errorResultsCarryTheServersOrTheClientsCode() throws Exception {
        // A null JSON object yields the unknown-error code and a failed result.
        ResultResponse<String> none = CommonBuilder.buildResultError(null);
        assertFalse(none.isSuccess());
        assertEquals(ResponseErrorCode.COMMON_SYSTEM_UNKOWN_ERROR.code(), none.getCode());

        // A server refusal keeps the server's own code and codemsg in the result.
        JSONObject refused = new JSONObject("{\"success\":false,\"code\":\"263\",\"codemsg\":\"wrong password\",\"msg\":\"wrong password\"}");
        ResultResponse<String> server = CommonBuilder.buildResultError(refused);
        assertEquals("263", server.getCode());
        assertEquals("wrong password", server.getCodemsg());

        // An int gives a client-side code: the result holds it as a string, and its codemsg is
        // that enum value's i18n text.
        ResultResponse<String> client = CommonBuilder.buildResultError(997);
        assertEquals("997", client.getCode());
        assertEquals(ResponseErrorCode.COMMON_NETWORK_UNAVAILABLE.i18n(), client.getCodemsg());
    }

    @Test
    public void functionResultBuilderTurnsAFailedOrEmptyReplyIntoItsResult() throws Exception {
        ResultResponse<LoginData> failed = FunctionResultBuilder.buildLoginDataDTO(
                "{\"success\":false,\"code\":\"201\",\"codemsg\":\"session refused\",\"msg\":\"session refused\",\"result\":null}");
        assertFalse(failed.isSuccess());
        assertEquals("201", failed.getCode());
        assertNull(failed.getResult());

        // A null reply string gives the unknown-error code, while a successful reply with a null
        // result stays a success with no result.
        assertEquals(ResponseErrorCode.COMMON_SYSTEM_UNKOWN_ERROR.code(), FunctionResultBuilder.buildResult(null, String.class).getCode());
        ResultResponse<String> empty = FunctionResultBuilder.buildResult("{\"success\":true,\"code\":\"0\",\"codemsg\":\"ok\",\"msg\":\"ok\",\"result\":null}", String.class);
        assertTrue(empty.isSuccess());
        assertNull(empty.getResult());
    }
}
