// Stand-in for the WeChat SDK, which is not part of this project: a shared message, made of a
// media object, a title, a description and a thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message can carry: a WXWebpageObject or a WXImageObject. */
    public interface IMediaObject {
    }

    public final IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
