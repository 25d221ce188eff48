/*
 * Shows the TrainAudioPlayManager's lessons as a bottom sheet list and highlights the one
 * currently playing. The list is copied once when the content view is built, while the playing
 * lesson is looked up again on each bind. Tapping a row moves the manager's current index to that
 * row and passes the resulting lesson to the registered IAudioControllerView so it can reload. The
 * tap then closes the sheet. setFragmentView must be called before a row is tapped for the reload
 * to reach anyone; with no view set, the index still changes.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.TrainLesson;
import com.ralrelia.jewelryshopper.module.train.presenter.IAudioControllerView;
import com.ralrelia.jewelryshopper.util.TrainAudioPlayManager;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayingListSheet extends BottomSheetDialog {

    /**
     * Receiver for the selected lesson; it may stay null, in which case a selection only updates
     * the play manager.
     */
    private IAudioControllerView mFragmentView;

    public AudioPlayingListSheet(@NonNull Context context) {
        super(context);
    }

    public void setFragmentView(IAudioControllerView fragmentView) {
        mFragmentView = fragmentView;
    }

    /**
     * The passed view is ignored and replaced by the inflated sheet layout, so any view, even
     * null, builds the same sheet.
     */
    @Override
    public void setContentView(View view) {
        view = getLayoutInflater().inflate(R.layout.dialog_audioplayinglist_sheet, null);
        RecyclerView rvAudioPlayList = view.findViewById(R.id.rvAudioPlayList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvAudioPlayList.setLayoutManager(layoutManager);
        rvAudioPlayList.setAdapter(new AudioListAdapter(TrainAudioPlayManager.getInstance().getTotalTrainLessons()));

        View vClose = view.findViewById(R.id.tvCloseAudioSheet);
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The background is set on the parent after super.setContentView, because the sheet's
        // container only becomes the view's parent once the view has been attached here.
        super.setContentView(view);
        ((View) view.getParent()).setBackgroundColor(getContext().getResources().getColor(R.color.c_audio_sheet_bg));
    }

    /**
     * Works on its own copy of the lessons and handles row clicks itself, using the position
     * stored in each row's tag.
     */
    private class AudioListAdapter extends RecyclerView.Adapter<AudioListHolder> implements View.OnClickListener {
        private static final String FORMAT_MMSS = "%s:%s";
        private static final String ZERO_FILL = "0";

        private ArrayList<TrainLesson> trainLessons = new ArrayList<>();

        private int colorDisable, colorSelected;

        /**
         * Copies the list, so later changes to the manager's list do not show up in this sheet.
         */
        AudioListAdapter(List<TrainLesson> list) {
            trainLessons.addAll(list);
        }

        @Override
        public AudioListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both colors are loaded when a holder is created, which happens before the first bind
            // that reads them.
            colorDisable = parent.getResources().getColor(R.color.white);
            colorSelected = parent.getResources().getColor(R.color.text_green);
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_train_audio_list, parent, false);
            return new AudioListHolder(view);
        }

        /**
         * Turns milliseconds into a zero-padded mm:ss string with no hour part: 125000 gives 2 min
         * 5 s, "02:05", and 3725000 gives "62:05".
         */
        private String getTime(int duration) {
            int min = duration / 1000 / 60;
            int sec = duration / 1000 % 60;
            return String.format(FORMAT_MMSS, getType(min), getType(sec));
        }

        private String getType(int time) {
            return time < 10 ? ZERO_FILL + time : String.valueOf(time);
        }

        @Override
        public void onBindViewHolder(AudioListHolder viewHolder, int position) {
            TrainLesson audio = trainLessons.get(position);
            viewHolder.tvAudioTitle.setText(audio.lessonName);

            // A length text supplied with the lesson is used if present; otherwise the length in
            // milliseconds is formatted.
            if (!TextUtils.isEmpty(audio.lessonLength)) {
                viewHolder.tvAudioLength.setText(audio.lessonLength);
            } else {
                viewHolder.tvAudioLength.setText(getTime(audio.length));
            }

            TrainLesson mPlayingLesson = TrainAudioPlayManager.getInstance().getPlayingLesson();
            // Lessons match by lessonId, so a row is highlighted even when it is a different
            // object from the playing one.
            boolean isPlaying = (mPlayingLesson != null && audio.lessonId == (mPlayingLesson.lessonId));

            viewHolder.ivAudioState.setImageResource(isPlaying ? R.mipmap.px_btn_play_selected : R.mipmap.px_btn_play_normal);
            viewHolder.tvAudioTitle.setTextColor(isPlaying ? colorSelected : colorDisable);

            // The position is stored in a tag so one shared listener can tell which row was
            // clicked.
            viewHolder.itemView.setTag(R.id.position_id, position);
            viewHolder.itemView.setOnClickListener(this);
        }


        @Override
        public int getItemCount() {
            return trainLessons.size();
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.position_id);
            // updateCurrentIndex returns the lesson at that index, which is then handed to the
            // fragment view to load.
            TrainLesson trainLesson = TrainAudioPlayManager.getInstance().updateCurrentIndex(position);
            if (mFragmentView != null) {
                mFragmentView.reload(trainLesson);
            }
            dismiss();
        }
    }

    private class AudioListHolder extends RecyclerView.ViewHolder {
        ImageView ivAudioState, ivCacheState;
        TextView tvAudioTitle, tvAudioLength;

        AudioListHolder(View itemView) {
            super(itemView);
            ivAudioState = itemView.findViewById(R.id.ivAudioState);
            ivCacheState = itemView.findViewById(R.id.ivCacheState);
            tvAudioTitle = itemView.findViewById(R.id.tvAudioTitle);
            tvAudioLength = itemView.findViewById(R.id.tvAudioLength);
        }
    }
}
