/*
 * Starts the helper, native and WeChat bridges when the activity is created, and passes each later
 * intent on to the native bridge.
 */
package net.ixvetec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.xn.XnNative;
import org.cocos2dx.xn.XnUtils;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XnUtils.init(this);
        XnNative.init(this);
        WeiXinCenter.getInstance().init(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the intent that first started the activity.
        setIntent(intent);
        XnNative.onNewIntent(intent);
    }
}
