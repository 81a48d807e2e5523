/*
 * Wraps Material's BottomSheetBehavior with an on/off swipe switch: when disabled, both touch
 * callbacks return false without reaching the superclass.
 */
package com.qupworld.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Stand-in for the company UI library's QUpBottomSheetBehavior, which no registry serves: a
 * BottomSheetBehavior whose swipe can be turned off.
 */
public class QUpBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private boolean swipeEnabled = true;

    public QUpBottomSheetBehavior() {
    }

    public QUpBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(parent, child, event);
    }
}
