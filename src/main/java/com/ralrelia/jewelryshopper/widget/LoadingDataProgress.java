package com.ralrelia.jewelryshopper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * "加载中..." indicator for data loading, one at a time: showing it again replaces the one already
 * up. Back closes it. dismiss() may be called from any thread and when nothing is showing.
 */
public class LoadingDataProgress {
    private static Dialog sDialog;

    private LoadingDataProgress() {
    }

    public static synchronized void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding * 2, padding, padding * 2, padding);
        box.setBackgroundColor(0x99000000);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        box.addView(progressBar);
        TextView textView = new TextView(activity);
        textView.setText("加载中...");
        textView.setTextColor(0xFFFFFFFF);
        textView.setPadding(0, padding / 2, 0, 0);
        box.addView(textView);
        dialog.setContentView(box);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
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
