/*
 * Sends order requests to the web service: payment preparation, order creation, checkout settings,
 * cancellation, single-order lookup and paged order lists. Each method builds an endpoint from the
 * configured host, gets its URL and headers from a URLGenerator, and fills an insertion-ordered
 * POST map. It sends the request with a CallbackHandler whose onResponse calls super first, then
 * parses the body and forwards the result. Orders returned by the lookup methods are stamped with
 * SystemClock.elapsedRealtime on arrival. Only confirmOrderInfo overrides onFailure; it reports
 * code 503 together with the network error text.
 */
package com.ralrelia.jewelryshopper.provider;

import android.os.SystemClock;

import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.Address;
import com.ralrelia.jewelryshopper.model.CheckoutConfig;
import com.ralrelia.jewelryshopper.model.Order;
import com.ralrelia.jewelryshopper.model.PayBean;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.ProductOrder;
import com.ralrelia.jewelryshopper.util.JsonUtils;
import com.ralrelia.jewelryshopper.util.Util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderProvider extends BaseServiceProvider {
    /**
     * On a transport failure, confirmOrderInfo calls onOrderFailure with code 503 and the network
     * error text.
     */
    public interface ConfirmOrderInfoCallBack extends AbstractServiceCallback {
        void onConfirmOrderInfoSuccess(Order order);

        void onOrderFailure(int code, String error);
    }

    public interface CheckoutConfigCallback extends AbstractServiceCallback {
        /**
         * isAddressOnly is echoed unchanged from the request, so one receiver can tell which kind
         * of request it made.
         */
        void onCheckoutConfigFetch(CheckoutConfig config, boolean isAddressOnly);
    }

    public interface CancelOrderCallBack extends AbstractServiceCallback {
        /**
         * Receives the same order object and type that were passed to cancelOrder.
         */
        void onCancelSuccess(Order order, int type);
    }

    /**
     * Filled from the same detail endpoint as ProductOrderCallBack; the two differ only in the
     * model type they receive.
     */
    public interface SingleOrderCallBack extends AbstractServiceCallback {
        void onOrderFetch(Order order);
    }

    public interface ProductOrderCallBack extends AbstractServiceCallback {
        void onOrderFetch(ProductOrder order);
    }

    public interface OrderCallBack extends AbstractServiceCallback {
        void onOrdersFetch(List<ProductOrder> productOrders);
    }

    public OrderProvider() {
    }

    /**
     * Posts orderId and a client IP from Util.getLocalIpAddress to the weixinpay unifiedorder
     * endpoint. The parsed PayBean goes to UnifiedOrderCallBack.onSuccess.
     */
    public void weixinUnifiedOrder(String orderId, final UnifiedOrderCallBack callBack) {
        String endPoint = String.format("%s/lyzb_app/pay/weixinpay/unifiedorder.do",
            ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("orderId", orderId);
        postParameters.put("clientIp", Util.getLocalIpAddress());
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    PayBean payBean = JsonUtils.parseJson2Obj(s, PayBean.class);
                    callBack.onSuccess(payBean);
                }
            });
    }

    /**
     * address must not be null, because its fields are read directly. orderTag, activeId and
     * orderType are always sent as 0.
     */
    public void confirmOrderInfo(List<Product> products, Address address, int payType,
                                 final ConfirmOrderInfoCallBack callBack) {
        String endPoint = String.format("%s/jch_guide/orderStore/createGuideOrder.do",
            ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("payType", String.valueOf(payType));
        postParameters.put("addresseeAddress", address.address);
        postParameters.put("addresseeName", address.addresseeName);
        postParameters.put("addresseePhone", address.addresseePhone);
        postParameters.put("orderTag", String.valueOf(0));
        postParameters.put("activeId", String.valueOf(0));
        postParameters.put("orderType", String.valueOf(0));

        // The total sums getTotalPrice over all products, while each goods entry carries
        // payAmount. For example, product totals of 100.0 and 50.5 send orderTotalAmount "150.5".
        double orderTotalAmount = 0.0;
        try {
            JSONArray goodsInfoJson = new JSONArray();
            for (Product product : products) {
                orderTotalAmount += product.getTotalPrice();
                JSONObject goodsInfo = new JSONObject();
                goodsInfo.put("amount", "" + product.payAmount);
                goodsInfo.put("goodsId", "" + product.goodsId);
                goodsInfoJson.put(goodsInfo);
            }
            postParameters.put("orderTotalAmount", String.valueOf(orderTotalAmount));
            // The goods list travels as one JSON text parameter of objects with string amount and
            // goodsId, not as separate form fields.
            postParameters.put("goodInfoJsonString", goodsInfoJson.toString());
        } catch (JSONException ignore) {

        }
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                @Override
                public void onResponse(String response) throws JSONException {
                    super.onResponse(response);
                    Order order = JsonUtils.parseJson2Obj(response, Order.class);
                    callBack.onConfirmOrderInfoSuccess(order);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    callBack.onOrderFailure(503, getNetworkError());
                }
            });
    }

    /**
     * payMoney is the only parameter sent. isAddressOnly never reaches the server and is only
     * handed back with the config.
     */
    public void getCheckoutConfig(double payMoney, final boolean isAddressOnly, final CheckoutConfigCallback callBack) {
        String endPoint =
            String.format("%s/jch_guide/cart/toSettlement.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("payMoney", String.valueOf(payMoney));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    CheckoutConfig config = JsonUtils.parseJson2Obj(s, CheckoutConfig.class);
                    callBack.onCheckoutConfigFetch(config, isAddressOnly);
                }
            });
    }

    /**
     * Sends only order.orderMainId. type stays local, and the callback gets the original order
     * object rather than anything parsed from the response.
     */
    public void cancelOrder(final Order order, final int type,
                            final CancelOrderCallBack callBack) {
        String endPoint = String
            .format("%s/lyzb_app/order/orderOperation/cancelOrder.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("orderMainId", order.orderMainId);
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callBack) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    callBack.onCancelSuccess(order, type);
                }
            });

    }

    /**
     * The stamp on the parsed order records when it arrived, in milliseconds since boot.
     */
    public void getOrderById(final String orderId,
                            final SingleOrderCallBack callback) {
        String endPoint = String.format("%s/jch_guide/orderStore/orderSelect/selectWxOrderDetailInfoByOrderId.do",
            ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("orderId", orderId);
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callback) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    Order order = JsonUtils.parseJson2Obj(s, Order.class);
                    order.lastElapsedRealtime = SystemClock.elapsedRealtime();
                    callback.onOrderFetch(order);
                }
            });
    }

    /**
     * Uses the same endpoint and parameters as getOrderById, but parses the body into
     * ProductOrder.
     */
    public void getProductOrderById(final String orderId,
                             final ProductOrderCallBack callback) {
        String endPoint = String.format("%s/jch_guide/orderStore/orderSelect/selectWxOrderDetailInfoByOrderId.do",
            ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("orderId", orderId);
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callback) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    ProductOrder order = JsonUtils.parseJson2Obj(s, ProductOrder.class);
                    order.lastElapsedRealtime = SystemClock.elapsedRealtime();
                    callback.onOrderFetch(order);
                }
            });
    }

    /**
     * Loads one page of 20 orders filtered by orderState. flag is always sent as 1.
     */
    public void getOrders(int orderState, final int pageNo, final OrderCallBack callback) {
        String endPoint = String.format("%s/jch_guide/orderStore/orderSelect/getOrderInfoByUserId.do",
            ShopConfiguration.getInstance().getWebServiceHost(true));
        final URLGenerator urlGenerator = new URLGenerator(endPoint);
        Map<String, String> postParameters = new LinkedHashMap<>();
        postParameters.put("flag", String.valueOf(1));
        postParameters.put("pageNo", String.valueOf(pageNo));
        postParameters.put("pageSize", String.valueOf(20));
        postParameters.put("orderState", String.valueOf(orderState));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), postParameters,
            urlGenerator.getHeaders(), new CallbackHandler(callback) {
                @Override
                public void onResponse(String s) throws JSONException {
                    super.onResponse(s);
                    // Orders are nested under list. A missing key throws JSONException before any
                    // callback is called here.
                    String list =
                        (new JSONObject(s)).getString("list");
                    final List<ProductOrder> orders =
                        JsonUtils.parseJson2List(list, ProductOrder.class);
                    // A null parse result goes to onError with a null argument. An empty list
                    // still reaches onOrdersFetch.
                    if (orders == null) {
                        callback.onError(null);
                    } else {
                        for (ProductOrder order : orders) {
                            order.lastElapsedRealtime = SystemClock.elapsedRealtime();
                        }
                        callback.onOrdersFetch(orders);
                    }
                }
            });

    }
}
