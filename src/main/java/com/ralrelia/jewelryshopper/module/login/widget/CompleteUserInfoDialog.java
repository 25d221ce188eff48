/*
 * Shows a dialog whose confirm button opens a web page for uploading a QR code, then finishes the
 * hosting screen and closes the dialog. The click listener is attached in show(), so it is set
 * only when the underlying dialog exists.
 */
package com.ralrelia.jewelryshopper.module.login.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.module.login.fragment.QRCodeTipsFragment;
import com.ralrelia.jewelryshopper.widget.BaseDialog;

public class CompleteUserInfoDialog extends BaseDialog {
    public CompleteUserInfoDialog(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_complete_user_info;
    }

    public static CompleteUserInfoDialog getInstance(Context context) {
        return new CompleteUserInfoDialog(context);
    }

    @Override
    public void show() {
        if (dialog != null) {
            dialog.findViewById(R.id.tv_confirm).setOnClickListener(this);
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        PromotionItem item = new PromotionItem();
        item.name = "上传微信二维码";
        // The page URL is the web service host from ShopConfiguration followed by a fixed path.
        // The title is a fixed string.
        item.H5url = String.format("%s/jchH5/QRCode/index.html", ShopConfiguration.getInstance().getWebServiceHost(true));
        // mContext must be an Activity, because it is cast and finished right after the page is
        // opened.
        QRCodeTipsFragment.enter(mContext, item);
        ((Activity) mContext).finish();
        closeDialog();
    }
}
