/*
 * Holds one product record as plain public fields and works out display values from them. Image
 * URLs fall back from middle to full-size images and then to the single imgUrl. Prices are rounded
 * and formatted through application string resources. Sale, pre-sale, brand and stock states are
 * read from integer or string flags. Pre-sale refund notes are parsed on first request from
 * buyoutTagMsgYs and cached in preSaleRefundMsgs. The text getters reach the Application through
 * ApplicationDelegate, so that must be set up before they run.
 */
package com.ralrelia.jewelryshopper.model;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.util.JsonUtils;
import com.ralrelia.jewelryshopper.util.StringHelper;
import com.ralrelia.jewelryshopper.util.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {

    /**
     * These values are compared against getGoodsType(), which reports GOODS_TYPE_CLOUD when
     * goodType is 0 or negative.
     */
    public static final int GOODS_TYPE_CLOUD = 1;
    public static final int GOODS_TYPE_SELF = 2;

    public static final int MODULE_TYPE_RECOMMENDATION = 1;

    public static final int STATE_UNSALE = 0;//未售
    public static final int STATE_ON_SALE = 1;//在售

    public static final int PRODUCT_TYPE_FOR_NOT_SALE = 1;//非卖品
    public  static final int  SOURCE_TYPE_SELF=1;//自营

    public String goodsName;

    public int cartId;//购物车ID,主要用于删除购物车
    public String orderId;
    public long goodsId;
    public String goodsCode;
    public double weight;
    public double marketPrice;
    public long sellEndTime;
    /**
     * Kept as a string; getSellStartTime returns 0 for it unless StringHelper.isDigitsOnly accepts
     * it, in which case it is parsed as a long.
     */
    public String sellStartTime;
    public double costPrice;
    public String description;
    public String subDescription;
    public long lastElapsedRealtime;
    public String serverTime;
    public String shelvesTime;//上架时间
    public String size;
    public String color;
    public double platformPrice;
    public String otherInfo;
    public String seed;
    public String inlay;
    public double hostCommision;
    public String shape;
    public String marketPriceName;
    public String originalPrice;
    public String certType;
    /**
     * Only index 0 of each image array is read by the image getters; a missing array, an empty
     * array or an empty first entry all count as no image.
     */
    public String[] imageUrls;
    public String[] middleImageUrls;
    public String[] smallImageUrls;
    public String infoWebUrl;
    public String[] infoUrls;
    public String imgUrl;
    public int onShelf;
    public int saleOut;
    public int availableNum;
    public int payAmount;
    public String vendorName;
    public String searchTime;
    public int saleState;
    public int isCanBuy;
    public int moduleType;
    public String consultantName;
    public double empCommision;
    /**
     * A preformatted string shown as-is by getEmpCommissionTextForCent, whereas empCommision is
     * the number formatted by getEmpCommissionText.
     */
    public String empCommisionYuan;
    public int state;
    public int isTimeOut;

    /**
     * True only when isTimeOut is exactly 1; the default 0 and any other value count as not timed
     * out.
     */
    public boolean isAppointmentTimeOut() {
        return isTimeOut == 1;
    }

    public int returnedCount;
    public String returnedReason;
    public double returnedMoney;
    public String shareSource;
    public int buyNum;
    public String orderMainId;
    public int orderState;
    public int type;//type: 1：普通商品；2：预售商品(需要预付款预售)
    public String favoritesId;
    public int qgFlag;// 抢购商品标志：1抢购商品 0不是
    public int qgTimeFlag;// 抢购时间标志：1已开启 0未开启 2已抢完
    public String certificateNo;
    public int vendorId;
    public String salemanName;
    public String salemanPhone;
    public String submitTime;
    public double serviceFee;
    public String buyoutTag;
    public String buyoutTagMsg;
    public int goodsStatus;
    /**
     * 预售退货说明，JSON数组格式
     */
    public String buyoutTagMsgYs;
    public int goodType;//商品类型

    public int goodsAmount;//抢购商品抢购数量
    public String goodSource;//商品来源
    public int bargaining;//0：未砍价，1：砍价
    public String detailJson;//二级页面详情JsonArray格式数据
    public String appointId;
    public boolean isStateShow;//在我的砍价中是否显示状态

    public String firstCategoryName;
    public String secondCategoryName;
    public String thirdCategoryName;

    public long createTime;//点天灯时间

    public String shareMsg;
    public String shareTitle;
    public boolean isSelected;

    public int activeModeRank;//1:非活动价、2:普通活动状、3:高级活动
    public int activePriceCuihua;//活动价格剩余时间
    public int activeDiscountCuihua;//折扣活动剩余时间

    /**
     * True for ranks 1, 2 and 3, so rank 1, which isNoActivityPrice also reports, counts here too;
     * 0 and every other value give false.
     */
    public boolean isActivity() {
        if (activeModeRank == 1 || activeModeRank == 2 || activeModeRank == 3) {
            return true;
        }
        return false;
    }

    public boolean isNoActivityPrice() {
        return activeModeRank == 1;
    }

    public String[] compositeImageUrls;//合成图url

    public Product() {
    }

    /**
     * Requires both a brand product (goodsBrandTap equal to 1) and joiningTrader equal to 0.
     */
    public boolean isBrandUserTag() {
        return isBrandProduct() && joiningTrader == 0;
    }

    /**
     * Per-size stock entry for light-luxury products; isAvailable adds up the amount fields of
     * these entries.
     */
    public class LuxuryFilter implements Serializable {
        public String size;
        public int amount;
    }

    public String goodsType;//预售商品区分标记是普通预售（1）还是预售预约(2)的标记
    public String lightListStr;
    /**
     * Read by isAvailable only when lightFlag is 1.
     */
    public List<LuxuryFilter> lightList;
    public String lightName;
    public int lightFlag;
    public String lightKey = "size";
    public String oldBarCode;
    public String storeName;//店的名字
    public int joiningTrader;
    public int goodsBrandTap;

    public boolean isBrandProduct() {
        return goodsBrandTap == 1;
    }

    public boolean isPanicProduct() {
        return qgFlag == 1;
    }

    /**
     * Title and text pair for one pre-sale refund note, filled by JsonUtils from a JSON object in
     * getPreSaleRefundMsgs.
     */
    public class RefundMsg {
        public String title;
        public String msg;
    }

    /**
     * Cache for getPreSaleRefundMsgs; once it is non-null, it is returned without parsing
     * buyoutTagMsgYs again.
     */
    public RefundMsg[] preSaleRefundMsgs;
    public double supplyPrice;
    public String[] videoUrl;

    /**
     * 获取预售退货信息
     */
    public RefundMsg[] getPreSaleRefundMsgs() {
        // Parses only for pre-sale products (type 2), only while the cache is null, and only when
        // buyoutTagMsgYs is non-empty; in every other case the current cache, possibly null, is
        // returned.
        if (isPreSale() && preSaleRefundMsgs == null && !TextUtils.isEmpty(buyoutTagMsgYs)) {
            try {
                // A malformed string throws here before the cache is assigned, so the stack trace
                // is printed, null is returned, and the next call tries again.
                JSONArray jsonArray = new JSONArray(buyoutTagMsgYs);
                int length = jsonArray.length();
                preSaleRefundMsgs = new RefundMsg[length];
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // Each element is turned back into its JSON text and mapped onto a RefundMsg
                    // by JsonUtils.
                    preSaleRefundMsgs[i] = (RefundMsg) JsonUtils.parseJson2Obj(jsonObject.toString(), RefundMsg.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return preSaleRefundMsgs;
    }

    /**
     * Falls back in order: the first middleImageUrls entry, then the first imageUrls entry, then
     * imgUrl, moving on whenever the string is null or empty. For example, middleImageUrls {""}
     * with imageUrls {"a.jpg"} gives "a.jpg".
     */
    public String getMiddleImageUrl() {
        String path = null;
        if (middleImageUrls != null && middleImageUrls.length > 0) {
            path = middleImageUrls[0];
        }
        if (TextUtils.isEmpty(path)) {
            if (imageUrls != null && imageUrls.length > 0) {
                path = imageUrls[0];
            }
        }
        if (TextUtils.isEmpty(path)) {
            path = imgUrl;
        }
        return path;
    }

    /**
     * Returns the first full-size image, or imgUrl when that array is missing, is empty or starts
     * with an empty entry.
     */
    public String getImageUrl() {
        String path = null;
        if (imageUrls != null && imageUrls.length > 0) {
            path = imageUrls[0];
        }
        if (TextUtils.isEmpty(path)) {
            path = imgUrl;
        }
        return path;
    }


    /**
     * Compares the string goodsType with "2", so a null goodsType gives false.
     */
    public boolean isPreSaleAppointment() {
        return PRE_SALE_APPOINTMENT.equals(goodsType);
    }

    /**
     * Pre-sale depends only on the integer type field being 2, not on goodsType.
     */
    public boolean isPreSale() {
        return type == GOODS_PRESALE_AHEAD;
    }

    private final static int GOODS_PRESALE_AHEAD = 2;
    private final static String PRE_SALE_APPOINTMENT = "2";

    public boolean isLightLuxury() {
        return lightFlag == 1;
    }

    /**
     * Tries the first small image, then the whole getMiddleImageUrl chain, so the result can end
     * up being imgUrl.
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

    public boolean isVideo() {
        return videoUrl != null && videoUrl.length > 0;
    }

    /**
     * When isOnSale is true, formats getPrice with the label_money resource; otherwise returns the
     * not-for-sale label.
     */
    public String getPriceText() {
        Application application = ApplicationDelegate.getInstance().getApplication();
        return isOnSale() ? String.format(application.getString(R.string.label_money), getPrice())
                : application.getString(R.string.label_not_for_sale);
    }

    /**
     * Uses costPrice only when Util.isAuthJeweller() is true and costPrice is positive; otherwise
     * it uses marketPrice. The value is rounded to a whole number. For example, a jeweller with
     * costPrice 1234.5 gets 1235.0, and costPrice 0 falls back to marketPrice.
     */
    public double getPrice() {
        return Math.round(Util.isAuthJeweller() && costPrice > 0 ? costPrice : marketPrice);
    }

    /**
     * Unlike getPriceText, this formats the raw marketPrice, with no rounding and no cost-price
     * switch.
     */
    public String getMarketPrice() {
        Application application = ApplicationDelegate.getInstance().getApplication();
        return isOnSale() ? String.format(application.getString(R.string.label_money), marketPrice)
                : application.getString(R.string.label_not_for_sale);
    }

    /**
     * Rounded the same way as getPrice, so getTotalPrice adds two whole amounts.
     */
    public double getServiceFee() {
        return Math.round(serviceFee);
    }

    /**
     * Adds the rounded unit price and the rounded fee, then multiplies by payAmount. For example,
     * price 1235, serviceFee 20.4 and payAmount 2 give (1235 + 20) * 2 = 2510; a payAmount of 0
     * gives 0.
     */
    public double getTotalPrice() {
        return (getPrice() + getServiceFee()) * payAmount;
    }

    //退货
    public boolean isReturnable() {
        return true;
    }

    //换货
    public boolean isExchangeable() {
        // Matches "KH" ignoring case; a null buyoutTag gives false.
        return "KH".equalsIgnoreCase(buyoutTag);
    }

    //只提供换退货
    public boolean isReturn(){
        // True for every buyoutTag, including null, except "MD" in any case.
        return !"MD".equalsIgnoreCase(buyoutTag);
    }

    /**
     * Treats goodType 0 or negative as GOODS_TYPE_CLOUD, while isSelfProduct reads goodType
     * directly.
     */
    public int getGoodsType() {
        return goodType > 0 ? goodType :
                GOODS_TYPE_CLOUD;
    }

    public boolean isCloudProduct() {
        return getGoodsType() == GOODS_TYPE_CLOUD;
    }

    /**
     * Returns 0 when serverTime is null or is not accepted by StringHelper.isDigitsOnly; otherwise
     * returns its numeric value.
     */
    public long getServerTime() {
        return StringHelper.isDigitsOnly(serverTime) ? Long.parseLong(serverTime) : 0;
    }


    public long getSellStartTime() {
        return StringHelper.isDigitsOnly(sellStartTime) ? Long.parseLong(sellStartTime) : 0;
    }

    public double getEmpCommission() {
        return empCommision;
    }


    /**
     * Formats empCommision with the label_commission_money resource when isOnSale is true;
     * otherwise returns the fixed text 待定.
     */
    public String getEmpCommissionText() {
        Application application = ApplicationDelegate.getInstance().getApplication();
        return isOnSale() ? String.format(application.getString(R.string.label_commission_money), getEmpCommission())
                : "待定";
    }

    /**
     * Formats the preformatted empCommisionYuan string, not the number, after the yuan sign;
     * returns 待定 when the product is not on sale.
     */
    public String getEmpCommissionTextForCent() {
        return isOnSale() ? String.format("￥%s", empCommisionYuan)
                : "待定";
    }

    /**
     * Maps the stored AppPref.isCommissionShow setting to View.VISIBLE or View.GONE.
     */
    public int getCommissionVisibility() {
        return AppPref.isCommissionShow() ? View.VISIBLE : View.GONE;
    }

    /**
     * On sale unless isCanBuy is 1 or bargaining is 1. Both default to 0, so a new Product counts
     * as on sale. This result controls the price and commission texts.
     */
    public boolean isOnSale() {
        return isCanBuy != 1 && bargaining != 1;
    }

    public boolean isSelfProduct() {
        return goodType == GOODS_TYPE_SELF;
    }

    public boolean isOnSelf() {
        return onShelf == 1;
    }

    /**
     * 是否有货
     */
    public boolean isAvailable() {
        // A light-luxury product with a non-empty lightList is in stock when the per-size amounts
        // add up to more than zero; for example, amounts 0 and 2 total 2 and give true. Every
        // other case, including light luxury with a null or empty list, uses availableNum > 0.
        boolean flag = false;
        if(isLightLuxury() && (lightList != null && lightList.size() > 0)) {
            int total = 0;
            for(LuxuryFilter filter : lightList) {
                total += filter.amount;
            }
            flag = total > 0;
        } else {
            flag = availableNum > 0;
        }
        return flag;
    }

    public boolean isCollected() {
        // The literal string "null" is treated the same as an empty favoritesId.
        return !TextUtils.isEmpty(favoritesId) && !"null".equals(favoritesId);
    }

    @Override
    public String toString() {
        // Lists a subset of the fields, with arrays expanded through Arrays.toString.
        return "Product{" +
                "goodsName='" + goodsName + '\'' +
                ", goodsStatus=" + goodsStatus +
                ", goodsId=" + goodsId +
                ", imgUrl='" + imgUrl + '\'' +
                ", marketPrice=" + marketPrice +
                ", onShelf=" + onShelf +
                ", saleOut=" + saleOut +
                ", shelvesTime='" + shelvesTime + '\'' +
                ", imageUrls=" + Arrays.toString(imageUrls) +
                ", weight=" + weight +
                ", description='" + description + '\'' +
                ", color='" + color + '\'' +
                ", subDescription='" + subDescription + '\'' +
                ", seed='" + seed + '\'' +
                ", size='" + size + '\'' +
                ", middleImageUrls=" + Arrays.toString(middleImageUrls) +
                ", certType='" + certType + '\'' +
                ", otherInfo='" + otherInfo + '\'' +
                ", infoWebUrl='" + infoWebUrl + '\'' +
                ", infoUrls=" + Arrays.toString(infoUrls) +
                ", smallImageUrls=" + Arrays.toString(smallImageUrls) +
                ", availableNum=" + availableNum +
                ", shape='" + shape + '\'' +
                ", inlay='" + inlay + '\'' +
                ", payAmount=" + payAmount +
                ", vendorName='" + vendorName + '\'' +
                ", searchTime='" + searchTime + '\'' +
                ", consultantName='" + consultantName + '\'' +
                ", costPrice=" + costPrice +
                ", isSelected=" + isSelected +
                ", platformPrice=" + platformPrice +
                ", state=" + state +
                ", empCommision=" + empCommision +
                ", empCommisionYuan='" + empCommisionYuan + '\'' +
                ", hostCommision=" + hostCommision +
                ", goodsCode='" + goodsCode + '\'' +
                ", marketPriceName='" + marketPriceName + '\'' +
                ", supplyPrice=" + supplyPrice +
                ", videoUrl=" + Arrays.toString(videoUrl) +
                ", sellStartTime='" + sellStartTime + '\'' +
                ", sellEndTime=" + sellEndTime +
                ", serverTime='" + serverTime + '\'' +
                ", lastElapsedRealtime=" + lastElapsedRealtime +
                ", saleState=" + saleState +
                ", isCanBuy=" + isCanBuy +
                ", moduleType=" + moduleType +
                ", returnedCount=" + returnedCount +
                ", returnedReason='" + returnedReason + '\'' +
                ", returnedMoney=" + returnedMoney +
                ", shareSource='" + shareSource + '\'' +
                ", buyNum=" + buyNum +
                ", cartId=" + cartId +
                ", orderMainId='" + orderMainId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", orderState=" + orderState +
                ", firstCategoryName='" + firstCategoryName + '\'' +
                ", secondCategoryName='" + secondCategoryName + '\'' +
                ", thirdCategoryName='" + thirdCategoryName + '\'' +
                ", goodsAmount=" + goodsAmount +
                ", certificateNo='" + certificateNo + '\'' +
                ", vendorId=" + vendorId +
                ", salemanName='" + salemanName + '\'' +
                ", salemanPhone='" + salemanPhone + '\'' +
                ", submitTime='" + submitTime + '\'' +
                ", serviceFee=" + serviceFee +
                ", buyoutTag='" + buyoutTag + '\'' +
                ", buyoutTagMsg='" + buyoutTagMsg + '\'' +
                ", goodSource='" + goodSource + '\'' +
                ", goodType=" + goodType +
                ", detailJson='" + detailJson + '\'' +
                ", shareMsg='" + shareMsg + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", createTime=" + createTime +
                ", bargaining=" + bargaining +
                ", serviceDommain='" + serviceDommain + '\'' +
                ", serviceDommainShort='" + serviceDommainShort + '\'' +
                ", compositeImageUrls=" + Arrays.toString(compositeImageUrls) +
                ", isStateShow=" + isStateShow +
                ", storeName='" + storeName + '\'' +
                ", originalPrice='" + originalPrice + '\'' +
                ", qgFlag=" + qgFlag +
                ", qgTimeFlag=" + qgTimeFlag +
                '}';
    }

    /**
     * Starts as SOURCE_TYPE_SELF (1), not 0.
     */
    public int source = SOURCE_TYPE_SELF;
    public String serviceDommain;
    public String serviceDommainShort;
    public Property[] detailJson2;

    /**
     * Title and value pair for one entry of detailJson2.
     */
    public class Property {
        public String title;
        public String value;
    }
}
