/*
 * Wraps one public list of TrainLessonAnswer records, which stays null until assigned.
 */
package com.ralrelia.jewelryshopper.model;

import java.util.List;

public class TrainLessonAnswerResponse {
    public List<TrainLessonAnswer> list;
}
