/*
 * Shows a bottom-anchored dialog with the refund and exchange notes from a Product. The notes come
 * from the product's preSaleRefundMsgs array. Entry 0 fills the refund section and entry 1, if
 * present, fills the exchange section. Any later entries are not shown. Tapping the close icon or
 * tapping outside dismisses the dialog. Each getInstance call inflates a new dialog.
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

public class YsReturnAndExchangeTipsDialog implements View.OnClickListener{
	private Dialog dialog;
	private Context mContext;

	private YsReturnAndExchangeTipsDialog(Context context) {
		mContext = context;
		initDialog();
	}

	private void initDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		dialog = new Dialog(mContext, R.style.MMTheme_DataSheet);

		LinearLayout ll = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_ys_return_and_exchange_tips, null);
		// wider than the display so the dialog fills the screen width
		ll.setMinimumWidth(ApplicationDelegate.getInstance().getDisplayWidth() + 100);
		
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		// BOTTOM gravity anchors the window to the bottom edge; x = 0 keeps it horizontally
		// unshifted.
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		// Besides the close icon, a tap outside the dialog also dismisses it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(ll);

	}
	
	public static YsReturnAndExchangeTipsDialog getInstance(Context context){
		return new YsReturnAndExchangeTipsDialog(context);
	}

	public void showDialog(final Product product) {
		show(product);
	}
	
 	protected void show(Product product) {
		// A null product shows nothing.
		if(dialog == null || product == null){
			return;
		}
		dialog.findViewById(R.id.iv_close).setOnClickListener(this);
		// With no notes, the refund block is hidden and only the close control remains visible.
		if(product.getPreSaleRefundMsgs() == null || product.getPreSaleRefundMsgs().length == 0){
			dialog.findViewById(R.id.ll_return).setVisibility(View.GONE);
			dialog.show();
			return;
		}
		
		TextView title = (TextView) dialog.findViewById(R.id.tv_refund_title);
		title.setText(product.getPreSaleRefundMsgs()[0].title);
		TextView content = (TextView) dialog.findViewById(R.id.tv_refund_message);
		content.setText(product.getPreSaleRefundMsgs()[0].msg);
		// The exchange block is made visible only when a second note exists to fill it.
		if(product.getPreSaleRefundMsgs().length > 1){
			dialog.findViewById(R.id.ll_exchange).setVisibility(View.VISIBLE);
			title = (TextView) dialog.findViewById(R.id.tv_exchange_title);
			title.setText(product.getPreSaleRefundMsgs()[1].title);
			content = (TextView) dialog.findViewById(R.id.tv_exchange_message);
			content.setText(product.getPreSaleRefundMsgs()[1].msg);
		}
		dialog.show();

	}
 	
 
	
	public void closeDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * The only view given this listener is the close icon, so every click dismisses.
	 */
	@Override
	public void onClick(View view) {
		closeDialog();
	}
}
