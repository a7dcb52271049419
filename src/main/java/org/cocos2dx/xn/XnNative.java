/*
 * Bridges Android launch intents to native code: init and onNewIntent both pass an intent to
 * setLaunchInfo, which pulls out a query string and hands it to nativeSetLaunchInfo. The remaining
 * native methods are implemented on the native side and are only declared here.
 */
package org.cocos2dx.xn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class XnNative {

    //
    // Cocos2d-x static callback functions
    //
    public static native void nativeSetPicture(int launchCode, String path);
    public static native void nativeSetPayResult(int result, String errMsg);
    private static native void nativeSetLaunchInfo(String launchInfo);
    public static native void nativeSendWeChatResponse(String respMsg);

    //
    // 1. Cocos2d-x launch
    //
    public static void init(Activity context) {
        Intent intent = context.getIntent();
        setLaunchInfo(intent);        
    }

    //
    // 2. Cocos2d-x launch (new intent)
    //
    public static void onNewIntent(Intent intent)
    {
        setLaunchInfo(intent);        
    }

    public static void setLaunchInfo(Intent intent)
    {
        String query = null;
        // A VIEW intent carries its parameters in the data URI's query, and a VIEW intent with no
        // data gives an empty string. Any other intent reads the "__Parameters__" extra, which may
        // be null.
        if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            Uri uri = intent.getData();
            if (uri != null)
            {
                query = uri.getQuery();
            }
            else
            {
                query = "";
            }
        }
        else
        {
            query = intent.getStringExtra("__Parameters__");
        }

        // Null becomes an empty string, so the native side always receives a non-null value.
        if (query != null) {
            nativeSetLaunchInfo(query);
        } else {
            nativeSetLaunchInfo("");
        }
    }
}
