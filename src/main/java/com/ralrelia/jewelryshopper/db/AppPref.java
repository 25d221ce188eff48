/*
 * Static wrapper around one private SharedPreferences file named after the app package, storing
 * flags, the JSON-serialized user and default address, and encoded login details. init must run
 * first; until then every write is skipped and reads return null, false or 0. Setters go through
 * the addConfigInfo overloads, which commit synchronously. Getters go through the get helpers with
 * their defaults. User-related keys are built from ShopConfiguration's shop user value.
 */
package com.ralrelia.jewelryshopper.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.Address;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.util.JsonUtils;

public class AppPref {
    private static final String TAG = "AppPref";
    private static final String PREFERENCE_KEY_DEFAULT_ADDRESS = "default_address";
    private static final String PREFERENCE_KEY_IS_ONLINE = "is_online";
    public static final String PREFERENCE_KEY_GUIDE = "PREFERENCE_KEY_NORMAL_GUIDE_3";
    public static final String PREFERENCE_KEY_SHOW_COMMISSION = "SHOW_COMMISSION";
    /**
     * Key template: callers fill %s with String.format, giving one search-history key per value.
     */
    public static final String PREFERENCE_KEY_SEARCH_HISTORY = "SEARCH_HISTORY_%s";
    /**
     * 红包存储
     */
    public static final String PREFERENCE_KEY_RED_PACK = "RED_PACK";

    /**
     * 首次启动标记
     */
    public static final String IS_NEW_INSTALL = "IS_NEW_INSTALL";

    /**
     * 进入行情时引导
     */
    public static final String IS_FIRST_MARKET_GUIDE = "IS_FIRST_MARKET_GUIDE";


    /**
     * 价格提示是否已显示过
     */
    public static final String IS_FIRST_PRICE_TIPS_SHOW = "IS_FIRST_PRICE_TIPS_SHOW";


    /**
     * 是否开启音效
     */
    public static final String IS_SPEAKER_ON = "is_speaker_on";

    /**
     * 营销插件引导
     */
    public static final String IS_FIRST_PROMOTION = "IS_FIRST_PROMOTION_GUIDE";

    /**
     * 是否忽略升级提示
     */
    public static final String IS_IGNORE_UPDATE = "IS_IGNORE_UPDATE";

    /**
     * 标记是否有收藏的商品存在
     */
    public static final String FAVORITE_PRODUCT_EXISTED = "favoriteProductExisted";

    /**
     * Null until init runs. isInit guards each access except getIntegerValue, which checks the
     * field directly.
     */
    private static SharedPreferences mShareConfig;

    public AppPref() {
    }

    public static void init(Context context) {
        // MODE_PRIVATE file named by the package name, so every key here shares one namespace.
        mShareConfig = context.getSharedPreferences(
                context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    /**
     * 是否已初始化SharedPreferences
     *
     * @return <li>true 已经初始化</li>
     * <li>false 未初始化</li>
     */
    private static boolean isInit() {
        return mShareConfig != null;
    }

    /**
     * 保存红包
     */
    public static void saveRedPack(String redPack) {
        addConfigInfo(PREFERENCE_KEY_RED_PACK, redPack);
    }


    public static void setDefaultAddress(String defaultAddress) {
        addConfigInfo(PREFERENCE_KEY_DEFAULT_ADDRESS, defaultAddress);
    }

    public static Address getDefaultAddress() {
        String address = getStringByKey(PREFERENCE_KEY_DEFAULT_ADDRESS);
        // An absent key reads as "", so an address that was never set, or one saved as an empty
        // string, gives null instead of being parsed.
        return TextUtils.isEmpty(address) ? null : (Address) JsonUtils.parseJson2Obj(address, Address.class);
    }

    /**
     * 是否有收藏的商品存在
     */
    public static boolean isFavoriteProductExisted() {
        return getBooleanByKey(FAVORITE_PRODUCT_EXISTED);
    }

    /**
     * 保存是否有收藏的商品存在
     */
    public static void setFavoriteProductExisted(boolean favoriteProductExisted) {
        addConfigInfo(FAVORITE_PRODUCT_EXISTED, favoriteProductExisted);
    }

    /**
     * 是否开启音效，默认开启
     */
    public static boolean isSpeakerOn() {
        return getBooleanByKey(IS_SPEAKER_ON, true);
    }

    /**
     * 保存是否开启音效
     */
    public static void setSpeakerOn(boolean isOn) {
        addConfigInfo(IS_SPEAKER_ON, isOn);
    }

    /**
     * 用户是否在线
     */
    public static boolean isOnline() {
        return getBooleanByKey(PREFERENCE_KEY_IS_ONLINE);
    }

    /**
     * 保存用户是否在线
     */
    public static void setOnline(boolean isOnline) {
        addConfigInfo(PREFERENCE_KEY_IS_ONLINE, isOnline);
    }

    /**
     * 保存用户
     */
    public static void saveUser(User user) {
        if (user != null) {
            String json = JsonUtils.parseObj2Json(user);
            // The key is the shop user value from ShopConfiguration, so each such value has its
            // own stored entry.
            addConfigInfo(ShopConfiguration.getInstance().getShopUser(), json);
        } else {
            // Storing "" instead of removing the key makes getUser return null, because it skips
            // empty strings.
            addConfigInfo(ShopConfiguration.getInstance().getShopUser(), "");
        }
    }


    public static void saveUserLoginInfo(String accountId, String pwd) {
        // The stored form is Base64 of "accountId,pwd": for example, accountId a and pwd b give
        // the text "a,b" before encoding. Base64.DEFAULT ends its output with a newline, which the
        // trim in addConfigInfo removes; decoding works either way. The key is "last_" followed by
        // the shop user value.
        String loginInfo = Base64.encodeToString(String.format("%s,%s", accountId, pwd).getBytes(), Base64.DEFAULT);
        addConfigInfo(String.format("last_%s", ShopConfiguration.getInstance().getShopUser()), loginInfo);
    }

    /**
     * Returns the joined "accountId,pwd" text for the caller to split. It is null only before
     * init, and empty when nothing was saved, because getStringByKey yields "" for absent keys.
     */
    public static String getLoginInfo() {
        String loginInfo = getStringByKey(String.format("last_%s", ShopConfiguration.getInstance().getShopUser()));
        String accountInfo;
        if (loginInfo == null) {
            accountInfo = null;
        } else {
            accountInfo = new String(Base64.decode(loginInfo, Base64.DEFAULT));
        }

        return accountInfo;
    }

    /**
     * 获取用户
     */
    public static User getUser() {
        User user = null;
        String existedUser = getStringByKey(ShopConfiguration.getInstance().getShopUser());
        if (!TextUtils.isEmpty(existedUser)) {
            user = (User) JsonUtils.parseJson2Obj(existedUser, User.class);
        }

        return user;
    }

    /**
     * 是否首次启动
     */
    public static boolean isFirstInstall() {
        // Reading and then writing true makes this return true only on the first call ever; every
        // later call returns false, even within the same launch. Example: the first call reads
        // false, stores true and returns true.
        boolean b = getBooleanByKey(IS_NEW_INSTALL);
        addConfigInfo(IS_NEW_INSTALL, true);

        return !b;
    }

    /**
     * 判断是否第一次进入行情
     */
    public static boolean isFirstMarketGuide() {
        // Nothing here sets this key or the two similar guide keys below. Each one stays true
        // until true is stored under its key through addConfigInfo.
        boolean b = getBooleanByKey(IS_FIRST_MARKET_GUIDE);
        return !b;
    }

    /**
     * 判断是否第一次显示营销插件引导
     */
    public static boolean isFirstPromotionGuide() {
        boolean b = getBooleanByKey(IS_FIRST_PROMOTION);
        return !b;
    }

    /**
     * 判断是否第一次显示价格提示
     */
    public static boolean isFirstPriceTipsShow() {
        boolean b = getBooleanByKey(IS_FIRST_PRICE_TIPS_SHOW);
        return !b;
    }

    /**
     * 是否显示佣金，默认显示
     */
    public static boolean isCommissionShow() {
        return getBooleanByKey(PREFERENCE_KEY_SHOW_COMMISSION, true);
    }

    /**
     * 添加配置信息
     */
    public static void addConfigInfo(String key, String value) {
        if (isInit()) {
            SharedPreferences.Editor conEdit = mShareConfig.edit();
            // Key and value are both trimmed, so " x " is stored as "x", and a null value throws
            // NullPointerException at trim. commit writes synchronously and its result is ignored.
            conEdit.putString(key.trim(), value.trim());
            conEdit.commit();
        }
    }

    public static void addConfigLongInfo(String key, Long value) {
        if (isInit()) {
            SharedPreferences.Editor conEdit = mShareConfig.edit();
            // putLong unboxes value, so a null Long throws NullPointerException; the same holds
            // for the Long overload of addConfigInfo.
            conEdit.putLong(key, value);
            conEdit.commit();
        }
    }

    /**
     * 添加配置信息
     */
    public static void addConfigInfo(String key, boolean info) {
        if (isInit()) {
            SharedPreferences.Editor conEdit = mShareConfig.edit();
            conEdit.putBoolean(key, info);
            conEdit.commit();
        }
    }

    /**
     * 添加配置信息
     */
    public static void addConfigInfo(String key, Long value) {
        if (isInit()) {
            SharedPreferences.Editor conEdit = mShareConfig.edit();
            conEdit.putLong(key, value);
            conEdit.commit();
        }
    }

    /**
     * 添加配置信息
     */
    public static void addConfigInfo(String key, int value) {
        if (isInit()) {
            SharedPreferences.Editor conEdit = mShareConfig.edit();
            conEdit.putInt(key, value);
            conEdit.commit();
        }
    }

    /**
     * 根据key值获取保存的信息
     */
    public static String getStringByKey(String key) {
        String value = null;
        if (isInit()) {
            // Absent keys give "", so null here means init has not run.
            value = mShareConfig.getString(key, "");
        }

        return value;
    }

    /**
     * 根据key找到保存的值
     */
    public static Long getLongValue(String key) {
        Long value = null;
        if (!TextUtils.isEmpty(key) && isInit()) {
            // Returns null when the key is empty or init has not run, and 0 when the key was never
            // stored.
            value = mShareConfig.getLong(key, 0);
        }

        return value;
    }

    /**
     * 根据Key找到值
     */
    public static int getIntegerValue(String key) {
        int value = 0;
        if (!TextUtils.isEmpty(key) && mShareConfig != null) {
            value = mShareConfig.getInt(key, 0);
        }

        return value;
    }

    /**
     * 根据Key找到值
     */
    public static boolean getBooleanByKey(String key) {
        boolean value = false;
        if (!TextUtils.isEmpty(key) && isInit()) {
            value = mShareConfig.getBoolean(key, false);
        }

        return value;
    }

    /**
     * 根据Key找到值
     */
    public static boolean getBooleanByKey(String key, boolean defaultValue) {
        // Before init this returns false, not defaultValue: isSpeakerOn, for example, reads false
        // until init runs even though its default is true.
        boolean value = false;
        if (!TextUtils.isEmpty(key) && isInit()) {
            value = mShareConfig.getBoolean(key, defaultValue);
        }

        return value;
    }

    /**
     * remove key
     */
    public static boolean remove(String key) {
        // Returns the commit result, or false before init.
        return isInit() ? mShareConfig.edit().remove(key).commit() : false;
    }
}
