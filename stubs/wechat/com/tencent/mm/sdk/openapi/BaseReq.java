// Stand-in for the WeChat SDK, which is not part of this project: the base type of the
// requests that IWXAPI.sendReq takes.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
