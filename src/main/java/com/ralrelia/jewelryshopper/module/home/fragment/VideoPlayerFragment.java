/*
 * Plays a video from a URL passed in the fragment arguments and lets the user save it to local
 * storage, with a percentage shown on the download label. initViews reads the URL, wires the
 * VideoView listeners and starts playback. onPrepared starts a once-a-second handler loop that
 * hides the loading indicator once playback runs, and completion, error or onDestroy stop that
 * loop. Tapping the download label hands the URL to DownloadProvider, whose listener callbacks
 * update the label on the UI thread and keep isDownLoading current. onBackPressed reads that flag
 * to ask before leaving mid-download.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.provider.DownloadProvider;
import com.ralrelia.jewelryshopper.widget.LongClickVideoView;
import com.ralrelia.jewelryshopper.widget.PromptManager;

import java.io.File;

public class VideoPlayerFragment extends BaseFragment {

    /**
     * The what value of the playing-check message; it is also the key used to test for and remove
     * pending polls.
     */
    private static final int MSG_TYPE_CHECK_PLAYING = 1;

    private LongClickVideoView mVideoView;
    private View mProgressBar;
    private TextView mDownloadText;

    private String mVideoUrl;

    /**
     * True while a download is in progress. The download callbacks set it and confirming the quit
     * dialog clears it, and onBackPressed uses it to decide whether to intercept the back key.
     */
    private boolean isDownLoading;

    private DownloadProvider mDownloadProvider = new DownloadProvider();

    /**
     * Receives DownloadProvider callbacks. update and onDownloadFailed post their view changes
     * with runOnUiThread, and the three non-empty callbacks check getActivity first so nothing
     * touches the views of a detached fragment.
     */
    private DownloadProvider.OnDownloadListener mDownloadListener = new DownloadProvider.OnDownloadListener() {
        @Override
        public void onPreDownload() {

        }

        @Override
        public void onDownloadSuccess(File videoFile) {
            if (getActivity() != null) {
                Uri fileUri = Uri.fromFile(videoFile);
                // Asks the media scanner to index the saved file so it shows up in media apps.
                Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri);
                ApplicationDelegate.getInstance().getApplication().sendBroadcast(localIntent);
                // Uses the threaded toast helper because this callback, unlike update and
                // onDownloadFailed, does not hop to the UI thread itself.
                showToastInThread(getString(R.string.tips_video_download_complete));
            }
        }

        @Override
        public void update(final long bytesRead, final long contentLength, final boolean done) {
            // The flag is written on the calling thread before posting, so a back press right
            // after the final update already sees it cleared.
            isDownLoading = !done;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 512 of 2048 bytes gives 512*100/2048 = 25, shown as "25%".
                        // Because the division is in float, a zero contentLength yields infinity
                        // or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                        mDownloadText.setText(String.format("%s%%", (int) (bytesRead * 100.0F / contentLength)));
                        // On the final update the label returns to the download icon and becomes
                        // tappable again.
                        if (done) {
                            resetUIOnDownloadFinished();
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadFailed(final String videoUrl) {
            isDownLoading = false;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the Runnable because the activity can finish
                        // between posting and running, so no dialog is opened on a finishing
                        // activity.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            resetUIOnDownloadFinished();
                            showVideoDownloadFailDialog(videoUrl);
                        }
                    }
                });
            }
        }
    };

    /**
     * Polls playback state. Each message hides the loading indicator if the video is playing, then
     * schedules the next check one second later, so the loop keeps running until its messages are
     * removed.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mVideoView.isPlaying()) {
                mProgressBar.setVisibility(View.GONE);
            }
            sendMessageDelayed(obtainMessage(MSG_TYPE_CHECK_PLAYING), 1000);
        }
    };

    /**
     * The "com.ralrelia.jewelryshop.Data" key must match the one initViews reads back.
     */
    public static void enter(Context from, String videoUrl, boolean translucent) {
        // The video URL, the translucency choice and a fullscreen flag set to true travel in this
        // bundle to CommonFragmentActivity together with this class's name.
        Bundle bundle = new Bundle();
        bundle.putString("com.ralrelia.jewelryshop.Data", videoUrl);
        bundle.putBoolean("translucent", translucent);
        bundle.putBoolean("FULLSCREEN", true);
        CommonFragmentActivity.enter(from, VideoPlayerFragment.class.getName(), bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_video_player;
    }

    @Override
    protected boolean isHeaderVisible() {
        // No header bar; the layout's own ivBack button provides the back action instead.
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mVideoView = (LongClickVideoView) mRootView.findViewById(R.id.videoView);
        mProgressBar = mRootView.findViewById(R.id.progress);
        mDownloadText = (TextView) mRootView.findViewById(R.id.tv_download);
        // If the file is already saved, the user is asked before it is deleted and fetched again;
        // otherwise the download starts at once.
        mDownloadText.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                if (mDownloadProvider.checkVideoDownloaded(mVideoUrl)) {
                    showReloadVideo(mVideoUrl);
                } else {
                    startToDownload();
                }
            }
        });
        mRootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through onBackPressed so the in-progress download check also applies to
                // the on-screen button.
                onBackPressed();
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            mVideoUrl = bundle.getString("com.ralrelia.jewelryshop.Data");
            // An empty or missing URL closes the host activity after a toast. With no arguments at
            // all nothing is loaded and mVideoUrl stays null.
            if (TextUtils.isEmpty(mVideoUrl)) {
                showToast(getString(R.string.label_video_not_existed));
                getActivity().finish();
            } else {
                mVideoView.setMediaController(new MediaController(getActivity()));
                mVideoView.setVideoPath(mVideoUrl);
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The indicator stays visible until the polling loop sees playback
                        // running.
                        mProgressBar.setVisibility(View.VISIBLE);
                        // Only one poll chain is started, even if preparation is reported more
                        // than once.
                        if (!mHandler.hasMessages(MSG_TYPE_CHECK_PLAYING)) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_CHECK_PLAYING));
                        }
                    }
                });
                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mProgressBar.setVisibility(View.GONE);
                        removeMessages(MSG_TYPE_CHECK_PLAYING);
                        // Returning false leaves VideoView to apply its own error handling after
                        // the loop is stopped.
                        return false;
                    }
                });
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Stops the poll loop once playback ends.
                        removeMessages(MSG_TYPE_CHECK_PLAYING);
                    }
                });
                mVideoView.start();
            }
        }
    }

    /**
     * Shown when the video is already on disk; confirming deletes the saved copy first so the
     * download starts from scratch.
     */
    private void showReloadVideo(final String videoUrl) {
        PromptManager.getInstance(getActivity()).setCanceledOnTouchOutside(false).showDialog(
                null, getString(R.string.reload_tips), "取消", "确定", new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        mDownloadProvider.deleteVideoDownloaded(videoUrl);
                        startToDownload();
                    }

                    @Override
                    public void cancelClick() {

                    }
                }
        );
    }

    /**
     * Retry prompt after a failed download; confirming removes any saved copy before starting
     * over.
     */
    private void showVideoDownloadFailDialog(final String videoUrl) {
        resetUIOnDownloadFinished();
        PromptManager.getInstance(getActivity()).setCanceledOnTouchOutside(false).showDialog(
                null, getString(R.string.video_download_fail_tips), "取消", "确定", new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        mDownloadProvider.deleteVideoDownloaded(videoUrl);
                        startToDownload();
                    }

                    @Override
                    public void cancelClick() {

                    }
                }
        );
    }

    /**
     * Restores the idle state that startToDownload replaces: tappable, no text and the download
     * icon as background.
     */
    private void resetUIOnDownloadFinished() {
        mDownloadText.setClickable(true);
        mDownloadText.setText("");
        mDownloadText.setBackgroundResource(R.mipmap.ic_download);
    }

    private void startToDownload() {
        // Disabled while downloading so a second tap does not start another download;
        // resetUIOnDownloadFinished re-enables it.
        mDownloadText.setClickable(false);
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDownloadText.setBackground(null);
        } else {
            mDownloadText.setBackgroundDrawable(null);
        }
        mDownloadText.setText("0%");
        mDownloadProvider.downloadFileWithProgress(mVideoUrl, mDownloadListener);
    }

    /**
     * Null-checked so it can be called from any listener or from teardown.
     */
    protected void removeMessages(int messageType) {
        if (mHandler != null) {
            mHandler.removeMessages(messageType);
        }
    }

    /**
     * 下载中退出时确认取消下载
     */
    public void cancelDownloadCirform() {
        // Confirming clears the flag, cancels the transfer through DownloadProvider and closes the
        // host activity; cancelling leaves the download running.
        PromptManager.getInstance(getActivity()).showDialog(null, getString(R.string.exit_tips_downloading_video), "取消", "确定",
                new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        isDownLoading = false;
                        mDownloadProvider.cancel();
                        getActivity().finish();
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        // Returning true consumes the back press while the confirmation dialog decides whether to
        // leave.
        if (isDownLoading) {
            cancelDownloadCirform();
            result = true;
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // The view is stopped and dropped only while it is still playing; the poll messages are
        // removed in every case so the handler stops touching views.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
        removeMessages(MSG_TYPE_CHECK_PLAYING);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes and pauses with the fragment's lifecycle through the VideoView.
        mVideoView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoView.pause();
    }
}
