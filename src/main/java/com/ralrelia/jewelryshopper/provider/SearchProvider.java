/*
 * Builds product-search and filter requests for the shop web service and turns the JSON replies
 * into product lists or search conditions for the caller. Each public method joins the configured
 * host to an endpoint path and collects form fields in an insertion-ordered map. It then passes
 * them to the inherited POST helper with a CallbackHandler subclass. That subclass calls
 * super.onResponse, parses the body and reports through the caller's callback. Some endpoints wrap
 * products in a "list" field and others return the bare array. The class keeps no per-request
 * state, so calls are independent of one another.
 */
package com.ralrelia.jewelryshopper.provider;

import android.text.TextUtils;
import android.util.Log;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.SearchCondition;
import com.ralrelia.jewelryshopper.util.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProvider extends BaseServiceProvider {

    /**
     * Result callback for the paged home search: onSearchSuccess gets the products, counts (0 when
     * absent), the raw cateList text ("" when absent) and the parsed resultCate conditions, which
     * are null when that array is missing, empty or unparsable.
     */
    public interface SearchCallback extends AbstractServiceCallback {

        void onSearchSuccess(List<Product> products, long mCounts, String cateList, List<SearchCondition> resultCates);

        void onSearchFailure(String errorMessage);
    }

    /**
     * Receives every condition parsed from a JSON array reply; both getSearchConditionV2 overloads
     * use it.
     */
    public interface SearchConditionListCallBack extends AbstractServiceCallback {
        void onConditionFetch(ArrayList<SearchCondition> conditions);
    }

    /**
     * Receives one condition parsed from the whole reply object of getSearchCondition.
     */
    public interface SearchConditionCallBack extends AbstractServiceCallback {
        void onConditionFetch(SearchCondition condition);
    }

    private static final String TAG = "SearchProvider";

    /**
     * Sends the category id as its decimal text and parses the entire body as one SearchCondition
     * object, not a list.
     */
    public void getSearchCondition(long categoryId, final SearchConditionCallBack callBack) {
        String urlTemplate = "%s/lyzb_app/findGoods/getFindGoodsSearchTerms.do";
        String urlString = String.format(urlTemplate, ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("categoryId", String.valueOf(categoryId));
        // In every handler here super.onResponse runs before parsing, so the base handling of the
        // raw body always precedes the callback.
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters, urlGenerator.getHeaders(), new CallbackHandler(callBack) {
            @Override
            public void onResponse(String result) throws JSONException {
                super.onResponse(result);
                SearchCondition condition = (SearchCondition) JsonUtils.parseJson2Obj(result, SearchCondition.class);
                callBack.onConditionFetch(condition);
            }
        });
    }

    /**
     * Sends an empty parameter map to the goodsIndex path; the overload below uses the findGoods
     * path and may add cataNameJson.
     */
    public void getSearchConditionV2(final SearchConditionListCallBack callBack) {
        String urlTemplate = "%s/jch_guide/goodsIndex/getFindGoodsSearchTermsV2.do";
        String urlString = String.format(urlTemplate, ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map<String, String> parameters = new LinkedHashMap<>();
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters, urlGenerator.getHeaders(), new CallbackHandler(callBack) {
            @Override
            public void onResponse(String result) throws JSONException {
                super.onResponse(result);
                ArrayList<SearchCondition> conditions = JsonUtils.parseJson2List(result, SearchCondition.class);
                callBack.onConditionFetch(conditions);
            }
        });
    }

    /**
     * Flattens cataNameJson, a JSON array of objects, into one comma-joined list of all values, in
     * array order and then in the order keys() yields them; [{"a":"Ring"},{"b":"Gold","c":"18K"}]
     * becomes Ring,Gold,18K.
     */
    public void getSearchConditionV2(String cataNameJson, final SearchConditionListCallBack callBack) {
        String urlTemplate = "%s/jch_guide/findGoods/getFindGoodsSearchTermsV2.do";
        String urlString = String.format(urlTemplate, ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map<String, String> parameters = new LinkedHashMap<>();
        // A null or empty string skips the field, so the request then carries no parameters.
        if (!TextUtils.isEmpty(cataNameJson)) {
            // If the text is not an array of objects, the JSONException is swallowed before the
            // put, and the request still goes out without cataNameJson.
            try {
                StringBuilder builder = new StringBuilder();
                JSONArray jsonArray = new JSONArray(cataNameJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        builder.append(jsonObject.get(key)).append(",");
                    }
                }
                // Only the trailing comma goes; for [] or empty objects the builder stays empty,
                // lastComma is -1, and an empty cataNameJson value is still sent.
                int lastComma = builder.lastIndexOf(",");
                if (lastComma >= 0) {
                    builder.deleteCharAt(lastComma);
                }
                parameters.put("cataNameJson", builder.toString());
            } catch (JSONException e) {

            }
        }
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters, urlGenerator.getHeaders(), new CallbackHandler(callBack) {
            @Override
            public void onResponse(String result) throws JSONException {
                super.onResponse(result);
                ArrayList<SearchCondition> conditions = JsonUtils.parseJson2List(result, SearchCondition.class);
                callBack.onConditionFetch(conditions);
            }
        });
    }

    /**
     * Keyword search: page is sent as given, unclamped, and the reply must be an object whose
     * "list" field holds the products; getString throws when that field is absent, surfacing as a
     * JSONException from onResponse.
     */
    public void search(String searchKey, int page, int pageSize, final ProductCallBack callBack) {
        String urlTemplate = "%s/lyzb_app/findGoods/findGoodsByKeyV2.do";
        String urlString = String.format(urlTemplate, ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("pageNo", String.valueOf(page));
        parameters.put("pageSize", String.valueOf(pageSize));
        parameters.put("searchKey", searchKey);
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters, urlGenerator.getHeaders(), new CallbackHandler(callBack) {
            @Override
            public void onResponse(String result) throws JSONException {
                super.onResponse(result);
                JSONObject jsonObject = new JSONObject(result);
                List<Product> articles = JsonUtils.parseJson2List(jsonObject.getString("list"), Product.class);
                callBack.onSearch(articles);
            }

            // A network failure becomes onSearchFailure with the inherited getNetworkError text,
            // after the base handler runs.
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                callBack.onSearchFailure(getNetworkError());
            }
        });
    }

    /**
     * 首页搜索  实现分页功能
     */
    public void search(FilterItem filterItem, int page, int pageSize, String searchPoint, final SearchCallback callback) throws JSONException {
        String urlTemplate = "%s/jch_guide/findGoods/findGoodsByKey.do";
        String urlString = String.format(urlTemplate, ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map<String, String> parameters = new LinkedHashMap<>();
        // Pages below 1 are raised to 1, so page 0 or -3 both request pageNo 1.
        parameters.put("pageNo", String.valueOf(page < 1 ? 1 : page));
        parameters.put("pageSize", String.valueOf(pageSize));
        parameters.put("searchPoint", searchPoint);
        parameters.put("searchType", String.valueOf(filterItem.searchType));
        // The mid is read from the application's user on every call, not cached.
        parameters.put("mid", String.valueOf(ApplicationDelegate.getInstance().getUser().mid));//用户id

        // With isSearch false the filter fields are packed into one JSON string; with isSearch
        // true only showName is sent, as searchKey and only when non-empty, so otherwise neither
        // key appears.
        if (!filterItem.isSearch) { //使用缩略图筛选
            // JSONObject.put is the source of the declared JSONException; if it throws, no request
            // is sent.
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(filterItem.cateName)) {
                jsonObject.put("cateName", String.valueOf(filterItem.cateName));

            }

            if (!TextUtils.isEmpty(filterItem.style)) {
                jsonObject.put("style", String.valueOf(filterItem.style));
            }

            // Numeric fields use sentinels for unset: goodsAmount and marketPriceDown count only
            // above 0, marketPriceUp only below Integer.MAX_VALUE.
            if (filterItem.goodsAmount > 0) {
                jsonObject.put("goodsAmount", String.valueOf(filterItem.goodsAmount));
            }

            if (!TextUtils.isEmpty(filterItem.seed)) {
                jsonObject.put("seed", String.valueOf(filterItem.seed));
            }

            if (!TextUtils.isEmpty(filterItem.color)) {
                jsonObject.put("color", String.valueOf(filterItem.color));
            }

            if (!TextUtils.isEmpty(filterItem.shape)) {
                jsonObject.put("shape", String.valueOf(filterItem.shape));
            }

            if (!TextUtils.isEmpty(filterItem.size)) {
                jsonObject.put("size", String.valueOf(filterItem.size));
            }

            if (!TextUtils.isEmpty(filterItem.inset)) {
                jsonObject.put("inset", String.valueOf(filterItem.inset));
            }

            if (filterItem.marketPriceUp < Integer.MAX_VALUE) {
                jsonObject.put("marketPriceUp", String.valueOf(filterItem.marketPriceUp));
            }

            if (filterItem.marketPriceDown > 0) {
                jsonObject.put("marketPriceDown", String.valueOf(filterItem.marketPriceDown));
            }
            // Example: cateName "Ring", marketPriceDown 100, marketPriceUp Integer.MAX_VALUE and
            // the rest empty give {"cateName":"Ring","marketPriceDown":"100"}; every value is a
            // string, and an all-unset item sends {}.
            parameters.put("condtionJson", jsonObject.toString());
        } else if (!TextUtils.isEmpty(filterItem.showName)) {
            parameters.put("searchKey", String.valueOf(filterItem.showName));//筛选关键字

        }

        parameters.put("sortNewFlag", String.valueOf(filterItem.newFlag));
        // This endpoint always receives sortInStoreFlag 0, whereas filter and categoryFilter send
        // goodsAmount there.
        parameters.put("sortInStoreFlag", String.valueOf(0));
        parameters.put("sortPriceFlag", String.valueOf(filterItem.priceUpDown));
        Log.e("xxxxxxxxxxxxxxxx", parameters.toString());
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters, urlGenerator.getHeaders(), new CallbackHandler(callback) {
            @Override
            public void onResponse(String result) throws JSONException {
                super.onResponse(result);
                JSONObject jsonObject = new JSONObject(result);
                List<Product> articles = JsonUtils.parseJson2List(jsonObject.getString("list"), Product.class);
                setLastElapsedRealtime(articles);
                // counts defaults to 0 and cateList to "" when missing, so onSearchSuccess never
                // receives a null cateList.
                long mCounts = jsonObject.optLong("counts");
                String cateList = jsonObject.optString("cateList");
                JSONArray resultCate = jsonObject.optJSONArray("resultCate");
                ArrayList<SearchCondition> conditions = null;
                // conditions stays null when resultCate is absent, not an array, empty or
                // unparsable; a parse error is only printed and the products are still delivered.
                if (resultCate != null && resultCate.length() > 0) {
                    try {
                        conditions = JsonUtils.parseJson2List(resultCate.toString(), SearchCondition.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onSearchSuccess(articles, mCounts, cateList, conditions);
            }
        });

    }

    /**
     * 首页
     */

    public void filter(FilterItem filterItem, int pageNo, final ProductCallBack callBack) {
        String urlTemplate = "%s/jch_guide/goodsIndex/getGoods4Index.do";
        String urlString = String.format(urlTemplate, ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map<String, String> parameters = new LinkedHashMap<>();
        // Index listing that sends the filter values as separate form fields rather than
        // condtionJson; pageSize is fixed at 20 and pageNo is not clamped.
        parameters.put("mid", String.valueOf(ApplicationDelegate.getInstance().getUser().mid));

        parameters.put("pageNo", String.valueOf(pageNo));
        parameters.put("pageSize", String.valueOf(20));

        if (!TextUtils.isEmpty(filterItem.cateName)) {
            parameters.put("cateName", String.valueOf(filterItem.cateName));

        }

        if (!TextUtils.isEmpty(filterItem.style)) {
            parameters.put("style", String.valueOf(filterItem.style));
        }

        if (filterItem.goodsAmount > 0) {
            parameters.put("goodsAmount", String.valueOf(filterItem.goodsAmount));
        }

        if (!TextUtils.isEmpty(filterItem.seed)) {
            parameters.put("seed", String.valueOf(filterItem.seed));
        }

        if (!TextUtils.isEmpty(filterItem.color)) {
            parameters.put("color", String.valueOf(filterItem.color));
        }

        if (!TextUtils.isEmpty(filterItem.shape)) {
            parameters.put("shape", String.valueOf(filterItem.shape));
        }

        if (!TextUtils.isEmpty(filterItem.size)) {
            parameters.put("size", String.valueOf(filterItem.size));
        }

        if (!TextUtils.isEmpty(filterItem.inset)) {
            parameters.put("inset", String.valueOf(filterItem.inset));
        }

        if (filterItem.marketPriceUp < Integer.MAX_VALUE) {
            parameters.put("marketPriceUp", String.valueOf(filterItem.marketPriceUp));
        }

        // marketPriceDown is sent even when 0, unlike the other optional fields above.
        parameters.put("marketPriceDown", String.valueOf(filterItem.marketPriceDown));

        parameters.put("sortNewFlag", String.valueOf(filterItem.newFlag));
        // goodsAmount feeds both the goodsAmount field (when above 0) and sortInStoreFlag, so one
        // value drives both.
        parameters.put("sortInStoreFlag", String.valueOf(filterItem.goodsAmount));
        parameters.put("sortPriceFlag", String.valueOf(filterItem.priceUpDown));

        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters, urlGenerator.getHeaders(), new CallbackHandler(callBack) {
            @Override
            public void onResponse(String result) throws JSONException {
                super.onResponse(result);
                // Here the body itself is the product array, with no "list" wrapper and no count.
                List<Product> articles = JsonUtils.parseJson2List(result, Product.class);
                callBack.onSearch(articles);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                callBack.onSearchFailure(getNetworkError());
            }
        });
    }

    /**
     * 选择分类
     */
    public void categoryFilter(FilterItem filterItem, int pageNo, final ProductCallBack callBack) {
        String urlTemplate = "%s/jch_guide/goodsIndex/getGoodsByCategory.do";
        String urlString = String.format(urlTemplate, ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("pageNo", String.valueOf(pageNo));
        parameters.put("pageSize", String.valueOf(20));

        // cateName, style and shape are reused as the first, second and third category levels and
        // sent unconditionally; String.valueOf turns a null field into the text "null".
        parameters.put("firstCategoryName", String.valueOf(filterItem.cateName));//一级分类
        parameters.put("secondCategoryName", String.valueOf(filterItem.style));//二
        parameters.put("thirdCategoryName", String.valueOf(filterItem.shape));//三

        parameters.put("sortNewFlag", String.valueOf(filterItem.newFlag));
        parameters.put("sortInStoreFlag", String.valueOf(filterItem.goodsAmount));
        parameters.put("sortPriceFlag", String.valueOf(filterItem.priceUpDown));
        parameters.put("mid", String.valueOf(ApplicationDelegate.getInstance().getUser().mid));//用户mid

        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters, urlGenerator.getHeaders(), new CallbackHandler(callBack) {
            @Override
            public void onResponse(String result) throws JSONException {
                super.onResponse(result);
                List<Product> articles = JsonUtils.parseJson2List(result, Product.class);
                // As in the home search, the parsed list goes through setLastElapsedRealtime
                // before the callback gets it.
                setLastElapsedRealtime(articles);
                callBack.onSearch(articles);
            }

        });
    }

}
