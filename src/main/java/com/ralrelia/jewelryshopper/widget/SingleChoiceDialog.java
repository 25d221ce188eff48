/*
 * Wraps a plain Android Dialog showing an optional title, an optional message and a single confirm
 * button. The dialog is centered, has no title bar and cannot be canceled. Each getInstance call
 * builds a new wrapper with its own dialog. show hides any part passed as empty and stores the
 * callback. A click on the confirm button runs that callback, then the dialog is dismissed.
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

public class SingleChoiceDialog implements View.OnClickListener{
	private Dialog dialog;
	private Context mContext;
	
	private SingleChoiceDialog(Context context) {
		mContext = context;
		initDialog();
	}

	private void initDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = null;	
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_singel_choice);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		// With cancel turned off, the back key and outside taps do nothing; only the confirm
		// button closes the dialog.
		dialog.setCancelable(false);
		dialogWindow.setBackgroundDrawableResource(R.color.color_transparent);
		// Sets the width to three quarters of the display, for example 810 px on a 1080 px
		// display.
		int width = ApplicationDelegate.getInstance().getDisplayWidth();
		lp.width = width * 3 / 4;
	}
	
	public static SingleChoiceDialog getInstance(Context context){
		return new SingleChoiceDialog(context);
	}

	public void setContentView(int layout){
		dialog.setContentView(layout);
	}
	
	public void showDialog(String title, String msg, String btnT, OnButtonClickListener callback){
		show(title, msg, btnT, callback);
	}
	
	protected void show(String title, String msg, String btnT, OnButtonClickListener callback) {
		if(dialog == null)
			return;	
		// Replaces any callback from an earlier show, so only the latest caller is notified.
		this.callback = callback;
		
		TextView titleTv = (TextView)dialog.findViewById(R.id.tv_title);
		TextView msgTv = (TextView)dialog.findViewById(R.id.tv_msg);
		TextView confirm = (TextView)dialog.findViewById(R.id.tv_confirm);
		View line = dialog.findViewById(R.id.line);
		if(!TextUtils.isEmpty(title)){
			titleTv.setVisibility(View.VISIBLE);
			titleTv.setText(title);
			// With a title and no message, the title gets equal padding on all sides, since it
			// stands alone.
			if(TextUtils.isEmpty(msg)){
				int padding = mContext.getResources().getDimensionPixelSize(R.dimen.single_choice_dialog_padding_top);
				titleTv.setPadding(padding, padding, padding, padding);
			}
		}else{
			titleTv.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(msg)){
			msgTv.setVisibility(View.VISIBLE);
			msgTv.setText(msg);
		}else{
			msgTv.setText("");
			msgTv.setVisibility(View.GONE);
		}
		
		// The divider line is shown or hidden together with the confirm button.
		if(!TextUtils.isEmpty(btnT)){
			confirm.setVisibility(View.VISIBLE);
			confirm.setText(btnT);
			line.setVisibility(View.VISIBLE);
		}else{
			confirm.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		confirm.setOnClickListener(this);
		dialog.show();

	}
	
	public void showDialog(String msg, OnButtonClickListener callback){
 		// The message goes into the title slot with no body text, so it is shown with the
 		// title-only padding and a default button label.
 		showDialog(msg, null, mContext.getString(R.string.label_i_know), callback);
 	}
	
	public void closeDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View view) {
		// The callback runs only for the confirm view, but the dialog is dismissed on any click,
		// with or without a callback.
		if (callback != null) {
			switch (view.getId()) {
			case R.id.tv_confirm:
				callback.onButtonClick();
				break;
			default:
				break;
			}
		}
		closeDialog();
	}

	private OnButtonClickListener callback;

	public static interface OnButtonClickListener {
		void onButtonClick();
	}
}
