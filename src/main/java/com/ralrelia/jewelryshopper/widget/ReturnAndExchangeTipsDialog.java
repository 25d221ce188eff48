/*
 * Builds a bottom-anchored dialog in the MMTheme_DataSheet style from
 * dialog_return_and_exchange_tips and, on showDialog, puts the product's buyoutTagMsg in its
 * message view. It closes from the iv_close button through onClick, or from a touch outside.
 */
package com.ralrelia.jewelryshopper.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Product;

/**
 * Bottom sheet with the after-sale note (buyoutTagMsg) of a product that is not on presale.
 */
public class ReturnAndExchangeTipsDialog implements View.OnClickListener {
    private Dialog dialog;
    private Context mContext;

    private ReturnAndExchangeTipsDialog(Context context) {
        mContext = context;
        initDialog();
    }

    private void initDialog() {
        dialog = new Dialog(mContext, R.style.MMTheme_DataSheet);

        LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_return_and_exchange_tips, null);
        // wider than the display so the dialog fills the screen width
        ll.setMinimumWidth(ApplicationDelegate.getInstance().getDisplayWidth() + 100);

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // BOTTOM pins the sheet to the screen's lower edge; onWindowAttributesChanged applies
        // these params to the window.
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(ll);
    }

    public static ReturnAndExchangeTipsDialog getInstance(Context context) {
        return new ReturnAndExchangeTipsDialog(context);
    }

    public void showDialog(Product product) {
        // A null product shows nothing.
        if (product == null) {
            return;
        }
        // This instance is the listener each time, so setting it again on later shows changes
        // nothing.
        dialog.findViewById(R.id.iv_close).setOnClickListener(this);
        TextView content = (TextView) dialog.findViewById(R.id.tv_message);
        content.setText(product.buyoutTagMsg);
        dialog.show();
    }

    public void closeDialog() {
        // Dismisses only while showing, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        closeDialog();
    }
}
