/*
 * Holds one static bitmap that each screen reads from the one before, instead of passing it in an
 * Intent extra.
 */
package com.jalriro.jewelleryphotoeditor.bitmapUtils;

import android.graphics.Bitmap;

public class Utils {
    // The photo handed from one screen to the next: the picked photo, then the edited frame.
    public static Bitmap imageHolder;
}
