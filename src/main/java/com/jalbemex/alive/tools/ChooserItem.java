package com.jalbemex.alive.tools;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One app offered in a chooser list, with the intent that opens it.
 */
public class ChooserItem {
    public CharSequence label;
    public Drawable icon;
    public Intent intent;
}
