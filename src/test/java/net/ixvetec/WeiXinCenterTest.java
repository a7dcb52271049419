/*
 * Sends JSON login requests (requestType 1) and share requests (requestType 5) to
 * WeiXinCenter.handleRequest. It checks two outputs: the Intent that the WXAPIFactory stub starts
 * for the WeChat package, and the JSON responses that ShadowXnNative records. Requests that reach
 * WeChat send no response. Failures at the WeChat step answer with an error code: -1001 without
 * WeChat, -1000 when WeChat refuses, and -1002 for an unreadable image. Malformed requests get no
 * answer. A share request sets the center's flag whatever its outcome.
 */
package net.ixvetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.xn.ShadowXnNative;
import org.cocos2dx.xn.TestImages;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class WeiXinCenterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppActivity activity;
    private WeiXinCenter center;

    @Before
    public void startApp() {
        // Building the activity runs onCreate, which calls WeiXinCenter's init with this activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        center = WeiXinCenter.getInstance();
        // The center is one shared instance, so a flag set by an earlier test would otherwise
        // carry over.
        center.setFlag(false);
        ShadowXnNative.clear();
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The stub's isWXAppInstalled looks this package up in the PackageManager, so tests that
        // skip this call see WeChat as missing.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    private Intent sentToWeChat() {
        // Each call takes the next started intent off Robolectric's queue, so two calls read two
        // separate sends.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getPackage());
        return intent;
    }

    private void assertNothingSentToWeChat() {
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static JSONObject response(int index) throws Exception {
        return new JSONObject(ShadowXnNative.weChatResponses.get(index));
    }

    /**
     * keys counts every key in the response. A login response has requestType, errorCode and
     * authCode (3), and a share response has only the first two (2).
     */
    private static void assertResponse(int index, int requestType, String errorCode, int keys) throws Exception {
        JSONObject response = response(index);
        assertEquals(requestType, response.getInt("requestType"));
        assertEquals(errorCode, response.getString("errorCode"));
        assertEquals(keys, response.length());
    }

    private static String login(String scope) {
        return "{\"requestType\":1,\"scope\":\"" + scope + "\",\"state\":\"st\"}";
    }

    private static String webpageShare(boolean isTimeline, String iconPath) {
        return "{\"requestType\":5,\"shareType\":1,\"webpageURL\":\"https://example.com/room\",\"iconPath\":\""
                + iconPath + "\",\"title\":\"T\",\"description\":\"D\",\"isTimeline\":" + isTimeline + "}";
    }

    private static String imageShare(String imagePath, boolean needCompress) {
        return "{\"requestType\":5,\"shareType\":2,\"imagePath\":\"" + imagePath + "\",\"needCompress\":"
                + needCompress + ",\"title\":\"T\",\"description\":\"D\",\"isTimeline\":false}";
    }

    private static int longSide(byte[] image) {
        int[] size = TestImages.size(image);
        return Math.max(size[0], size[1]);
    }

    @Test
    public void loginStartsWeChatWithScopeAndState() {
        installWeChat();

        assertTrue(center.handleRequest(login("snsapi_userinfo")));

        Intent intent = sentToWeChat();
        assertEquals("snsapi_userinfo", intent.getStringExtra("scope"));
        assertEquals("st", intent.getStringExtra("state"));
        assertTrue(ShadowXnNative.weChatResponses.isEmpty());
        // A login leaves the flag false; only share requests set it.
        assertFalse(center.getFlag());
    }

    @Test
    public void withoutWeChatLoginAndShareGive1001() throws Exception {
        assertFalse(center.handleRequest(login("snsapi_userinfo")));
        assertFalse(center.handleRequest(webpageShare(true, "/no/icon.png")));

        assertEquals(2, ShadowXnNative.weChatResponses.size());
        // Even the failed login response has three keys, with an empty authCode.
        assertResponse(0, 1, "-1001", 3);
        assertEquals("", response(0).getString("authCode"));
        assertResponse(1, 5, "-1001", 2);
    }

    @Test
    public void loginThatWeChatRefusesGives1000() throws Exception {
        installWeChat();

        // An empty scope makes the stub's sendReq refuse, so WeiXinCenter reports -1000 and starts
        // nothing.
        assertFalse(center.handleRequest(login("")));

        assertNothingSentToWeChat();
        assertEquals(1, ShadowXnNative.weChatResponses.size());
        assertResponse(0, 1, "-1000", 3);
    }

    @Test
    public void webpageShareHandsUrlTextIconAndSceneToWeChat() throws Exception {
        installWeChat();
        // These three bytes are no real image, yet they reach thumbData byte for byte.
        byte[] icon = {1, 2, 3};
        File iconFile = folder.newFile();
        Files.write(iconFile.toPath(), icon);

        assertTrue(center.handleRequest(webpageShare(true, iconFile.getAbsolutePath())));

        Intent timeline = sentToWeChat();
        assertEquals("https://example.com/room", timeline.getStringExtra("webpageUrl"));
        assertEquals("T", timeline.getStringExtra("title"));
        assertEquals("D", timeline.getStringExtra("description"));
        assertArrayEquals(icon, timeline.getByteArrayExtra("thumbData"));
        // isTimeline true gives scene 1 (WXSceneTimeline); false gives 0 (WXSceneSession).
        assertEquals(1, timeline.getIntExtra("scene", -1));
        assertTrue(center.handleRequest(webpageShare(false, iconFile.getAbsolutePath())));
        assertEquals(0, sentToWeChat().getIntExtra("scene", -1));
        assertTrue(center.getFlag());
    }

    @Test
    public void imageShareHandsImageAndThumbnailToWeChat() throws Exception {
        installWeChat();
        String imagePath = TestImages.write(folder, 1600, 900);

        // Both settings must succeed; only the size of the image data differs.
        for (boolean needCompress : new boolean[] {true, false}) {
            assertTrue(center.handleRequest(imageShare(imagePath, needCompress)));

            Intent intent = sentToWeChat();
            // zoomImage fits the image into the screen; the plain decode keeps it whole.
            assertEquals(needCompress ? 400 : 1600, longSide(intent.getByteArrayExtra("imageData")));
            // The stub refuses a thumbData over 32 KB, so the true result also shows the thumbnail
            // stays under that cap.
            assertTrue(longSide(intent.getByteArrayExtra("thumbData")) <= 400);
            assertEquals("T", intent.getStringExtra("title"));
        }
        // Successful shares, like a successful login, send no response.
        assertTrue(ShadowXnNative.weChatResponses.isEmpty());
    }

    @Test
    public void imageShareOfMissingImageGives1002() throws Exception {
        installWeChat();
        // As on a device: a file that isn't there decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        // The missing file gets a -1002 answer with the share's two keys, and nothing is sent to
        // WeChat.
        assertFalse(center.handleRequest(imageShare(folder.getRoot() + "/missing.png", true)));

        assertNothingSentToWeChat();
        assertEquals(1, ShadowXnNative.weChatResponses.size());
        assertResponse(0, 5, "-1002", 2);
    }

    @Test
    public void responsesCarryRequestTypeErrorCodeAndExtraKeys() throws Exception {
        assertTrue(center.sendLoginResponse("0", "AUTH"));
        assertTrue(center.sendShareResponse("0"));
        assertTrue(center.sendResponse(7, "-3", new String[] {"a", "b"}, new Object[] {"x", 2}));
        // A values array shorter than keys, or null keys with values, makes sendResponse return
        // false and send nothing, so only three responses are counted.
        assertFalse(center.sendResponse(7, "-3", new String[] {"a", "b"}, new Object[] {"x"}));
        assertFalse(center.sendResponse(7, "-3", null, new Object[] {"x"}));

        assertEquals(3, ShadowXnNative.weChatResponses.size());
        assertResponse(0, 1, "0", 3);
        assertEquals("AUTH", response(0).getString("authCode"));
        assertResponse(1, 5, "0", 2);
        // requestType and errorCode plus the extra keys a and b make four, and b reads back as the
        // int 2.
        assertResponse(2, 7, "-3", 4);
        assertEquals("x", response(2).getString("a"));
        assertEquals(2, response(2).getInt("b"));
    }

    @Test
    public void shareRequestSetsFlagWhateverItsOutcome() {
        // WeChat is not installed here, so the login fails and the flag stays false.
        assertFalse(center.handleRequest(login("snsapi_userinfo")));
        assertFalse(center.getFlag());

        // An unknown shareType fails and still sets the flag.
        assertFalse(center.handleRequest("{\"requestType\":5,\"shareType\":3}"));
        assertTrue(center.getFlag());

        center.setFlag(false);
        assertFalse(center.getFlag());
    }

    @Test
    public void refusedRequestsSendNothing() {
        installWeChat();
        // In order: null input, empty input and unparsable input, an unknown requestType, no
        // requestType, a login without state, an unknown shareType, and a webpage share with
        // neither URL nor icon.
        String[] refused = {
            null, "", "{broken", "{\"requestType\":2}", "{\"scope\":\"snsapi_userinfo\"}",
            "{\"requestType\":1,\"scope\":\"snsapi_userinfo\"}",
            "{\"requestType\":5,\"shareType\":3}",
            "{\"requestType\":5,\"shareType\":1,\"title\":\"T\",\"description\":\"D\",\"isTimeline\":true}",
        };

        for (String request : refused) {
            assertFalse(request, center.handleRequest(request));
        }
        // WeChat is installed here. None of these requests starts an intent or sends a response,
        // unlike the WeChat-step failures above, which answer with an error code.
        assertNothingSentToWeChat();
        assertTrue(ShadowXnNative.weChatResponses.isEmpty());
    }
}
