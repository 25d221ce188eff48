/*
 * A GridView that sets its own height to fit every row, so all items appear at once inside a
 * scrolling parent. It records column count and spacing as they are set, because the height math
 * needs them. The row height comes from measuring only the first adapter item at the column width.
 * That height is multiplied by the number of rows, then padding and the gaps between rows are
 * added.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class UnScrollableGridView extends GridView {
	private int mNumColumns; // GridView列数
	private int mVerticalSpacing; // GridView间距
	private int mHorizontalSpacing; // GridView间距

	public UnScrollableGridView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public UnScrollableGridView(Context context) {
		super(context);
	}

	public UnScrollableGridView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	@Override
	public void setNumColumns(int numColumns) {
	    // The value -1 is GridView.AUTO_FIT, which cannot be used for a row count, so it becomes 2
	    // columns.
	    this.mNumColumns = (numColumns == -1 ? 2 : numColumns);
		super.setNumColumns(this.mNumColumns);
	}
	
	@Override
	public void setVerticalSpacing(int verticalSpacing) {
		super.setVerticalSpacing(verticalSpacing);
		this.mVerticalSpacing = verticalSpacing;
	}
	
	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		this.mHorizontalSpacing = horizontalSpacing;
	}
	
	@Override
	public int getColumnWidth() {

		//列宽 = (宽度 - 左右内边距 - 列间距总和) / 列数，N列之间只有N-1个间距
		int horizontalSpacing =  mNumColumns > 0 ? ((mNumColumns - 1) * mHorizontalSpacing) : 0;
		// For example, width 1000, no padding, 3 columns and 20 px spacing give (1000 - 2*20) / 3
		// = 320.
		return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - horizontalSpacing) / mNumColumns;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super must run first, because the width read below is the one it measured.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		//确定GridView的宽度，只需要计算GridView的高度
		int measuredWidth = getMeasuredWidth();

		//计算GridView Item的宽度
		int columnWidth = getColumnWidth();
		
		//假设单个元素的高度为0
		int rowHeight = 0;
		//获取GridView adapter
		ListAdapter listAdapter = getAdapter();
		int itemCount = 0;
		// With no adapter or no items, the view collapses to 0 by 0.
		if(listAdapter != null && ((itemCount = listAdapter.getCount()) != 0)) {
			
			//只计算第一个Item的高度，然后乘以行数得出GridView的高度
			//不传入convertView
			View child = listAdapter.getView(0, null, this);
			
			//如果child的LayoutParams为空，则设置为AbsListView.LayoutParams
			if(child != null) {
				AbsListView.LayoutParams layoutParameters = (AbsListView.LayoutParams) child.getLayoutParams();
				// A child without layout params gets wrap-content params so it can be measured.
				if(layoutParameters == null) {
					layoutParameters = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					child.setLayoutParams(layoutParameters);
				}
				int widthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
				// An UNSPECIFIED height lets the child report its full natural height at the fixed
				// column width.
				int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				
				child.measure(widthSpec, heightSpec);
				
				rowHeight = child.getMeasuredHeight();
			}
			
			//计算所有行高
			int totalRowHeight = rowHeight * (int) Math.ceil((double) itemCount / mNumColumns);
			//总间距
			int verticalSpacing = mVerticalSpacing * ((int) Math.ceil((double) itemCount / mNumColumns) > 0 ? (int) Math.ceil((double) itemCount / mNumColumns) - 1 : 0);
			// For example, 7 items in 3 columns make 3 rows, so 3 row heights plus 2 vertical
			// gaps, plus top and bottom padding.
			int measuredHeight = getPaddingTop() + totalRowHeight + getPaddingBottom() + verticalSpacing;

			//计算GridView高度
			setMeasuredDimension(measuredWidth, measuredHeight);
			
		} else {
			setMeasuredDimension(0, 0);
		}
	}

	}
