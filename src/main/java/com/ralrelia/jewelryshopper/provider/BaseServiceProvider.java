/*
 * Base for service providers: it sends GET and form POST requests through the application's OkHttp
 * client and turns the JSON replies into callbacks. If the caller passes parameters and a user is
 * logged in, the POST body gets that user's timestamp, id and name, plus an MD5 signature over the
 * sorted parameter values followed by the user token. Every POST body also carries client device
 * fields. CallbackHandler reads the reply's code field and passes success data to an overridable
 * onResponse(String), sends a login broadcast on code 600, and reports other failures through the
 * service callback's onError. Helpers stamp products with device uptime, which is later used to
 * estimate server time.
 */
package com.ralrelia.jewelryshopper.provider;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.SdkInit;
import com.ralrelia.jewelryshopper.model.PayBean;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.util.MD5HashUtil;
import com.ralrelia.jewelryshopper.util.Util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseServiceProvider {

    /**
     * Reply codes, read from the JSON code field by CallbackHandler.
     */
    protected static final int STATUS_CODE_SUCCESS = 200;
    protected static final int STATUS_CODE_NEED_LOGIN = 600;
    protected static final int STATUS_CODE_NO_DATA = 503;
    // 未认证
    protected static final int STATUS_CODE_UNCERTIFICATION = 802;

    /**
     * Sent as the clientPlatform field on every POST.
     */
    protected static final int CLIENT_PLATFORM = 0;
    private static final String NET_ERROR_UPDATE_FAVOR_PRODUCT_STATE = "取消提单失败，网络无法访问";
    protected static final int PAGE_SIZE = 20;

    /**
     * Common base for result callbacks, so that CallbackHandler can report errors the same way for
     * each of them.
     */
    public interface AbstractServiceCallback {
        public void onError(String error);
    }

    public interface UnifiedOrderCallBack extends AbstractServiceCallback {
        void onSuccess(PayBean payBean);
    }

    public interface CaptchaCallBack extends AbstractServiceCallback {
        void onCaptchaFetch();
    }

    protected OkHttpClient getHttpClient() {
        return SdkInit.getInstance().getOkHttpClient();
    }

    /**
     * Each parameter entry is added as a request header rather than as a query parameter; the call
     * is queued and its result arrives on the given callback.
     */
    protected void sendGETRequest(String url, HashMap<String, String> parameters, Callback callback) {
        OkHttpClient client = getHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (parameters != null) {
            for (Map.Entry<?, ?> entry : parameters.entrySet()) {
                builder.addHeader(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * post请求
     *
     * @param url        请求地址
     * @param parameters 请求参数集合
     * @param heads      请求头
     */
    protected void sendPOSTRequestWithParameters(String url, Map<String, String> parameters, HashMap<String, String> heads, Callback callback) {
        OkHttpClient client = getHttpClient();
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        if (parameters != null) {
            User user = ApplicationDelegate.getInstance().getUser();
            if (user != null) {
                // User fields are added only when someone is logged in: an existing non-empty
                // userId is kept, but timestamp and memberName are always overwritten, and the
                // caller's map is changed in place.
                parameters.put("timestamp", String.valueOf(getTimestamp()));
                if (TextUtils.isEmpty(parameters.get("userId"))) {
                    parameters.put("userId", String.valueOf("" + user.userId));
                }
                parameters.put("memberName", String.valueOf("" + user.memberName));
            }
            // Each value is prefixed with "", so a null value is sent as the text null.
            for (String key : parameters.keySet()) {
                formEncodingBuilder.add(key, "" + parameters.get(key));
            }
            // Signing happens after the user fields are added, so the signature covers timestamp,
            // userId and memberName; a non-empty sign supplied by the caller is sent as is.
            if (user != null && TextUtils.isEmpty(parameters.get("sign"))) {
                formEncodingBuilder.add("sign", "" + makeSign(parameters));
            }
        }

        // 客户端参数
        formEncodingBuilder.add("clientScreenWidth", String.valueOf("" + ApplicationDelegate.getInstance().getDisplayWidth()));
        formEncodingBuilder.add("clientScreenHeight", String.valueOf("" + ApplicationDelegate.getInstance().getDisplayHeight()));
        formEncodingBuilder.add("clientPlatform", String.valueOf(CLIENT_PLATFORM));
        formEncodingBuilder.add("clientAppVersion", "" + Util.getVersionName());
        formEncodingBuilder.add("clientPhoneModel", "" + Build.MODEL);
        formEncodingBuilder.add("clientPhoneOS", "" + Build.VERSION.RELEASE);
        formEncodingBuilder.add("clientPhoneGUID", "" + Util.getDeviceId());
        formEncodingBuilder.add("clientPhoneNetwork", "" + Util.getNetworkType());

        RequestBody formBody = formEncodingBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url).post(formBody);
        // builder.headers replaces any headers set before, so the given map becomes the whole
        // header set.
        if (heads != null) {
            Headers headers = setHeaders(heads);
            builder.headers(headers);
        }
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * 设置请求头
     */
    private Headers setHeaders(Map<String, String> headersParams) {
        Headers headers = null;
        Headers.Builder headersbuilder = new Headers.Builder();
        if (headersParams != null) {
            Iterator<String> iterator = headersParams.keySet().iterator();
            String key = "";
            while (iterator.hasNext()) {
                key = iterator.next();
                headersbuilder.add(key, headersParams.get(key));
                Log.d("get http","get_headers==="+key);
            }
        }
        headers = headersbuilder.build();
        return headers;
    }

    /**
     * 对请求的参数进行签名。签名方式：md5(按键排序后的参数值+用户token)
     *
     * @param parameters 参数集合
     * @return 签名
     */
    public static String makeSign(Map<String, String> parameters) {
        String sign = null;
        try {
            StringBuilder sb = new StringBuilder();
            // 对 parameters 进行排序
            String[] keyArr = new String[parameters.size()];
            keyArr = parameters.keySet().toArray(keyArr);
            Arrays.sort(keyArr);
            // 拼接值
            for (String key : keyArr) {
                sb.append(parameters.get(key));
            }
            // 加上用户token
            User user = ApplicationDelegate.getInstance().getUser();
            sb.append(user.getToken());

            sign = MD5HashUtil.hashCode(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    protected static String getNetworkError() {
        return ApplicationDelegate.getInstance().getApplication().getString(R.string.label_network_error);
    }

    protected static String getDataParsingError() {
        return ApplicationDelegate.getInstance().getApplication().getString(R.string.label_network_dataresolve_error);
    }

    /**
     * Wall-clock milliseconds since the epoch, sent as the timestamp parameter.
     */
    protected long getTimestamp() {
        return new Date().getTime();
    }

    /**
     * Adapts OkHttp's callback to the app's JSON reply format; subclasses override
     * onResponse(String) to parse the payload. These methods run on OkHttp's callback thread, not
     * the main thread.
     */
    protected static class CallbackHandler implements Callback {
        private AbstractServiceCallback mServiceCallback;

        public CallbackHandler(AbstractServiceCallback userCallback) {
            mServiceCallback = userCallback;
        }

        /**
         * Receives the payload and by default ignores it; a JSONException thrown here is caught by
         * onResponse(Call, Response) and reported as a parsing error.
         */
        public void onResponse(String data) throws JSONException {
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (mServiceCallback != null) {
                // Order-state updates get their own message instead of the generic network error.
                if (mServiceCallback instanceof ProductProvider.UpdateOrderStateCallback) {
                    mServiceCallback.onError(NET_ERROR_UPDATE_FAVOR_PRODUCT_STATE);
                } else {
                    mServiceCallback.onError(getNetworkError());
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // A body that is not a JSON object makes the JSONObject constructor throw, which
                // leads to the parsing-error branch at the end.
                String dataString = response.body().string();
                JSONObject resultObject = new JSONObject(dataString);
                String codeString = resultObject.optString("code");
                // A reply with no code field is treated as raw data and passed on whole.
                if (!TextUtils.isEmpty(dataString) && TextUtils.isEmpty(codeString)) {
                    onResponse(dataString);
                } else {
                    //要判断JSON返回失败的原因
                    int statusCode = Integer.parseInt(codeString);
                    if (statusCode == STATUS_CODE_SUCCESS || statusCode == STATUS_CODE_UNCERTIFICATION) {
                        String data = resultObject.optString("data");
                        // Falls back to the whole reply when data is missing or empty, e.g. a
                        // code-200 reply without a data field passes on the full JSON text.
                        if (TextUtils.isEmpty(data)) {
                            data = dataString;
                        }
                        // Code 802 counts as handled but delivers null, so subclasses must accept
                        // a null payload.
                        if (statusCode == STATUS_CODE_UNCERTIFICATION) {
                            data = null;
                        }
                        onResponse(data);
                    } else {
                        // Code 600 broadcasts a request to open the login page with the server
                        // message and does not call onError; if msg is absent, getString throws
                        // and the parsing error is reported instead.
                        if (!TextUtils.isEmpty(codeString) && Integer.parseInt(codeString) == STATUS_CODE_NEED_LOGIN) {
                            Intent intent = new Intent("NavigateToLoginPage");
                            intent.putExtra("com.ralrelia.jewelryshop.Data", resultObject.getString("msg"));
                            LocalBroadcastManager.getInstance(ApplicationDelegate.getInstance().getApplication()).sendBroadcast(intent);
                        } else {
                            if (mServiceCallback != null) {
                                // isNull is true for a missing msg or a JSON null, and in that
                                // case the generic parsing message is used.
                                if (!resultObject.isNull("msg")) {
                                    mServiceCallback.onError(resultObject.optString("msg"));
                                } else {
                                    mServiceCallback.onError(getDataParsingError());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (mServiceCallback != null) {
                    mServiceCallback.onError(getDataParsingError());
                }
            }
        }
    }

    /**
     * Stamps each product with the current device uptime so the presenter can later estimate
     * server time; null or empty lists are skipped.
     */
    protected void setLastElapsedRealtime(List<Product> items) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                setLastElapsedRealtime(items.get(i));
            }
        }
    }

    protected void setLastElapsedRealtime(Product product) {
        // elapsedRealtime keeps counting through deep sleep and is not affected by wall-clock
        // changes.
        product.lastElapsedRealtime = SystemClock.elapsedRealtime();
    }

    /**
     * 获取JSON对象中的double值，缺省为0
     *
     * @param object 参数
     * @param name   key
     * @return double
     */
    protected double optDouble(JSONObject object, String name) {
        // A missing or non-numeric value yields 0.
        return object.optDouble(name, 0);
    }
}
