package com.qupworld.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the company UI library's TextView, which no registry serves: the plain Android widget.
 */
public class TextView extends android.widget.TextView {
    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
