/*
 * Builds a new bottom-anchored Dialog on each call from the dialog_mm_alert layout. It shows or
 * hides the title, then adds one 50dp TextView row per item to the container, with 1px dividers
 * between the rows, and sets the exit text. Each item's click listener closes the dialog and then
 * passes that item's index to the callback. The shown Dialog is returned so the caller can close
 * it.
 */
package com.ralrelia.jewelryshopper.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;

/**
 * Bottom sheet listing one row per item plus an exit row. Tapping an item closes the sheet and
 * reports its index; the exit row, Back or a touch outside only close it.
 */
public class MMAlert {

    private MMAlert() {
    }

    /**
     * @param title null or empty for no title row
     * @param exit  text of the exit row; "取消" when null or empty
     */
    public static Dialog showAlert(Context context, String title, String[] items, String exit, final OnAlertSelectId alertDo) {
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_mm_alert, null);
        // wider than the display so the sheet fills the screen width
        layout.setMinimumWidth(ApplicationDelegate.getInstance().getDisplayWidth() + 100);

        TextView titleTv = (TextView) layout.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        LinearLayout container = (LinearLayout) layout.findViewById(R.id.container);
        float density = context.getResources().getDisplayMetrics().density;
        // With null items only the title and the exit row are shown.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Dividers go only between rows, so n items get n − 1 dividers.
                if (i > 0) {
                    View divider = new View(context);
                    divider.setBackgroundColor(0xFFE5E5E5);
                    container.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                TextView item = new TextView(context);
                item.setText(items[i]);
                item.setGravity(Gravity.CENTER);
                item.setTextSize(16);
                item.setTextColor(0xFF333333);
                item.setBackgroundColor(0xFFFFFFFF);
                // Copied into a final so each listener reports its own index.
                final int which = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is closed before the callback runs, so the callback can open
                        // another dialog.
                        dialog.dismiss();
                        if (alertDo != null) {
                            alertDo.onClick(which);
                        }
                    }
                });
                // Row height in pixels: at a density of 2, 50dp is 100px.
                container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
            }
        }

        TextView exitTv = (TextView) layout.findViewById(R.id.tv_cancel);
        exitTv.setText(TextUtils.isEmpty(exit) ? "取消" : exit);
        exitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The window is pinned to the bottom, and the changed attributes are applied through
        // onWindowAttributesChanged before the content is set and the dialog is shown.
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    /**
     * whichButton is an index into the items array.
     */
    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }
}
