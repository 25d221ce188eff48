/*
 * Hosts one runtime-chosen fragment in the same way as CommonFragmentActivity, with its own enter
 * methods and log tag. It adds one step: before the layout is set, it keeps the soft keyboard
 * hidden when the activity opens and lets the window resize while the keyboard is showing. Window
 * options come from the args Bundle, and back presses are offered first to a hosted BaseFragment.
 */
package com.ralrelia.jewelryshopper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseFragment;

import java.util.List;

public class CommonWebFragmentActivity extends BaseFragmentActivity {

    public static final String BUNDLE_KEY_NAME = "name";
    public static final String BUNDLE_KEY_ARGS = "args";

    @Override
    protected void onShopActivityCreate(Bundle savedInstanceState) {
        super.onShopActivityCreate(savedInstanceState);

        setContent(savedInstanceState);
    }

    /**
     * savedInstanceState is ignored, so on recreation the fragment is built again from the intent
     * extras.
     */
    protected void setContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String fname = null;
        Bundle args = null;
        boolean isTranslucent = false;
        boolean isFullScreen = false;
        if (intent != null) {
            fname = intent.getStringExtra(BUNDLE_KEY_NAME);
            args = intent.getBundleExtra(BUNDLE_KEY_ARGS);
            if (args != null) {
                // The translucent and FULLSCREEN options are read from inside the args Bundle and
                // default to false when the Bundle or the key is absent.
                isTranslucent = args.getBoolean("translucent", false);
                isFullScreen = args.getBoolean("FULLSCREEN", false);
            }
        }
        if (isTranslucent && Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // On API 19 or later, a fixed flag bit is ORed into the window attributes, which keeps
            // any flags already set.
            localLayoutParams.flags = (0x4000000 | localLayoutParams.flags);
        }
        if (isFullScreen) {
            // Must come before setContentView, otherwise requesting the window feature throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // STATE_HIDDEN keeps the keyboard closed on entry, and ADJUST_RESIZE shrinks the content
        // area while the keyboard is up instead of panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(getLayoutId());
        // The check runs after the layout is set; a missing or empty name aborts creation with
        // IllegalArgumentException.
        if (TextUtils.isEmpty(fname)) {
            throw new IllegalArgumentException("Fragment name should not be empty");
        }
        // The name must be the full class name of a Fragment subclass with a public no-argument
        // constructor; args may be null.
        Fragment fragment = Fragment.instantiate(this, fname, args);
        replaceFragment(fragment);
    }

    protected int getLayoutId(){
        return R.layout.activity_fragment_container;
    }


    /**
     * -1 means no intent flags are added.
     */
    public static void enter(Context context, String name, @Nullable Bundle args) {
        enter(context, name, args, -1);
    }

    public static void enter(Context context, String name, @Nullable Bundle args, int flag) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, CommonWebFragmentActivity.class);
            intent.putExtra(BUNDLE_KEY_NAME, name);
            intent.putExtra(BUNDLE_KEY_ARGS, args);
            if (flag != -1) {
                intent.addFlags(flag);
            }
            // Failures to build or start the intent are logged and swallowed, so callers get no
            // signal that nothing opened.
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("CommonWebFragmentActivity", "Failed to start web activity for " + name, e);
        }
    }


    @Override
    public void onBackPressed() {
        // Only the first fragment in the list is consulted. A true result from its onBackPressed
        // consumes the press; in every other case the default back handling runs.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && fragments.size() > 0) {
            if (fragments.get(0) instanceof BaseFragment) {
                BaseFragment fragment = (BaseFragment) fragments.get(0);
                if (!fragment.onBackPressed()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
