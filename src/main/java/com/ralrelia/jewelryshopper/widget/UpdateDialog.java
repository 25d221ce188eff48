/*
 * Builds a centered, title-less dialog from dialog_update, four fifths of the display wide, whose
 * texts are filled on each showDialog. The instance listens to both buttons; a click dismisses the
 * dialog and then calls the callback stored by the latest showDialog, chosen by the view's id. The
 * cancelable flag only governs the Back key, since touches outside are ignored in every case.
 */
package com.ralrelia.jewelryshopper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;

/**
 * The new-version dialog: title, release notes and two buttons. When built not cancelable, Back
 * and touches outside do nothing and only the buttons close it.
 */
public class UpdateDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity mActivity;
    private OnClickBtnCallback callback;

    private UpdateDialog(Activity activity, boolean cancelable) {
        mActivity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Multiplied before dividing: a 1080 px display gives 1080 * 4 / 5 = 864 px.
        lp.width = ApplicationDelegate.getInstance().getDisplayWidth() * 4 / 5;
        dialogWindow.setAttributes(lp);
        // When cancelable, Back closes the dialog without calling the callback, since only button
        // clicks reach onClick.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
    }

    public static UpdateDialog getInstance(Activity activity, boolean cancelable) {
        return new UpdateDialog(activity, cancelable);
    }

    /**
     * The content view is set in the constructor, so this works before or after showDialog.
     */
    public void setMsgTextGravity(int gravity) {
        ((TextView) dialog.findViewById(R.id.tv_msg)).setGravity(gravity);
    }

    /**
     * Null button texts fall back to "取消" and "确定"; an empty message hides the notes.
     */
    public void showDialog(String title, String msg, String btnCancel, String btnConfirm, OnClickBtnCallback callback) {
        // With the activity gone or finishing, nothing is shown and the earlier callback stays in
        // place.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        this.callback = callback;
        TextView titleTv = (TextView) dialog.findViewById(R.id.tv_title);
        TextView msgTv = (TextView) dialog.findViewById(R.id.tv_msg);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView confirmTv = (TextView) dialog.findViewById(R.id.tv_confirm);

        // The title view always stays visible; a null title shows as empty text.
        titleTv.setText(title);
        if (!TextUtils.isEmpty(msg)) {
            msgTv.setVisibility(View.VISIBLE);
            msgTv.setText(msg);
        } else {
            msgTv.setVisibility(View.GONE);
        }
        cancelTv.setText(TextUtils.isEmpty(btnCancel) ? "取消" : btnCancel);
        confirmTv.setText(TextUtils.isEmpty(btnConfirm) ? "确定" : btnConfirm);
        cancelTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Dismissed only if showing, then the callback runs after the window is gone.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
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
