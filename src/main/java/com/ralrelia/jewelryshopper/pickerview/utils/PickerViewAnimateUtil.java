package com.ralrelia.jewelryshopper.pickerview.utils;

import android.view.Gravity;

import com.ralrelia.jewelryshopper.R;

public class PickerViewAnimateUtil {

    private final static int INVALID = -1;


    /**
     * 获取进入或退出动画
     * @param gravity    PickerView从底部弹出: Gravity.BOTTOM
     * @param isInAnim   true: 进入动画 false: 退出动画
     * @return 动画ID
     */
    public static int getAnimationResource(int gravity, boolean isInAnim) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnim ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        // Only Gravity.BOTTOM has animations. Any other gravity returns -1, which callers must
        // check before using it as a resource ID.
        return INVALID;
    }

}
