/*
 * Holds shared constants: integer codes for goods, categories, pushes, payments and order tabs,
 * plus string keys for bundles, broadcast actions, intent extras and analytics event ids. Other
 * classes compare against these values or store them, so the literal values matter more than the
 * constant names. Renaming a constant is a local change. Changing a value breaks every reader that
 * stored or compared the old literal. Several groups reuse the same small integers, so a number
 * only means something within the field it was read from.
 */
package com.ralrelia.jewelryshopper.util;

public class Constants {
    /**
     * Notification action codes 1 and 2; distinct only within this pair.
     */
    public static final int NOTIFICATION_ACTION_SHOW = 1;
    public static final int NOTIFICATION_ACTION_CLICK = 2;

    /**
     * Goods types take the values 1 through 4. Category types below use 6 and 10, a separate
     * numbering, so a goods type must never be passed where a category type is expected.
     */
    public static final int GOODS_TYPE_PROMOTION = 1;
    public static final int GOODS_TYPE_RECOMMENDATION = 2;
    public static final int GOODS_TYPE_PRE_SOLD = 3;
    public static final int GOODS_TYPE_PATCH_PRODUCT = 4;

    public static final int CATEGORY_TYPE_RECOMMENDATION = 6;
    public static final int CATEGORY_TYPE_PATCH_PRODUCT = 10;

    /**
     * Upper bounds used for display and filtering; MAX_MESSAGE_COUNT is 99, so counts above it are
     * meant to be capped.
     */
    public static final int MAX_MESSAGE_COUNT = 99;
    public static final int MAX_PRICE = 50000;

    public static final int REQ_YIJIPAY = 88;

    public static final String BUNDLE_KEY_NUMBER = "number";
    public static final String BUNDLE_KEY_MONEY = "money";//金额
    public static final String BUNDLE_KEY_TAB = "tab";
    /**
     * These three keys carry a package-style prefix while the others are short words; keys only
     * need to be unique among the extras put into the same Bundle.
     */
    public static final String BUNDLE_KEY_DATA = "com.ralrelia.jewelryshop.Data";
    public static final String BUNDLE_KEY_CATEGORY = "com.ralrelia.jewelryshop.Category";
    public static final String BUNDLE_KEY_FILTER_ITEM = "com.ralrelia.jewelryshop.FilterItem";
    public static final String BUNDLE_KEY_TRANSLUCENT = "translucent";
    public static final String BUNDLE_KEY_TYPE = "type";
    public static final String BUNDLE_KEY_BOOLEAN = "boolean";
    public static final String BUNDLE_KEY_FULLSCREEN = "FULLSCREEN";
    /**
     * The constant name and its string value read differently; always reference it by constant so
     * the sender and the reader agree.
     */
    public static final String BUNDLE_KEY_COMMISSION_NOT_VISIBLE = "commission_visible";
    public static final String BUNDLE_KEY_CAPTCHA = "captcha";

    public static final String BUNDLE_KEY_SEARCH_KEY = "searchKey";

    /**
     * Modes 1 and 2 let one password screen serve both the registration flow and the recovery
     * flow.
     */
    public static final int SETTING_REGISTRATION_PASSWORD = 1;
    public static final int SETTING_FINDING_PASSWORD = 2;

    /**
     * -1 lies outside every positive code range in this class, so it can mark "no value" for any
     * of them.
     */
    public static final int INVALID_FLAGS = -1;

    //客户已完成的类型
    public static final  int INCOME_TYPE_CHECKOUTED  = 2;
    //客户订单中未完成的类型
    public static final  int INCOME_TYPE_UNCHECKOUTED  = 3;

    public static final int TIME_INTERVAL = 1000;
    public static final int IMAGE_SLIDING_TIME_INTERVAL = 3500;

    public static final int MAX_PATCH_PRODUCT_COUNT = 7;

    public static final String ACTION_RECEIVE_MESSAGE = "receiveMessage";
    public static final String ACTION_REFRESH_NOTIFICATION = "refreshNotification";

    public static final String ACTION_START_NOTIFICATION = "startNotification";
    public static final String ACTION_XG_NOTIFICATION = "XGNotification";
    public static final String ACTION_SHOWDAILY_TASKINFO = "ACTION_SHOWDAILY_TASKINFO";

    public static final String ACTION_NAVIGATE_TO_LOGIN_PAGE = "NavigateToLoginPage";

    /**
     * Payer codes: 0 and 1, with 0 meaning self.
     */
    public static final int PAID_BY_SHOPPER = 1;
    public static final int PAID_BY_SELF = 0;

    public static final int PAY_TYPE_EXCHANGE_CREDIT = 1;

    /**
     * Push types 1 to 6 overlap numerically with PUSH_PAGE 1 to 3; a 2 is a pay-by-another notice
     * as a push type but a product detail page as a push page.
     */
    public static final int PUSH_TYPE_RECOMMEND_PRODUCTS = 1;
    public static final int PUSH_TYPE_PAY_BY_ANOTHER_NOTICE = 2;
    public static final int PUSH_TYPE_STATE_CHANGED = 3;
    public static final int PUSH_TYPE_FAVORITE_PRODUCT = 4;
    public static final int PUSH_TYPE_NEW_PRODUCT = 5;
    public static final int PUSH_TYPE_NAVIGATE_TO_PAGE = 6;

    public static final int PUSH_PAGE_WEB  = 1;
    public static final int PUSH_PAGE_PRODUCT_DETAIL = 2;
    final public static int PUSH_PAGE_ORDER_DETAIL = 3;

    /**
     * The tab indices are declared out of numeric order: unpaid 1, not received 2, received 3,
     * closed 4.
     */
    public static final int INDEX_OF_UNPAID_ORDER = 1;
    public static final int INDEX_OF_RECEIVED_ORDER = 3;
    public static final int INDEX_OF_NOT_RECEIVED_ORDER = 2;
    public static final int INDEX_OF_CLOSED_ORDER = 4;


    /**
     * Intent extra keys whose values equal their own names.
     */
    public static final String EXTRA_IDENTIFIER = "EXTRA_IDENTIFIER";
    public static final String EXTRA_SELF_IDENTIFIER ="EXTRA_SELF_IDENTIFIER";

    public static final String LIVE_IS_RECEIVER = "isReceiver";

    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    //event id
    //1.礼包首页
    public static final String EVENT_HOME_FIND_GOODS = "home_Find_goods";//找货
    /**
     * Event ids are sent as plain strings, so their spelling and case must stay exactly as
     * written.
     */
    public static final String EVENT_HOME_GOODS_IN_STOCKS = "home_Goods_in_stock";//有货
    public static final String EVENT_HOME_BANNER = "home_banner";//广告

    //2.礼包新品
    public static final String EVENT_NEW_GOODS_CLICK_COMMODITY = "new_goods_Click_commodity";

    //3.商品详情
    public static final String EVENT_COMMODITY_DETAILS_T1 = "Commodity_details_T1";
    public static final String EVENT_COMMODITY_DETAILS_T2 = "Commodity_details_T2";
    public static final String EVENT_COMMODITY_DETAILS_ORDER = "Commodity_details_Order";

    //4.抢购页面
    public static final String EVENT_PANIC_BUYING_MORE = "Panic_buying_More";//更多
    public static final String EVENT_PANIC_BUYING_CLICK_COMMODITY = "Panic_buying_Click_commodity";//最近购买栏点击商品

    //5.推送到模块点击
    public static final String EVENT_CLICK_COMMODITY = "click_commodity";//商品点击

    //6.佣金规则页面
    public static final String EVENT_BUTTON_COMMISSION = "Button_Commission";//佣金规则按钮

    //7.消息中心
    public static final String EVENT_BUTTON_MINE = "Button_mine";//我的按钮

    //8.分享
    public static final String EVENT_SHARE_CIRCLE_OF_FRIENDS = "share_Circle_of_friends";//分享到朋友圈
    public static final String EVENT_SHARE_FRIENDS = "share_friends";//分享到好友

    //9.礼包分类
    public static final String EVENT_CLASSIFICATION_SHOUL = "classification_shoul";//寿礼
    /**
     * The classification event ids use pinyin abbreviations of category names; the trailing
     * comments give each category.
     */
    public static final String EVENT_CLASSIFICATION_XIANGL = "classification_xiangl";//项链
    public static final String EVENT_CLASSIFICATION_SHOUZ = "classification_shouz";//手镯
    public static final String EVENT_CLASSIFICATION_GAOD = "classification_gaod";//高定
    public static final String EVENT_CLASSIFICATION_JIEZ = "classification_jiez";//戒指
    public static final String EVENT_CLASSIFICATION_ERS = "classification_ers";//耳饰
    public static final String EVENT_CLASSIFICATION_BAIWJ = "classification_baiwj";//摆件
    public static final String EVENT_CLASSIFICATION_GUAJ = "classification_guaj";//挂件
}
