// Stand-in for the game engine's native (C++) library, which is not part of this project: a
// Robolectric shadow of XnNative's native methods. It keeps what the Java side hands to the
// native side, in call order, and logs each call.
package org.cocos2dx.xn;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XnNative.class)
public class ShadowXnNative {

    private static final String TAG = "XnNative";

    public static final List<String> pictures = new ArrayList<>();
    public static final List<String> payResults = new ArrayList<>();
    public static final List<String> launchInfos = new ArrayList<>();
    public static final List<String> weChatResponses = new ArrayList<>();

    /** Robolectric calls no @Resetter of a custom shadow, so tests call this. */
    public static void clear() {
        pictures.clear();
        payResults.clear();
        launchInfos.clear();
        weChatResponses.clear();
    }

    private static void keep(List<String> calls, String method, String values) {
        calls.add(values);
        Log.i(TAG, method + "(" + values + ")");
    }

    @Implementation
    protected static void nativeSetPicture(int launchCode, String path) {
        keep(pictures, "nativeSetPicture", launchCode + ", " + path);
    }

    @Implementation
    protected static void nativeSetPayResult(int result, String errMsg) {
        keep(payResults, "nativeSetPayResult", result + ", " + errMsg);
    }

    @Implementation
    protected static void nativeSetLaunchInfo(String launchInfo) {
        keep(launchInfos, "nativeSetLaunchInfo", launchInfo);
    }

    @Implementation
    protected static void nativeSendWeChatResponse(String respMsg) {
        keep(weChatResponses, "nativeSendWeChatResponse", respMsg);
    }
}
