package com.ralrelia.jewelryshopper.base.material;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * A material host whose fragment draws under the status bar (it pads itself by the status bar
 * height).
 */
public class FullScreenActivity extends CommonFragmentActivity {

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    public static void start(Context context, String name, @Nullable Bundle args) {
        start(context, FullScreenActivity.class, name, args, -1);
    }
}
