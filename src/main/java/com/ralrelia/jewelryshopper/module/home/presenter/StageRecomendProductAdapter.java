/*
 * List adapter that shows one recommendation image per training stage and opens a web page titled
 * after the stage when a row is tapped. Stages build up in an internal list through update and are
 * emptied by clearData. The adapter itself is the click listener for every row and finds the stage
 * through a position stored on the row view.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.CommonWebPageFragment;
import com.ralrelia.jewelryshopper.base.material.BaseListAdapter;
import com.ralrelia.jewelryshopper.model.TrainStage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StageRecomendProductAdapter extends BaseListAdapter<TrainStage> implements View.OnClickListener {

    private LayoutInflater mInflater;
    private List<TrainStage> mStageList = new ArrayList<>();

    public StageRecomendProductAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void clearData() {
        mStageList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public void update(List<TrainStage> list) {
        // Null or empty input returns without notifying. Otherwise the items are appended, not
        // replaced.
        if (list == null || list.size() <= 0) {
            return;
        }
        mStageList.addAll(list);
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mStageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the stage.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.page_stage_recommend, parent, false);
            holder = new ViewHolder();
            holder.ivStageRecommend = (ImageView) convertView.findViewById(R.id.ivStageRecommend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TrainStage stage = mStageList.get(position);

        // Rewritten on every bind because a recycled row may now show a different position.
        convertView.setTag(R.id.position_id, position);
        convertView.setOnClickListener(this);

        // Stages without an image URL show a bundled placeholder instead.
        if (TextUtils.isEmpty(stage.goodImgUrl)) {
            holder.ivStageRecommend.setImageResource(R.mipmap.bg_personal_top);
        } else {
            ImageLoader.getInstance().displayImage(stage.goodImgUrl, holder.ivStageRecommend);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored during getView to find the tapped stage.
        int position = (Integer) v.getTag(R.id.position_id);
        TrainStage stage = mStageList.get(position);
        // The page title is built by formatting the stage name into a fixed suffix.
        CommonWebPageFragment.enter(v.getContext(), "http://www.sohu.com", String.format("%s课程推荐商品", stage.stageName));

    }

    private static final class ViewHolder {
        ImageView ivStageRecommend;
    }
}
