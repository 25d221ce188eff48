/*
 * Lists the audio lessons of one course and keeps that list in step with the shared audio player.
 * newInstance stores the page position as type, along with the course and the is-current flag.
 * initView reads these, registers a local receiver and attaches a StageAudioAdapter to the
 * RecyclerView. Each resume marks the playing lesson and fetches the first page of lessons into
 * mTrainLessonList. The receiver hands that list to TrainAudioPlayManager when a play-all or
 * cache-all broadcast names this course, and applies player broadcasts for loading, cache and
 * playing state to the adapter.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.JewelryShopperApplication;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.model.DataTrainLessonList;
import com.ralrelia.jewelryshopper.model.TrainCourse;
import com.ralrelia.jewelryshopper.model.TrainLesson;
import com.ralrelia.jewelryshopper.module.train.presenter.StageAudioAdapter;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;
import com.ralrelia.jewelryshopper.util.TrainAudioPlayManager;
import com.ralrelia.jewelryshopper.util.Util;
import com.ralrelia.jewelryshopper.widget.PayLoadingProgress;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StageLearningListPageFragment extends BaseNewFragment
    implements TrainAudioPlayManager.AudioPlayCallback {

  /**
   * Only the page with type 0 answers this broadcast by showing the item guide.
   */
  private static final String ACTION_SHOW_ITEM_GUIDE = "ACTION_SHOW_ITEM_GUIDE";
  private static final String KEY_COURSE = "KEY_COURSE";
  private static final String KEY_TYPE = "KEY_TYPE";
  private static final String KEY_IS_CURRENT_STAGE = "KEY_IS_CURRENT_STAGE";

  @BindView(R.id.rvRecycler)
  RecyclerView recyclerView;

  private LocalBroadcastManager mLocalBroadcastManager;

  private StageAudioAdapter mAudioListAdapter;

  /**
   * Position of this page in the stage's tab strip; 0 for the first course.
   */
  private int type;
  private TrainCourse mTrainCourse;

  private boolean isCurrentStage;

  /**
   * The course is stored as a Parcelable, and the receiver later compares it with broadcast
   * courses by courseId.
   */
  public static Fragment newInstance(int type, TrainCourse trainCourse,
      boolean isCurrentStage) {
    StageLearningListPageFragment fragment = new StageLearningListPageFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_TYPE, type);
    bundle.putParcelable(KEY_COURSE, trainCourse);
    bundle.putBoolean(KEY_IS_CURRENT_STAGE, isCurrentStage);
    fragment.setArguments(bundle);
    return fragment;
  }


  @Override
  protected void initView() {
    type = getArguments().getInt(KEY_TYPE, 0);
    mTrainCourse = getArguments().getParcelable(KEY_COURSE);
    isCurrentStage = getArguments().getBoolean(KEY_IS_CURRENT_STAGE, false);
    mLocalBroadcastManager = LocalBroadcastManager
        .getInstance(getActivity());
    // Besides the two actions sent by the stage screen, the filter takes the player's cache,
    // loading, playing and pause broadcasts plus the guide action.
    IntentFilter filter = new IntentFilter();
    filter.addAction("ACTION_PLAY_ALL");
    filter.addAction("ACTION_CACHE_ALL");
    filter.addAction(
        TrainAudioPlayManager.ACTION_AUDIO_CACHE_CHANGED);
    filter.addAction(
        TrainAudioPlayManager.ACTION_AUDIO_LOADING_CACHE);
    filter.addAction(
        TrainAudioPlayManager.ACTION_AUDIO_PLAYING_CHANGED);
    filter.addAction(
        TrainAudioPlayManager.ACTION_AUDIO_PAUSE_CHANGED);
    filter.addAction(ACTION_SHOW_ITEM_GUIDE);
    // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
    // view.
    mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    mAudioListAdapter = new StageAudioAdapter(getActivity());
    recyclerView.setAdapter(mAudioListAdapter);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The player may have moved on while this page was paused, so the playing lesson is resynced
    // before the list reloads.
    mAudioListAdapter
        .updatePlayingLessson(TrainAudioPlayManager.getInstance().getPlayingLesson());
    // Reloads on every resume, not just the first.
    loadData();

  }

  @Override
  public void onDestroyView() {
    // Pairs with the registration in initView; without it the receiver would stay attached after
    // the view is gone.
    mLocalBroadcastManager.unregisterReceiver(mReceiver);
    super.onDestroyView();
  }

  /**
   * Lessons of the last successful load; play-all and cache-all act on this list.
   */
  private List<TrainLesson> mTrainLessonList = new ArrayList<>();

  protected void loadData() {
    // Only the first page of up to 20 lessons is requested, so for a course with 25 lessons this
    // page shows and plays 20.
    Map<String, String> queryMap = new HashMap<>();
    queryMap.put("pageNo", String.valueOf(1));
    queryMap.put("pageSize", String.valueOf(20));
    queryMap.put("mid", String.valueOf(
        ApplicationDelegate.getInstance().getUser().mid));
    queryMap.put("courseId", String.valueOf(mTrainCourse.courseId));
    RxApiClient.getInstance()
        .getTrainApi()
        .getTrainLessonVoListPage(RxApiClient.getInstance().getPostQueryMap(queryMap))
        .compose(SchedulersTransFormer.applyExecutorSchedulers())
        .map(new RxResultRemoveFunction<DataTrainLessonList>())
        .map(new Function<DataTrainLessonList, List<TrainLesson>>() {
          @Override
          public List<TrainLesson> apply(DataTrainLessonList dataTrainLessonList)
              throws Exception {
            // Stores the list as soon as it is unwrapped; onNext stores the same list again.
            mTrainLessonList = dataTrainLessonList.list;
            return mTrainLessonList;
          }
        })
        .subscribe(
            new Observer<List<TrainLesson>>() {
              @Override
              public void onSubscribe(Disposable d) {
                addDisposable(d);
              }

              @Override
              public void onNext(List<TrainLesson> value) {
                mTrainLessonList = value;
                PayLoadingProgress.dismiss();
                // A null recyclerView or lesson list leaves the adapter unchanged.
                if (recyclerView != null && value != null) {
                  mAudioListAdapter.update(value);
                }
              }

              @Override
              public void onError(Throwable e) {
                // Failure shows the error text and passes null to the adapter in place of a lesson
                // list.
                PayLoadingProgress.dismiss();
                showToast(e.getMessage());
                if (recyclerView != null) {
                  mAudioListAdapter.update(null);
                }
              }

              @Override
              public void onComplete() {

              }
            });
  }


  @Override
  protected int getLayoutId() {
    return R.layout.fragment_recyclerlist;
  }


  @Override
  public void onCachedProgress(int progress) {

  }

  /**
   * Keeps the highlighted row on the lesson the player reports as playing.
   */
  @Override
  public void onPlayingAudioChanged(TrainLesson lesson) {
    mAudioListAdapter
        .updatePlayingLessson(lesson);
  }

  @Override
  public void onPrepared() {

  }

  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (TrainAudioPlayManager.ACTION_AUDIO_CACHE_CHANGED.equals(action)) {
        // getActivity guards against broadcasts arriving after the fragment has detached.
        if (getActivity() != null && mAudioListAdapter != null) {
          mAudioListAdapter.notifyDataSetChanged();
        }
      } else if (TrainAudioPlayManager.ACTION_AUDIO_LOADING_CACHE
          .equals(action)) {
        // The url extra names the lesson audio whose cache is loading.
        String url = intent.getStringExtra("url");
        if (getActivity() != null && mAudioListAdapter != null) {
          mAudioListAdapter.udpateLoading(url);
        }
      } else if (TrainAudioPlayManager.ACTION_AUDIO_PLAYING_CHANGED
          .equals(action)) {
        if (mAudioListAdapter != null) {
          TrainLesson lesson = intent.getParcelableExtra("lesson");
          mAudioListAdapter.updatePlayingLessson(lesson);
        }
      } else if (ACTION_SHOW_ITEM_GUIDE.equals(action)) {
        if (mAudioListAdapter != null && type == 0) {
          mAudioListAdapter.notifyShowGuide();
        }
      } else {
        // Play-all, cache-all and pause changes all reach this branch. They act only when the
        // intent carries a course with this page's courseId, so the pages of other tabs still
        // alive in the pager ignore them.
        TrainCourse trainCourse = intent
            .getParcelableExtra("KEY_CURRENT_COURSE");
        if (mTrainCourse != null && trainCourse != null && (mTrainCourse.courseId
            == trainCourse.courseId)) {
          if ("ACTION_PLAY_ALL".equals(action)) {
            if (mTrainCourse.courseId
                == trainCourse.courseId && mTrainLessonList != null
                && mTrainLessonList.size() > 0) {
              // Starts the player on this page's lessons from index 0, the first lesson.
              TrainAudioPlayManager.getInstance().init(mTrainLessonList,
                  0);
            }
          } else if ("ACTION_CACHE_ALL".equals(action)) {
            if (mTrainCourse.courseId
                == trainCourse.courseId && mTrainLessonList != null
                && mTrainLessonList.size() > 0) {
              // Caching needs the network, so without it the user gets a toast and nothing is
              // cached.
              if (!Util.isNetworkAvailable(JewelryShopperApplication.INSTANCE)) {
                Toast.makeText(JewelryShopperApplication.INSTANCE,
                    "网络不可用,请检查网络",
                    Toast.LENGTH_SHORT).show();
              } else {
                TrainAudioPlayManager.getInstance().cacheList(mTrainLessonList);
              }

            }
          }
        }
      }
    }
  };

}
