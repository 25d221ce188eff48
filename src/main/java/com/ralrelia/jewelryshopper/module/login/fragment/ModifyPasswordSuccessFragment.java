/*
 * Reuses the base password-changed confirmation page and only sets its title from a string
 * resource.
 */
package com.ralrelia.jewelryshopper.module.login.fragment;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseModifyPasswordSuccessFragment;

public class ModifyPasswordSuccessFragment extends BaseModifyPasswordSuccessFragment {
    @Override
    protected String getTitleText() {
        return getString(R.string.label_modify_password_success);
    }
}
