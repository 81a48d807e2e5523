/*
 * Hosts the points screen in the point_act layout, showing a PointFragment in contentFrame and
 * using PointViewModel as its view model.
 */
package com.ralvalix.pegasus.ui.point;

import android.os.Bundle;

import com.ralvalix.pegasus.AppActivity;
import com.qupworld.coastcab.R;

import unnamed.FragmentNavigator;
import unnamed.PointFragment;
import unnamed.PointViewModel;

public final class PointActivity extends AppActivity<PointViewModel> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows a fresh fragment when contentFrame is empty, keeping any fragment restored
        // after recreation.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            FragmentNavigator.show(this, new PointFragment(), R.id.contentFrame);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.point_act;
    }

    @Override
    public Class<PointViewModel> getViewModelClass() {
        return PointViewModel.class;
    }
}
