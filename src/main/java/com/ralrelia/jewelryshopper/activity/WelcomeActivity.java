/*
 * Startup screen that runs full screen without a title bar, records the display size in
 * ApplicationDelegate, and always shows NormalWelcomeFragment whatever the intent holds.
 */
package com.ralrelia.jewelryshopper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.base.NormalWelcomeFragment;

public class WelcomeActivity extends TranslucentStatusBarActivity {

    @Override
    protected void setContent(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        // The window feature has to be requested before the setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getLayoutId());
        // Stores the pixel width and height for later screens, such as the notification dialog's
        // sizing.
        setDisplaySize();
        addContent(savedInstanceState);
    }

    @Override
    protected void addContent(Bundle savedInstanceState) {
        // Replaces the parent's intent-driven fragment lookup.
        Fragment fragment = new NormalWelcomeFragment();
        replaceFragment(fragment);
    }

    private void setDisplaySize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ApplicationDelegate.getInstance().setDisplayHeight(metrics.heightPixels);
        ApplicationDelegate.getInstance().setDisplayWidth(metrics.widthPixels);
    }
}
