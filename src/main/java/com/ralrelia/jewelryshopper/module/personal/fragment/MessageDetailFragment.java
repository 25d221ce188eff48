/*
 * Shows one Message. enter() serializes it into the arguments, onCreate() reads it back, and
 * initViews() shows the message text followed by a coloured link phrase. Tapping the text opens
 * the order detail screen for the message's orderNo.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.model.Message;
import com.ralrelia.jewelryshopper.model.ProductOrder;
import com.ralrelia.jewelryshopper.module.order.fragment.CustomerOrderDetailFragment;

public class MessageDetailFragment extends BaseFragment {
    protected TextView mContentText;
    private Message mMessage;

    public static void enter(Context context, Message message) {
        Bundle args = new Bundle();
        // The same key is read in onCreate(); both strings must match.
        args.putSerializable("com.ralrelia.jewelryshop.Data", message);

        CommonFragmentActivity.enter(context, MessageDetailFragment.class.getName(), args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments mMessage stays null, and initViews() then leaves the text view empty
        // and not clickable.
        if (args != null) {
            mMessage = (Message) args.getSerializable("com.ralrelia.jewelryshop.Data");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mContentText = (TextView) mRootView.findViewById(R.id.tv_message);

        if (mMessage != null) {
            String selectedText = "点击查看详细 >>";
            // String.format("%s") turns a null message into the text "null".
            String text = String.format("%s%s", mMessage.message, selectedText);
            Spannable span = new SpannableString(text);
            // indexOf finds the first occurrence, so the span starts at the message length unless
            // the message itself contains the phrase. For a 3-character message, start is 3 and
            // end is 3 + the phrase length.
            int start = text.indexOf(selectedText);
            int end = start + selectedText.length();
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#343d8f")), start,
                    end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mContentText.setText(span);
            // The listener is on the whole text view, not only the coloured phrase. The order
            // passed on has only orderId set.
            mContentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductOrder order = new ProductOrder();
                    order.orderId = mMessage.orderNo;

                    CustomerOrderDetailFragment.enter(getActivity(), order);
                }
            });
        }
    }

    @Override
    protected String getTitleText() {
        return "交易提醒";
    }
}
