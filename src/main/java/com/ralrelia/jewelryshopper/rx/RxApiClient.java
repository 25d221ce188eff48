/*
 * Holds one Retrofit setup and the ScoreApi and TrainApi proxies made from it, and builds the form
 * parameters sent with requests. getPostQueryMap adds the user id and a timestamp to the caller's
 * parameters. It signs them with makeSign when a user is present and no sign was given, then adds
 * device fields that are not signed. makeSign and makeSignWithOutToken share one rule: join the
 * values in sorted key order, then take the MD5; only makeSign appends the user token.
 */
package com.ralrelia.jewelryshopper.rx;

import android.os.Build;
import android.text.TextUtils;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.SdkInit;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.util.MD5HashUtil;
import com.ralrelia.jewelryshopper.util.Util;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络层，创建并持有Retrofit接口实例
 */

public class RxApiClient {

    /**
     * Static, but set in the constructor, which Holder runs once.
     */
    private static Retrofit mRetrofit;

    private ScoreApi mScoreApi;

    private TrainApi mTrainApi;

    /**
     * The base URL gets a trailing slash because Retrofit rejects a base URL without one; the
     * ScoreApi paths are resolved against it.
     */
    public RxApiClient() {
        //retrofit 创建接口api实例
        mRetrofit = new Retrofit.Builder().client(SdkInit.getInstance().getOkHttpClient())//设置okhttp客户端
                .baseUrl(String.format("%s/", ShopConfiguration.getInstance().getWebServiceHost(true)))//设置服务器路径
                .addConverterFactory(GsonConverterFactory.create())//添加转换库，默认gson
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        mScoreApi = mRetrofit.create(ScoreApi.class);
        mTrainApi = mRetrofit.create(TrainApi.class);
    }

    /**
     * The holder class is loaded, and the client built, only on the first getInstance call, and
     * class initialization runs it once.
     */
    private static final class Holder{
        private static RxApiClient INSTANCE = new RxApiClient();
    }

    public static RxApiClient getInstance(){
        //线程安全的单例
        return Holder.INSTANCE;
    }

    public ScoreApi getScoreApi() {
        return mScoreApi;
    }

    public TrainApi getTrainApi() {
        return mTrainApi;
    }

    /**
     * 增加统一参数并且签名的逻辑
     * @param originMap 经典传递的参数
     * @return 附带了userId,timestamp,sign这些字段的参数
     */
    public Map<String, String> getPostQueryMap(Map<String, String> originMap) {
        //最终输出的参数
        Map<String, String> totalPostQueryMap = new HashMap<>();
        //增加userId和tiemstamp后的参数
        if(originMap != null) {
            //尝试从程序中拿到user，此处user可能为null
            User user = ApplicationDelegate.getInstance().getUser();
            if(user != null) {
                //如果user不为空，则注入timestamp和userId
                originMap.put("timestamp", String.valueOf((new Date()).getTime()));
                originMap.put("userId", String.valueOf(user.userId));
            }

            //复制原有参数
            for(String originKey : originMap.keySet()) {
                // A sign supplied by the caller is copied here unchanged.
                totalPostQueryMap.put(originKey, originMap.get(originKey));
            }
            //如果外部没有传sign参数，则自己算
            if(user != null && TextUtils.isEmpty(originMap.get("sign"))) {
                // The signature is taken over originMap, so the client fields added below are
                // never part of it.
                String sign = makeSign(originMap);
                totalPostQueryMap.put("sign", sign);
            }
        }
        /** 参数列表

         clientScreenWidth	int	客户端屏幕宽度
         clientScreenHeight	int	客户端屏幕高度
         clientPlatform	int	0-android、1-ios、2-wechat、3-m
         clientAppVersion	varchar	客户端app版本号
         clientPhoneModel	varchar	手机型号
         clientPhoneOS	varchar	操作系统版本
         clientPhoneGUID	varchar	手机唯一标识
         clientPhoneNetwork	varchar	客户端网络类型
         */
        //最终输出的参数
        totalPostQueryMap.put("clientScreenWidth", String.valueOf("" + ApplicationDelegate.getInstance().getDisplayWidth()));
        totalPostQueryMap.put("clientScreenHeight", String.valueOf("" + ApplicationDelegate.getInstance().getDisplayHeight()));
        totalPostQueryMap.put("clientPlatform", String.valueOf(0));
        totalPostQueryMap.put("clientAppVersion", "2.2.1");
        totalPostQueryMap.put("clientPhoneModel", Build.MODEL);
        totalPostQueryMap.put("clientPhoneOS", Build.VERSION.RELEASE);
        totalPostQueryMap.put("clientPhoneGUID", Util.getDeviceId());
        totalPostQueryMap.put("clientPhoneNetwork", Util.getNetworkType());
        return  totalPostQueryMap;
    }

    /**
     * 编写签名算法逻辑
     * @param postQueryMap 其实就是传入的参数
     * @return 签名完毕的信息
     */
    public static String makeSign(Map<String, String> postQueryMap) {
        /**
         * 签名规则：
         * 1 参数名按升序排序
         * 2 按顺序拼接参数值，末尾追加用户token
         * 3 对拼接结果取md5
         */
        String md5 = null;
        try {
            StringBuilder contentBuilder = new StringBuilder();
            String[] paramsNames = new String[postQueryMap.size()];
            // Keys sort by UTF-16 code unit, so uppercase names come before lowercase; keys a,
            // timestamp and userId with values x, 1000 and 7 join to x10007 before the token is
            // appended.
            paramsNames = postQueryMap.keySet().toArray(paramsNames);
            //按字母顺序排列参数
            Arrays.sort(paramsNames);
            //拼接字符串
            for(String singleKey : paramsNames) {
                String value = postQueryMap.get(singleKey);
                // A null value is appended as the text null.
                contentBuilder.append(value);
            }
            //额外添加token信息
            User user = ApplicationDelegate.getInstance().getUser();
            contentBuilder.append(user.getToken());
            md5 = MD5HashUtil.hashCode(contentBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 编写签名算法逻辑
     * @param contentMap 其实就是传入的参数,不需要[token]字段
     * @return 签名完毕的信息
     */
    public static String makeSignWithOutToken(Map<String, String> contentMap) {
        /**
         * 签名规则：
         * 1 参数名按升序排序
         * 2 按顺序拼接参数值
         * 3 对拼接结果取md5
         */
        String md5 = null;
        try {
            StringBuilder contentBuilder = new StringBuilder();
            String[] paramsNames = new String[contentMap.size()];
            paramsNames = contentMap.keySet().toArray(paramsNames);
            //按字母顺序排列参数
            Arrays.sort(paramsNames);
            //拼接字符串
            for(String singleKey : paramsNames) {
                String value = contentMap.get(singleKey);
                contentBuilder.append(value);
            }
            // Same rule as makeSign but with no token, so it does not need a logged-in user.
            md5 = MD5HashUtil.hashCode(contentBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }
}
