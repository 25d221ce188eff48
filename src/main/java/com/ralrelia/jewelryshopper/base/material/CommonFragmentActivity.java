package com.ralrelia.jewelryshopper.base.material;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.WindowManager;

/**
 * The host of the material screens: like activity.CommonFragmentActivity it shows the fragment
 * named in the intent, but a subclass may give its own layout and no fragment (MainActivity), and
 * isFullScreen lays the content under a translucent status bar.
 */
public class CommonFragmentActivity extends com.ralrelia.jewelryshopper.activity.CommonFragmentActivity {

    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void setContent(Bundle savedInstanceState) {
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(getLayoutId());
        Intent intent = getIntent();
        String fname = intent == null ? null : intent.getStringExtra(BUNDLE_KEY_NAME);
        if (!TextUtils.isEmpty(fname)) {
            replaceFragment(Fragment.instantiate(this, fname, intent.getBundleExtra(BUNDLE_KEY_ARGS)));
        }
    }

    public static void start(Context context, String name, @Nullable Bundle args) {
        start(context, name, args, -1);
    }

    public static void start(Context context, String name, @Nullable Bundle args, int flag) {
        start(context, CommonFragmentActivity.class, name, args, flag);
    }

    protected static void start(Context context, Class<?> activity, String name, @Nullable Bundle args, int flag) {
        Intent intent = new Intent(context, activity);
        intent.putExtra(BUNDLE_KEY_NAME, name);
        intent.putExtra(BUNDLE_KEY_ARGS, args);
        if (flag != -1) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }
}
