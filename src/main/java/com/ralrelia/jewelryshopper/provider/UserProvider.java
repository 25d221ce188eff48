/*
 * Wraps the shop's member web service. Each public method builds an endpoint URL from the
 * configured web-service host and fills an insertion-ordered parameter map. It then sends the
 * request through the inherited send methods with a CallbackHandler subclass; only getUploadToken
 * uses GET, the rest POST. Each success handler except readMessage's calls super.onResponse first,
 * then parses the body with JSONObject or JsonUtils and reports through the caller's nested
 * callback interface. The user cached in ApplicationDelegate is shared state: login installs it,
 * avatar and QR-code calls patch it if present, and getUserById and favorite read it without a
 * null check, so they need a prior login.
 */
package com.ralrelia.jewelryshopper.provider;

import android.text.TextUtils;
import android.util.Log;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.Address;
import com.ralrelia.jewelryshopper.model.Message;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.model.VersionInfo;
import com.ralrelia.jewelryshopper.util.JsonUtils;
import com.ralrelia.jewelryshopper.util.MD5HashUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own; the state it touches is the user cached in ApplicationDelegate
 * and the settings read from ShopConfiguration, both fetched fresh on every call.
 */
public class UserProvider extends BaseServiceProvider {

    /**
     * Takes no arguments and adds no setup of its own, so request methods can be called right
     * after construction.
     */
    public UserProvider() {

    }

    /**
     * Each nested interface adds one success method to AbstractServiceCallback, and the matching
     * request method calls it only after super.onResponse has run on the response body.
     */
    public interface LoginCallBack extends AbstractServiceCallback {
        public void onLoginSuccess();
    }

    public interface UploadTokenCallBack extends AbstractServiceCallback {
        public void onUploadTokenFetch(String upToken);
    }

    public interface UserCallBack extends AbstractServiceCallback {
        public void onSuccess(User user);
    }

    /**
     * The only callback here with its own failure method; updateAvatar calls it from onFailure
     * with the base class's getNetworkError() text.
     */
    public interface AvatarCallBack extends AbstractServiceCallback {
        public void onAvatarUpdateSuccess(String body, String message);

        public void onAvatarUpdateFailure(String message);
    }

    public interface QRCodeCallBack extends AbstractServiceCallback {
        public void onQRCodeUpdateSuccess(String qrCode, String message);
    }

    public interface AddAddressCallBack extends AbstractServiceCallback {
        public void onAddSuccess();
    }

    public interface ModifyAddressCallBack extends AbstractServiceCallback {
        public void onModifySuccess();
    }

    public interface AddressListCallBack extends AbstractServiceCallback {
        public void onAddressesFetch(List<Address> addresses);
    }

    public interface SetDefaultAddressCallBack extends AbstractServiceCallback {
        public void onSetDefaultAddressSuccess(String message);
    }

    /**
     * Receives back the list position given to deleteAddress, which the request itself never sends
     * to the server.
     */
    public interface DeleteAddressCallBack extends AbstractServiceCallback {
        public void onDeleteSuccess(int position);
    }

    public interface PasswordCallback extends AbstractServiceCallback {
        public void onSuccess(String message);
    }

    public interface FavoriteCallback extends AbstractServiceCallback {
        public void onSuccess(String message);
    }

    public interface UnreadMessageCountCallback extends AbstractServiceCallback {
        public void onCountFetch(int count);
    }

    /**
     * Receives null rather than an empty array when the parsed message list is null or empty.
     */
    public interface MessagesCallback extends AbstractServiceCallback {
        public void onMessageFetch(Message[] messages);
    }

    public interface VersionCallBack extends AbstractServiceCallback {
        void onVersionFetch(VersionInfo versionInfo);
    }


    /**
     * Posts phoneNo, passWord, appkey and sign in that order. On success the parsed User becomes
     * the cached user before onLoginSuccess fires, so callers may read ApplicationDelegate's user
     * inside that callback.
     */
    public void login(final String phoneNo, final String pwd, final LoginCallBack callback) {
        String url = String.format("%s/jch_guide/member/guide/login.do", ShopConfiguration.getInstance()
                .getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("phoneNo", phoneNo);
        params.put("passWord", pwd);
        // The app key is sent as the appkey param and also starts the string that is hashed below.
        String ts = ShopConfiguration.getInstance().getShopAppKey();
        params.put("appkey", ts);
        // request signature: MD5 of app key, 0, password, phone number and app secret
        StringBuilder sb = new StringBuilder();
        // The digit 0 is appended as text, so for app key k1, password pw, phone 555 and secret s1
        // the hashed string is k10pw555s1.
        sb.append(ts).append(0).append(pwd).append(phoneNo)
                .append(ShopConfiguration.getInstance().getShopAppSecret());
        // If hashing throws, the exception is swallowed and the request is still sent, just
        // without a sign param.
        try {
            String sign = MD5HashUtil.hashCode(sb.toString());
            params.put("sign", sign);
        } catch (Exception e) {
        }
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        // parseJson2Obj returns Object, hence the cast; the phone number typed by
                        // the caller is then set on the parsed user before it is cached.
                        User user = (User) JsonUtils.parseJson2Obj(body, User.class);
                        user.userPhoneNumber = phoneNo;
                        ApplicationDelegate.getInstance().setUser(user);
                        callback.onLoginSuccess();
                    }
                });
    }

    /**
     * Sends no parameters beyond the headers from URLGenerator, and it is the only GET request in
     * this class.
     */
    public void getUploadToken(final UploadTokenCallBack callback) {
        String url = String.format("%s/jch_guide/user/uploadToken.do", ShopConfiguration.getInstance()
                .getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        sendGETRequest(urlGenerator.getURL(), urlGenerator.getHeaders(), new CallbackHandler(callback) {
            @Override
            public void onResponse(String body) throws JSONException {
                super.onResponse(body);
                JSONObject json = new JSONObject(body);
                String upToken = json.optString("uptoken");
                // optString yields an empty string when uptoken is missing, so in that case
                // onUploadTokenFetch is not called.
                if (!TextUtils.isEmpty(upToken)) {
                    callback.onUploadTokenFetch(upToken);
                }
            }
        });
    }

    /**
     * Fetches the member record for uid and merges it into the cached user. The handler writes
     * into the cached User directly, so a user must already be cached, for example by login.
     */
    public void getUserById(long uid, final UserCallBack callback) {
        String url = String.format("%s/jch_guide/member/basic_information/getMemberInfoByUserId.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("memberId", String.valueOf(uid));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        User user = (User) JsonUtils.parseJson2Obj(body, User.class);
                        // Copies only the listed profile fields; anything not listed, such as the
                        // phone number set at login, keeps its cached value instead of being
                        // replaced by the fresh parse.
                        User oldUser = ApplicationDelegate.getInstance().getUser();
                        oldUser.nickName = user.nickName;
                        oldUser.avatar = user.avatar;
                        oldUser.headPortrait = user.headPortrait;
                        oldUser.shopName = user.shopName;
                        oldUser.shoperId = user.shoperId;
                        oldUser.companyName = user.companyName;
                        oldUser.memberName = user.memberName;
                        oldUser.companyLogo = user.companyLogo;
                        oldUser.agePart = user.agePart;
                        oldUser.sex = user.sex;
                        oldUser.nextRate=user.nextRate;
                        oldUser.rank=user.rank;
                        oldUser.workTime=user.workTime;
                        oldUser.marriageState=user.marriageState;
                        oldUser.totalSales=user.totalSales;
                        oldUser.commissionFlag=user.commissionFlag;
                        oldUser.commissionDesc=user.commissionDesc;
                        oldUser.process=user.process;
                        oldUser.correntRate=user.correntRate;
                        oldUser.editor=user.editor;
                        // The same merged object is stored back and passed to the callback, so the
                        // caller and the cache see identical data.
                        ApplicationDelegate.getInstance().setUser(oldUser);
                        callback.onSuccess(oldUser);
                    }
                });
    }

    /**
     * Sends avatar as the headPortrait param; on success the same value is written to the cached
     * user and echoed to the callback with a fixed success message.
     */
    public void updateAvatar(final String avatar, final AvatarCallBack callback) {
        String url = String.format("%s/jch_guide/member/settingHeadPortrait.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("headPortrait", avatar);
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        User user = ApplicationDelegate.getInstance().getUser();
                        // With no cached user the local update is skipped, but the callback still
                        // reports success.
                        if (user != null) {
                            user.avatar = avatar;
                            ApplicationDelegate.getInstance().setUser(user);
                        }
                        callback.onAvatarUpdateSuccess(avatar, "更新成功");
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        callback.onAvatarUpdateFailure(getNetworkError());
                    }
                });
    }

    /**
     * 更新二维码
     */
    public void updateQRCode(final String qrCode, final QRCodeCallBack callback) {
        String url = String.format("%s/jch_guide/member/settingHeadPortrait.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("qrCode", qrCode);
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        // When a user is cached it gets the new qrCode and setQrCodeUploaded is
                        // called before the user is stored back; the callback fires either way
                        // with a fixed message.
                        User user = ApplicationDelegate.getInstance().getUser();
                        if (user != null) {
                            user.qrCode = qrCode;
                            user.setQrCodeUploaded();
                            ApplicationDelegate.getInstance().setUser(user);
                        }
                        callback.onQRCodeUpdateSuccess(qrCode, "更新成功");
                    }
                });
    }

    /**
     * Posts seven address fields and no id; nothing is read from the response beyond what
     * super.onResponse does.
     */
    public void addAddress(Address address, final AddAddressCallBack callback) {
        String url = String.format("%s/lyzb_app/addressManage/addAddress.do", ShopConfiguration
                .getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("address", address.address);
        params.put("addresseeName", address.addresseeName);
        params.put("addresseePhone", address.addresseePhone);
        params.put("area", address.area);
        params.put("city", address.city);
        params.put("postcode", address.postcode);
        params.put("province", address.province);
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        callback.onAddSuccess();
                    }
                });
    }

    public void modifyAddress(Address address, final ModifyAddressCallBack callback) {
        String url = String.format("%s/lyzb_app/addressManage/updateAddress.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("address", address.address);
        params.put("addresseeName", address.addresseeName);
        params.put("addresseePhone", address.addresseePhone);
        params.put("area", address.area);
        params.put("city", address.city);
        // Only modifyAddress adds id, which lands between city and postcode in the
        // insertion-ordered map; the other seven keys match addAddress.
        params.put("id", String.valueOf(address.id));
        params.put("postcode", address.postcode);
        params.put("province", address.province);
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        callback.onModifySuccess();
                    }
                });
    }

    /**
     * Takes only a page number; the page size is fixed at 60 and no user identifier is added to
     * the params.
     */
    public void getAddressByUserId(int pageNo, final AddressListCallBack callback) {
        String url = String.format("%s/jch_guide/addressManage/getUserAddress.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(60));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        JSONObject json = new JSONObject(body);
                        // getString throws JSONException when the List field is missing, so
                        // onAddressesFetch is then not reached; the text found there is parsed
                        // again by JsonUtils into Address objects.
                        List<Address> addresses = JsonUtils.parseJson2List((String) json.getString("List"),
                                Address.class);
                        callback.onAddressesFetch(addresses);
                    }
                });
    }

    public void setDefaultAddressById(long addressId, int isDefault,
                                      final SetDefaultAddressCallBack callback) {
        String url = String.format("%s/lyzb_app/addressManage/setDefaultAddress.do", ShopConfiguration
                .getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", String.valueOf(addressId));
        // Values above 1 are clamped to 1 and all others pass through unchanged: isDefault 5 sends
        // flag 1, 0 sends 0, and -2 sends -2.
        params.put("flag", String.valueOf(isDefault > 1 ? 1 : isDefault));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        // Passes null as the message, so callers must not rely on a
                        // server-provided text here.
                        callback.onSetDefaultAddressSuccess(null);
                    }
                });
    }

    /**
     * pos is captured by the handler only to be echoed to onDeleteSuccess; the address is
     * identified to the server solely by its id.
     */
    public void deleteAddress(final Address address, final int pos, final DeleteAddressCallBack callback) {
        String url = String.format("%s/lyzb_app/addressManage/delAddress.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", String.valueOf(address.id));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        callback.onDeleteSuccess(pos);
                    }
                });
    }

    public void getCaptcha4FindPassword(final String phoneNo, final CaptchaCallBack callback) {
        String url = String.format("%s/jch_guide/member/dealNoteMessage.do", ShopConfiguration
                .getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("phoneNo", phoneNo);
        // Unlike login, the app key is only hashed and not sent as a param, and the signed string
        // has no password: key k1, phone 555 and secret s1 give k10555s1.
        String ts = ShopConfiguration.getInstance().getShopAppKey();
        StringBuilder sb = new StringBuilder();
        sb.append(ts).append(0).append(phoneNo)
                .append(ShopConfiguration.getInstance().getShopAppSecret());
        // As in login, a hashing failure is swallowed and the request goes out without sign.
        try {
            String sign = MD5HashUtil.hashCode(sb.toString());
            params.put("sign", sign);
        } catch (Exception e) {
        }
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        callback.onCaptchaFetch();
                    }
                });
    }

    /**
     * Sends the phone under phoneNO, which differs in case from the phoneNo key used by login and
     * the captcha request; the success message is fixed text, not read from the body.
     */
    public void setLoginPassword(final String phone, final String captcha, String password,
                                 final PasswordCallback callback) {
        String url = String
                .format("%s/jch_guide/member/resetPassword.do", ShopConfiguration.getInstance()
                        .getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("phoneNO", phone);
        params.put("securityCode", captcha);
        params.put("newPwd", password);
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        callback.onSuccess("密码设置成功");
                    }
                });
    }

    /**
     * Reads memberId and mid from the cached user without a null check, so a user must be cached
     * first. The contactInfo param is always sent as an empty string.
     */
    public void favorite(Product product, String desc, final FavoriteCallback callback) {
        String url = String
                .format("%s/jch_guide/personCenter/orderappoint/insertOrderAppointment.do",
                        ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        User u = ApplicationDelegate.getInstance().getUser();
        params.put("memberId", u.getMemberId());
        params.put("mid", String.valueOf(u.mid));
        params.put("type", String.valueOf(product.getGoodsType()));
        params.put("momey", String.valueOf(product.marketPrice));
        params.put("goodsId", String.valueOf(product.goodsId));
        params.put("goodsName", String.valueOf(product.goodsName));
        params.put("goodsUrl", String.valueOf(product.getSmallImageUrl()));
        params.put("contactInfo", String.valueOf(""));
        params.put("source", desc);
        // oldBarCode and goodsAmount are added only when oldBarCode is non-empty, and lightListStr
        // only inside that branch, so it is never sent without oldBarCode.
        if(!TextUtils.isEmpty(product.oldBarCode)){
            params.put("oldBarCode",product.oldBarCode);
            params.put("goodsAmount",String.valueOf(product.payAmount));
            if(!TextUtils.isEmpty(product.lightListStr)){
                params.put("lightListStr",product.lightListStr);
            }
        }
        Log.e("debug", "favorite: "+params.toString() );
        // The callback receives a fixed success message rather than anything parsed from the body.
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        callback.onSuccess("提单成功");
                    }
                });
    }

    /**
     * Sends an empty param map; optInt yields 0 when notReadCounts is missing, so the callback
     * always gets a count on a parsed response.
     */
    public void getUnreadMsgCount(final UnreadMessageCountCallback callback) {
        String url = String.format("%s/jch_guide/member/loadNotReadMessageCount.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        JSONObject json = new JSONObject(body);
                        int count = json.optInt("notReadCounts");
                        callback.onCountFetch(count);
                    }
                });
    }

    public void getMessages(int page, final MessagesCallback callback) {
        String url = String.format("%s/jch_guide/member/loadNotReadMessageList.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("pageNo", String.valueOf(page));
        // Page size is fixed at 20, so callers page by incrementing page alone.
        params.put("pageSize", String.valueOf(20));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        // The whole body is parsed as the message list, unlike getAddressByUserId
                        // which reads a named field first.
                        List<Message> messageList = JsonUtils.parseJson2List(body, Message.class);
                        Message[] messages = null;
                        // The list is copied into an array of the same size, so three parsed
                        // messages give a three-element array, while a null or empty list leaves
                        // messages null.
                        if (messageList != null && messageList.size() > 0) {
                            messages = new Message[messageList.size()];
                            for (int i = 0; i < messageList.size(); i++) {

                                messages[i] = messageList.get(i);
                            }
                        }
                        callback.onMessageFetch(messages);
                    }
                });
    }

    /**
     * A request with no result reporting: CallbackHandler gets null, and the overridden onResponse
     * does nothing, not even super.onResponse. String.valueOf sends a null orderNo as the text
     * null.
     */
    public void readMessage(String orderNo) {
        String url = String.format("%s/jch_guide/member/initOrderMessge.do", ShopConfiguration.getInstance()
                .getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("orderNo", String.valueOf(orderNo));
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(null) {
                    @Override
                    public void onResponse(String body) throws JSONException {

                    }
                });
    }
    /**
     * Posts no params and hands the parsed VersionInfo to the callback.
     */
    public void getAppVersion(final VersionCallBack callback){
        String url = String.format("%s/jch_guide/version/getAppStoneVesion.do",
                ShopConfiguration.getInstance().getWebServiceHost(true));
        URLGenerator urlGenerator = new URLGenerator(url);
        Map<String, String> params = new LinkedHashMap<String, String>();
        sendPOSTRequestWithParameters(urlGenerator.getURL(), params, urlGenerator.getHeaders(),
                new CallbackHandler(callback) {
                    @Override
                    public void onResponse(String body) throws JSONException {
                        super.onResponse(body);
                        VersionInfo versionInfo = (VersionInfo) JsonUtils.parseJson2Obj(body, VersionInfo.class);
                        callback.onVersionFetch(versionInfo);
                    }
                    @Override
                    public void onFailure(Call call, IOException ex) {
                        super.onFailure(call, ex);
                    }
                });

    }

}
