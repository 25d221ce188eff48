/*
 * Pairs a stage rank with the TrainLesson for that stage.
 */
package com.ralrelia.jewelryshopper.model;

public class CurrentStageLessonResponse {
    public int stageRank;
    public TrainLesson trainLessonVo;
}
