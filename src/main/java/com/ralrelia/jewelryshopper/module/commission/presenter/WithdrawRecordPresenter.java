/*
 * Binds one WithdrawRecord to a recycled withdrawal-history row showing an account name, a time
 * string, an amount and an account line. The child views are cached in a ViewHolder stored as the
 * row's tag.
 */
package com.ralrelia.jewelryshopper.module.commission.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.WithdrawRecord;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;

public class WithdrawRecordPresenter implements CardPresenter {

    private ViewHolder mHolder;
    private WithdrawRecord record;

    public WithdrawRecordPresenter(WithdrawRecord address) {
        this.record = address;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // With no view to reuse, the layout is inflated without attaching it, and the looked-up
        // children are cached in a new holder set as the tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.list_item_withdraw_record, parent, false);

            mHolder = new ViewHolder();
            mHolder.mMoneyText = (TextView) convertView.findViewById(R.id.tv_money);
            mHolder.mNameText = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mTimeText = (TextView) convertView.findViewById(R.id.tv_time);

            mHolder.mAccoutNameText = (TextView) convertView.findViewById(R.id.tv_accout_name);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        // When the record is null, the row is returned as inflated or recycled.
        if (null != record) {
            mHolder.mNameText.setText(record.accountName);
            mHolder.mTimeText.setText(String.valueOf(record.withdrawTimeStr));

            // withdrawAmount is passed to the label_income_money pattern as stored, with no sign
            // and no scaling.
            String moneyFormat = inflater.getContext().getString(R.string.label_income_money);
            mHolder.mMoneyText.setText(String.format(moneyFormat, (record.withdrawAmount)));

            // The account line is the signed-in user's phone number from ApplicationDelegate, not
            // a field of the record, so every row shows the same value. getUser() must return a
            // user when this runs.
            mHolder.mAccoutNameText.setText(ApplicationDelegate.getInstance().getUser().userPhoneNumber);

        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView mAccoutNameText;
        public TextView mTimeText;
        public TextView mNameText;
        public TextView mMoneyText;
    }

}
