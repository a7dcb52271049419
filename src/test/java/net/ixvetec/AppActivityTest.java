/*
 * Starts AppActivity under Robolectric with launcher intents, link intents and intents that carry
 * extras. For each start or new intent, it checks what reaches the native side through the launch
 * infos that ShadowXnNative records in call order. The first test also checks the XnUtils
 * directory name and that the WeChat bridge accepts a login.
 */
package net.ixvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.Arrays;

import org.cocos2dx.xn.ShadowXnNative;
import org.cocos2dx.xn.XnUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Before
    public void clearNative() {
        // The shadow's lists are static, so entries from an earlier test would otherwise still be
        // there.
        ShadowXnNative.clear();
    }

    private static ActivityController<AppActivity> start(Intent intent) {
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void launcherStartSetsUtilsNativeAndWeChatGoing() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Without this package installed, the WeChat bridge refuses the login checked below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // A launcher intent carries no data and no parameters extra, and gives an empty launch
        // info.
        assertEquals(Arrays.asList(""), ShadowXnNative.launchInfos);
        assertEquals(".net.ixvetec", XnUtils.getCustomDirectory());
        assertTrue(WeiXinCenter.getInstance().handleRequest("{\"requestType\":1,\"scope\":\"snsapi_userinfo\",\"state\":\"s\"}"));
    }

    @Test
    public void viewLinkQueryReachesNative() {
        start(link("ixvetec://open?room=42&from=share"));

        // Only the query of the link arrives, without its scheme, host or path.
        assertEquals(Arrays.asList("room=42&from=share"), ShadowXnNative.launchInfos);
    }

    @Test
    public void parametersExtraNewIntentAndBareLinkReachNative() {
        ActivityController<AppActivity> controller =
                start(new Intent(Intent.ACTION_MAIN).putExtra("__Parameters__", "room=7"));
        controller.newIntent(link("ixvetec://open?room=8"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        controller.newIntent(link("ixvetec://open"));

        // The extra gives room=7 and the second link gives its query. A view intent without data
        // and a link without a query each give an empty string.
        assertEquals(Arrays.asList("room=7", "room=8", "", ""), ShadowXnNative.launchInfos);
        assertEquals("ixvetec://open", controller.get().getIntent().getDataString());
    }
}
