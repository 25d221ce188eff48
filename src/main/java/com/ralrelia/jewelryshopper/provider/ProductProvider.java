/*
 * Wraps the shop's product-related web endpoints. Each public method formats an endpoint path onto
 * the host from ShopConfiguration, fills an insertion-ordered parameter map, and posts it through
 * the inherited sendPOSTRequestWithParameters with an anonymous CallbackHandler. Each handler's
 * onResponse calls the base handler first, then turns the JSON body into Product objects or simple
 * values and reports them to a caller-supplied callback, several of whose interfaces are declared
 * here. Several requests read identifiers from the current user held by ApplicationDelegate, so a
 * user must be set before those calls. Product results pass through setLastElapsedRealtime before
 * reaching the callback in every method except getCollections.
 */
package com.ralrelia.jewelryshopper.provider;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.User;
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

/**
 * Declares no fields of its own. Every method works only from its arguments, the configured host
 * and the current user.
 */
public class ProductProvider extends BaseServiceProvider {

    /**
     * 获取商品
     */
    public void getProducts(int type, int activeId, int start, final ProductCallBack callBack) {
        // getWebServiceHost(true) supplies the host for every endpoint in this class, and the path
        // is appended to it.
        String urlString = String.format("%s/lyzb_app/goods/api/getGoods.do", ShopConfiguration.getInstance().getWebServiceHost(true));
        // The URLGenerator provides both the URL and the headers that go into the request below.
        URLGenerator urlGenerator = new URLGenerator(urlString);
        // LinkedHashMap keeps the parameters in the order they are put here.
        Map <String, String> parameters = new LinkedHashMap<>();
        parameters.put("goodsType", String.valueOf(type));
        // start goes out unchanged as pageNo rather than being turned into an item offset, and the
        // page size is fixed at 20 on the next line.
        parameters.put("pageNo", String.valueOf(start));
        parameters.put("pageSize", String.valueOf(20));
        parameters.put("activeId", String.valueOf(activeId));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters,
                urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                    @Override
                    public void onResponse(String json) throws JSONException {
                        // The base handler runs on the response before the body is parsed, as in
                        // every handler in this class.
                        super.onResponse(json);
                        // The whole body is parsed as the product list here, whereas
                        // getProductsByActiveId reads it from a retData field instead.
                        List <Product> products = JsonUtils.parseJson2List(json, Product.class);
                        setLastElapsedRealtime(products);
                        callBack.onSearch(products);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        // On a network failure the caller hears of it through onSearchFailure,
                        // with the error from getNetworkError, after the base handler has run.
                        callBack.onSearchFailure(getNetworkError());
                    }
                });
    }


    /**
     * 获取单个商品信息
     */
    public void getProductById(long id, int goodsType, int source, final FetchProductCallBack callBack) {
        String urlString = String.format("%s/jch_guide/goodsIndex/getGoodsInfoById.do", ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map <String, String> parameters = new LinkedHashMap<>();
        parameters.put("gId", String.valueOf(id));
        // mid is read from the current user without a null check, so a user must be set before
        // calling.
        parameters.put("mid", String.valueOf(ApplicationDelegate.getInstance().getUser().mid));
        parameters.put("goodType", String.valueOf(goodsType));
        parameters.put("source", String.valueOf(source));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters,
                urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                    @Override
                    public void onResponse(String json) throws JSONException {
                        super.onResponse(json);
                        // detailJson is taken out as raw text before object mapping and set back
                        // afterwards, so the product keeps the nested detail as a string whether
                        // the server sends an object, an array or a string. get throws
                        // JSONException if the key is absent.
                        JSONObject jsonObject = new JSONObject(json);
                        String detail = jsonObject.get("detailJson").toString();
                        jsonObject.remove("detailJson");
                        Product product = (Product) JsonUtils.parseJson2Obj(jsonObject.toString(), Product.class);
                        product.detailJson = detail;
                        setLastElapsedRealtime(product);
                        // There is no onFailure override here, so network failures go only to the
                        // base CallbackHandler.
                        callBack.onProductFetch(product);
                    }
                });
    }

    /**
     * 根据idList获取商品列表
     */
    public void getProductsByIds(int isFrom, String idList, final ProductCallBack callBack) {
        String urlString = null;
        // isFrom picks both the endpoint and the parameter key. 0 uses the pic-info endpoint with
        // key ids, 1 uses the info endpoint with key gIds, and any other value, for example 2,
        // uses the info endpoint with key ids.
        if (isFrom == 0) {
            urlString = String.format("%s/lyzb_app/goods/api/getGoodsPicInfoByIds.do", ShopConfiguration.getInstance().getWebServiceHost(true));
        } else {
            urlString = String.format("%s/lyzb_app/goods/api/getGoodsInfoByIds.do", ShopConfiguration.getInstance().getWebServiceHost(true));
        }
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map<String, String> parameters = new LinkedHashMap<>();
        if (isFrom == 1) {
            // String.valueOf returns idList unchanged, or the text "null" when idList is null.
            parameters.put("gIds", String.valueOf(idList));
        } else {
            parameters.put("ids", String.valueOf(idList));
        }
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters,
                urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                    @Override
                    public void onResponse(String json) throws JSONException {
                        super.onResponse(json);
                        // Any exception while parsing, including JSONException, is caught here and
                        // reported as a parsing error through onSearchFailure instead of
                        // propagating.
                        try {
                            // The body must be a JSON object. Otherwise new JSONObject throws and
                            // control lands in the catch below.
                            JSONObject jsonObject = new JSONObject(json);
                            List <Product> orders = JsonUtils.parseJson2List(jsonObject.toString(), Product.class);
                            setLastElapsedRealtime(orders);
                            callBack.onSearch(orders);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onSearchFailure(getDataParsingError());
                        }
                    }
                });
    }

    /**
     * 获取该用户对该商品的预约次数
     */
    public void getUserGidAppointmentCount(long gid, final UserGidAppointmentCountCallback callback) {
        String urlString = String.format("%s/jch_guide/personCenter/orderappoint/getUserGidAppointmentCount.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map <String, String> parameters = new LinkedHashMap<>();
        parameters.put("goodsId", String.valueOf(gid));
        // userId comes from the current user without a null check.
        parameters.put("userId", String.valueOf(ApplicationDelegate.getInstance().getUser().userId));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters,
                urlGenerator.getHeaders(), new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String json) throws JSONException {
                        super.onResponse(json);
                        JSONObject jsonObject = new JSONObject(json);
                        // The callback may be null, and the count is only delivered when one was
                        // given. optInt yields 0 when appointCount is missing or not numeric.
                        if (callback != null) {
                            callback.onAppointmentCountFetch(jsonObject.optInt("appointCount"));
                        }
                    }
                });
    }

    /**
     * Receives the count read from the appointCount field by getUserGidAppointmentCount.
     */
    public interface UserGidAppointmentCountCallback extends AbstractServiceCallback {
        void onAppointmentCountFetch(int count);
    }

    /**
     * 根据活动ID获取商品列表
     */
    public void getProductsByActiveId(int activeId, int start,int sortNewFlag, final ProductCallBack callBack) {
        String urlString = String.format("%s/jch_guide/goodsIndex/getGoodsListByActiveId.do", ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map <String, String> parameters = new LinkedHashMap<>();
        parameters.put("pageNo", String.valueOf(start));
        parameters.put("pageSize", String.valueOf(20));
        parameters.put("activeId", String.valueOf(activeId));
        // Besides paging, this request sends the user's mid and the sortNewFlag argument
        // unchanged.
        parameters.put("mid", String.valueOf(ApplicationDelegate.getInstance().getUser().mid));
        parameters.put("sortNewFlag", String.valueOf(sortNewFlag));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters,
                urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                    @Override
                    public void onResponse(String json) throws JSONException {
                        super.onResponse(json);
                        JSONObject obj=new JSONObject(json);
                        // The product array is read from retData as a string and parsed
                        // separately. optString gives a string even when the key is absent.
                        String retData=obj.optString("retData");
                        List <Product> products = JsonUtils.parseJson2List(retData, Product.class);
                        // Every product from this endpoint is flagged isStateShow. The null and
                        // size check skips the loop for a null or empty result.
                        if(products!=null && products.size()>0){
                            for(Product pro:products){
                                pro.isStateShow=true;
                            }
                        }
                        setLastElapsedRealtime(products);
                        callBack.onSearch(products);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        callBack.onSearchFailure(getNetworkError());
                    }
                });
    }


    /**
     * 获取自营商品列表
     */
    public void getSelfProducts(int gcIdSecond, int start, final ProductCallBack callBack) {
        String urlString = String.format("%s/jch_guide/self/goodsCommonNew/getGoodsCommonList.do", ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map <String, String> parameters = new LinkedHashMap<>();
        // Like getFavoriteProducts, this endpoint pages with pageIndex rather than pageNo.
        parameters.put("pageIndex", String.valueOf(start));
        parameters.put("pageSize", String.valueOf(20));
        parameters.put("gcIdSecond", String.valueOf(gcIdSecond));
        // mid is added only when a user is present. Without a user the request is still sent, just
        // without the mid key.
        User user=ApplicationDelegate.getInstance().getUser();
        if(user!=null){
            parameters.put("mid", String.valueOf(user.mid));
        }
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters,
                urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                    @Override
                    public void onResponse(String json) throws JSONException {
                        super.onResponse(json);
                        JSONObject jsonObject = new JSONObject(json);
                        // proList stays null when list is missing, JSON null or empty, and that
                        // null is passed on to setLastElapsedRealtime and onSearch.
                        List<Product> proList =null;
                        if (!jsonObject.isNull("list")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                proList = new ArrayList <>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // Items are mapped by hand through parseProduct rather than by
                                    // JsonUtils, since their keys differ from Product's field
                                    // names.
                                    Product product = parseProduct(obj);
                                    proList.add(product);
                                }
                            }
                        }
                        setLastElapsedRealtime(proList);
                        callBack.onSearch(proList);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        callBack.onSearchFailure(getNetworkError());
                    }
                });
    }

    /**
     * Builds one Product from an item returned by getSelfProducts. It maps keys such as
     * goodsMarketprice, goodsImage, goodsState and goodsStorage onto Product fields. Missing keys
     * fall back to the optX defaults, 0 for numbers and an empty string for text, while the two
     * money values go through optDouble.
     */
    private Product parseProduct(JSONObject obj) {
        Product product = new Product();
        product.goodsId = obj.optLong("goodsId");
        product.goodsName = obj.optString("goodsName");
        product.marketPrice = optDouble(obj, "goodsMarketprice");
        product.imgUrl = obj.optString("goodsImage");
        product.onShelf = obj.optInt("goodsState");
        product.availableNum = obj.optInt("goodsStorage");
        product.empCommision = optDouble(obj, "empCommision");
        product.empCommisionYuan = obj.optString("empCommisionYuan");
        product.bargaining = obj.optInt("bargaining");
        product.isCanBuy = obj.optInt("isCanBuy");
        // Every product built here gets the same fixed source label and goodType 2, whatever the
        // JSON holds.
        product.goodSource = "自营商品";
        product.goodType = 2;
        return product;
    }

    /**
     * Pages through the user's appointment records with state fixed to 2. Each record is mapped to
     * a Product by hand, because record keys such as momey, goodsUrl and id differ from Product's
     * field names.
     */
    public void getFavoriteProducts(int pageNo, final ProductCallBack callBack) {
        String urlString = String.format("%s/jch_guide/personCenter/orderappoint/getOrderAppointmentListPage.do", ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map <String, String> parameters = new LinkedHashMap<>();
        parameters.put("pageIndex", String.valueOf(pageNo));
        parameters.put("pageSize", String.valueOf(20));
        parameters.put("state", "2");
        // memberId comes from getMemberId on the current user, which must not be null.
        parameters.put("memberId", ApplicationDelegate.getInstance().getUser().getMemberId());
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters,
                urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                    @Override
                    public void onResponse(String json) throws JSONException {
                        super.onResponse(json);
                        JSONObject jsonObject = new JSONObject(json);
                        // getJSONArray throws JSONException when list is absent or not an array,
                        // so the body must contain one.
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        List <Product> products = null;

                        // An empty list leaves products null, which is reported through
                        // onError(null) below rather than as an empty search result.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            products = new ArrayList <>(jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Product product = new Product();
                                product.goodsName = obj.optString("goodsName");
                                product.goodsId = obj.optLong("goodsId");
                                product.goodsCode = obj.optString("goodsCode");
                                product.marketPrice = optDouble(obj, "momey");
                                product.createTime = obj.optLong("createTime");
                                product.subDescription = obj.optString("subDescription");
                                // Each record counts as one unit, whatever the server sends.
                                product.goodsAmount = 1;
                                product.imgUrl = obj.optString("goodsUrl");
                                product.empCommision = optDouble(obj, "empCommision");
                                product.empCommisionYuan=obj.optString("empCommisionYuan");
                                product.bargaining=obj.optInt("bargaining");
                                product.isCanBuy=obj.optInt("isCanBuy");
                                product.color=obj.optString("color");
                                product.size=obj.optString("size");
                                product.qgFlag=obj.optInt("qgFlag");
                                product.qgTimeFlag=obj.optInt("qgTimeFlag");
                                product.orderState=obj.optInt("state");
                                product.isTimeOut=obj.optInt("isTimeOut");
                                // The record's own id is kept as appointId, and
                                // updateOrderAppointmentState sends it back as id.
                                product.appointId=obj.optString("id");
                                product.orderId=obj.optString("orderId");
                                product.goodsType=obj.optString("goodsType");
                                product.activeModeRank=obj.optInt("activeModeRank");
                                // orderState ends up as the value of the orderState key, or -1
                                // when that key is absent. Either way this replaces the value read
                                // from state above.
                                if(obj.has("orderState")){
                                    product.orderState=obj.optInt("orderState");
                                }else{
                                    product.orderState=-1;
                                }
                                products.add(product);
                            }
                        }
                        // A null list means the server returned no records on this page.
                        if (products == null) {
                            callBack.onError(null);
                        } else {
                            setLastElapsedRealtime(products);
                            callBack.onSearch(products);
                        }
                    }
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        callBack.onSearchFailure(getNetworkError());
                    }
                });
    }

    /**
     * Told when the state update request got a response; no data is passed.
     */
    public interface UpdateOrderStateCallback extends AbstractServiceCallback {
        void onCancelOrderStateSuccess();
    }

    public void updateOrderAppointmentState(Product order, final UpdateOrderStateCallback callBack) {
        // Sends the product's appointId, filled by getFavoriteProducts, as id, with the state
        // fixed at 3.
        String urlString = String.format("%s/jch_guide/personCenter/orderappoint/updateOrderAppointmentState.do", ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map <String, String> parameters = new LinkedHashMap<>();
        parameters.put("id", order.appointId);
        parameters.put("state", "3");
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters,
                urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                    @Override
                    public void onResponse(String json) throws JSONException {
                        super.onResponse(json);
                        // Success is reported for any response that reaches this handler, and the
                        // body is not inspected.
                        callBack.onCancelOrderStateSuccess();
                    }
                });
    }

    /**
     * Receives the single product built by getProductById, with detailJson kept as raw text.
     */
    public interface FetchProductCallBack extends AbstractServiceCallback {
        void onProductFetch(Product response);
    }

    /**
     * Told by collect once its request got a response.
     */
    public interface CollectCallback extends AbstractServiceCallback {
        void onCollectSuccess();
    }
    /**
     * Sends only the goods id. No user id is added here, unlike getCollections, which sends mid.
     */
    public void collect(long gId,final CollectCallback callBack){
        String urlString = String.format("%s/jch_guide/goodsFavorites/saveGoodsFavorites.do", ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map <String, String> parameters = new LinkedHashMap<>();
        parameters.put("goodsId", String.valueOf(gId));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters,
                urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                    @Override
                    public void onResponse(String json) throws JSONException {
                        super.onResponse(json);
                        // onCollectSuccess is only called when a callback was given, and the body
                        // is not read.
                        if(callBack!=null){
                            callBack.onCollectSuccess();
                        }
                    }
                });
    }

    /**
     * Told by cancelCollection once its request got a response.
     */
    public interface CancelCollectionCallback extends AbstractServiceCallback {
        void onCancelCollectionSuccess();
    }
    /**
     * Mirrors collect against the delete endpoint, with the same single goodsId parameter.
     */
    public void cancelCollection(long gId,final CancelCollectionCallback callBack){
        String urlString = String.format("%s/jch_guide/goodsFavorites/deleteFavoritesGoodsById.do", ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map <String, String> parameters = new LinkedHashMap<>();
        parameters.put("goodsId", String.valueOf(gId));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters,
                urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                    @Override
                    public void onResponse(String json) throws JSONException {
                        super.onResponse(json);
                        // As in collect, a null callback is skipped and the body is not read.
                        if(callBack!=null){
                            callBack.onCancelCollectionSuccess();
                        }
                    }
                });
    }

    //collection
    public void getCollections(int page, final ProductCallBack callBack) {
        // Pages through the user's collected goods, 20 per page, identified by the current user's
        // mid without a null check.
        String urlString = String.format("%s/jch_guide/goodsFavorites/getGoodsLisForO2OFavrite.do", ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(urlString);
        Map <String, String> parameters = new LinkedHashMap<>();
        parameters.put("pageNo", String.valueOf(page));
        parameters.put("pageSize", String.valueOf(20));
        parameters.put("mid", String.valueOf(ApplicationDelegate.getInstance().getUser().mid));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), parameters,
                urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                    @Override
                    public void onResponse(String json) throws JSONException {
                        super.onResponse(json);
                        JSONObject jsonObject = new JSONObject(json);
                        // getString throws JSONException when list is absent. The array text is
                        // then parsed in one step by JsonUtils.
                        String product = jsonObject.getString("list");
                        List <Product> products = JsonUtils.parseJson2List(product, Product.class);
                        // Only a non-empty list reaches onSearch, and here it skips
                        // setLastElapsedRealtime.
                        if (products != null && products.size() > 0) {
                            callBack.onSearch(products);
                        } else {
                            // An empty page is reported through onError. Pages after the first get
                            // a fixed message, while page 1 or below gets null. For example, page
                            // 3 with no items yields the message, and page 1 with no items yields
                            // null.
                            if(page>1){
                                callBack.onError("没有更多记录了");
                            }else{
                                callBack.onError(null);
                            }
                        }
                    }
                });
    }

}
