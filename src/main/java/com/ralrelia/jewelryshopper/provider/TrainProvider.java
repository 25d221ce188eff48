/*
 * Loads pages of marketing-training articles and sends an article id to an update endpoint.
 * getMarkingTraining posts paging and module fields and parses the reply's "list" field into
 * TrainArticle objects for a TrainArticlesCallBack. updateMarkingTrainingNumber sends a GET with
 * the id in the query string and discards the response.
 */
package com.ralrelia.jewelryshopper.provider;

import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.TrainArticle;
import com.ralrelia.jewelryshopper.util.JsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainProvider extends BaseServiceProvider {

    public void getMarkingTraining(int module, int pageNo, int pageSize, final TrainArticlesCallBack callBack) {
        String urlTemplate = "%s/jch_guide/marketingTraining/getMarketingTrainingVo.do";
        String urlString = String.format(urlTemplate, ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);

        Map<String, String> parameters = new LinkedHashMap<>();
        // The pageNo argument goes out under the name pageIndex.
        parameters.put("pageIndex", String.valueOf(pageNo));
        parameters.put("pageSize", String.valueOf(pageSize));
        parameters.put("module", String.valueOf(module));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters, urlGenerator.getHeaders(), new CallbackHandler(callBack) {
            @Override
            public void onResponse(String result) throws JSONException {
                super.onResponse(result);
                JSONObject jsonObject = new JSONObject(result);
                // getString throws if "list" is missing, surfacing as a JSONException from
                // onResponse before the callback runs.
                List<TrainArticle> articles = JsonUtils.parseJson2List(jsonObject.getString("list"), TrainArticle.class);
                callBack.onLoadArticlesSuccess(articles);
            }
        });
    }

    public void updateMarkingTrainingNumber(long id) {
        // The error callback has an empty body, so a failed update has no visible effect.
        AbstractServiceCallback callBack = new AbstractServiceCallback() {
            @Override
            public void onError(String errorMessage) {

            }
        };

        String urlTemplate = "%s/jch_guide/marketingTraining/updateMarketingTrainingNumber.do?id=%s";
        // The id is formatted as decimal text into the query, e.g. 42 gives ?id=42; no other
        // parameters are sent.
        String urlString = String.format(urlTemplate, ShopConfiguration.getInstance().getWebServiceHost(true), id);
        URLGenerator urlGenerator = new URLGenerator(urlString);


        // The empty onResponse ignores the body and does not call super.onResponse.
        sendGETRequest(urlGenerator.getURL(), urlGenerator.getHeaders(), new CallbackHandler(callBack) {
            @Override
            public void onResponse(String result) throws JSONException {
            }
        });
    }
}
