// Stand-in for the WeChat SDK, which is not part of this project: an image to share, kept as
// the bitmap's PNG bytes.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public final byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        imageData = os.toByteArray();
    }
}
