// Stand-in for the WeChat SDK, which is not part of this project: makes an IWXAPI that looks
// the WeChat app up with the PackageManager and hands it each request as an Intent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPI(context, appId);
    }

    private static class WXAPI implements IWXAPI {

        private static final String WECHAT_PACKAGE = "com.tencent.mm";
        private static final int THUMB_DATA_MAX = 32 * 1024;

        private final Context context;
        private String appId;

        WXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (TextUtils.isEmpty(appId) || !isWXAppInstalled()) {
                return false;
            }

            // Each request goes out as an Intent with its fields as plainly named extras, such as
            // scope or webpageUrl, unlike the real SDK, which hands requests to WeChat in its own
            // message format.
            Intent intent = new Intent().setPackage(WECHAT_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                if (TextUtils.isEmpty(auth.scope)) {
                    return false;
                }
                intent.putExtra("scope", auth.scope).putExtra("state", auth.state);
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                WXMediaMessage message = send.message;
                if (message == null || message.thumbData != null && message.thumbData.length > THUMB_DATA_MAX) {
                    return false;
                }
                if (message.mediaObject instanceof WXWebpageObject) {
                    String webpageUrl = ((WXWebpageObject) message.mediaObject).webpageUrl;
                    if (TextUtils.isEmpty(webpageUrl)) {
                        return false;
                    }
                    intent.putExtra("webpageUrl", webpageUrl);
                } else if (message.mediaObject instanceof WXImageObject) {
                    byte[] imageData = ((WXImageObject) message.mediaObject).imageData;
                    if (imageData == null || imageData.length == 0) {
                        return false;
                    }
                    intent.putExtra("imageData", imageData);
                } else {
                    return false;
                }
                intent.putExtra("scene", send.scene)
                        .putExtra("title", message.title)
                        .putExtra("description", message.description)
                        .putExtra("thumbData", message.thumbData);
            } else {
                return false;
            }

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }
    }
}
