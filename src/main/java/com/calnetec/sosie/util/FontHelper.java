/*
 * Sets the system typefaces on text views: setAllTextView walks a view tree depth first and sets
 * each TextView it reaches to normal, while setFontTitleUserName is applied to single views to
 * make them bold.
 */
package com.calnetec.sosie.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's fonts are the system's: titles and user names in bold, all other text normal.
 */
public class FontHelper {

    public static void setAllTextView(ViewGroup parent, Context context) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The ViewGroup test comes first, so a group is searched rather than styled. Button
            // and EditText extend TextView, so they are set to normal as well.
            if (child instanceof ViewGroup) {
                setAllTextView((ViewGroup) child, context);
            } else if (child instanceof TextView) {
                setFontNormal((TextView) child, context);
            }
        }
    }

    public static void setFontTitleUserName(TextView textView, Context context) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void setFontNormal(TextView textView, Context context) {
        textView.setTypeface(Typeface.DEFAULT);
    }
}
