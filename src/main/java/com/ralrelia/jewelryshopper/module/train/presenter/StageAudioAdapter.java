/*
 * Lists training lessons as audio rows, each showing title, duration, whether it is the lesson now
 * playing, and a download state for its audio file. Callers push data through update or clearData,
 * and the playing lesson and started downloads through updatePlayingLessson and udpateLoading;
 * each such call redraws every row. The adapter is its own click listener: a tap on a row opens
 * the reading screen for the whole list, while a tap on the download icon starts caching the audio
 * through TrainAudioPlayManager, asking first when the device is not on Wi-Fi. Download state
 * comes from the shared HTTP proxy cache plus the loadingUrls set.
 */
package com.ralrelia.jewelryshopper.module.train.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;
import com.ralrelia.jewelryshopper.JewelryShopperApplication;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.TrainLesson;
import com.ralrelia.jewelryshopper.module.train.fragment.CourseReadFragment;
import com.ralrelia.jewelryshopper.util.TrainAudioPlayManager;
import com.ralrelia.jewelryshopper.util.Util;
import com.ralrelia.jewelryshopper.widget.AlertManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class StageAudioAdapter extends RecyclerView.Adapter<StageAudioAdapter.AudioHolder> implements View.OnClickListener {
    private static final String FORMAT_MMSS = "%s:%s";
    private static final String ZERO_FILL = "0";
    private ArrayList<TrainLesson> mAudioList = new ArrayList<>();
    /**
     * Proxy cache from the application instance; its isCached decides whether a row shows the
     * finished icon and whether a row may open with no network.
     */
    private HttpProxyCacheServer proxy = JewelryShopperApplication.INSTANCE.getProxy();

    /**
     * Audio URLs whose download has been started; onBindViewHolder checks the proxy cache before
     * this set, so a finished download shows as cached even while its URL is still here.
     */
    private HashSet<String> loadingUrls = new HashSet<>();
    private int colorDisable;
    private int colorSelected;
    /**
     * Lesson highlighted as playing, matched to rows by lessonId rather than by reference; null
     * highlights no row.
     */
    private TrainLesson mPlayingLesson;

    public StageAudioAdapter(Context context) {
        colorDisable = context.getResources().getColor(R.color.text_disable);
        colorSelected = context.getResources().getColor(R.color.text_green);
    }

    public void notifyShowGuide() {
        notifyDataSetChanged();
    }

    public void updatePlayingLessson(TrainLesson mPlayingLesson) {
        this.mPlayingLesson = mPlayingLesson;
        notifyDataSetChanged();
    }

    public void udpateLoading(String loadingAudioUrl) {
        loadingUrls.add(loadingAudioUrl);
        notifyDataSetChanged();
    }

    public void clearData() {
        mAudioList.clear();
        notifyDataSetChanged();
    }

    /**
     * A null or empty list is ignored and the current rows stay; clearData is the way to empty the
     * list.
     */
    public void update(List<TrainLesson> list) {
        if (list != null && list.size() > 0) {
            mAudioList.clear();
            mAudioList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public AudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_train_audio, parent, false);
        return new AudioHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioHolder viewHolder, int position) {
        TrainLesson audio = mAudioList.get(position);
        viewHolder.tvAudioTitle.setText(audio.lessonName);
        // A preset lessonLength text wins; otherwise length, in milliseconds, is formatted as
        // mm:ss by getTime.
        if (!TextUtils.isEmpty(audio.lessonLength))
            viewHolder.tvAudioLength.setText(audio.lessonLength);
        else
            viewHolder.tvAudioLength.setText(getTime(audio.length));

        //设置播放按钮
        boolean isPlaying = mPlayingLesson != null && audio.lessonId == mPlayingLesson.lessonId;
        viewHolder.ivAudioState.setImageResource(isPlaying ? R.mipmap.px_btn_play_selected : R.mipmap.px_btn_play_normal);
        viewHolder.tvAudioTitle.setTextColor(isPlaying ? colorSelected : colorDisable);
        // 检测音频文件是否已下载
        if (proxy.isCached(audio.lessonAudioUrl)) {
            // 已下载,将下载view隐藏
            viewHolder.pbLoading.setVisibility(View.GONE);
            viewHolder.clCacheState.setVisibility(View.VISIBLE);
            viewHolder.ivCacheState.setImageResource(R.mipmap.px_btn_down_finished);
            // Clearing the listener keeps a tap on the finished icon from starting another
            // download.
            viewHolder.clCacheState.setOnClickListener(null);
        } else if (loadingUrls.contains(audio.lessonAudioUrl)) {
            // 正在加载
            viewHolder.clCacheState.setVisibility(View.GONE);
            viewHolder.pbLoading.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pbLoading.setVisibility(View.GONE);
            viewHolder.clCacheState.setVisibility(View.VISIBLE);
            viewHolder.ivCacheState.setImageResource(R.mipmap.px_btn_down_normal);
            viewHolder.clCacheState.setTag(R.id.position_id, position);
            viewHolder.clCacheState.setOnClickListener(this);
        }

        // The row itself always carries the position tag, so onClick can read it whichever view
        // was tapped.
        viewHolder.itemView.setTag(R.id.position_id, position);
        viewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mAudioList.size();
    }

    private String getTime(int mediaTime) {
        // second holds the whole minutes and minute the leftover seconds; 125000 ms is 125 s,
        // giving 2 and 5, formatted as "02:05".
        int second = mediaTime / 1000 / 60;
        int minute = mediaTime / 1000 % 60;
        return String.format(FORMAT_MMSS, getType(second), getType(minute));
    }

    private String getType(int time) {
        // Pads one-digit values with a leading zero, so 5 becomes "05" while 12 stays "12".
        return time < 10 ? ZERO_FILL + time : String.valueOf(time);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag(R.id.position_id);
        if (v.getId() == R.id.clCacheState) {
            // 下载音频文件
            if (isWifi(v.getContext())) {
                // The URL is added and rows redrawn before cacheFile is called, so the progress
                // bar replaces the icon as the download begins.
                loadingUrls.add(mAudioList.get(position).lessonAudioUrl);
                notifyDataSetChanged();
                TrainAudioPlayManager.getInstance().cacheFile(mAudioList.get(position));
            } else if (!Util.isNetworkAvailable(JewelryShopperApplication.INSTANCE)) {
                Toast.makeText(JewelryShopperApplication.INSTANCE, R.string.network_disable_tips, Toast.LENGTH_SHORT).show();
                return;
            } else {
                alertWifiDownload(v.getContext(), position);
            }
        } else {
            // 判断是否是有缓存，没有缓存则提示网络错误
            if (proxy.isCached(mAudioList.get(position).lessonAudioUrl)
                    || Util.isNetworkAvailable(JewelryShopperApplication.INSTANCE)) {
                // 跳转到语音播放界面
                CourseReadFragment.start(v.getContext(), mAudioList, position);
            } else {
                Toast.makeText(JewelryShopperApplication.INSTANCE, R.string.network_disable_tips, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    private void alertWifiDownload(Context context, int position) {
        String title = "友情提示";

        StringBuilder sb = new StringBuilder();
        sb.append("当前为非wifi网络，是否继续?").append("\n");
        AlertManager.getInstance(context)
                .showDialog(title, sb.toString()
                        , context.getString(R.string.label_cancel)
                        , "继续"
                        , new AlertManager.OnClickBtnCallback() {
                            @Override
                            public void confirmClick() {
                                // Same steps as the Wi-Fi path in onClick, run only after the user
                                // confirms; cancel does nothing.
                                loadingUrls.add(mAudioList.get(position).lessonAudioUrl);
                                notifyDataSetChanged();
                                TrainAudioPlayManager.getInstance().cacheFile(mAudioList.get(position));
                            }

                            @Override
                            public void cancelClick() {

                            }
                        });
    }

    /**
     * True only when an active network exists and it is Wi-Fi; no active network gives false.
     */
    private boolean isWifi(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        return networkINfo != null
                && networkINfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    class AudioHolder extends RecyclerView.ViewHolder {
        TextView tvAudioTitle;
        ImageView ivAudioState;
        TextView tvAudioLength;
        ProgressBar pbLoading;
        ImageView ivCacheState;
        View clCacheState;

        private AudioHolder(View itemView) {
            super(itemView);
            ivAudioState = (ImageView) itemView.findViewById(R.id.ivAudioState);
            clCacheState = itemView.findViewById(R.id.clCacheState);
            ivCacheState = (ImageView) itemView.findViewById(R.id.ivCacheState);
            tvAudioTitle = (TextView) itemView.findViewById(R.id.tvAudioTitle);
            tvAudioLength = (TextView) itemView.findViewById(R.id.tvAudioLength);
            pbLoading = (ProgressBar) itemView.findViewById(R.id.pbLoading);
        }
    }

}
