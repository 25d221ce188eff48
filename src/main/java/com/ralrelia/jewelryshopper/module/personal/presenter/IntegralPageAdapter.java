/*
 * Lists points tasks: each row shows a task description, its points and a status whose colors
 * depend on progress. update appends the given models to mList and refreshes, and clearData
 * empties the list and refreshes. getView picks text and colors from three cases. The four colors
 * are read once from resources in the constructor.
 */
package com.ralrelia.jewelryshopper.module.personal.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseListAdapter;
import com.ralrelia.jewelryshopper.model.IntegralModel;

import java.util.ArrayList;
import java.util.List;

public class IntegralPageAdapter extends BaseListAdapter<IntegralModel> {
    private static final String STAUTS_UNFINISHED = "未完成";
    private static final String STATUS_FINISHED = "已完成";

    /**
     * The adapter's own backing list. update appends rather than replaces, so showing a fresh set
     * needs clearData first.
     */
    private List<IntegralModel> mList = new ArrayList<>();
    private LayoutInflater mInflater;
    private int finishedStatusColor;
    private int unFinishedStatusColor;

    private int unEnableColor;
    private int scoreColor;

    public IntegralPageAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        finishedStatusColor = context.getResources().getColor(R.color.text_green);
        unFinishedStatusColor = context.getResources().getColor(R.color.text_grey);
        unEnableColor = context.getResources().getColor(R.color.text_unenable);
        scoreColor = context.getResources().getColor(R.color.text_deepgrey);
    }

    @Override
    public void clearData() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds three fixed sample models, two with completeFlag "1" and one with "0", each with a
     * description and a points string.
     */
    private List<IntegralModel> getTestData() {
        List<IntegralModel> testData = new ArrayList<>();
        IntegralModel model = new IntegralModel();
        model.pointTypeDesc = "完善个人信息";
        model.completeFlag = "1";
        model.pointNumber = "30";
        testData.add(model);

        model = new IntegralModel();
        model.pointTypeDesc = "首次使用App提单";
        model.completeFlag = "1";
        model.pointNumber = "20";
        testData.add(model);

        model = new IntegralModel();
        model.pointTypeDesc = "在线完成首笔订单";
        model.completeFlag = "0";
        model.pointNumber = "20";
        testData.add(model);

        return testData;
    }

    @Override
    public void update(List list) {
        // Null or empty input leaves the list untouched and triggers no refresh.
        if (list != null && list.size() > 0) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Yields the position itself as an Integer, not the IntegralModel stored at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_integral, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvAdd = (TextView) convertView.findViewById(R.id.tvAdd);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        IntegralModel model = mList.get(position);
        viewHolder.tvName.setText(model.pointTypeDesc);
        // Three cases in priority order. A non-empty tastProcess is shown as-is in the finished
        // colors. Otherwise hasFinished selects "已完成" in the finished colors. Otherwise the row
        // shows "未完成" in grey, with the score and plus sign in the disabled color. Each branch
        // sets all three colors, so a recycled row never keeps the previous row's styling.
        if (!TextUtils.isEmpty(model.tastProcess)) {
            viewHolder.tvStatus.setText(model.tastProcess);
            viewHolder.tvStatus.setTextColor(finishedStatusColor);
            viewHolder.tvAdd.setTextColor(finishedStatusColor);
            viewHolder.tvScore.setTextColor(scoreColor);
        } else if (model.hasFinished()) {
            viewHolder.tvStatus.setText(STATUS_FINISHED);
            viewHolder.tvStatus.setTextColor(finishedStatusColor);
            viewHolder.tvAdd.setTextColor(finishedStatusColor);
            viewHolder.tvScore.setTextColor(scoreColor);
        } else {
            viewHolder.tvStatus.setText(STAUTS_UNFINISHED);
            viewHolder.tvStatus.setTextColor(unFinishedStatusColor);
            viewHolder.tvAdd.setTextColor(unEnableColor);
            viewHolder.tvScore.setTextColor(unEnableColor);
        }
        // pointNumber is a string shown verbatim, for example "30".
        viewHolder.tvScore.setText(model.pointNumber);
        return convertView;
    }

    /**
     * Holds the four text views of an item_integral row and is stored in that row's tag.
     */
    private class ViewHolder {
        TextView tvName;
        TextView tvStatus;
        TextView tvScore;
        TextView tvAdd;
    }
}
