// Stand-in for Umeng share's UMImage: an image from a resource id or a URL.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Both constructors keep nothing, unlike Umeng's image.
 */
public class UMImage {
    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
