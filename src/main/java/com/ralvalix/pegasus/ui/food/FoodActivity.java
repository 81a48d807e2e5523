/*
 * Holds no logic. It gives AppActivity DeepLinkViewModel as its view model and the shared
 * placeholder layout.
 */
package com.ralvalix.pegasus.ui.food;

import com.qupworld.coastcab.R;
import com.ralvalix.pegasus.AppActivity;

import unnamed.DeepLinkViewModel;

/**
 * The screen of a food order, as the deep-link receiver reopens it. Empty: no screen of this project fills it.
 */
public class FoodActivity extends AppActivity<DeepLinkViewModel> {
    @Override
    public Class<DeepLinkViewModel> getViewModelClass() {
        return DeepLinkViewModel.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.placeholder_act;
    }
}
