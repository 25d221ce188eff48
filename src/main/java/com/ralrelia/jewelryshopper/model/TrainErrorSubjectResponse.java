/*
 * Pairs a TrainClerkTestpaperVo with an error subject count, and toString prints both using the
 * test paper's own toString.
 */
package com.ralrelia.jewelryshopper.model;

public class TrainErrorSubjectResponse {

    public TrainClerkTestpaperVo trainClerkTestpaperVo;
    public int errorSubjectCount;

    @Override
    public String toString() {
        return "TrainErrorSubjectResponse{" +
                "trainClerkTestpaperVo=" + trainClerkTestpaperVo +
                ", errorSubjectCount=" + errorSubjectCount +
                '}';
    }
}
