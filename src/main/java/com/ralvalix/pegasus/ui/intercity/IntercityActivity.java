package com.ralvalix.pegasus.ui.intercity;

import com.qupworld.coastcab.R;
import com.ralvalix.pegasus.AppActivity;

import unnamed.DeepLinkViewModel;

/**
 * The screen of an intercity booking, as the deep-link receiver and the booking tab open it. Empty: no screen of
 * this project fills it.
 */
public class IntercityActivity extends AppActivity<DeepLinkViewModel> {
    @Override
    public Class<DeepLinkViewModel> getViewModelClass() {
        return DeepLinkViewModel.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.placeholder_act;
    }
}
