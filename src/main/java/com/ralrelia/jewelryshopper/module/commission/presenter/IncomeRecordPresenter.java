/*
 * Binds one IncomeRecord to a recycled row that shows a name line, a formatted time and a signed
 * amount, caching the child views in a ViewHolder stored as the row's tag. The record's doType
 * sets both the source of the name text and the sign of the amount.
 */
package com.ralrelia.jewelryshopper.module.commission.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.IncomeRecord;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomeRecordPresenter implements CardPresenter {

    private ViewHolder mHolder;
    private IncomeRecord mRecord;

    public IncomeRecordPresenter(IncomeRecord record) {
        this.mRecord = record;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.list_item_income_record, parent, false);

            mHolder = new ViewHolder();
            mHolder.mMoneyText = (TextView) convertView.findViewById(R.id.tv_money);
            mHolder.mNameText = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mTimeText = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // When the record is null, the inflated or recycled row is returned without any text being
        // set.
        if (null != mRecord) {
            // doType 3: 提现
            mHolder.mNameText.setText(
                    mRecord.doType == 3
                            ? "提现  " + mRecord.wxNickName
                            : "收入  " + mRecord.orderNo);
            // doTime is read as milliseconds since the epoch and shown in the device's default
            // time zone, with two spaces between date and time. A new formatter is created on
            // every bind.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            Date date = new Date(mRecord.doTime);
            mHolder.mTimeText.setText(format.format(date));
            Context context = inflater.getContext();

            String moneyFormat;
            // Every doType other than 3 counts as income and gets a plus sign, while type 3 gets a
            // minus. The sign is prepended to the resource pattern itself, before formatting.
            if (mRecord.doType != 3) {
                moneyFormat = "+" + context.getString(R.string.label_income_money);
            } else {
                moneyFormat = "-" + context.getString(R.string.label_income_money);
            }
            // Dividing by the double 100. turns an amount of 12345 into 123.45 before it reaches
            // the pattern. The resource pattern therefore has to accept a floating-point argument.
            mHolder.mMoneyText.setText(String.format(moneyFormat, (mRecord.amount / 100.) ));
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView mTimeText;
        public TextView mNameText;
        public TextView mMoneyText;
    }
}
