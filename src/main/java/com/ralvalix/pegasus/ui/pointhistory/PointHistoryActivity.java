/*
 * Hosts the point history screen in the point_history_act layout, showing a PointHistoryFragment
 * in contentFrame with PointHistoryViewModel as its view model.
 */
package com.ralvalix.pegasus.ui.pointhistory;

import android.os.Bundle;

import com.ralvalix.pegasus.AppActivity;
import com.qupworld.coastcab.R;

import unnamed.FragmentNavigator;
import unnamed.PointHistoryFragment;
import unnamed.PointHistoryViewModel;

public final class PointHistoryActivity extends AppActivity<PointHistoryViewModel> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment is shown only while contentFrame is empty, so recreation keeps the
        // restored fragment instead of adding another.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            FragmentNavigator.show(this, new PointHistoryFragment(), R.id.contentFrame);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.point_history_act;
    }

    @Override
    public Class<PointHistoryViewModel> getViewModelClass() {
        return PointHistoryViewModel.class;
    }
}
