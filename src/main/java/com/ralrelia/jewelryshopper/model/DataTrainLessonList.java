/*
 * Serializable page of TrainLesson entries together with a bottom page number.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;
import java.util.List;

public class DataTrainLessonList implements Serializable {
    public int bottomPageNo;
    public List<TrainLesson> list;
}
