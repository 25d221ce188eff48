/*
 * Lesson record that an Android Parcel can carry. writeToParcel writes thirteen fields in a fixed
 * order, and the Parcel constructor reads them back in that same order. CREATOR is what the
 * platform uses to rebuild single instances and arrays.
 */
package com.ralrelia.jewelryshopper.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainLesson implements Parcelable {
    public int lessonId;
    public int stageId;
    public int courseId;
    public String lessonName;
    public String lessonSpeaker;
    public String lessonText;
    public String lessonAudioUrl;
    public String practiceName;
    public int length;
    public String lessonLength;
    public int cacheStatus;
    public int practiceId;
    public long createTime;

    public TrainLesson() {
    }

    /**
     * Reads must follow writeToParcel field for field and type for type. A field added or moved on
     * one side only would shift every later read, for example sending the practiceId int into the
     * createTime long.
     */
    protected TrainLesson(Parcel in) {
        lessonId = in.readInt();
        stageId = in.readInt();
        courseId = in.readInt();
        lessonName = in.readString();
        lessonSpeaker = in.readString();
        lessonText = in.readString();
        lessonAudioUrl = in.readString();
        practiceName = in.readString();
        length = in.readInt();
        lessonLength = in.readString();
        cacheStatus = in.readInt();
        practiceId = in.readInt();
        createTime = in.readLong();
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lessonId);
        dest.writeInt(stageId);
        dest.writeInt(courseId);
        dest.writeString(lessonName);
        dest.writeString(lessonSpeaker);
        dest.writeString(lessonText);
        dest.writeString(lessonAudioUrl);
        dest.writeString(practiceName);
        dest.writeInt(length);
        dest.writeString(lessonLength);
        dest.writeInt(cacheStatus);
        dest.writeInt(practiceId);
        dest.writeLong(createTime);
    }

    /**
     * Parcelable requires a public static final field named CREATOR to rebuild instances.
     */
    public static final Creator<TrainLesson> CREATOR = new Creator<TrainLesson>() {
        @Override
        public TrainLesson createFromParcel(Parcel in) {
            return new TrainLesson(in);
        }

        @Override
        public TrainLesson[] newArray(int size) {
            return new TrainLesson[size];
        }
    };
}
