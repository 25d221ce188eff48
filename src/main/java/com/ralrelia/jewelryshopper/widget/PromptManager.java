/*
 * Builds a centered, title-less dialog from dialog_prompt, three quarters of the display wide, and
 * fills its texts when showDialog runs. The instance listens to both buttons itself: a click first
 * dismisses the dialog, then calls the callback stored by the latest showDialog, chosen by the
 * clicked view's id. Each getInstance call returns a separate instance with its own dialog and
 * callback, so nothing is shared between prompts.
 */
package com.ralrelia.jewelryshopper.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;

/**
 * Two-button prompt: an optional title, an optional message, a cancel and a confirm button. Each
 * getInstance call builds a new dialog; either button closes it before the callback runs.
 */
public class PromptManager implements View.OnClickListener {
    private Dialog dialog;
    private Context mContext;
    /**
     * Replaced on each showDialog; when null, the buttons only close the dialog.
     */
    private OnClickBtnCallback callback;

    private PromptManager(Context context) {
        mContext = context;
        initDialog();
    }

    private void initDialog() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_prompt);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Integer math, multiplied before dividing: a 1080 px display gives 1080 * 3 / 4 = 810 px.
        lp.width = ApplicationDelegate.getInstance().getDisplayWidth() * 3 / 4;
        dialogWindow.setAttributes(lp);
        // By default a touch outside dismisses the dialog without calling either callback method,
        // because only button clicks reach onClick.
        dialog.setCanceledOnTouchOutside(true);
    }

    public static PromptManager getInstance(Context context) {
        return new PromptManager(context);
    }

    /**
     * Returns this so it can be chained after getInstance and before showDialog.
     */
    public PromptManager setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * A null or empty title or message hides that line. Null button texts fall back to "取消" and
     * "确定".
     */
    public void showDialog(String title, String msg, String btnCancel, String btnConfirm, OnClickBtnCallback callback) {
        this.callback = callback;

        TextView titleTv = (TextView) dialog.findViewById(R.id.tv_title);
        TextView msgTv = (TextView) dialog.findViewById(R.id.tv_msg);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView confirmTv = (TextView) dialog.findViewById(R.id.tv_confirm);

        if (!TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(msg)) {
            msgTv.setVisibility(View.VISIBLE);
            msgTv.setText(msg);
        } else {
            msgTv.setVisibility(View.GONE);
        }

        // Empty strings get the defaults too, not just null.
        cancelTv.setText(TextUtils.isEmpty(btnCancel) ? "取消" : btnCancel);
        confirmTv.setText(TextUtils.isEmpty(btnConfirm) ? "确定" : btnConfirm);
        cancelTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        dialog.show();
    }

    public void closeDialog() {
        // Dismisses only while showing, so a second call, or a call before show, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog closes first, so a callback that opens another dialog or leaves the screen
        // runs after this one is dismissed.
        closeDialog();
        if (callback != null) {
            switch (view.getId()) {
                case R.id.tv_confirm:
                    callback.confirmClick();
                    break;
                case R.id.tv_cancel:
                    callback.cancelClick();
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnClickBtnCallback {
        void confirmClick();

        void cancelClick();
    }
}
