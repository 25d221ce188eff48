package com.ralrelia.jewelryshopper.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralrelia.jewelryshopper.ApplicationDelegate;

/**
 * A centred, untitled dialog showing the subclass's layout at three quarters of the display
 * width. The user cannot dismiss it; subclasses wire their views in show() and close it from
 * onClick.
 */
public abstract class BaseDialog implements View.OnClickListener {
    protected Dialog dialog;
    protected Context mContext;

    public BaseDialog(Context context) {
        mContext = context;
        initDialog();
    }

    protected abstract int getLayoutId();

    private void initDialog() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutId());
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = ApplicationDelegate.getInstance().getDisplayWidth() * 3 / 4;
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
