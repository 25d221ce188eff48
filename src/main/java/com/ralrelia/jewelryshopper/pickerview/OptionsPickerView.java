/*
 * Builds a bottom-sheet option picker entirely in code: a tinted full-screen FrameLayout holds a
 * white panel with a title bar (cancel, title, confirm) and three NumberPicker columns. setPicker
 * stores the item lists and chooses which columns are visible, then setSelectOptions fills the
 * columns left to right through fillColumn, which turns items into label strings via
 * ArrayWheelAdapter and getPickerText. With linkage, value-change listeners on columns 0 and 1
 * refill the columns to their right. show attaches the root to the activity's content view and
 * animates the panel in; dismiss animates it out and schedules mRemoveRunnable to detach it.
 */
package com.ralrelia.jewelryshopper.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.pickerview.adapter.WheelAdapter;
import com.ralrelia.jewelryshopper.pickerview.listener.OnItemSelectedListener;
import com.ralrelia.jewelryshopper.pickerview.model.IPickerViewData;
import com.ralrelia.jewelryshopper.pickerview.utils.PickerViewAnimateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker that slides up from the bottom of the activity with one to three columns. With linked
 * lists the second column shows the entries of the first column's choice, and the third those of
 * the second's. 确定 reports the chosen indexes to the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> {

    /**
     * Receives the index chosen in each column; a hidden column reports 0.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context mContext;
    private final ViewGroup mDecorView;
    private final FrameLayout mRootView;
    private final LinearLayout mContentContainer;
    private final TextView mTitleView;
    /**
     * Columns from left to right; all three are built in the constructor and stay GONE until
     * setPicker shows them.
     */
    private final NumberPicker[] mPickers = new NumberPicker[3];
    /**
     * Wrap setting per column, kept because fillColumn must reapply it after every change of the
     * value range.
     */
    private final boolean[] mCyclic = new boolean[3];

    private ArrayList<T> mOptions1Items;
    /**
     * Indexed by the first column's index; a null value hides the second column, as null in
     * mOptions3Items hides the third.
     */
    private ArrayList<ArrayList<T>> mOptions2Items;
    private ArrayList<ArrayList<ArrayList<T>>> mOptions3Items;
    /**
     * When false, the second and third columns are filled once from index 0 and never follow the
     * first column.
     */
    private boolean mLinkage;

    private OnOptionsSelectListener mOnOptionsSelectListener;
    /**
     * Guards show and dismiss so repeated calls neither restart an animation nor schedule a second
     * removal.
     */
    private boolean mShowing;

    /**
     * Posted by dismiss on mRootView, so show can cancel it with removeCallbacks when the picker
     * is reopened before it runs.
     */
    private final Runnable mRemoveRunnable = new Runnable() {
        @Override
        public void run() {
            mDecorView.removeView(mRootView);
        }
    };

    public OptionsPickerView(Context context) {
        mContext = context;
        // The context must be an Activity, or this cast throws; the picker lives inside its
        // android.R.id.content view, not in a window of its own.
        mDecorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        float density = context.getResources().getDisplayMetrics().density;

        mRootView = new FrameLayout(context);
        mRootView.setBackgroundColor(Color.parseColor("#60000000"));
        // The tinted backdrop takes every tap outside the panel and dismisses the picker.
        mRootView.setClickable(true);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mContentContainer = new LinearLayout(context);
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mContentContainer.setBackgroundColor(Color.WHITE);
        // Clickable so taps on the panel are consumed here instead of reaching the backdrop's
        // dismiss listener.
        mContentContainer.setClickable(true);
        mRootView.addView(mContentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        // 44dp converted to pixels, e.g. 88px at density 2.0.
        mContentContainer.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(44 * density)));

        TextView cancel = createButton(context, "取消", density);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        topBar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextColor(Color.parseColor("#333333"));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1 gives the title all the room between the two buttons.
        topBar.addView(mTitleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView submit = createButton(context, "确定", density);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOptionsSelectListener != null) {
                    // Indexes are read before dismiss runs; hidden columns report 0 through
                    // getSelected.
                    mOnOptionsSelectListener.onOptionsSelect(getSelected(0), getSelected(1), getSelected(2));
                }
                dismiss();
            }
        });
        topBar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        mContentContainer.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < mPickers.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            // Blocks focus on the picker's inner text field, so values change only by scrolling
            // and the soft keyboard stays closed.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setVisibility(View.GONE);
            // Equal weights split the row evenly among the visible columns; GONE ones take no
            // space.
            columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            mPickers[i] = picker;
        }

        // With linkage, a new first-column entry reloads the second column with its list and the
        // third with the list under that list's entry 0, both reset to index 0.
        setOnItemSelectedListener(0, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (mLinkage) {
                    fillColumn(1, getOptions2(index), 0);
                    fillColumn(2, getOptions3(index, 0), 0);
                }
            }
        });
        setOnItemSelectedListener(1, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (mLinkage) {
                    // The third column's list depends on both the first column's current index and
                    // the new second-column index.
                    fillColumn(2, getOptions3(getSelected(0), index), 0);
                }
            }
        });
    }

    private static TextView createButton(Context context, String text, float density) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#333333"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // 15dp of side padding widens the tap area of each button.
        int padding = Math.round(15 * density);
        button.setPadding(padding, 0, padding, 0);
        return button;
    }

    private void setOnItemSelectedListener(int column, final OnItemSelectedListener listener) {
        // NumberPicker values equal item indexes because fillColumn always sets the minimum to 0;
        // setValue from code does not notify this listener, only user scrolling does.
        mPickers[column].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onItemSelected(newVal);
            }
        });
    }

    /**
     * A single column.
     */
    public void setPicker(ArrayList<T> optionsItems) {
        // Null second and third lists hide those columns; linkage is off.
        setPicker(optionsItems, null, null, false);
    }

    /**
     * Up to three columns. With linkage, options2Items.get(i) are the entries under the first
     * column's entry i, and options3Items.get(i).get(j) those under the second column's entry j;
     * without it, the second and third columns show options2Items.get(0) and
     * options3Items.get(0).get(0) whatever is chosen.
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        mLinkage = linkage;
        // Visibility is set before setSelectOptions because getSelected reads it when choosing
        // each next list.
        mPickers[0].setVisibility(View.VISIBLE);
        mPickers[1].setVisibility(options2Items != null ? View.VISIBLE : View.GONE);
        mPickers[2].setVisibility(options3Items != null ? View.VISIBLE : View.GONE);
        // Starts every column at index 0.
        setSelectOptions(0, 0, 0);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        // Columns must be filled left to right: the second column's list comes from the clamped
        // value read back from the first. Example: with linkage and option1 = 7 on a 5-item first
        // list, the first column clamps to 4, so the second shows options2Items.get(4).
        fillColumn(0, mOptions1Items, option1);
        int first = getSelected(0);
        fillColumn(1, getOptions2(mLinkage ? first : 0), option2);
        // Without linkage the third column always shows options3Items.get(0).get(0).
        fillColumn(2, getOptions3(mLinkage ? first : 0, mLinkage ? getSelected(1) : 0), option3);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    /**
     * Takes effect at once on every picker and is kept in mCyclic for later fills.
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        mCyclic[0] = cyclic1;
        mCyclic[1] = cyclic2;
        mCyclic[2] = cyclic3;
        for (int i = 0; i < mPickers.length; i++) {
            mPickers[i].setWrapSelectorWheel(mCyclic[i]);
        }
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mOnOptionsSelectListener = listener;
    }

    public void show() {
        if (mShowing) {
            return;
        }
        mShowing = true;
        // Cancels a removal still pending from a recent dismiss, so the reopened picker is not
        // pulled off screen during its entry animation.
        mRootView.removeCallbacks(mRemoveRunnable);
        // The root is still attached when that pending removal was just cancelled; adding a view
        // that already has a parent throws.
        if (mRootView.getParent() == null) {
            mDecorView.addView(mRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Only the panel slides in from the bottom; the backdrop appears at once.
        mContentContainer.startAnimation(AnimationUtils.loadAnimation(mContext,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    /**
     * Slides the picker out; it leaves the activity once the animation is over.
     */
    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        Animation out = AnimationUtils.loadAnimation(mContext,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        mContentContainer.startAnimation(out);
        // Delay equals the exit animation's duration, e.g. a 300 ms slide keeps the overlay
        // attached for 300 ms.
        mRootView.postDelayed(mRemoveRunnable, out.getDuration());
    }

    public boolean isShowing() {
        return mShowing;
    }

    private List<T> getOptions2(int option1) {
        // A missing list or an out-of-range index yields null, which fillColumn shows as one blank
        // entry.
        if (mOptions2Items == null || option1 < 0 || option1 >= mOptions2Items.size()) {
            return null;
        }
        return mOptions2Items.get(option1);
    }

    private List<T> getOptions3(int option1, int option2) {
        if (mOptions3Items == null || option1 < 0 || option1 >= mOptions3Items.size()) {
            return null;
        }
        ArrayList<ArrayList<T>> items = mOptions3Items.get(option1);
        // Either level may be missing; both are checked before the inner list is returned.
        if (items == null || option2 < 0 || option2 >= items.size()) {
            return null;
        }
        return items.get(option2);
    }

    /**
     * The chosen index of a column; 0 for a hidden column.
     */
    private int getSelected(int column) {
        NumberPicker picker = mPickers[column];
        // A hidden column can still hold a value from an earlier fill, so visibility decides
        // rather than the value.
        return picker.getVisibility() == View.VISIBLE ? picker.getValue() : 0;
    }

    private void fillColumn(int column, List<T> items, int selected) {
        NumberPicker picker = mPickers[column];
        // A null list gives a count of 0 here rather than an exception.
        ArrayWheelAdapter<T> adapter = new ArrayWheelAdapter<>(items);
        int count = adapter.getItemsCount();
        // At least one slot so the range 0 to length-1 stays valid: an empty or null list becomes
        // one blank label, while 3 items give 3 labels and a maximum value of 2.
        String[] texts = new String[Math.max(1, count)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            texts[i] = getPickerText(adapter.getItem(i));
        }
        // The old labels go first: NumberPicker refuses labels fewer than its value range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        // setMaxValue turns wrapping back on for long lists.
        picker.setWrapSelectorWheel(mCyclic[column]);
        // Clamps the requested index into the labels, e.g. 9 on 4 labels gives 3 and -2 gives 0.
        picker.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
    }

    private static String getPickerText(Object item) {
        // Items implementing IPickerViewData supply their own label; anything else goes through
        // String.valueOf, which turns a null element into the text "null".
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    /**
     * The entries of one column.
     */
    private static class ArrayWheelAdapter<T> implements WheelAdapter<T> {

        /**
         * May be null; every method below treats null as an empty list.
         */
        private final List<T> mItems;

        ArrayWheelAdapter(List<T> items) {
            mItems = items;
        }

        @Override
        public int getItemsCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public T getItem(int index) {
            // Out-of-range indexes give null instead of throwing.
            if (mItems == null || index < 0 || index >= mItems.size()) {
                return null;
            }
            return mItems.get(index);
        }

        @Override
        public int indexOf(T o) {
            // -1 when the list is null or lacks the item.
            return mItems == null ? -1 : mItems.indexOf(o);
        }
    }
}
