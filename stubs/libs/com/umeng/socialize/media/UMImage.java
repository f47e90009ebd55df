// Stand-in for Umeng Share (com.umeng.socialize): an image from a drawable resource (the stand-in share sends no thumbnail).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
