/*
 * Serializable pair of an int stageRank and one TrainStage, with no behavior.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class TrainStageResponse implements Serializable {
    public int stageRank;
    public TrainStage trainStage;
}
