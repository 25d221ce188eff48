/*
 * Lesson detail screen, opened with a list of lessons and an index into it. The lesson at that
 * index supplies the toolbar title and the id for a detail request. Two pages, reading and
 * homework, are built from the same list and index and kept in step with a radio group in both
 * directions. The screen stays on while the fragment is attached, and a failed detail request
 * shows its error message as a toast.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.model.TrainLesson;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultTipsFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TrainCourseDetailTabFragment extends BaseNewFragment {
    private static final String KEY_TRAIN_AUDIO_LIST = "KEY_TRAIN_AUDIO_LIST";
    private static final String KEY_TRAIN_AUDIO_CURRENT_INDEX = "KEY_TRAIN_AUDIO_CURRENT_INDEX";

    @BindView(R.id.rg_choice)
    RadioGroup mRadioGroup;
    @BindView(R.id.pager)
    ViewPager mPager;
    private CourseTabAdapter mAdapter;
    private ArrayList<TrainLesson> mTrainLessonList;
    private TrainLesson mTrainLesson;

    /**
     * putParcelableArrayList requires TrainLesson to be Parcelable; position is the index of the
     * lesson to show first.
     */
    public static void enter(Context context, ArrayList<TrainLesson> trainAudioList, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_TRAIN_AUDIO_LIST, trainAudioList);
        bundle.putInt(KEY_TRAIN_AUDIO_CURRENT_INDEX, position);
        CommonFragmentActivity.start(context, TrainCourseDetailTabFragment.class.getName(), bundle);
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_coursedetail;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The flag is set on the hosting activity's window, so it keeps the screen on for the
        // whole activity, not just this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // A missing index reads as 0, and an index outside the list throws
        // IndexOutOfBoundsException on the next line.
        mTrainLessonList = getArguments().getParcelableArrayList(KEY_TRAIN_AUDIO_LIST);
        int postion = getArguments().getInt(KEY_TRAIN_AUDIO_CURRENT_INDEX);
        mTrainLesson = mTrainLessonList.get(postion);
        super.initView();
        // Shows a back button and uses the chosen lesson's name as the title.
        getToolbarBuilder().showLeft(true).withTitle(mTrainLesson.lessonName).show();
        // The adapter gets the whole list and the index, and keeps that index fixed.
        mAdapter = new CourseTabAdapter(getChildFragmentManager(), mTrainLessonList, postion);
        mPager.setAdapter(mAdapter);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_cloud_product selects page 0, and any other id selects page 1.
                if (checkedId == R.id.rb_cloud_product) {
                    mPager.setCurrentItem(0);
                } else {
                    mPager.setCurrentItem(1);
                }

            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 checks rb_cloud_product and every other page checks rb_self_product, the
                // reverse of the mapping above.
                if (position == 0) {
                    mRadioGroup.check(R.id.rb_cloud_product);
                } else {
                    mRadioGroup.check(R.id.rb_self_product);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the pager is set up, with the lesson chosen from the arguments.
        loadTrainLessonDetail();
        startAudio();

    }

    private void startAudio() {

    }


    /**
     * Sends the lesson id; RxResultTipsFunction turns the response into a String, and onNext
     * ignores it.
     */
    private void loadTrainLessonDetail() {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("lessonId", String.valueOf(mTrainLesson.lessonId));

        RxApiClient
                .getInstance()
                .getTrainApi()
                .getTrainLessonVoEntity(RxApiClient.getInstance().getPostQueryMap(queryMap))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultTipsFunction())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription with the fragment through addDisposable.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String value) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error's message is shown as it is, so a null message yields a toast
                        // without text.
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Static nested class, so it holds no reference to the fragment; it works only from the list
     * and index it is given.
     */
    private static final class CourseTabAdapter extends FragmentPagerAdapter {

        private ArrayList<TrainLesson> trainLessonList;
        /**
         * The selected index, fixed for the adapter's lifetime.
         */
        private int mCrrentPosition;


        public CourseTabAdapter(FragmentManager fm, ArrayList<TrainLesson> trainAudioList, int position) {
            super(fm);

            trainLessonList = trainAudioList;
            this.mCrrentPosition = position;

        }

        @Override
        public Fragment getItem(int position) {
            // The reading page gets the full list plus the index, while the homework page gets
            // only the selected lesson.
            return position == 0 ? CourseReadFragment.newInstance(trainLessonList, mCrrentPosition) : CourseHomeworkFragment.newInstance(trainLessonList.get(mCrrentPosition));
        }

        @Override
        public int getCount() {
            // Two pages, matching the two radio buttons.
            return 2;
        }
    }
}
