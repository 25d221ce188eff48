/*
 * Wraps a list of TrainArticle items; the list stays null until it is assigned.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;
import java.util.List;

public class TrainArticleResp implements Serializable {
    public List<TrainArticle> list;

    public TrainArticleResp() {
    }
}
