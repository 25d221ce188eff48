/*
 * Shows one training stage as a collapsing header over one tab per course loaded from the server.
 * enter packs the stage and an is-current flag into arguments for FullScreenActivity. initView
 * reads those arguments and wires the header, then onViewCreated calls loadCourse, whose result
 * rebuilds the pager and its custom tabs through updateTabLayoutUi. mTrainCourseList keeps the
 * loaded courses in page order, so the play-all and cache-all buttons can pick the visible tab's
 * course and broadcast it locally to the page fragments. Leaving the screen stops the shared audio
 * player.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.CommonWebPageFragment;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.base.material.FullScreenActivity;
import com.ralrelia.jewelryshopper.model.TrainCourse;
import com.ralrelia.jewelryshopper.model.TrainStage;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;
import com.ralrelia.jewelryshopper.rx.WrapperObserver;
import com.ralrelia.jewelryshopper.util.TrainAudioPlayManager;
import com.ralrelia.jewelryshopper.widget.CustomTabLayout;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StageLearingFragment extends BaseNewFragment
    implements View.OnClickListener {

  private static final String KEY_TRAIN_STAGE = "KEY_TRAIN_STAGE";
  private static final String KEY_IS_CURRENT = "KEY_IS_CURRENT";
  /**
   * The receiving page fragment reads the course back under this same string value, so the two
   * must stay equal.
   */
  private static final String KEY_CURRENT_COURSE = "KEY_CURRENT_COURSE";

  @BindView(R.id.title)
  TextView tvTitle;
  @BindView(R.id.viewpager)
  ViewPager viewPager;
  @BindView(R.id.tabs)
  CustomTabLayout tabLayout;
  @BindView(R.id.clStageExamine)
  View clStageExamine;
  @BindView(R.id.clBack)
  View clBack;
  @BindView(R.id.tvStageExamine)
  View tvStageExamine;
  @BindView(R.id.tvPlayAll)
  TextView tvPlayAll;
  @BindView(R.id.tvCacheAll)
  TextView tvCacheAll;
  @BindView(R.id.tvTips)
  TextView tvTargeStageTips;
  @BindView(R.id.tvAnswer)
  TextView tvAnswer;
  @BindView(R.id.appBarLayout)
  AppBarLayout appBarLayout;
  @BindView(R.id.tvAllAudioLength)
  TextView tvAllAudioLength;
  @BindView(R.id.appBar)
  View appBar;

  private static final String ACTION_SHOW_ITEM_GUIDE = "ACTION_SHOW_ITEM_GUIDE";
  private static final String ACTION_SHOW_STAGE_EXAMINE_GUIDE = "ACTION_SHOW_STAGE_EXAMINE_GUIDE";
  private LocalBroadcastManager mLocalBroadcastManager;
  private StageCourseAdapter mAdapter;

  private boolean isCurrentStage;
  private TrainStage mStage;

  /**
   * Holds the courses in the same order as the adapter's pages, so a ViewPager position indexes it
   * directly.
   */
  private List<TrainCourse> mTrainCourseList = new ArrayList<>();

  /**
   * Opens the stage screen: FullScreenActivity is given this class name and the arguments that
   * initView later reads.
   */
  public static void enter(Context context, TrainStage trainStage,
      boolean isCurrentStage) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(KEY_TRAIN_STAGE, trainStage);
    bundle.putBoolean(KEY_IS_CURRENT, isCurrentStage);
    FullScreenActivity
        .start(context, StageLearingFragment.class.getName(), bundle);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here so onClick can broadcast to the course pages that share the same activity.
    mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
  }

  @Override
  protected void initView() {
    super.initView();

    // getArguments must hold the keys written by enter; a missing stage would fail at the
    // stageTarget read below.
    mStage = (TrainStage) getArguments().getSerializable(KEY_TRAIN_STAGE);
    isCurrentStage = getArguments().getBoolean(KEY_IS_CURRENT);
    clBack.setOnClickListener(this);
    // Only the stage the user is currently on offers the stage examine entry.
    clStageExamine.setVisibility(isCurrentStage ? View.VISIBLE : View.GONE);
    tvStageExamine.setOnClickListener(this);
    tvPlayAll.setOnClickListener(this);
    tvCacheAll.setOnClickListener(this);
    tvAnswer.setOnClickListener(this);

    tvTargeStageTips.setText(mStage.stageTarget);
    // The title is replaced only when the stage has a non-empty check condition; otherwise the
    // layout's text stays.
    if (!TextUtils.isEmpty(mStage.checkCondition)) {
      tvTitle.setText(mStage.checkCondition);
    }

    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The overlay bar is transparent while the header is fully expanded (offset 0) and opaque
        // once the header has scrolled its whole range. For a range of 300, offsets -1 to -299
        // leave the alpha as it was.
        if (verticalOffset == 0) {
          appBar.setAlpha(0f);
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
          appBar.setAlpha(1f);
        }
      }
    });
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // loadCourse reads mStage, which initView sets, so initView must already have run.
    loadCourse();
  }


  @Override
  public void onResume() {
    super.onResume();

  }

  /**
   * Rebuilds the whole tab strip from a fresh course list, replacing any earlier adapter.
   */
  private void updateTabLayoutUi(List<TrainCourse> value) {
    if (value != null) {
      mTrainCourseList.clear();
      mTrainCourseList.addAll(value);
    }
    mAdapter = new StageCourseAdapter(getChildFragmentManager(), value);
    viewPager.setAdapter(mAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // Tabs exist only after setupWithViewPager, so each one then gets a custom view carrying its
    // page title.
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      CustomTabLayout.Tab tab = tabLayout.getTabAt(i);
      tab.setCustomView(getTabView((String) mAdapter.getPageTitle(i)));

    }

    // Selection changes recolor the tab text: black when selected, the disabled color when not.
    tabLayout.addOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(CustomTabLayout.Tab tab) {
        updateTabView(tab, true);
      }

      @Override
      public void onTabUnselected(CustomTabLayout.Tab tab) {
        updateTabView(tab, false);
      }

      @Override
      public void onTabReselected(CustomTabLayout.Tab tab) {

      }
    });

    // The pager starts on page 0, so the first tab is given the selected style here; an empty
    // course list skips this.
    if (tabLayout.getTabCount() > 0) {
      updateTabView(tabLayout.getTabAt(0), true);
    }
  }

  /**
   * Posts the stage id, the stage rank and the logged-in user's mid. On success the unwrapped
   * course list reaches updateTabLayoutUi, and the subscription is handed to addDisposable.
   */
  private void loadCourse() {
    Map<String, String> map = new HashMap<>();
    map.put("stageId", String.valueOf(mStage.stageId));
    map.put("stageRank", String.valueOf(mStage.stageRank));
    map.put("mid", String.valueOf(
        ApplicationDelegate.getInstance().getUser().mid));
    RxApiClient.getInstance().getTrainApi()
        .getTrainCourseVoList(
            RxApiClient.getInstance().getPostQueryMap(map))
        .compose(SchedulersTransFormer.applyExecutorSchedulers())
        .map(new RxResultRemoveFunction<List<TrainCourse>>())
        .subscribe(
            new WrapperObserver<List<TrainCourse>>() {
              @Override
              public void onSubscribe(Disposable d) {
                addDisposable(d);
              }

              @Override
              public void onNext(List<TrainCourse> value) {
                updateTabLayoutUi(value);
              }
            });
  }


  /**
   * Both branches reset the text from tab.getText(); only the color differs between selected and
   * unselected.
   */
  private void updateTabView(CustomTabLayout.Tab tab, boolean isSelected) {
    TextView tabSelect = (TextView) tab.getCustomView().findViewById(R.id.tvTabText);
    if (isSelected) {
      tabSelect.setTextColor(getResources().getColor(R.color.text_black));
      tabSelect.setText(tab.getText());
    } else {
      tabSelect.setTextColor(getResources().getColor(R.color.text_disable));
      tabSelect.setText(tab.getText());
    }
  }

  private View getTabView(String title) {
    View view = LayoutInflater.from(getActivity())
        .inflate(R.layout.item_train_tablayout_text, null);
    TextView textView = (TextView) view.findViewById(R.id.tvTabText);
    textView.setText(title);
    return view;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_new_train;
  }


  /**
   * Creates one StageLearningListPageFragment per course, and passes the page's position to it as
   * its type.
   */
  private class StageCourseAdapter extends FragmentPagerAdapter {

    private List<TrainCourse> courseList = new ArrayList<>();

    public StageCourseAdapter(FragmentManager fm, List<TrainCourse> courseList) {
      super(fm);
      // The courses are copied, so size stays the same for this adapter even if the caller's list
      // changes later.
      this.courseList.addAll(courseList);
      this.size = this.courseList.size();
    }

    private int size;

    @Override
    public Fragment getItem(int position) {

      // getCount returns size, so positions run from 0 to size - 1 and the modulo leaves them
      // unchanged; with three courses, position 2 maps to course 2.
      return StageLearningListPageFragment
          .newInstance(position % size, courseList.get(position % size),
              isCurrentStage);
    }


    @Override
    public int getCount() {
      return size;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return courseList.get(position % size).courseName;
    }
  }


  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.clBack:
        onBackPressed();
        break;
      case R.id.tvStageExamine:
        StageMissionFragment.enter(getActivity(), mStage);
        break;
      case R.id.tvPlayAll:
        // The size check avoids indexing an empty list. The current pager item picks the visible
        // tab's course, and only the page fragment for that course acts on the broadcast.
        if (mTrainCourseList.size() > 0) {
          Intent intent = new Intent();
          intent.setAction("ACTION_PLAY_ALL");
          intent.putExtra(KEY_CURRENT_COURSE,
              mTrainCourseList.get(viewPager.getCurrentItem()));
          mLocalBroadcastManager.sendBroadcast(intent);
        }
        break;
      case R.id.tvCacheAll:
        if (mTrainCourseList.size() > 0) {
          Intent intent = new Intent();
          intent.setAction("ACTION_CACHE_ALL");
          intent.putExtra(KEY_CURRENT_COURSE,
              mTrainCourseList.get(viewPager.getCurrentItem()));
          mLocalBroadcastManager.sendBroadcast(intent);
        }
        break;
      case R.id.tvAnswer:
        // Builds the answer page URL from the format resource with the site host and the user's
        // userId, mid and shoperId, then opens it under the set page title.
        User user = ApplicationDelegate.getInstance().getUser();
        MobclickAgent.onEvent(getActivity(), "click_answer");
        CommonWebPageFragment.enter(v.getContext(),
            String.format(getString(R.string.format_train_answer),
                "https://www.jewelry.example",
                user.userId,
                user.mid,
                user.shoperId),
            "留言问答");
        break;
    }
  }

  @Override
  public void onDestroy() {
    // Stops the shared audio player so playback started from this stage does not continue after
    // the screen is destroyed.
    TrainAudioPlayManager.getInstance().stop();
    super.onDestroy();
  }
}
