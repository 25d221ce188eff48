/*
 * Wraps the distribution service's requests for commission, income, withdrawals, real-name
 * certification, WeChat binding and the Yjf wallet. Every public method follows one pattern: it
 * formats an endpoint on the host from ShopConfiguration, fills an insertion-ordered parameter
 * map, and posts it with URLGenerator's URL and headers. The reply goes to an anonymous
 * CallbackHandler that wraps the caller's callback. Each handler calls super.onResponse before it
 * reads the body and reports through one of the nested callback interfaces. Several methods read
 * the current User from ApplicationDelegate, and both wallet methods share assembleUrl to turn a
 * reply into a page address.
 */
package com.ralrelia.jewelryshopper.provider;

import android.net.Uri;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.IncomeInfo;
import com.ralrelia.jewelryshopper.model.IncomeRecord;
import com.ralrelia.jewelryshopper.model.PayBean;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.model.WXUserInfo;
import com.ralrelia.jewelryshopper.model.WithdrawRecord;
import com.ralrelia.jewelryshopper.model.YjfConfig;
import com.ralrelia.jewelryshopper.util.JsonUtils;
import com.ralrelia.jewelryshopper.util.Util;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionProvider extends BaseServiceProvider {

    /**
     * Requests the account summary with no parameters and passes the reply, parsed into a
     * JSONObject, straight to the callback without reading any field from it.
     */
    public void getAccountInfo(AccountInfoCallBack callBack) {
        String endpoint=String.format("%s/lyzb_app/distribution/account/getAccountInfo.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        // The base handler runs before any parsing, and every handler in this
                        // class keeps that order.
                        super.onResponse(response);
                        JSONObject jsonObject=null;
                        try {
                            jsonObject=new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The parse error is printed and then rethrown, so onInfoFetch is
                            // never reached with a null object.
                            throw e;
                        }
                        callBack.onInfoFetch(jsonObject);
                    }
                });
    }


    /**
     * Asks for the current member's total and withdrawable income. It calls getMemberId on the
     * User from ApplicationDelegate, so a user must be present before this runs.
     */
    public void getTotalIncome(TotalIncomeCallback callBack){
        String endpoint=String.format("%s/jch_guide/personCenter/personCommission.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        User user=ApplicationDelegate.getInstance().getUser();
        params.put("memberId",user.getMemberId());
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        JSONObject obj=new JSONObject(response);
                        // optDouble yields NaN when a key is missing or not numeric, so either
                        // argument may be NaN rather than zero.
                        callBack.onIncomeFetch(obj.optDouble("totalIncome"),
                                obj.optDouble("withdrawalsIncome"));
                    }
                });
    }


    /**
     * Fetches one page of the member's income and expense entries, with the page size fixed at 20.
     * pageNo is sent exactly as given.
     */
    public void getIncomeRecords(int pageNo,IncomeRecordsCallBack callBack) {
        String endpoint=String.format("%s/jch_guide/distribution/withdrawal/selectIncomeExpensesByUserId.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("pageNo",String.valueOf(pageNo));
        params.put("pageSize",String.valueOf(20));
        User user=ApplicationDelegate.getInstance().getUser();
        params.put("memberId",user.getMemberId());
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        JSONObject obj=new JSONObject(response);
                        // getString throws if "list" is absent and otherwise returns the value as
                        // text, so a JSON array arrives here as its JSON string for JsonUtils to
                        // parse.
                        String array=obj.getString("list");
                        List<IncomeRecord> records= JsonUtils.parseJson2List(array,
                                IncomeRecord.class);
                        // The array stays null when parsing gives null or an empty list, so the
                        // callback gets null, not a zero-length array, on an empty page. Three
                        // parsed records give an array of length 3 in the same order.
                        IncomeRecord[] incomeRecords=null;
                        if(records!=null&&records.size()>0){
                            incomeRecords=new IncomeRecord[records.size()];
                            for(int i=0;i<records.size();i++){
                                incomeRecords[i]=records.get(i);
                            }
                        }
                        callBack.onRecordsFetch(incomeRecords);
                    }

        });
    }

    /**
     * Fetches one page of order income, with type sent as "flag", the page size fixed at 20 and
     * "orderState" fixed at -1. No member id is added here, unlike getIncomeRecords.
     */
    public void getIncome(int type,int pageNo,IncomeCallBack callBack){
        String endpoint=String.format("%s/jch_guide/orderStore/orderSelect/getOrderInfoByUserId.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("flag",String.valueOf(type));
        params.put("pageNo",String.valueOf(pageNo));
        params.put("pageSize",String.valueOf(20));
        params.put("orderState",String.valueOf(-1));
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        JSONObject obj=new JSONObject(response);
                        String array=obj.getString("list");
                        List<IncomeInfo> info= JsonUtils.parseJson2List(array,
                                IncomeInfo.class);
                        // The list is copied into an array the same way getIncomeRecords does it,
                        // so an empty or unparsed list reaches onIncomeFetch as null.
                        IncomeInfo[] infos=null;
                        if(info!=null&&info.size()>0){
                            infos=new IncomeInfo[info.size()];
                            for(int i=0;i<info.size();i++){
                                infos[i]=info.get(i);
                            }
                        }
                        callBack.onIncomeFetch(infos);
                    }

                });
    }

    /**
     * Loads the Yjf configuration with no parameters. The whole response body is parsed as one
     * YjfConfig, with no wrapping object.
     */
    public void getYjfConfig(YjfConfigCallBack callBack){
        String endpoint=String.format("%s/jch_guide/yjf/getYjfConfigInfo.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        YjfConfig config=(YjfConfig)JsonUtils.parseJson2Obj(response,
                                YjfConfig.class);
                        callBack.onConfigFetch(config);
                    }
                });
    }

    /**
     * Asks the server to open a Yjf payment account. partnerUserId goes as "userId" and the local
     * user's userId goes as "outUserId", so a current User is required. The terminal type and the
     * payment-password flag are fixed strings.
     */
    public void openPaymentAccount(String partnerUserId,YjfWalletCallBack callBack){
        String endpoint=String.format("%s/jch_guide/yjf/openPaymentAccount.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        User user=ApplicationDelegate.getInstance().getUser();
        params.put("userId",partnerUserId);
        params.put("outUserId",String.valueOf(user.userId));
        params.put("userTerminalType","MOBILE");
        params.put("setPayPwd",String.valueOf(true));
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        JSONObject object=new JSONObject(response);
                        // The reply holds a target address plus its form fields. assembleUrl
                        // flattens them into one query URL, which the callback gets along with a
                        // fixed page title.
                        callBack.onWalletFetch(assembleUrl(object),"易极付注册");
                    }
                });
    }

    /**
     * Opens the wallet page for the given Yjf user id. It builds its URL the same way as
     * openPaymentAccount and differs only in endpoint, parameters and title.
     */
    public void getWallet(String yjfUserId,YjfWalletCallBack callBack){
        String endpoint=String.format("%s/jch_guide/yjf/wallet.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("userId",yjfUserId);

        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        JSONObject object=new JSONObject(response);
                        callBack.onWalletFetch(assembleUrl(object),"我的钱包");
                    }
                });
    }

    /**
     * Builds a GET address from a reply object: "requestUrl" becomes the base, and every other key
     * is appended as key=value. A null object gives null. A missing "requestUrl" makes getString
     * throw JSONException.
     */
    protected String assembleUrl(JSONObject object) throws JSONException {
        if(object==null){
            return null;
        }
        String requestUrl=object.getString("requestUrl");
        Iterator<String> keys=object.keys();
        StringBuilder builder=new StringBuilder();
        // The "?" is added even when no other keys follow, so a reply holding only requestUrl "R"
        // gives "R?".
        builder.append(requestUrl).append("?");
        while(keys.hasNext()){
            // Keys appear in the order the object's iterator returns them and are not encoded.
            // Each pair ends with "&", so {"requestUrl":"R","a":"x y","b":1} gives
            // "R?a=x%20y&b=1&" with a trailing ampersand.
            String key=keys.next();
            if("requestUrl".equals(key)){
                continue;
            }
            // Values are written URL-encoded in their toString form, so a nested object or array
            // appears as its encoded JSON text.
            builder.append(key).append("=")
                    .append(Uri.encode(String.valueOf(object.get(key)))).append("&");
        }
        return builder.toString();
    }

    /**
     * Fetches one page of withdrawal records, with the page size supplied by the caller instead of
     * fixed.
     */
    public void getWithdrawRecords(int pageNo,int pageSize,WithdrawRecordsCallBack callBack) {
        String endpoint=String.format("%s/jch_guide/distribution/withdrawal/getWithdrawalsByUserId.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("pageNo",String.valueOf(pageNo));
        params.put("pageSize",String.valueOf(pageSize));
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        JSONObject object=new JSONObject(response);
                        // Unlike the other list calls, "list" must be a real JSON array here,
                        // because getJSONArray throws otherwise. It is turned back into text for
                        // JsonUtils.
                        JSONArray array=object.getJSONArray("list");
                        List<WithdrawRecord> records=JsonUtils.parseJson2List(array.toString(),
                                WithdrawRecord.class);
                        // The parsed list goes to the callback as it is, without the
                        // null-for-empty conversion the income methods apply.
                        callBack.onRecordsFetch(records);
                    }
                });
    }
    /**
     * 检查是否已实名认证
     */
    public void checkCertification(CertificationCallBack callBack) {
        // The user id goes in the query string of the endpoint itself, without encoding, while the
        // POST body map stays empty.
        String endpoint=String.format("%s/jch_guide/distribution/realNameAuthentication/checkIfRealNameAuth.do?userId=%s",
                ShopConfiguration.getInstance().getWebServiceHost(true),
                ApplicationDelegate.getInstance().getUser().userId);
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        // Only the presence of a body decides the outcome. Any non-null reply
                        // counts as certified, whatever it contains.
                        if(response!=null){
                            callBack.onCertificated();
                        }else{
                            callBack.onUnCertificated();
                        }
                    }
                });
    }

    /**
     * 获取实名认证验证码
     * @param phone 手机号
     * @param callBack
     */
    public void getCaptchaForCertification(String phone,CaptchaCallBack callBack){
        String endpoint=String.format("%s/jch_guide/distribution/realNameAuthentication/getSecurityCode.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("phoneNo",phone);
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        // The reply body is ignored, and reaching this handler is treated as the
                        // code having been sent.
                        callBack.onSuccess();
                    }
                });
    }

    /**
     * 进行实名认证
     * @param phone 手机号
     * @param captcha 验证码
     * @param name 真实姓名
     * @param identify 身份证号码
     * @param callBack
     */
    public void doRealCertificationV2(String phone,String captcha,
                                      String name,String identify,
                                      RealCertificationCallBack callBack){
        // All four values are sent as given under the server's field names: phoneNo, securityCode,
        // realName and idCardNumber.
        String endpoint=String.format("%s/jch_guide/distribution/realNameAuthentication/commitAuthInfoV2.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("phoneNo",phone);
        params.put("securityCode",captcha);
        params.put("realName",name);
        params.put("idCardNumber",identify);
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        // As with the captcha request, success is reported without reading the
                        // reply.
                        callBack.onCertifySuccess();
                    }
                });
    }

    /**
     * 预付款一分钱
     * @param callBack
     */
    public void payOneCent(UnifiedOrderCallBack callBack){
        String endpoint=String.format("%s/jch_guide/distribution/weixinpay/prePaymentTo1Fen.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        // The device's local IP, as Util reports it, goes with the prepayment request.
        params.put("clientIp", Util.getLocalIpAddress());
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        // The whole body is mapped onto a PayBean, which the callback receives for
                        // the payment step.
                        PayBean bean=(PayBean) JsonUtils.parseJson2Obj(response,PayBean.class);
                        callBack.onSuccess(bean);
                    }
                });
    }

    /**
     * 获取微信账号信息
     * @param callBack
     */
    public void getWXUserInfo(WXUserInfoCallBack callBack){
        String endpoint=String.format("%s/jch_guide/distribution/weixin/getWxInfos.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        // userId comes from the current User, so a user must be present when this is called.
        params.put("userId", String.valueOf(ApplicationDelegate.getInstance().getUser().userId));
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        WXUserInfo info=(WXUserInfo) JsonUtils.parseJson2Obj(response,
                                WXUserInfo.class);
                        callBack.onUserInfoFetch(info);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // This override reports only transport failures that reach onFailure. The
                        // base handling runs first, then the callback's dedicated failure method.
                        super.onFailure(call, e);
                        callBack.onUserInfoFailure();
                    }
                });
    }

    /**
     * 获取微信用户信息
     * @param code
     * @param callBack
     */
    public void getWXAccessTokenV2(String code,WXAccessTokenCallBack callBack){
        String endpoint=String.format("%s/jch_guide/distribution/weixin/getAccessTokenV2.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        // code is forwarded as given. The reply is parsed as a WXUserInfo, the same model
        // getWXUserInfo uses.
        params.put("code",code);
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        WXUserInfo info=(WXUserInfo) JsonUtils.parseJson2Obj(response,
                                WXUserInfo.class);
                        callBack.onTokenFetch(info);

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        // The failure reason is whatever getNetworkError returns after the base
                        // failure handling has run.
                        callBack.onTokenFailure(getNetworkError());
                    }
                });
    }

    /**
     * 提现
     * @param amount 提现金额
     * @param callBack
     */
    public void withdraw(long amount,WithdrawCallBack callBack){
        // Requests a withdrawal of amount, sent as its decimal string, together with the device
        // IP.
        String endpoint=String.format("%s/jch_guide/distribution/withdrawal/userWithdraw.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("clientIp", Util.getLocalIpAddress());
        params.put("amount",String.valueOf(amount));
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        // A code-802 reply (not certified) comes as null.
                        if (response == null) {
                            // A null body is the only case routed to recertification, and the
                            // message passed is a fixed prompt. Any non-null body counts as
                            // success.
                            callBack.onRecertification("提现之前请进行实名认证!");
                            return;
                        }
                        callBack.onWithdrawSuccess();
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        callBack.onWithdrawFailure(getNetworkError());
                    }
                });
    }

    /**
     * Sends the phone, captcha and three WXUserInfo fields. info is dereferenced directly, so it
     * must be non-null.
     */
    public void bindWXAccount(String phone,String captcha,WXUserInfo info,
                              WXAccountBindingCallBack callBack){
        String endpoint=String.format("%s/jch_guide/distribution/withdrawal/reBingWxAccount.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("phoneNo",phone);
        params.put("securityCode",captcha);
        params.put("nickname",info.nickname);
        params.put("openid",info.openid);
        params.put("headimgurl",info.headimgurl);
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        // Binding success is reported whenever a response reaches this handler.
                        // The body is not checked.
                        callBack.onBindSuccess();
                    }
                });
    }

    /**
     * Requests a security code for rebinding. It matches getCaptchaForCertification except for the
     * endpoint.
     */
    public void getCaptchaForBinding(String phone,CaptchaCallBack callBack){
        String endpoint=String.format("%s/jch_guide/distribution/reBindingWx/getSecurityCode.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("phoneNo",phone);
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        callBack.onSuccess();
                    }
                });
    }

    /**
     * Loads a single income entry by id. The whole reply body is parsed as one IncomeRecord.
     */
    public void getIncomeRecordById(long id,IncomeRecordCallBack callBack){
        String endpoint=String.format("%s/jch_guide/distribution/withdrawal/getIncomeExpensesById.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("id",String.valueOf(id));
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        IncomeRecord record=(IncomeRecord) JsonUtils.parseJson2Obj(response,
                                IncomeRecord.class);
                        callBack.onRecordFetch(record);
                    }
                });
    }

    /**
     * Works the same way as getIncomeRecordById, but parses the reply as one WithdrawRecord.
     */
    public void getWithdrawRecordById(long id,WithdrawRecordCallBack callBack){
        String endpoint=String.format("%s/jch_guide/distribution/withdrawal/getWithdrawLogById.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator generator=new URLGenerator(endpoint);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("id",String.valueOf(id));
        sendPOSTRequestWithParameters(generator.getURL(),
                params,
                generator.getHeaders(),
                new CallbackHandler(callBack){
                    @Override
                    public void onResponse(String response) throws JSONException {
                        super.onResponse(response);
                        WithdrawRecord record=(WithdrawRecord) JsonUtils.parseJson2Obj(response,
                                WithdrawRecord.class);
                        callBack.onRecordFetch(record);
                    }
                });
    }

    public interface IncomeRecordCallBack extends AbstractServiceCallback{
        void onRecordFetch(IncomeRecord record);
    }

    public interface WithdrawRecordCallBack extends AbstractServiceCallback{
        void onRecordFetch(WithdrawRecord record);
    }

    public interface WXAccountBindingCallBack extends AbstractServiceCallback{
        void onBindSuccess();
    }
    /**
     * Receives the outcomes of withdraw: success for any non-null body, the network error text on
     * transport failure, and a fixed prompt string through onRecertification.
     */
    public interface WithdrawCallBack extends AbstractServiceCallback{
        void onWithdrawSuccess();
        void onWithdrawFailure(String reason);
        void onRecertification(String name);
    }
    public interface WXAccessTokenCallBack extends AbstractServiceCallback{
        void onTokenFetch(WXUserInfo userInfo);
        void onTokenFailure(String reason);
    }
    public interface WXUserInfoCallBack extends AbstractServiceCallback{
        void onUserInfoFetch(WXUserInfo info);
        void onUserInfoFailure();
    }
    public interface CaptchaCallBack extends AbstractServiceCallback{
        void onSuccess();
    }
    /**
     * checkCertification calls exactly one of these two methods for each response handled, based
     * only on whether the body is null.
     */
    public interface CertificationCallBack extends AbstractServiceCallback{
        void onCertificated();
        void onUnCertificated();
    }
    public interface RealCertificationCallBack extends AbstractServiceCallback{
        void onCertifySuccess();
    }
    public interface WithdrawRecordsCallBack extends AbstractServiceCallback{
        void onRecordsFetch(List<WithdrawRecord> records);
    }
    /**
     * Receives the address built by assembleUrl, which ends in "&" or "?", together with a fixed
     * page title.
     */
    public interface YjfWalletCallBack extends AbstractServiceCallback{
        void onWalletFetch(String requestUrl,String title);
    }
    public interface YjfConfigCallBack extends AbstractServiceCallback{
        void onConfigFetch(YjfConfig config);
    }
    /**
     * The array may be null when the page has no entries.
     */
    public interface IncomeCallBack extends AbstractServiceCallback{
        void onIncomeFetch(IncomeInfo[] infos);
    }
    /**
     * The array may be null when the page has no entries, just as with IncomeCallBack.
     */
    public interface IncomeRecordsCallBack extends AbstractServiceCallback{
        void onRecordsFetch(IncomeRecord[] records);
    }
    /**
     * Either value may be NaN when the reply lacks the field or holds a non-numeric value.
     */
    public interface TotalIncomeCallback extends AbstractServiceCallback{
        void onIncomeFetch(double totalIncome,double withdrawalsIncome);
    }
    /**
     * Receives the raw parsed reply, so the caller must read the fields itself.
     */
    public interface AccountInfoCallBack extends AbstractServiceCallback{
        void onInfoFetch(JSONObject obj);
    }
}
