package com.vc.wallpaper.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.vc.wallpaper.AppTestBase;
import com.vc.wallpaper.api.business.UserRequestApi;
import com.vc.wallpaper.api.constant.AppContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

public class WallpaperApplicationTest extends AppTestBase {

    @Test
    public void firstLaunchRegistersThenLaterLaunchValidatesOrRegistersAgain() {
        // the first launch (the app starting from its manifest) registers the device account
        int uid = waitForAccount();
        String token = AppContext.getClientContext().getAtoken();
        assertFalse(token.isEmpty());

        // a later launch has the session, so it validates it and keeps it
        WallpaperApplication.getInstance().validateLogin();
        waitFor(() -> !ShadowLog.getLogsForTag(WallpaperApplication.TAG).isEmpty());
        assertEquals(token, AppContext.getClientContext().getAtoken());

        // a session the server refuses makes it register again: same device account, new session
        AppContext.setClientContext(uid, "refused", "refused", "0");
        WallpaperApplication.getInstance().validateLogin();
        waitFor(() -> !"refused".equals(AppContext.getClientContext().getAtoken()));
        assertEquals(uid, AppContext.getClientContext().getUid());
        assertNotEquals(token, AppContext.getClientContext().getAtoken());

        // a success that carries no user (as check_unique's reply) keeps the session
        String kept = AppContext.getClientContext().getAtoken();
        Map<Object, Object> params = new HashMap<>();
        params.put("acc", "free" + System.nanoTime());
        assertTrue(UserRequestApi.userCreateOrLogin("/account/check_unique", params, false).isSuccess());
        assertEquals(kept, AppContext.getClientContext().getAtoken());
    }
}
