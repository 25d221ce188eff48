/*
 * A fragment whose only behaviour is supplying the fragment_test_crop_view layout to BaseFragment.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseFragment;

public class TestCropView extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_test_crop_view;
    }
}
