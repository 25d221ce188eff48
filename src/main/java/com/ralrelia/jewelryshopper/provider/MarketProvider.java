/*
 * Fetches market-page data from the web service: categories, the activity entry, daily rush-buy
 * goods and tabs, today's new goods, banner promotions and self-run categories. Each fetch method
 * builds an endpoint from the configured host, gets its URL and headers from a URLGenerator, and
 * fills an insertion-ordered map of POST parameters. It sends the request with a CallbackHandler
 * subclass. That handler's onResponse calls super first, parses the body into model objects,
 * adjusts them where needed, and hands them to the matching typed callback. Several results are
 * stamped with SystemClock.elapsedRealtime so that later code can measure their age.
 */
package com.ralrelia.jewelryshopper.provider;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.ActivityEnter;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.model.PanicBuyingItem;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.util.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketProvider extends BaseServiceProvider {

    /**
     * Shared by getCategories and getSelfCategories, so the list can come from either response
     * shape. getSelfCategories passes null when the server returns an empty array.
     */
    public interface CategoriesCallBack extends AbstractServiceCallback {
        void onCategoriesFetch(List<FilterItem> items);
    }

    /**
     * Invoked only when the response has no code field or an empty one.
     */
    public interface ActivityEnterCallback extends AbstractServiceCallback {
        void onActivtyEnterFetched(ActivityEnter enter);
    }

    /**
     * Unlike the other callbacks here, this one declares its own failure method.
     * getDailyPanicBuyingProduct calls it with the network error text on a transport failure. The
     * item passed to the fetch method can be null.
     */
    public interface PanicBuyingProductCallBack extends AbstractServiceCallback {
        void onPanicBuyingProductFetch(PanicBuyingItem item);

        void onPanicBuyingProductFailure(String message);
    }

    public interface AdCallBack extends AbstractServiceCallback {
        void onAdFetch(List<PromotionItem> items);
    }

    public interface PanicTabsCallBack extends AbstractServiceCallback {
        void onPanicTabsFetch(List<PromotionItem> items);
    }

    public MarketProvider() {
    }

    /**
     * cateId is never sent to the server. It is only copied onto each returned item, so the caller
     * can tell which category the tabs belong to.
     */
    public void getPanicBuyingTabs(final int cateId, final PanicTabsCallBack callBack) {
        String endPoint = String
            .format("%s/jch_guide/goodsIndex/getDailyRushBuyActivityList.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("userFlag", String.valueOf(1));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    List<PromotionItem> promotionItems =
                        JsonUtils.parseJson2List(s, PromotionItem.class);
                    addCateIdToPromotionItem(promotionItems, cateId);
                    callBack.onPanicTabsFetch(promotionItems);
                }
            });
    }

    /**
     * Stamps each item with the given category and the current elapsed-realtime clock, and leaves
     * a null or empty list untouched. For example, cateId 5 with three items gives three items
     * with cateId 5. elapsedRealtime counts milliseconds since boot, including deep sleep, so
     * differences stay valid when the wall clock changes.
     */
    protected void addCateIdToPromotionItem(List<PromotionItem> promotionItems, int cateId) {
        if (promotionItems != null && promotionItems.size() > 0) {
            for (PromotionItem item : promotionItems) {
                item.cateId = cateId;
                item.lastElapsedRealtime = SystemClock.elapsedRealtime();
            }
        }
    }

    public void getActivityEnter(final ActivityEnterCallback callback) {
        String endPoint = String
            .format("%s/jch_guide/activityEnter/getActivityEnterEntity.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("mid", String.valueOf(ApplicationDelegate
            .getInstance().getUser().mid));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callback) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    // A non-empty code field means this handler calls no callback method at all,
                    // neither the fetch method nor an error method.
                    JSONObject jsonObject = new JSONObject(s);
                    if (TextUtils.isEmpty(jsonObject.optString("code"))) {
                        ActivityEnter activityEnter =
                            JsonUtils.parseJson2Obj(jsonObject.toString(), ActivityEnter.class);
                        callback.onActivtyEnterFetched(activityEnter);
                    }
                }
            });
    }


    /**
     * Sends no parameters. The array sits under the cateList key. getString throws JSONException
     * when that key is missing, so the callback is then not reached.
     */
    public void getCategories(final CategoriesCallBack callBack) {
        String endPoint = String
            .format("%s/jch_guide/goodsIndex/getCateList.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    List<FilterItem> filterItems =
                        JsonUtils.parseJson2List(
                            new JSONObject(s).getString("cateList"), FilterItem.class);
                    callBack.onCategoriesFetch(filterItems);
                }
            });
    }

    public void getDailyPanicBuyingProduct(final PanicBuyingProductCallBack callBack) {
        String endPoint = String
            .format("%s/jch_guide/goodsIndex/getDailyRushBuyGoodsV2.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("mid", String.valueOf(ApplicationDelegate
            .getInstance().getUser().mid));
        postParameters.put("userFlag", String.valueOf(1));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    PanicBuyingItem item = JsonUtils.parseJson2Obj(s, PanicBuyingItem.class);
                    // A null item skips the stamping but is still passed on, so
                    // onPanicBuyingProductFetch must accept null.
                    if (item != null) {
                        item.lastElapsedRealtime = SystemClock.elapsedRealtime();
                        Product[] products = item.goodsList;
                        if (products != null && products.length > 0) {
                            for (Product product : products) {
                                // Each product reads the clock separately, so the stamps within
                                // one response can differ slightly.
                                product.isStateShow = true;
                                product.lastElapsedRealtime = SystemClock.elapsedRealtime();
                            }
                        }
                    }
                    callBack.onPanicBuyingProductFetch(item);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    callBack.onPanicBuyingProductFailure(getNetworkError());
                }
            });
    }

    /**
     * pageSize is fixed at 20 and pageNo is passed through unchecked.
     */
    public void getDailyNews(final int pageNo, final ProductCallBack callBack) {
        String searchEndPoint = String.format("%s/jch_guide/goodsIndex/getTodayNewSellGoods.do",
            ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(searchEndPoint);
        final int pageSize = 20;
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("mid",
            String.valueOf(ApplicationDelegate.getInstance().getUser().mid));
        postParameters.put("pageNo", String.valueOf(pageNo));
        postParameters.put("pageSize", String.valueOf(pageSize));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    // The goods array is nested under goodsList. The result goes to
                    // ProductCallBack.onSearch, the same method search callers use.
                    String goodsListJson =
                        (new JSONObject(s)).getString("goodsList");
                    final List<Product> products =
                        JsonUtils.parseJson2List(goodsListJson, Product.class);
                    callBack.onSearch(products);
                }
            });
    }

    /**
     * The whole body is the array. Unlike getPanicBuyingTabs, these items get no cateId and no
     * timestamp.
     */
    public void getHomeBanner(final AdCallBack callBack) {
        String endPoint = String
            .format("%s/jch_guide/goodsIndex/getMarketPromptList.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    List<PromotionItem> promotionItems =
                        JsonUtils.parseJson2List(s, PromotionItem.class);
                    callBack.onAdFetch(promotionItems);
                }
            });
    }

    /**
     * Flattens the category tree to its second level. Top-level entries are dropped, and the
     * subClass entries of all of them are collected in order.
     */
    public void getSelfCategories(final CategoriesCallBack callBack) {
        String endPoint = String
            .format("%s/jch_guide/self/goodsClassNew/getAllGoodsClassByGoodsShopIdList.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("mid", String.valueOf(ApplicationDelegate
            .getInstance().getUser().mid));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    // The body must be a JSON array. An empty array leaves filterItems null rather
                    // than an empty list.
                    JSONArray jsonArray = new JSONArray(s);
                    List<FilterItem> filterItems = null;
                    if (jsonArray.length() > 0) {
                        filterItems = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getJSONArray throws JSONException when an entry has no subClass
                            // array, which ends parsing of the whole response. For example,
                            // entries with 2 and 0 subclasses give a list of 2 items.
                            JSONArray subClass =
                                jsonArray.getJSONObject(i).getJSONArray("subClass");
                            if (subClass != null && subClass.length() > 0) {
                                for (int k = 0; k < subClass.length(); k++) {
                                    JSONObject subJsonObject = subClass.getJSONObject(k);
                                    FilterItem filterItem = parseFilterItem(subJsonObject);
                                    filterItems.add(filterItem);
                                }
                            }
                        }
                    }
                    callBack.onCategoriesFetch(filterItems);
                }
            });
    }

    /**
     * Maps gcName to showName and gcId to id. optString and optInt fall back to an empty string
     * and 0 when a key is missing.
     */
    protected FilterItem parseFilterItem(JSONObject subJsonObject) {
        FilterItem item = new FilterItem();
        item.showName = subJsonObject.optString("gcName");
        item.id = subJsonObject.optInt("gcId");
        return item;
    }
}
