/*
 * Shows a bottom sheet where the buyer picks a quantity, and optionally one variant from the
 * product's lightList, before the result goes to a callback. setContentView does all the wiring:
 * it fills the header from the Product, builds the variant tags through initData, and attaches the
 * plus, minus, text and submit handlers. The selected variant's stock is kept in mMaxAvailableNum,
 * which every handler reads to cap the quantity, and resetStateView puts the field back to 1 or 0
 * each time that cap changes. Choosing a variant writes its key and text into the product's
 * lightListStr, and submit stores payAmount and oldBarCode on the same Product before calling
 * onFinished.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.adapter.ProperyTagAdapter;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.TagInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LightLuxuryProductCountSheet extends BottomSheetDialog {
    private View mAddNumView;
    private View mReduceNumView;
    private EditText mEtBuyGoodsNum;
    private View mSubmitView;
    /**
     * Upper bound for the quantity; it starts as the product's availableNum and is replaced by the
     * selected tag's stock when variants exist.
     */
    private int mMaxAvailableNum;

    private LightLuxurySelectCallback mOnNextListener;
    private Product mProduct;
    private String mFilterTitle;
    /**
     * Joined with the selected tag's text to form lightListStr; it stays "size:" unless the
     * product has a non-empty lightName, in which case it becomes lightKey followed by a colon.
     */
    private String preFixFilter = "size:";
    /**
     * One TagInfo per variant, rebuilt by initData; its indexes match the positions FlowTagLayout
     * reports as selected.
     */
    private List<TagInfo> mDataList = new ArrayList<TagInfo>();


    public LightLuxuryProductCountSheet(@NonNull Context context, Product lightLuxuryProduct, LightLuxurySelectCallback onNextListener) {
        super(context);
        mProduct = lightLuxuryProduct;
        mOnNextListener = onNextListener;
    }

    /**
     * Builds one unselected tag per lightList entry and then selects the first, so a variant is
     * preselected; a null or empty list leaves mDataList empty and no variant row is shown.
     */
    private void initData() {
        mFilterTitle = mProduct.lightName;
        if (!TextUtils.isEmpty(mFilterTitle)) {
            preFixFilter = String.format("%s:", mProduct.lightKey);
        }

        mDataList.clear();
        List<Product.LuxuryFilter> list = mProduct.lightList;
        if (list != null && list.size() > 0) {
            for (Product.LuxuryFilter luxuryFilter : list) {
                TagInfo info = new TagInfo(false, luxuryFilter.size, luxuryFilter.amount);
                mDataList.add(info);
            }
            mDataList.get(0).setSelect(true);
        }
    }

    @Override
    public void setContentView(View view) {
        // The handlers are attached here, so the view fields they use are only set once this
        // method has run.
        LinearLayout container = (LinearLayout) view.findViewById(R.id.llFilter);

        ImageView ivLightLuxury = (ImageView) view.findViewById(R.id.ivLightLuxuryProduct);
        ImageLoader.getInstance().displayImage(mProduct.getSmallImageUrl(), ivLightLuxury);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(mProduct.goodsName);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvPrice.setText(mProduct.getPriceText());

        mAddNumView = view.findViewById(R.id.product_to_cart_num_add);
        mReduceNumView = view.findViewById(R.id.product_to_cart_num_reduce);
        mEtBuyGoodsNum = (EditText) view.findViewById(R.id.product_to_cart_goods_num);
        mSubmitView = view.findViewById(R.id.btn_submit);

        // The product-level stock is the cap when there are no variants; the variant branch below
        // overwrites it.
        mMaxAvailableNum = mProduct.availableNum;

        // Runs after the views are found and before the branch, because the branch reads mDataList
        // and resetStateView writes to mEtBuyGoodsNum and mSubmitView.
        initData();


        if (mDataList.size() > 0) {
            LinearLayout itemFilter = (LinearLayout) getLayoutInflater().inflate(R.layout.item_light_luxury_filter, container, false);

            TextView tvLightTitle = (TextView) itemFilter.findViewById(R.id.tvLightTitle);
            tvLightTitle.setText(mFilterTitle);
            // The first tag, preselected by initData, sets the starting cap and lightListStr; for
            // example, lightKey "color" and a first tag "gold" give "color:gold".
            mMaxAvailableNum = mDataList.get(0).getAvailableNum();
            mProduct.lightListStr = preFixFilter + mDataList.get(0).getText();
            resetStateView();
            container.addView(itemFilter);

            ProperyTagAdapter adapter = new ProperyTagAdapter(getContext(), mDataList);
            FlowTagLayout tagLayout = (FlowTagLayout) itemFilter.findViewById(R.id.rlFilterTagLayout);
            tagLayout.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // single selection mode
            tagLayout.setTagCheckedMode(1);
            tagLayout.setOnTagSelectListener(new FlowTagLayout.OnTagSelectListener() {
                @Override
                public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                    // Only the first selected index is read. A variant change resets the quantity
                    // to 1, or to 0 with submit disabled when that variant has no stock.
                    TagInfo selectTag = mDataList.get(selectedList.get(0));
                    mMaxAvailableNum = selectTag.getAvailableNum();
                    mProduct.lightListStr = preFixFilter + selectTag.getText();
                    resetStateView();
                }
            });
        } else {
            resetStateView();
        }

        mAddNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count;
                try {
                    // Text that is not an integer, including an empty field, counts as 0, so plus
                    // then yields 1.
                    count = Integer.valueOf(mEtBuyGoodsNum.getText().toString());
                } catch (NumberFormatException e) {
                    count = 0;
                }
                count++;
                // The count gets a floor of 1 and then the stock cap. With stock 5, "5" becomes 6
                // and is cut back to 5; with stock 0, the count goes from 1 down to 0.
                if (count < 1) count = 1;
                if (mProduct != null
                        && count > mMaxAvailableNum) {
                    count = mMaxAvailableNum;
                }
                mEtBuyGoodsNum.setText(String.valueOf(count));
                mEtBuyGoodsNum.setSelection(mEtBuyGoodsNum.getText().length());
            }
        });

        mReduceNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count;
                try {
                    count = Integer.valueOf(mEtBuyGoodsNum.getText().toString());
                } catch (NumberFormatException e) {
                    count = 0;
                }
                count--;
                // Only a floor is applied here; both "1" and unparseable text end at 1.
                if (count < 1) count = 1;

                mEtBuyGoodsNum.setText(String.valueOf(count));
                mEtBuyGoodsNum.setSelection(mEtBuyGoodsNum.getText().length());
            }
        });

        mEtBuyGoodsNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Also runs for the setText calls made in this class, so those writes pass through
                // this check again.
                String money = charSequence.toString();

                if (ApplicationDelegate.isPositiveNumeric(money)) {
                    // A decimal entry such as "2.5" is replaced with "1" and is not rounded.
                    if (money.contains(".")) {
                        mEtBuyGoodsNum.setText("1");
                        mEtBuyGoodsNum.setSelection(mEtBuyGoodsNum.getText().length());
                        return;
                    }

                    int maxCount = mMaxAvailableNum;/*商品库存*/
                    int realCount = Integer.parseInt(money);/*输入的数量*/

                    // Entries above the cap are cut back with a toast; for example, typing 12 with
                    // stock 10 leaves 10. Non-numeric text is left as it is and is caught at
                    // submit.
                    if (realCount > maxCount) {
                        ApplicationDelegate.showToast(String.format("您最多只能购买%s件商品", maxCount));
                        mEtBuyGoodsNum.setText(String.valueOf(maxCount));
                        mEtBuyGoodsNum.setSelection(mEtBuyGoodsNum.getText().length());
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int realCount;
                try {

                    String count = mEtBuyGoodsNum.getText().toString().trim();

                    // Non-numeric text is rejected here; a number too large for an int makes
                    // parseInt throw, and the catch shows the same toast.
                    if (!ApplicationDelegate.isPositiveNumeric(count)) {
                        ApplicationDelegate.showToast("请填写正确的购买数量");
                        return;
                    }
                    realCount = Integer.parseInt(count);
                    mProduct.payAmount = realCount;

                } catch (Exception e) {
                    ApplicationDelegate.showToast("请填写正确的购买数量");
                    return;
                }

                // The sheet closes before the callback, and oldBarCode is copied from goodsCode on
                // the shared Product so the callback can see it.
                dismiss();
                mProduct.oldBarCode = mProduct.goodsCode;
                if (mOnNextListener != null) {
                    mOnNextListener.onFinished(realCount, mProduct);
                }
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing())
                    dismiss();
            }
        });


        // The parent lookup on the next line only works after this call attaches the view, so it
        // comes last.
        super.setContentView(view);
        ((View) view.getParent()).setBackgroundColor(getContext().getResources().getColor(R.color.color_transparent));
    }

    /**
     * Runs whenever the cap changes. A cap below 1 shows 0 and disables submit; any other cap
     * shows 1 and enables it.
     */
    private void resetStateView() {
        if (mMaxAvailableNum < 1) {
            mEtBuyGoodsNum.setText(String.valueOf(0));
            mSubmitView.setEnabled(false);
            mEtBuyGoodsNum.setSelection(mEtBuyGoodsNum.getText().length());
        } else {
            mSubmitView.setEnabled(true);
            mEtBuyGoodsNum.setText(String.valueOf(1));
            mEtBuyGoodsNum.setSelection(mEtBuyGoodsNum.getText().length());
        }
    }


    /**
     * Receives the chosen count and the same Product, which now carries payAmount, oldBarCode and,
     * when variants exist, lightListStr.
     */
    public interface LightLuxurySelectCallback {
        void onFinished(int count, Product product);
    }
}
