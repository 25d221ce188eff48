/*
 * Shows a system alert with a cancel and a confirm button on the context it was created with, and
 * reports which button was pressed to an optional callback.
 */
package com.ralrelia.jewelryshopper.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Two-button system alert. A null title or message is left out; null button texts fall back to
 * "取消" and "确定". Each getInstance call builds a new alert.
 */
public class AlertManager {
    private Context mContext;

    private AlertManager(Context context) {
        mContext = context;
    }

    public static AlertManager getInstance(Context context) {
        return new AlertManager(context);
    }

    /**
     * Builds and shows at once; closing the alert any other way than its two buttons, such as with
     * the back key, calls neither callback method.
     */
    public void showDialog(String title, String msg, String btnCancel, String btnConfirm, final OnClickBtnCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        builder.setNegativeButton(TextUtils.isEmpty(btnCancel) ? "取消" : btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each button closes the alert itself and then notifies, so a null callback still
                // closes it.
                dialog.dismiss();
                if (callback != null) {
                    callback.cancelClick();
                }
            }
        });
        builder.setPositiveButton(TextUtils.isEmpty(btnConfirm) ? "确定" : btnConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.confirmClick();
                }
            }
        });
        builder.show();
    }

    /**
     * confirmClick follows the positive button and cancelClick the negative one.
     */
    public interface OnClickBtnCallback {
        void confirmClick();

        void cancelClick();
    }
}
