/*
 * Keeps a single MediaPlayer for lesson audio in a process-wide singleton and plays each lesson
 * through a local caching HTTP proxy, so played tracks are also stored. init loads a lesson list
 * and start position, and keeps the current track playing when it is the same one. The persisted
 * play mode decides, through the completion listener, whether a finished track repeats, advances
 * or stops. State changes go out both to an optional AudioPlayCallback and as local broadcasts.
 * cacheFile and cacheList prefetch audio on a 5-thread pool, through the same proxy, without
 * playing it.
 */
package com.ralrelia.jewelryshopper.util;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.HttpProxyCacheServerClients;
import com.ralrelia.jewelryshopper.JewelryShopperApplication;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.model.AudioPlayMode;
import com.ralrelia.jewelryshopper.model.TrainLesson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrainAudioPlayManager {
    /**
     * Sent through LocalBroadcastManager; lesson-carrying actions put the current TrainLesson in
     * the "lesson" extra.
     */
    public static final String ACTION_AUDIO_CACHE_CHANGED = "ACTION_AUDIO_CACHE_CHANGED";
    public static final String ACTION_AUDIO_PLAYING_CHANGED = "ACTION_AUDIO_PLAYING_CHANGED";
    /**
     * Preference key holding the mode as an index into AudioPlayMode.values().
     */
    private static final String KEY_PLAY_MODE = "audio_play_mode";

    public static final String ACTION_AUDIO_PAUSE_CHANGED = "ACTION_AUDIO_PAUSE_CHANGED";

    public static final String ACTION_AUDIO_LOADING_CACHE = "ACTION_AUDIO_LOADING_CACHE";

    public static final String ACTION_CACHE_ALL = "ACTION_CACHE_ALL";

    public static final String ACTION_PLAY_ALL = "ACTION_PLAY_ALL";

    private static final String TAG = "TrainAudioPlayManager";

    /**
     * Mode-dependent subset rebuilt by setupWithMode (one lesson or all of them), while track
     * navigation and playback always index trainLessonsTotal.
     */
    private ArrayList<TrainLesson> trainLessons = new ArrayList<>();
    private ArrayList<TrainLesson> trainLessonsTotal = new ArrayList<>();

    private MediaPlayer mp = new MediaPlayer();

    /**
     * Index into trainLessonsTotal; next and previous wrap it, and init clamps it to the list
     * bounds.
     */
    private int mCurrentAudioIndex;
    private AudioPlayCallback mAudioPlayCallback;
    /**
     * Ordinal into AudioPlayMode.values(), loaded in init and cycled by switchMode; a stored value
     * outside that array makes the values()[mode] lookups throw.
     */
    private int mode;
    /**
     * Fetched once when the singleton is created; checkCachedState looks the proxy up again on
     * each call.
     */
    private HttpProxyCacheServer proxy = JewelryShopperApplication.INSTANCE.getProxy();

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.e(TAG, "onCompletion: ======================");
            // SINGLE_CIRCULATION reloads the same index, and resetMedia's onPrepared seeks to 0,
            // so the track repeats; COURSE_CIRCULATION advances with wrap-around; any other mode
            // does nothing, so playback stops at the end.
            switch (AudioPlayMode.values()[mode]) {
                case SINGLE_CIRCULATION:
                    if (mCurrentAudioIndex >= trainLessonsTotal.size()) {
                        mCurrentAudioIndex = 0;
                    }
                    resetMedia();
                    if (mAudioPlayCallback != null) {
                        mAudioPlayCallback.onPlayingAudioChanged(trainLessonsTotal.get(mCurrentAudioIndex));
                    }
                    break;
                case COURSE_CIRCULATION:
                    nextAudio();
                    if (mAudioPlayCallback != null) {
                        mAudioPlayCallback.onPlayingAudioChanged(trainLessonsTotal.get(mCurrentAudioIndex));
                    }
                    break;
            }
            Log.e(TAG, "onCompletion: ====nosignal====" + mCurrentAudioIndex);
        }
    };

    /**
     * Registered by startPlay for the current URL only; it forwards each percentage to the
     * callback and broadcasts at 1 (with the "url" extra) and at 100.
     */
    private CacheListener mCacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            if (mAudioPlayCallback != null) {
                mAudioPlayCallback.onCachedProgress(percentsAvailable);
            }

            if (percentsAvailable == 100) {
                Intent intent = new Intent();
                intent.setAction(ACTION_AUDIO_CACHE_CHANGED);
                LocalBroadcastManager.getInstance(JewelryShopperApplication.INSTANCE).sendBroadcast(intent);
            } else if (percentsAvailable == 1) {
                Intent intent = new Intent();
                intent.setAction(ACTION_AUDIO_LOADING_CACHE);
                intent.putExtra("url", url);
                LocalBroadcastManager.getInstance(JewelryShopperApplication.INSTANCE).sendBroadcast(intent);
            }
        }
    };

    /**
     * Used by prefetch tasks; it sends the same two broadcasts but skips the callback, so
     * prefetching never moves the player's cache-progress display.
     */
    private CacheListener mDownloadListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            if (percentsAvailable == 100) {
                Intent intent = new Intent();
                intent.setAction(ACTION_AUDIO_CACHE_CHANGED);
                LocalBroadcastManager.getInstance(JewelryShopperApplication.INSTANCE).sendBroadcast(intent);
            } else if (percentsAvailable == 1) {
                Intent intent = new Intent();
                intent.setAction(ACTION_AUDIO_LOADING_CACHE);
                intent.putExtra("url", url);
                LocalBroadcastManager.getInstance(JewelryShopperApplication.INSTANCE).sendBroadcast(intent);
            }
        }
    };

    /**
     * At most 5 prefetches download at once; the others wait in the pool's queue.
     */
    private final ExecutorService pingExecutor = Executors.newFixedThreadPool(5);

    public int getMode() {
        // Reads the persisted value rather than the field; switchMode saves every change, so the
        // two match after a switch.
        return AppPref.getIntegerValue(KEY_PLAY_MODE);
    }

    public ArrayList<TrainLesson> getTotalTrainLessons() {
        return trainLessonsTotal;
    }

    // 静态工厂方法
    public static TrainAudioPlayManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setAudioPlayCallback(AudioPlayCallback audioPlayCallback) {
        this.mAudioPlayCallback = audioPlayCallback;
    }

    /**
     * An index at or past the end wraps to 0, e.g. 4 with 4 lessons gives lesson 0; the chosen
     * lesson is then reloaded and returned.
     */
    public TrainLesson updateCurrentIndex(int currentIndex) {
        this.mCurrentAudioIndex = currentIndex;
        if (mCurrentAudioIndex >= trainLessonsTotal.size()) {
            mCurrentAudioIndex = 0;
        }
        resetMedia();
        return  trainLessonsTotal.get(mCurrentAudioIndex);
    }

    public void removeAudioPlayCallback() {
        this.mAudioPlayCallback = null;
    }

    /**
     * Created once when Holder is first loaded, which the JVM does on the first getInstance call.
     */
    private static final class Holder {
        private static final TrainAudioPlayManager INSTANCE = new TrainAudioPlayManager();
    }

    /**
     * True only while playing, when the lesson at the clamped position of the new list has the
     * current URL; e.g. position 7 in a 5-item list checks item 4. It reads the old
     * trainLessonsTotal, so init must call it before replacing the list.
     */
    private boolean checkIfResumePlay(List<TrainLesson> trainLessonList, int position) {
        boolean isResumePlay = false;
        if (null != mp && mp.isPlaying()
                && trainLessonsTotal.size() > 0 && trainLessonList.size() > 0) {
            int index = Math.max(0, Math.min(position, trainLessonList.size() - 1));
            String audioUrl = trainLessonsTotal.get(mCurrentAudioIndex).lessonAudioUrl;
            isResumePlay = audioUrl.equals(trainLessonList.get(index).lessonAudioUrl);
        }
        return isResumePlay;
    }

    /**
     * 更新模式
     *
     * @return
     */
    public int switchMode() {
        this.mode++;
        // Cycles 0, 1, 2, 0; the new value is persisted and the playlist rebuilt right away.
        mode %= 3;
        Log.e(TAG, "switchMode: ========mode--" + mode );
        AppPref.addConfigInfo(KEY_PLAY_MODE, mode);
        setupWithMode();
        return mode;
    }

    public void setupWithMode() {
        switch (AudioPlayMode.values()[mode]) {
            case SINGLE:
            case SINGLE_CIRCULATION:
                trainLessons.clear();
                // The bounds check leaves trainLessons empty when the list is empty or the index
                // is out of range.
                if (mCurrentAudioIndex >= 0 && mCurrentAudioIndex < trainLessonsTotal.size()) {
                    trainLessons.add(trainLessonsTotal.get(mCurrentAudioIndex));
                }
                break;
            case COURSE_CIRCULATION:
                trainLessons.clear();
                trainLessons.addAll(trainLessonsTotal);
                break;
        }
    }

    /**
     * Clamps position into the list: -2 becomes 0, and 10 with 3 lessons becomes 2; an empty list
     * leaves the index at -1.
     */
    public void init(List<TrainLesson> trainLessonList, int position) {
        this.mode = AppPref.getIntegerValue(KEY_PLAY_MODE);
        boolean isReback = checkIfResumePlay(trainLessonList, position);
        this.mCurrentAudioIndex = position;
        if (mCurrentAudioIndex < 0) {
            mCurrentAudioIndex = 0;
        }

        if (mCurrentAudioIndex > trainLessonList.size() - 1) {
            mCurrentAudioIndex = trainLessonList.size() - 1;
        }

        this.trainLessonsTotal.clear();
        this.trainLessonsTotal.addAll(trainLessonList);

        setupWithMode();

        // When the same track is already playing, startPlay is skipped, so playback continues
        // without a restart.
        if (!isReback) {
            startPlay();
        }

    }

    public void seekToProgress(int progress) {
        // Position in milliseconds, as MediaPlayer.seekTo expects.
        mp.seekTo(progress);
    }

    public void stop() {
        if (mp != null) {
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mp;
    }

    /**
     * Returns whether audio was playing before the call, so callers know whether they paused it.
     */
    public boolean pauseIfPlaying() {
        boolean isPlaying = mp.isPlaying();
        if (isPlaying) {
            mp.pause();
        }

        return isPlaying;
    }

    public void play() {
        try {
            // Starts only when the index names a lesson; illegal-state exceptions from MediaPlayer
            // are logged instead of thrown.
            if (mp != null && mCurrentAudioIndex >= 0
                    && mCurrentAudioIndex < trainLessonsTotal.size()) {
                mp.start();
                sendPlayChangedBroad();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pause broadcast goes out before pausing; the return value is the new state, so true
     * means playback has just started.
     */
    public boolean playOrPause() {
        boolean isPlaying = mp.isPlaying();
        if (isPlaying) {
            Intent intent = new Intent();
            intent.setAction(ACTION_AUDIO_PAUSE_CHANGED);
            intent.putExtra("lesson", getPreparePlayingLesson());
            LocalBroadcastManager.getInstance(JewelryShopperApplication.INSTANCE).sendBroadcast(intent);
            mp.pause();
        } else {
            sendPlayChangedBroad();
            mp.start();
        }
        return !isPlaying;

    }

    public void preAudio() {
        // Stepping back from 0 wraps to the last lesson, e.g. 0 becomes 4 with 5 lessons.
        mCurrentAudioIndex--;
        if (mCurrentAudioIndex < 0) {
            mCurrentAudioIndex = trainLessonsTotal.size() - 1;
        }

        resetMedia();
        if (mAudioPlayCallback != null) {
            Log.e(TAG, "preAudio: =====hassingal====" + mCurrentAudioIndex);
            mAudioPlayCallback.onPlayingAudioChanged(trainLessonsTotal.get(mCurrentAudioIndex));
        }
    }


    /**
     * Returns null unless the player is actually playing; getPreparePlayingLesson returns the
     * current lesson whatever the player state.
     */
    public TrainLesson getPlayingLesson() {
        TrainLesson lesson = null;
        if (mp != null && mp.isPlaying()) {
            try {
                if (mCurrentAudioIndex >= 0
                        && mCurrentAudioIndex < trainLessonsTotal.size()) {
                    lesson = trainLessonsTotal.get(mCurrentAudioIndex);
                }
            } catch (Exception e) {

            }
        }

        return lesson;
    }

    public TrainLesson getPreparePlayingLesson() {
        TrainLesson lesson = null;
        if (mp != null) {
            try {
                if (mCurrentAudioIndex >= 0
                        && mCurrentAudioIndex < trainLessonsTotal.size()) {
                    lesson = trainLessonsTotal.get(mCurrentAudioIndex);
                }
            } catch (Exception e) {

            }
        }

        return lesson;
    }

    private void resetMedia() {
        // A negative index, as after init with an empty list, skips the reload entirely.
        if (mp != null && mCurrentAudioIndex >= 0) {
            if (mp.isPlaying()) {
                mp.stop();
            }

            try {
                // reset() returns the player to its idle state, which setDataSource requires
                // before a new source can be set.
                mp.reset();

                // An index past the list end throws here; it is caught below, and the player stays
                // reset with no source.
                String currentUrl = trainLessonsTotal.get(mCurrentAudioIndex).lessonAudioUrl;
                checkCachedState(currentUrl);
                String proxyUrl = proxy.getProxyUrl(currentUrl);
                mp.setOnCompletionListener(completionListener);
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });
                mp.setDataSource(proxyUrl);
                // Unlike startPlay, it prepares asynchronously, so next, previous and repeat don't
                // block the caller while the proxy fetches data.
                mp.prepareAsync();// 准备播放音频.放在子线程，防止阻塞
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.seekTo(0);
                        sendPlayChangedBroad();
                        mediaPlayer.start();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendPlayChangedBroad() {
        Intent intent = new Intent();
        intent.setAction(ACTION_AUDIO_PLAYING_CHANGED);
        intent.putExtra("lesson", getPreparePlayingLesson());

        LocalBroadcastManager.getInstance(JewelryShopperApplication.INSTANCE).sendBroadcast(intent);
    }

    /**
     * 切换到下一首
     */
    public void nextAudio() {
        mCurrentAudioIndex++;
        if (mCurrentAudioIndex >= trainLessonsTotal.size()) {
            mCurrentAudioIndex = 0;
        }

        resetMedia();
        if (mAudioPlayCallback != null) {
            Log.e(TAG, "nextAudio: =====hassingal====" + mCurrentAudioIndex);
            mAudioPlayCallback.onPlayingAudioChanged(trainLessonsTotal.get(mCurrentAudioIndex));
        }
    }

    /**
     * Loads the current lesson with a blocking prepare(), so the calling thread waits until the
     * proxy delivers enough data; the completion listener is attached only in onPrepared.
     */
    private void startPlay() {
        try {
            if (mp != null) {
                mp.reset();
            }
            String currentUrl = trainLessonsTotal.get(mCurrentAudioIndex).lessonAudioUrl;
            checkCachedState(currentUrl);
            // Unregistering first keeps mCacheListener reporting only for the lesson now being
            // played.
            proxy.unregisterCacheListener(mCacheListener);
            proxy.registerCacheListener(mCacheListener, currentUrl);

            String proxyUrl = proxy.getProxyUrl(currentUrl);
            mp.setDataSource(proxyUrl);
            mp.prepare();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    sendPlayChangedBroad();

                    mediaPlayer.start();
                    if (mAudioPlayCallback != null) {
                        mAudioPlayCallback.onPrepared();
                    }

                    mediaPlayer.setOnCompletionListener(completionListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a download was queued because the file was not yet fully cached, and false
     * when it was already cached.
     */
    public boolean cacheFile(TrainLesson lesson) {
        boolean resultHadCached = false;
        if (!proxy.isCached(lesson.lessonAudioUrl)) {
            // 加入队列
            resultHadCached = true;
            pingExecutor.submit(new SocketCommand(lesson));
        }

        return resultHadCached;
    }

    /**
     * Shows the completion toast only when nothing was queued, i.e. every lesson was already
     * cached, or the list was empty.
     */
    public void cacheList(List<TrainLesson> list) {
        boolean everHadCached = false;
        for (TrainLesson lesson : list) {
            if (cacheFile(lesson)) {
                everHadCached = true;
            }
        }

        if (!everHadCached) {
            Toast.makeText(JewelryShopperApplication.INSTANCE, "下载完成", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties both lists but leaves the index and the player untouched, so the index may point
     * past the end until init runs again.
     */
    public void clear() {
        trainLessons.clear();
        trainLessonsTotal.clear();
    }

    private class SocketCommand implements Runnable {

        private TrainLesson lesson;

        public SocketCommand(TrainLesson lesson) {
            this.lesson = lesson;
        }

        @Override
        public void run() {
            // Drives the proxy's client for the URL directly on this pool thread, so the file is
            // fetched into the cache with no player reading it.
            proxy.registerCacheListener(mDownloadListener, lesson.lessonAudioUrl);
            String url = proxy.getProxyUrl(lesson.lessonAudioUrl);

            try {
                HttpProxyCacheServerClients clients = proxy.getClients(url);
                clients.processRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onCachedProgress comes both from mCacheListener and, with 100, from checkCachedState.
     */
    public interface AudioPlayCallback {
        void onPrepared();

        void onPlayingAudioChanged(TrainLesson lesson);

        void onCachedProgress(int percent);
    }

    private void checkCachedState(String url) {
        HttpProxyCacheServer proxy = JewelryShopperApplication.INSTANCE.getProxy();
        // A fully cached URL reports 100 at once, so the callback learns its state without waiting
        // for a cache listener event.
        boolean fullyCached = proxy.isCached(url);
        if (fullyCached) {
            if (mAudioPlayCallback != null) {
                mAudioPlayCallback.onCachedProgress(100);
            }
        }
    }
}
