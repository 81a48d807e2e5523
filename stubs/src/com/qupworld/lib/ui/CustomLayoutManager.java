package com.qupworld.lib.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Stand-in for the company UI library's CustomLayoutManager, which no registry serves: a vertical
 * LinearLayoutManager.
 */
public class CustomLayoutManager extends LinearLayoutManager {
    public CustomLayoutManager(Context context) {
        super(context);
    }
}
