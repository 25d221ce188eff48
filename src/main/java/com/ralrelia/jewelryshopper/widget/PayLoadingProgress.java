package com.ralrelia.jewelryshopper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * One loading indicator for the whole app: showing it again replaces the one already up.
 * dismiss() may be called from any thread and when nothing is showing.
 */
public class PayLoadingProgress {
    private static Dialog sDialog;

    private PayLoadingProgress() {
    }

    public static void show(Activity activity) {
        show(activity, false);
    }

    /**
     * @param cancelable whether Back closes the indicator
     */
    public static void show(Activity activity, boolean cancelable) {
        show(activity, cancelable, false);
    }

    /**
     * @param cancelable           whether Back closes the indicator
     * @param cancelOnTouchOutside whether a touch outside closes it too; only when cancelable
     */
    public static synchronized void show(Activity activity, boolean cancelable, boolean cancelOnTouchOutside) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        FrameLayout box = new FrameLayout(activity);
        box.setPadding(padding, padding, padding, padding);
        box.setBackgroundColor(0x99000000);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        box.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(box);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
        dialog.show();
        sDialog = dialog;
    }

    public static synchronized void dismiss() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the activity that owned the window is already gone
                e.printStackTrace();
            }
            sDialog = null;
        }
    }
}
