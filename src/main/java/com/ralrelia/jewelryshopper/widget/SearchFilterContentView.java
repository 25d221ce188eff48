package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Drop-down under a SearchFilterHeaderView: a white panel of option buttons, four to a row, over a
 * dimmed area. SearchFilterHeaderView fills and opens it; a tap on the dimmed area goes to the
 * click listener the header sets on this view.
 */
public class SearchFilterContentView extends FrameLayout {

    private static final int COLUMNS = 4;
    private static final int COLOR_SELECTED = Color.parseColor("#E64340");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private LinearLayout mPanel;

    public SearchFilterContentView(Context context) {
        super(context);
        init();
    }

    public SearchFilterContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchFilterContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#80000000"));
        setVisibility(GONE);
        mPanel = new LinearLayout(getContext());
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackgroundColor(Color.WHITE);
        int padding = dp(10);
        mPanel.setPadding(padding, padding, padding, padding);
        // The panel takes its own taps, so only the dimmed area below it closes the drop-down.
        mPanel.setClickable(true);
        addView(mPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Fills the panel with one button per option and shows the view. Options found in selected
     * are drawn as chosen.
     */
    void showOptions(String[] options, List<String> selected, final OnOptionClickListener listener) {
        mPanel.removeAllViews();
        LinearLayout row = null;
        int margin = dp(5);
        for (int i = 0; i < options.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                mPanel.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            final String option = options[i];
            boolean isSelected = selected.contains(option);
            TextView button = new TextView(getContext());
            button.setText(option);
            button.setGravity(Gravity.CENTER);
            button.setSingleLine(true);
            button.setTextSize(13);
            button.setTextColor(isSelected ? COLOR_SELECTED : COLOR_NORMAL);
            button.setPadding(0, dp(8), 0, dp(8));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(3));
            background.setStroke(dp(1), isSelected ? COLOR_SELECTED : Color.parseColor("#DDDDDD"));
            button.setBackground(background);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionClick(option);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(margin, margin, margin, margin);
            row.addView(button, params);
        }
        // Empty cells keep the last row's buttons as wide as the others.
        if (row != null) {
            for (int i = options.length % COLUMNS; i > 0 && i < COLUMNS; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0, 1);
                params.setMargins(margin, 0, margin, 0);
                row.addView(new View(getContext()), params);
            }
        }
        setVisibility(VISIBLE);
    }

    void dismiss() {
        setVisibility(GONE);
    }

    interface OnOptionClickListener {
        void onOptionClick(String option);
    }
}
