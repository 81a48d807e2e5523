package com.qupworld.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the company UI library's EditText, which no registry serves: the plain Android widget.
 */
public class EditText extends android.widget.EditText {
    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
