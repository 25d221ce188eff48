/*
 * Callback receiving the TrainArticle list parsed from TrainProvider's marketing-training page
 * request.
 */
package com.ralrelia.jewelryshopper.provider;

import com.ralrelia.jewelryshopper.model.TrainArticle;

import java.util.List;

public interface TrainArticlesCallBack extends BaseServiceProvider.AbstractServiceCallback {

    void onLoadArticlesSuccess(List<TrainArticle> articles);
}
