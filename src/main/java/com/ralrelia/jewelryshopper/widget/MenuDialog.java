/*
 * Shows a single-entry MMAlert with no title and the default exit text. The entry's own text goes
 * back to the listener, since the index can only be 0. getInstance builds a new object on each
 * call.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;

import com.ralrelia.jewelryshopper.listener.OnChooseListener;

/**
 * A one-entry menu sheet with a cancel row. Choosing the entry reports its text.
 */
public class MenuDialog {
    private Context mContext;

    private MenuDialog(Context context) {
        mContext = context;
    }

    public static MenuDialog getInstance(Context context) {
        return new MenuDialog(context);
    }

    public void show(final String menu, final OnChooseListener listener) {
        MMAlert.showAlert(mContext, null, new String[]{menu}, null, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (listener != null) {
                    listener.onChoose(menu);
                }
            }
        });
    }
}
