/*
 * Shows the member's training stages as a pull-to-refresh list by first fetching the member's
 * current stage and only then the full stage list. The current stage is stored on
 * ApplicationDelegate, and the adapter reads it back to find which row is current, so the stage
 * request must finish before the list request starts. Rows before the current index show a
 * finished mark, the current row shows coloured progress, and later rows are locked. Tapping the
 * start button of an unlocked row opens StageLearingFragment for that stage.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseListAdapter;
import com.ralrelia.jewelryshopper.base.material.BaseNewListFragment;
import com.ralrelia.jewelryshopper.model.TrainStage;
import com.ralrelia.jewelryshopper.model.TrainStageResponse;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshBase;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainStageFragment extends BaseNewListFragment
{
    /**
     * Filled in by TrainStageFragment_ViewBinding from R.id.lv_item and set back to null on
     * unbind.
     */
    @BindView(R.id.lv_item)
    PullToRefreshListView mPullToRefreshListView;


    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_list;
    }

    @Override
    protected BaseListAdapter getAdapter()
    {
        return new TrainStageAdapter(getActivity());
    }

    @Override
    protected void initView()
    {
        super.initView();

        // Limits the list to pull-from-start refreshing, and the first load starts here without
        // waiting for a pull.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadCurrentStage();
    }

    @Override
    protected void loadData()
    {
        super.loadData();

        // Each reload goes through the current stage first, so the list request is only made after
        // the stored current stage is up to date.
        loadCurrentStage();
    }

    /**
     * Requests the stage list with an empty parameter map passed through getPostQueryMap and hands
     * the result to BaseListObserver. It is only called from the current-stage success path, so
     * the adapter's update can match rows against the freshly stored stage.
     */
    private void loadList()
    {
        Map<String, String> params = new HashMap<>();
        RxApiClient.getInstance().getTrainApi()
            .getTrainStageList(RxApiClient.getInstance().getPostQueryMap(params))
            .compose(SchedulersTransFormer.applyExecutorSchedulers())
            .map(new RxResultRemoveFunction<>())
            .subscribe(new BaseListObserver());
    }

    /**
     * Fetches the logged-in member's current stage by mid, reduces the response to its trainStage
     * field, stores it on ApplicationDelegate and then chains into loadList.
     */
    private void loadCurrentStage()
    {
        Map<String, String> params = new HashMap<>();
        params.put("mid", String.valueOf(ApplicationDelegate.getInstance().getUser().mid));

        RxApiClient.getInstance().getTrainApi()
            .getMemberCurrentStage(RxApiClient.getInstance().getPostQueryMap(params))
            .compose(SchedulersTransFormer.applyExecutorSchedulers())
            .map(new RxResultRemoveFunction<>())
            .map(new Function<TrainStageResponse, TrainStage>()
            {
                @Override
                public TrainStage apply(TrainStageResponse trainStageResponse) throws Exception
                {
                    return trainStageResponse.trainStage;
                }
            })
            .subscribe(new Observer<TrainStage>()
            {
                @Override
                public void onSubscribe(Disposable d)
                {
                    addDisposable(d);
                }

                @Override
                public void onNext(TrainStage value)
                {
                    // The refresh indicator stops here, before the list request that follows has
                    // finished.
                    mPullToRefreshListView.onRefreshComplete();
                    // This must happen before loadList, because TrainStageAdapter.update reads the
                    // stage back through getCurrentTrainStage to pick the current row.
                    ApplicationDelegate.getInstance().setCurrentTrainStage(value);

                    loadList();
                }

                @Override
                public void onError(Throwable e)
                {
                    // A failed stage request ends the chain here, so loadList is not called and no
                    // stage list request is made.
                    mPullToRefreshListView.onRefreshComplete();
                    showToast("获取当前阶段失败");
                }

                @Override
                public void onComplete()
                {

                }
            });
    }

    /**
     * Adapter over the stage rows that also handles clicks on each row's start button.
     * mCurrentStageIndex splits rows into finished (below it), current (equal to it) and locked
     * (above it).
     */
    private static final class TrainStageAdapter extends BaseListAdapter<TrainStage> implements View.OnClickListener
    {
        private static final String LABEL_TRAIN_MAIN = "LABEL_TRAIN_MAIN";
        /**
         * %d is the whole percent and %% is a literal percent sign, so 45 becomes "45%".
         */
        private static final String FORMAT_PRECENT = "%d%%";
        private static final String EMPTY_VALUE = "";

        private List<TrainStage> mStageList = new ArrayList<>();
        private LayoutInflater mLayoutInflater;
        /**
         * Index of the row whose stageRank matches the stored current stage. It starts at 0 and
         * keeps its last value when no row matches.
         */
        private int mCurrentStageIndex;

        public TrainStageAdapter(Context context)
        {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void clearData()
        {
            // Empties the rows but leaves mCurrentStageIndex as it is; that index is only
            // reassigned by a later update that finds a match.
            mStageList.clear();
            notifyDataSetChanged();
        }

        @Override
        public void update(List list)
        {
            // Null or empty input is ignored: nothing is added and the view is not refreshed.
            // Otherwise the new rows are appended to any rows already held.
            if (list != null && list.size() > 0) {
                mStageList.addAll(list);

                int count = mStageList.size();

                TrainStage curTrainStage = ApplicationDelegate.getInstance().getCurrentTrainStage();
                // The loop does not stop at the first match, so when several rows share the
                // current stageRank the last one wins. For example, with ranks 1, 2, 3 and a
                // stored rank of 2, the index becomes 1.
                for (int i = 0; i < count; i++) {
                    TrainStage trainStage = mStageList.get(i);
                    if (trainStage.stageRank == curTrainStage.stageRank) {
                        mCurrentStageIndex = i;
                        // Replaces the stored current stage with this list's own instance for that
                        // rank.
                        ApplicationDelegate.getInstance().setCurrentTrainStage(trainStage);
                    }
                }

                notifyDataSetChanged();
            }

        }

        @Override
        public int getCount()
        {
            return mStageList.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position, not the TrainStage; onClick reads rows straight from
            // mStageList.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Inflates and looks up the child views only for a new row; recycled rows reuse the
            // holder kept in their tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mLayoutInflater.inflate(R.layout.item_train_stage, parent, false);
                holder.tvStageName = (TextView) convertView.findViewById(R.id.tvStageName);
                holder.tvStageDes = (TextView) convertView.findViewById(R.id.tvStageDes);
                holder.tvStartLearn = (TextView) convertView.findViewById(R.id.tvStartLearn);
                holder.ivFinished = (ImageView) convertView.findViewById(R.id.ivFinished);
                holder.clProgress = convertView.findViewById(R.id.clProgress);
                holder.tvProgressValue = (TextView) convertView.findViewById(R.id.tvProgressValue);
                holder.pbLearn = (ProgressBar) convertView.findViewById(R.id.pbLearn);
                holder.tvUnLockTips = convertView.findViewById(R.id.tvUnLockTips);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TrainStage data = mStageList.get(position);
            holder.tvStageName.setText(data.stageName);
            holder.tvStageDes.setText(data.checkCondition != null ? data.checkCondition : EMPTY_VALUE);
            // The clProgress visibility chosen in either branch is overwritten further down, which
            // shows it only on the current row. The bar value, label and colours set in the else
            // branch still apply.
            if (position < mCurrentStageIndex) {
                holder.clProgress.setVisibility(View.GONE);
                holder.ivFinished.setVisibility(View.VISIBLE);
            } else {
                holder.clProgress.setVisibility(View.VISIBLE);
                holder.ivFinished.setVisibility(View.GONE);
                holder.pbLearn.setMax(100);
                holder.pbLearn.setProgress((int) (data.percentComplete * 100));
                holder.tvProgressValue.setText((String.format(FORMAT_PRECENT, (int) (data.percentComplete * 100))));
                // Worked example: with percentComplete 0.45, 0.45 * 100 gives 45, the bar is set
                // to 45 of 100 and the label reads "45%". Because 45 is above 30 but not above 60,
                // the under60 colour and drawable are used.
                if (data.percentComplete * 100 <= 30) {
                    holder.tvProgressValue.setTextColor(parent.getContext().getResources().getColor(R.color.progress_under30));
                    holder.pbLearn.setProgressDrawable(parent.getContext().getResources().getDrawable(R.drawable.progress_course));
                } else if (data.percentComplete * 100 <= 60) {
                    holder.tvProgressValue.setTextColor(parent.getContext().getResources().getColor(R.color.progress_under60));
                    holder.pbLearn.setProgressDrawable(parent.getContext().getResources().getDrawable(R.drawable.progress_course_under60));
                } else {
                    holder.tvProgressValue.setTextColor(parent.getContext().getResources().getColor(R.color.progress_under100));
                    holder.pbLearn.setProgressDrawable(parent.getContext().getResources().getDrawable(R.drawable.progress_course_under100));
                }
            }

            // A row is unlocked when it is the current stage or any earlier one.
            boolean unLocked = position <= mCurrentStageIndex;
            holder.tvStartLearn.setEnabled(unLocked);

            // 只有当前阶段能看到进度
            holder.clProgress.setVisibility(position == mCurrentStageIndex ? View.VISIBLE : View.GONE);
            // 只有锁住才能看到未解锁提示
            holder.tvUnLockTips.setVisibility(unLocked ? View.GONE : View.VISIBLE);

            // The plain tag records whether this row is the current stage, and onClick passes that
            // flag to StageLearingFragment.enter.
            holder.tvStartLearn.setTag(position == mCurrentStageIndex);
            if (unLocked) {
                // Only unlocked rows, whose button is also enabled, get the position tag and the
                // click listener.
                holder.tvStartLearn.setTag(R.id.position_id, position);
                holder.tvStartLearn.setOnClickListener(this);
            }

            return convertView;
        }

        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.tvStartLearn) {
                // Both tags come from getView: the keyed tag holds the row index and the plain tag
                // holds the current-stage flag.
                int position = (int) view.getTag(R.id.position_id);
                boolean unlocked = (boolean) view.getTag();
                TrainStage data = mStageList.get(position);
                // The flag passed here is true only for the current stage, not for every unlocked
                // row.
                StageLearingFragment.enter(view.getContext(), data, unlocked);
            }
        }

        /**
         * Caches a row's child views so getView skips findViewById on recycled rows.
         */
        private static final class ViewHolder
        {
            TextView tvStageName;
            TextView tvStageDes;
            TextView tvStartLearn;
            View clProgress;
            TextView tvProgressValue;
            ProgressBar pbLearn;
            ImageView ivFinished;
            View tvUnLockTips;
        }
    }
}
