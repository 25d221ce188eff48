/*
 * Hosts a single fragment named in the launching intent, with a translucent status bar on API 19
 * and later. enter puts the fragment class name and its argument bundle into the intent.
 * setContent applies the window flag, sets the container layout and calls addContent, which
 * instantiates the fragment and puts it in place. Subclasses can override setContent or addContent
 * to change either step.
 */
package com.ralrelia.jewelryshopper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.ralrelia.jewelryshopper.R;

public class TranslucentStatusBarActivity extends CommonFragmentActivity {

    @Override
    protected void setContent(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // OR-ing keeps any flags already set on the window.
            localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    localLayoutParams.flags;
        }

        setContentView(getLayoutId());
        addContent(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    /**
     * An intent whose "name" extra is missing or empty throws. args may be null and is passed
     * straight to Fragment.instantiate.
     */
    protected void addContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            String fname = intent.getStringExtra("name");
            if (TextUtils.isEmpty(fname)) {
                throw new IllegalArgumentException("Fragment name should not be empty");
            }

            Bundle args = intent.getBundleExtra("args");
            Fragment fragment = Fragment.instantiate(this, fname, args);
            replaceFragment(fragment);
        }
    }

    public static void enter(Context context, String fname, @Nullable Bundle args) {
        // -1 means no extra intent flags.
        enter(context, fname, args, -1);
    }

    /**
     * Any exception from starting the activity is caught and logged.
     */
    public static void enter(Context context, String fname, @Nullable Bundle args, int flags) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, TranslucentStatusBarActivity.class);
            intent.putExtra("name", fname);
            intent.putExtra("args", args);
            // Flags are added only when the value differs from the -1 sentinel.
            if (flags != -1) {
                intent.addFlags(flags);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("TranslucentStatusBarActivity", "Failed to start " + fname, e);
        }
    }
}
