/*
 * Opens the Unicorn customer-service chat with the current user's avatar, display name and an
 * optional product card. startConsultService checks that the service is available and, if it is
 * not, shows a one-button dialog. If it is, setCustomerAvatar and setUserNickname push the user's
 * details into the SDK before the chat screen opens.
 */
package com.ralrelia.jewelryshopper.qiyu;

import android.content.Context;
import android.text.TextUtils;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.util.Util;
import com.ralrelia.jewelryshopper.widget.SingleChoiceDialog;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerServiceHandler {

    public static void startConsultService(Context context, String takeTitle, String mainTitle, ProductDetail productDetail) {
        MobclickAgent.onEvent(context, "service_custom");
        if (!Unicorn.isServiceAvailable()) {
            String content;
            // The dialog text depends on the cause: no network gets a retry prompt, otherwise the
            // service itself is reported unavailable.
            if (!Util.isNetworkAvailable(context)) {
                content = "网络状况不佳，请重试!";
            } else {
                content = "当前客服服务不可用,请稍后再试!";
            }
            String btnOkText = context.getString(R.string.label_i_know);
            SingleChoiceDialog.getInstance(context).showDialog(content,null,btnOkText,null);
        } else {
            setCustomerAvatar();
            ConsultSource consultSource = new ConsultSource(takeTitle, mainTitle, null);
            consultSource.productDetail = productDetail;
            setUserNickname();
            Unicorn.openServiceActivity(context, "星河客服", consultSource);
        }
    }

    /**
     * 设置客服头像（用户：个人头像；客服：默认）
     */
    public static void setCustomerAvatar() {
        YSFOptions ysfOptions = ApplicationDelegate.getInstance().ysfOptions();
        UICustomization uiCustomization = ysfOptions.uiCustomization;
        // Existing UI settings are kept and only rightAvatar is replaced; a new UICustomization is
        // made only when none is set.
        if (uiCustomization == null) {
            uiCustomization = new UICustomization();
        }

        String avatar = ApplicationDelegate.getInstance().getUser().getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            avatar = String.format("drawable://%s", R.mipmap.ic_default_avatar);
        }

        uiCustomization.rightAvatar = avatar;
        ysfOptions.uiCustomization = uiCustomization;
        Unicorn.updateOptions(ysfOptions);
    }

    /**
     * 用于设置用户的自定义昵称信息并更新
     */
    public static void setUserNickname() {
        YSFUserInfo userInfo = new YSFUserInfo();
        String userNikeName = getName();

        JSONArray array = null;
        // If anything here throws, the exception is ignored and Unicorn.setUserInfo is not called.
        try {
            JSONObject nicknameObject = new JSONObject();
            nicknameObject.put("key", "real_name");
            nicknameObject.put("value", userNikeName);
            array = new JSONArray();
            array.put(nicknameObject);
            String userId = String.valueOf(ApplicationDelegate.getInstance().getUser().userId);
            // The SDK user id is the string hash of the app user id, so userId 123 becomes
            // "123".hashCode() = 48690.
            userInfo.userId = String.valueOf(userId.hashCode());
            userInfo.data = array.toString();
            Unicorn.setUserInfo(userInfo);
        } catch (Exception e) {

        }
    }

    /**
     * @return 名字 -- 品牌 - 店铺名 - 昵称
     */
    public static String getName() {
        User mUser = ApplicationDelegate.getInstance().getUser();
        if (mUser != null) {
            // Shop name A and nickname B give 星河-A-B.
            return String.format("星河-%s-%s",  mUser.shopName,  mUser.getNickname());
        } else {
            return "未知";
        }
    }
}
