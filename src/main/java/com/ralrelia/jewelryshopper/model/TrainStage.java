/*
 * Serializable stage record whose rank comparisons decide progress: given the current rank, stages
 * below it count as finished and stages at or below it as unlocked.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class TrainStage implements Serializable {
    public int stageId;
    public int stageRank;
    public String checkCondition;
    public int isShow;
    public String goodImgUrl;
    public double percentComplete;
    public String stageName;
    public String stageTarget;
    public int start;

    /**
     * Strict comparison: with current rank 3, a stage of rank 2 is finished but rank 3 is not.
     */
    public boolean isFinished(int stageRank) {
        return this.stageRank < stageRank;
    }


    /**
     * Inclusive comparison: with rank 3, stages of rank 2 and 3 are unlocked and rank 4 is not.
     */
    public boolean isUnLocked(int stageRank) {
        return this.stageRank <= stageRank;
    }

    @Override
    public String toString() {
        return "TrainStage{" +
                "stageId=" + stageId +
                ", stageRank=" + stageRank +
                ", checkCondition='" + checkCondition + '\'' +
                ", isShow=" + isShow +
                ", goodImgUrl='" + goodImgUrl + '\'' +
                ", percentComplete=" + percentComplete +
                ", stageName='" + stageName + '\'' +
                ", start=" + start +
                '}';
    }
}
