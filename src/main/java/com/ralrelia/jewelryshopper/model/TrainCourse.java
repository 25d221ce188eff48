/*
 * Course record passed between Android components through Parcelable. writeToParcel writes the
 * four ints and then the name, the Parcel constructor reads them back in that same order, and
 * CREATOR uses that constructor to rebuild single objects and arrays.
 */
package com.ralrelia.jewelryshopper.model;

import android.os.Parcel;
import android.os.Parcelable;

/**栏目*/
public class TrainCourse implements Parcelable {
    public int stageId;
    public int courseId;
    public int isDelete; /**是否删除栏目(0否1是)*/
    public int isShow;/**是否显示栏目(0否1是)*/
    public String courseName;

    public TrainCourse() {
    }

    /**
     * Reads must mirror the order in writeToParcel exactly; a new field has to be added at the
     * same position in both methods.
     */
    protected TrainCourse(Parcel in) {
        stageId = in.readInt();
        courseId = in.readInt();
        isDelete = in.readInt();
        isShow = in.readInt();
        courseName = in.readString();
    }

    public static final Creator<TrainCourse> CREATOR = new Creator<TrainCourse>() {
        @Override
        public TrainCourse createFromParcel(Parcel in) {
            return new TrainCourse(in);
        }

        @Override
        public TrainCourse[] newArray(int size) {
            return new TrainCourse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stageId);
        dest.writeInt(courseId);
        dest.writeInt(isDelete);
        dest.writeInt(isShow);
        dest.writeString(courseName);
    }
}
