/*
 * Creates a Typeface from the named font file in the context's assets folder.
 */
package com.nortatro.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
    public static Typeface loadTypeface(Context mContext, String fontName) {
        return Typeface.createFromAsset(mContext.getAssets(), fontName);
    }
}
