/*
 * Builds a grid of tappable option cells, one per string in the data array, and lets at most one
 * be selected at a time. Each row is a horizontal LinearLayout stacked under the previous row with
 * a RelativeLayout BELOW rule. Cells are also kept in a list so the selection can restyle them
 * all. setKey, setData and setSelection only store values, so one of setColumns, redraw or reset
 * must be called afterwards to build the views. Tapping the selected cell again clears the
 * selection. The listener gets the key and the chosen text, or "" when nothing is selected.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.util.Util;

import java.util.ArrayList;

public class SearchConditionButton extends RelativeLayout implements
		View.OnClickListener {
	static final String TAG = SearchConditionButton.class.getSimpleName();
	private int mColumn = 3;
	private String mKey;
	private String[] mList = null;
	private ArrayList<View> mAllButtons = new ArrayList<View>();
	private ItemSelectListener mItemSelectListener;
	/**
	 * Index of the selected cell; Integer.MIN_VALUE means none is selected.
	 */
	private int mCurrentSelectedPosition = Integer.MIN_VALUE;
	private String mSelection;

	public SearchConditionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchConditionButton(Context context, String key, String[] list) {
		super(context);
		mList = list;
		mKey = key;
		init();
	}

	public void setSelection(String defaultSelection) {
		this.mSelection = defaultSelection;
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	public void setData(String[] list) {
		this.mList = list;
	}

	public void setItemListener(ItemSelectListener itemSelectListener) {
		this.mItemSelectListener = itemSelectListener;
	}

	public void init() {

	}

	/**
	 * Rebuilds the grid with a new column count. The listener is kept, unlike in redraw.
	 */
	public void setColumns(int columns) {
		this.mColumn = columns;
		this.mCurrentSelectedPosition = Integer.MIN_VALUE;
		this.removeAllViews();
		if (mAllButtons != null && mAllButtons.size() > 0) {
			mAllButtons.clear();
		}
		doView();
	}

	/**
	 * Drops the preselected text, so the grid is rebuilt with nothing selected.
	 */
	public void reset() {
		this.mSelection = null;
		redraw();
	}

	/**
	 * clear also drops the listener, so setItemListener must be called again after a redraw or
	 * reset.
	 */
	public void redraw() {
		clear();
		doView();
	}

	public void doView() {
		// No data means no views; an empty grid stays empty.
		if (mList == null || mList.length == 0) {
			return;
		}
		int margins = getResources().getDimensionPixelOffset(
				R.dimen.common_horizontal_margin);
		int screenWidth = Util.screenWidth(getContext());
		// For example, a 1080 px screen, 30 px margins and 3 columns give (1080 - 4*30) / 3 = 320.
		// This width only sets the height of 160; the real width comes from the weight of 1.
		int btnWidth = (screenWidth - (mColumn + 1) * margins) / mColumn;
		int height = btnWidth / 2;
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height, 1);
		// Rows get sequential ids from 1000, so each new row can be placed below the id just
		// before it.
		int rawId = 1000;
		LinearLayout rowLayout = null;
		int selectionPosition = Integer.MIN_VALUE;
		for (int i = 0; i < mList.length; i++) {
			// The match ignores case. If several entries match, the last one wins.
			if (!TextUtils.isEmpty(mSelection)
					&& mSelection.equalsIgnoreCase(mList[i])) {
				selectionPosition = i;
			}
			// A new row starts every mColumn items.
			if (i % mColumn == 0) {
				rowLayout = new LinearLayout(getContext());
				rowLayout.setGravity(Gravity.CENTER_VERTICAL);
				LayoutParams rp = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				if (rawId > 1000) {
					rp.addRule(RelativeLayout.BELOW, rawId - 1);
				}
				rowLayout.setId(rawId++);
				addView(rowLayout, rp);
			}
			View button = inflate(getContext(),
					R.layout.list_item_search_condition, null);
			TextView textView = (TextView) button
					.findViewById(R.id.tv_condition);
			button.setOnClickListener(this);
			textView.setText(mList[i]);
			setFocusable(true);
			setFocusableInTouchMode(true);
			// The tag holds the item's index, which onClick reads back.
			button.setTag(i);
			rowLayout.addView(button, btnParams);
			mAllButtons.add(button);
			if (i == mList.length - 1) {
				// fill the last row with empty cells
				int little = mColumn - i % mColumn - 1;
				for (int j = 0; j < little; j++) {
					TextView tmpTv = new TextView(getContext());
					rowLayout.addView(tmpTv, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1));
				}
			}
		}
		// Applies the initial selection only after all cells exist, because selectItem indexes
		// into mAllButtons.
		if(selectionPosition != Integer.MIN_VALUE){
			selectItem(selectionPosition, true);
		}
	}

	/**
	 * First clears every cell's text enabled state and select mark, then marks or unmarks only the
	 * given position. The listener is told about every change, including the initial selection
	 * from doView.
	 */
	public void selectItem(int position, boolean isInit) {
		if (mAllButtons != null && mAllButtons.size() > 0) {
			String selection;
			for (int j = 0; j < mAllButtons.size(); j++) {
				View button = mAllButtons.get(j);
				TextView textView = (TextView) button
						.findViewById(R.id.tv_condition);
				textView.setEnabled(false);
				View selector = button.findViewById(R.id.iv_select);
				selector.setVisibility(View.GONE);
			}

			View button = mAllButtons.get(position);
			TextView textView = (TextView) button
					.findViewById(R.id.tv_condition);
			View selector = button.findViewById(R.id.iv_select);
			if (mCurrentSelectedPosition != position) {
				textView.setEnabled(true);
				selector.setVisibility(View.VISIBLE);
				mCurrentSelectedPosition = position;
				selection = textView.getText().toString().trim();
			} else {
				// clicking the selected item again deselects it
				textView.setEnabled(false);
				selector.setVisibility(View.GONE);
				mCurrentSelectedPosition = Integer.MIN_VALUE;
				selection = "";
			}

			if (mItemSelectListener != null) {
				mItemSelectListener.selectItem(mKey, selection);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Casts the Integer tag set in doView back to the cell index.
		int i = (Integer) v.getTag();
		selectItem(i, false);
	}

	public void clear() {
		this.mCurrentSelectedPosition = Integer.MIN_VALUE;
		if (mAllButtons != null) {
			mAllButtons.clear();
		}
		this.mItemSelectListener = null;
		this.removeAllViews();
	}

	public static interface ItemSelectListener {
		public void selectItem(String key, String value);
	}
}
