package com.qupworld.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the company UI library's ImageView, which no registry serves: the plain Android widget.
 */
public class ImageView extends android.widget.ImageView {
    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
