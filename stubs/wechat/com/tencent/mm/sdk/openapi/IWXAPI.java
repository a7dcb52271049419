// Stand-in for the WeChat SDK, which is not part of this project: the handle through which
// the app talks to the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
