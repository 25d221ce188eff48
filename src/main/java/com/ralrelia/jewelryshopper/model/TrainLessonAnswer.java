/*
 * Field-only answer record: ids for answer, practice, lesson and member, plus time and content.
 */
package com.ralrelia.jewelryshopper.model;

public class TrainLessonAnswer {
    public int answerId;
    public int practiceId;
    public int lessonId;
    public int memberId;
    public long createTime;
    public String answerContent;
}
