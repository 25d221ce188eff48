/*
 * Holds one order as public fields and works out display values from them. Image URLs fall back to
 * imgUrl. Commission amounts and payment-method codes become text. mailType decides which set of
 * recipient fields the addressee getters return. The commission texts read string resources
 * through ApplicationDelegate.
 */
package com.ralrelia.jewelryshopper.model;

import android.app.Application;
import android.text.TextUtils;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;

import java.io.Serializable;

/**
 * 订单
 */

public class ProductOrder implements Serializable {

    /**
     * ORDER_STATE_ALL is -1 and matches no single state. The other numbers do not follow the order
     * of the listing; for example, CLOSED is 7 and FINISHED is 8.
     */
    public static final int ORDER_STATE_ALL = -1;
    public static final int ORDER_STATE_CANCELED = 1;
    public static final int ORDER_STATE_UNPAID = 0;

    public static final int ORDER_STATE_PAID = 2;
    public static final int ORDER_STATE_SHIPPED = 3;
    public static final int ORDER_STATE_RECEIVED = 4;
    public static final int ORDER_STATE_RETURNED = 5;
    public static final int ORDER_STATE_REFUND = 6;
    public static final int ORDER_STATE_FINISHED = 8;
    public static final int ORDER_STATE_CLOSED = 7;
    public static final int ORDER_STATE_NOT_RECEIVED=9;
    public String orderId;//订单编号
    public String orderMainId;
    public int orderState;//订单状态
    public String size;//商品尺寸
    public String goodsName;//商品名字
    public String color;//商品颜色
    public String imgUrl;//商品图片
    public long orderCreateTime;//订单创建时间
    public String orderName; //主订单名字
    public long serverTime;//服务器时间
    public long lastElapsedRealtime;
    public String addresseeAddress;//收件人地址
    public String addresseeName;//收件人名字
    public String addresseePhone;//收件人电话号码
    public String[] middleImageUrls;
    public String[] smallImageUrls;
    public String buyerMessage;
    public String nickname;
    public String headimgurl;
    public String subDescription;
    public String memberId;
    public double orderMomey;
    public String clerkName;
    public String clerkPhone;
    public int qgFlag;
    public int goodType;
    public String orderStateStr;//订单显示状态
    public double empCommision;
    public long expiredTime;//订单过期时间
    public String goodsCode;
    public String o2oAddresseeAddress;//零售和批发收货地址
    public String o2oAddresseeName;//零售和批发收货人
    public String o2oAddresseePhone;//零售和批发收货电话
    public int paymentTag;
    public int mailType;
    public int payType;
    public String payTypeName;
    public String createTimeStr;
    public String gid;
    public  int source;
    public int amount;//购买数量

    public  int activeModeRank;//1:非活动价、2:普通活动状、3:高级活动
    public  int activePriceCuihua;//活动价格剩余时间
    public  int activeDiscountCuihua;//折扣活动剩余时间

    public boolean isPanicProduct() {
        return qgFlag == 1;
    }
    /**
     * True for ranks 1, 2 and 3, the same test as Product.isActivity.
     */
    public  boolean isActivity(){
        if (activeModeRank == 1 || activeModeRank == 2 ||activeModeRank == 3){
            return true;
        }
        return false;
    }


    public int getOrderState() {
        return orderState;
    }

    /**
     * There is no full-size image array here, so a missing or empty first middle image falls
     * straight back to imgUrl.
     */
    public String getMiddleImageUrl() {
        String path = null;
        if (middleImageUrls != null && middleImageUrls.length > 0) {
            path = middleImageUrls[0];
        }
        if (TextUtils.isEmpty(path)) {
            path = imgUrl;
        }
        return path;
    }

    /**
     * Uses the first small image, then the getMiddleImageUrl chain.
     */
    public String getSmallImageUrl() {
        String path = null;
        if (smallImageUrls != null && smallImageUrls.length > 0) {
            path = smallImageUrls[0];
        }
        if (TextUtils.isEmpty(path)) {
            path = getMiddleImageUrl();
        }
        return path;
    }

    /**
     * Returns an empty string only when both color and size are empty. Otherwise both go through
     * "%s %s", so color "red" with an empty size gives "red " with a trailing space.
     */
    public String getDescription() {
        return TextUtils.isEmpty(color) && TextUtils.isEmpty(size) ? ""
                : String.format("%s %s", color,size);
    }

    public String getEmpCommissionText() {
        Application application = ApplicationDelegate.getInstance().getApplication();
        return String.format(application.getString(R.string.label_commission_money),empCommision);
    }

    /**
     * Divides empCommision by 100 before formatting, so 1250 is formatted as 12.5;
     * getEmpCommissionText formats the value unchanged.
     */
    public String getEmpCommissionTextForCent() {
        Application application = ApplicationDelegate.getInstance().getApplication();
        return String.format(application.getString(R.string.label_commission_money),empCommision / 100);
    }

    /**
     * Maps payType codes to fixed labels. The multi-digit codes 71, 72, 731 and 732 are separate
     * cases, and any code not listed, including 0, keeps the default 其他方式.
     */
    public  String getPayTypeText(){
        String  result = "其他方式";
        switch(payType) {
            case 1:
                result = "微信支付";
                break;
            case 2:
                result = "支付宝支付";
                break;
            case 3:
                result = "人工转账支付";
                break;
            case 4:
                result = "易极付支付";
                break;
            case 5:
                result = "换货额度支付";
                break;
            case 6:
                result = "在店销售线下支付";
                break;
            case 71:
                result = "额度支付";
                break;
            case 72:
                result = "现金支付";
                break;
            case 731:
                result = "换货额度+现金余额";
                break;
            case 732:
                result = "现金余额+换货额度";
                break;
            case 8:
                result = "易极付担保支付_微信支付子渠道";
                break;
        }
        return result;
    }
    /**
     * Returns 2 for source 1 and 1 for any other source, the same numbers as
     * Product.GOODS_TYPE_SELF and Product.GOODS_TYPE_CLOUD.
     */
    public  int getGoodType(){
        return source==1?2:1;
    }

    public boolean isSelfOrder() {
        return source == 1;
    }

    /**
     * mailType 0 counts as self pickup, and the three addressee getters then return the addressee
     * fields; any other mailType makes them return the o2o fields.
     */
    public boolean isSelfTake(){
        return mailType == 0;
    }

    public  String getAddresseeName(){
        return isSelfTake() ? addresseeName : o2oAddresseeName;
    }
    public  String getAddresseeAddress(){
        return isSelfTake() ? addresseeAddress : o2oAddresseeAddress;
    }

    public  String getAddresseePhone(){
        return isSelfTake() ? addresseePhone : o2oAddresseePhone;
    }
}
