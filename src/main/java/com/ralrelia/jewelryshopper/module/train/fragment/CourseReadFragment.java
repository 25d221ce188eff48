/*
 * Plays a list of training lessons: the current lesson's page is shown in a WebView, and the
 * shared TrainAudioPlayManager singleton is driven for play, pause, seek, previous, next, play
 * mode and caching. The arguments carry the list and a start index. onAttach picks the lesson.
 * initView wires the controls, registers a local receiver for cache changes and hands the list to
 * the manager with this fragment as callback. When the manager changes track,
 * onPlayingAudioChanged reruns initView for the new lesson. A Handler polls the MediaPlayer every
 * 500 ms to refresh the seek bar and mm:ss labels.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.JewelryShopperApplication;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.CommonWebPageFragment;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.model.AudioPlayMode;
import com.ralrelia.jewelryshopper.model.TrainLesson;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.module.train.presenter.IAudioControllerView;
import com.ralrelia.jewelryshopper.util.TrainAudioPlayManager;
import com.ralrelia.jewelryshopper.widget.AlertManager;
import com.ralrelia.jewelryshopper.widget.AudioPlayingListSheet;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CourseReadFragment extends BaseNewFragment implements View.OnClickListener, TrainAudioPlayManager.AudioPlayCallback, SeekBar.OnSeekBarChangeListener, IAudioControllerView {

    private static final String TAG = "CourseReadFragment";

    private final static String ZERO_FILL = "0";

    /**
     * Bundle keys are shared by newInstance and start and read back in onAttach, so both entry
     * points must write the same pair.
     */
    private static final String KEY_TRAIN_AUDIO_LIST = "KEY_TRAIN_AUDIO_LIST";

    private static final String KEY_TRAIN_AUDIO_CURRENT_INDEX = "KEY_TRAIN_AUDIO_CURRENT_INDEX";

    /**
     * The two slots receive the zero-padded minutes and seconds from getType, giving strings such
     * as "02:05".
     */
    private static final String FORMAT_MMSS = "%s:%s";

    private TrainLesson mTrainLesson;

    private ArrayList<TrainLesson> mTrainLessonList;

    @BindView(R.id.sbProgressBar)
    SeekBar sbProgressBar;

    @BindView(R.id.tvListenedTime)
    TextView tvListenedTime;

    @BindView(R.id.tvTotalTime)
    TextView tvTotalTime;

    @BindView(R.id.ivDownloadAudio)
    ImageView ivDownloadAudio;

    @BindView(R.id.ivAnswer)
    View ivAnswer;

    @BindView(R.id.ivPrevious)
    View ivPrevious;

    @BindView(R.id.ivNext)
    View ivNext;

    @BindView(R.id.ivControl)
    ImageView ivConstol;

    @BindView(R.id.ivMode)
    ImageView ivMode;

    @BindView(R.id.ivAudioList)
    ImageView ivAudioList;

    @BindView(R.id.clHomework)
    View clHomework;

    @BindView(R.id.tvModeTips)
    TextView tvModeTips;

    @BindView(R.id.webview)
    WebView mWebView;

    private int mMode;

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * The receiver refreshes only the download icon when a cache-changed broadcast arrives, so the
     * icon follows downloads started from any screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_AUDIO_CACHE_CHANGED".equals(action)) {
                // Broadcasts can arrive after the view is unbound and ivDownloadAudio is set to
                // null, so both the activity and the view are checked before the icon is touched.
                if(getActivity() != null && ivDownloadAudio != null) {
                    updateDownLoadImageStatus();
                }
            }
        }
    };

    /**
     * The application's proxy cache is only queried here, through isCached, to choose the download
     * icon.
     */
    private HttpProxyCacheServer proxy = JewelryShopperApplication.INSTANCE.getProxy();

    /**
     * Returns the fragment with its arguments set, so the caller can embed it directly instead of
     * opening a new activity.
     */
    public static Fragment newInstance(ArrayList<TrainLesson> trainAudioList, int pos) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_TRAIN_AUDIO_LIST, trainAudioList);
        bundle.putInt(KEY_TRAIN_AUDIO_CURRENT_INDEX, pos);
        CourseReadFragment fragment = new CourseReadFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Opens the host activity with CLEAR_TOP, so an existing instance above it in the task is
     * cleared rather than stacked.
     */
    public static void start(Context context, ArrayList<TrainLesson> trainAudioList, int pos){
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_TRAIN_AUDIO_LIST, trainAudioList);
        bundle.putInt(KEY_TRAIN_AUDIO_CURRENT_INDEX, pos);
        CommonFragmentActivity.start(context, CourseReadFragment.class.getName(), bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_read;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        // The arguments must be present, the list non-null and pos a valid index; otherwise get
        // throws before any view exists.
        mTrainLessonList = getArguments().getParcelableArrayList(KEY_TRAIN_AUDIO_LIST);
        int pos = getArguments().getInt(KEY_TRAIN_AUDIO_CURRENT_INDEX, 0);
        mTrainLesson = mTrainLessonList.get(pos);
    }

    /**
     * Called when the manager switches track; a null lesson or a finishing activity leaves the
     * screen unchanged.
     */
    @Override
    public void reload(TrainLesson trainLesson) {
        if(getActivity() != null && !getActivity().isFinishing()) {
        mTrainLesson = trainLesson;
            if(mTrainLesson != null)
        initView();
    }
    }

    @Override
    protected void initView() {
        // A stored value outside 0..2 falls back to 0; for example, a stored 5 becomes 0.
        mMode = AppPref.getIntegerValue("audio_play_mode");
        if(mMode > 2 || mMode < 0) {
            mMode = 0;
        }
        super.initView();
        getToolbarBuilder().
                showLeft(true)
                .withTitle(mTrainLesson.lessonName)
                .show();
        // The mode tip starts 200 px above its place, and animateModeTips slides it in and back
        // out.
        tvModeTips.setTranslationY(-200);
        ivDownloadAudio.setOnClickListener(this);
        ivAnswer.setOnClickListener(this);
        ivPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivConstol.setOnClickListener(this);
        sbProgressBar.setOnSeekBarChangeListener(this);
        ivAudioList.setOnClickListener(this);
        ivMode.setOnClickListener(this);
        clHomework.setOnClickListener(this);

        updatePlayModeUI(TrainAudioPlayManager.getInstance().getMode());
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_AUDIO_CACHE_CHANGED");
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);

        // The callback is set before init, so track changes and cache progress raised during init
        // reach this fragment.
        TrainAudioPlayManager.getInstance().setAudioPlayCallback(this);
        // indexOf gives -1 when the lesson is not an element of the list.
        TrainAudioPlayManager.getInstance().init(mTrainLessonList, mTrainLessonList.indexOf(mTrainLesson));

        initWebView();

        updateDownLoadImageStatus();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the views go, pairing with the registration in initView.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

//        要求展示的内容铺满屏幕
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 支持js
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadDataWithBaseURL(null, mTrainLesson.lessonText, "text/html", "utf-8", null);
        User user = ApplicationDelegate.getInstance().getUser();
        // The lesson page URL is built from the format string with the host, the current user's id
        // and the lesson id, so a logged-in user must exist.
        mWebView.loadUrl(String.format(getString(R.string.format_url_lesson), "https://www.shop.example", user.userId, mTrainLesson.lessonId));

//        让网页单列显示
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // link  webchromeClient for alert dialog
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        // Shows or hides the homework bar by the vertical drag distance from the last ACTION_DOWN.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            private float mPosY;
            private float mMovePosY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mMovePosY = event.getY();
                        // For example, a touch down at y=400 and a move to y=430 gives +30, which
                        // exceeds 25 and slides the bar back to 0. A move to y=370 gives -30 and
                        // pushes it down by 300.
                        if (mMovePosY - mPosY > 0 && Math.abs(mMovePosY - mPosY) > 25) {
//                            向下滑动 显示
                            clHomework.clearAnimation();
                            clHomework.animate().translationY(0f).setInterpolator(new DecelerateInterpolator()).start();
                        } else if (mMovePosY - mPosY < 0 && Math.abs(mMovePosY - mPosY) > 25) {
//                            向上滑动 隐藏
                            clHomework.clearAnimation();
                            clHomework.animate().translationY(300f).setInterpolator(new DecelerateInterpolator()).start();
                        }
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // zooms normally.
                return false;
            }
        });
    }

    private void alertWifiDownload() {
        String title = "友情提示";
        StringBuilder message = new StringBuilder();
        message.append("当前为非wifi网络，是否继续?").append("\n");
        // Only the confirm button starts the download; cancel does nothing.
        AlertManager.getInstance(getActivity()).showDialog(title, message.toString(),
                getString(R.string.label_cancel), "继续", new AlertManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        TrainAudioPlayManager.getInstance().cacheFile(mTrainLesson);
                    }

                    @Override
                    public void cancelClick() {
                    }
                });
    }

    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, so the download click then shows the
        // non-Wi-Fi warning.
        return activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;

    }

    private void showAudioPlayingListSheet() {
        AudioPlayingListSheet audioPlayingListSheet = new AudioPlayingListSheet(getActivity());
        audioPlayingListSheet.setFragmentView(this);
        audioPlayingListSheet.setContentView(null);
        audioPlayingListSheet.show();
        View bottomSheet = audioPlayingListSheet.findViewById(R.id.design_bottom_sheet);
        // A peek height equal to the display height makes the sheet open at full height instead of
        // partly collapsed.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        //获取默认的高度即屏幕高度
        behavior.setPeekHeight(ApplicationDelegate.getInstance().getDisplayHeight());
    }

    /**
     * 更新下载按钮高亮状态
     */
    private void updateDownLoadImageStatus() {
        // The icon reflects whether the proxy already holds this lesson's audio URL; it is
        // refreshed in initView and on each cache broadcast.
        ivDownloadAudio.setImageResource(proxy.isCached(mTrainLesson.lessonAudioUrl) ? R.mipmap.px_btn_down_finished : R.mipmap.px_btn_down_normal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clHomework:
                CourseHomeworkFragment.start(getActivity(), mTrainLesson);
                break;
            /**
             * 下载音频文件
             */
            case R.id.ivDownloadAudio:
                // On a non-Wi-Fi network the download waits for the user's confirmation in a
                // dialog; on Wi-Fi it starts at once.
                if (!isWifi(getActivity())) {
                    alertWifiDownload();
                } else {
                    TrainAudioPlayManager.getInstance().cacheFile(mTrainLesson);
                }
                break;
            case R.id.ivAnswer:
                User user = ApplicationDelegate.getInstance().getUser();
                MobclickAgent.onEvent(getActivity(), "click_answer");
                CommonWebPageFragment.enter(v.getContext(), String.format(getString(R.string.format_train_answer), "https://www.shop.example", user.userId, user.mid, user.shoperId), "留言问答");
                break;
            /**
             * 切换播放模式
             */
            case R.id.ivMode:
                // switchMode returns the new mode, which both updates the icon and text and
                // triggers the sliding tip.
                int mode = TrainAudioPlayManager.getInstance().switchMode();
                Log.e(TAG, "onClick: =====mode" + mode);
                updatePlayModeUI(mode);
                animateModeTips();
                break;
            /**
             * 播放、暂停
             */
            case R.id.ivControl:
                // playOrPause returns the state after toggling. Polling runs only while playing,
                // and the icon is set immediately instead of waiting for the next tick.
                boolean isPlaying = TrainAudioPlayManager.getInstance().playOrPause();
                if(isPlaying) {
                    MobclickAgent.onEvent(getActivity(), "click_play_lesson");
                    handler.start();
                } else {
                    handler.stop();
                }
                ivConstol.setImageResource(isPlaying ? R.mipmap.px_btn_bofang_normal : R.mipmap.px_btn_stop_normal);
                break;
            /**
             * 上一条
             */
            case R.id.ivPrevious:
                TrainAudioPlayManager.getInstance().preAudio();
                break;
            /**
             * 下一条
             */
            case R.id.ivNext:
                TrainAudioPlayManager.getInstance().nextAudio();
                break;
            case R.id.ivAudioList:
                showAudioPlayingListSheet();
                break;
        }
    }

    private void updatePlayModeUI(int mode) {
        // The mode is used as an ordinal index into AudioPlayMode.values(), so it must be within
        // that array's range or this throws.
        switch (AudioPlayMode.values()[mode]) {
            case SINGLE:
                ivMode.setImageResource(R.mipmap.ic_single_normal);
                tvModeTips.setText(R.string.tip_audio_single);
                break;
            case SINGLE_CIRCULATION:
                ivMode.setImageResource(R.mipmap.ic_single_loop_normal);
                tvModeTips.setText(R.string.tips_audio_single_circle);
                break;
            case COURSE_CIRCULATION:
                ivMode.setImageResource(R.mipmap.ic_list_loop_normal);
                tvModeTips.setText(R.string.tips_audio_course_circle);
                break;
        }
    }



    /**
     * Slides the tip to 0 in 200 ms. When that ends, it waits 1500 ms and slides it back to -200
     * over 300 ms.
     */
    private void animateModeTips() {
        tvModeTips.clearAnimation();
        tvModeTips.animate()
                .translationY(0)
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        tvModeTips.animate()
                                .translationY(-200)
                                .setDuration(300)
                                .setStartDelay(1500)
                                .setInterpolator(new AccelerateInterpolator()).start();
                    }
                }).start();
    }

    @Override
    public void onResume() {
        // Polling restarts on every resume; the handler is stopped by a pause click and in
        // onDestroy.
        handler.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        tvModeTips.clearAnimation();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        handler.stop();
        // Detaches this fragment from the singleton manager so it stops receiving playback events
        // after destruction.
        TrainAudioPlayManager.getInstance().removeAudioPlayCallback();
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. The polling loop's own setProgress calls come with
        // fromUser false, so they do not feed back into a seek.
        if(fromUser) {
            TrainAudioPlayManager.getInstance().seekToProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCachedProgress(int percent) {
        // The buffered bar is scaled to the seek bar's maximum, which holds the duration in ms.
        // For example, a maximum of 300000 and 40 percent gives 120000.
        if(percent == 100) {
            sbProgressBar.setSecondaryProgress(sbProgressBar.getMax());
        } else {
            sbProgressBar.setSecondaryProgress(sbProgressBar.getMax() * percent / 100);
        }
    }

    @Override
    public void onPlayingAudioChanged(TrainLesson trainLesson) {
        reload(trainLesson);
    }

    @Override
    public void onPrepared() {

    }

    /**
     * The Handler is created with the fragment and runs on the thread that constructed it.
     */
    public Mp3ProgressHandler handler = new Mp3ProgressHandler();

    public class Mp3ProgressHandler extends Handler {
        public void start() {
            // Uses message code 0, which stop removes and handleMessage re-posts, so one code
            // controls the whole loop.
            sendEmptyMessage(0);
        }

        public void stop() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateMp3Progress();
            // The next tick is re-posted after every update, even when the update threw, so
            // polling continues until stop removes it.
            sendEmptyMessageDelayed(0, 500);
        }
    }

    private void updateMp3Progress(){
        // Any failure reading the player is logged and that tick is skipped, leaving the previous
        // values on screen.
        try {
            MediaPlayer mp3Player = TrainAudioPlayManager.getInstance().getMediaPlayer();
            int total = mp3Player.getDuration();
            int progress = mp3Player.getCurrentPosition();
            ivConstol.setImageResource(mp3Player.isPlaying() ? R.mipmap.px_btn_bofang_normal : R.mipmap.px_btn_stop_normal);
            // The seek bar's maximum is the duration in ms, so progress and the cached bar share
            // that scale.
            sbProgressBar.setMax(total);
            sbProgressBar.setProgress(progress);
        tvTotalTime.setText(getTime(total));
        tvListenedTime.setText(getTime(progress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole seconds are truncated. For example, 125999 ms gives mm=2 and ss=5, shown as "02:05".
     * Minutes are not capped, so 6000000 ms shows "100:00".
     */
    private String getTime(int ms){
        int mm = (ms / 1000) / 60;
        int ss = (ms / 1000) % 60;
        return String.format(FORMAT_MMSS, getType(mm), getType(ss));
    }

    private String getType(int num){
        // Pads single digits to two places; values of 10 or more, including negatives below 10
        // such as -1, are treated by the same test.
        if(num < 10){
            return ZERO_FILL + num;
        }else{
            return String.valueOf(num);
        }
    }
}
