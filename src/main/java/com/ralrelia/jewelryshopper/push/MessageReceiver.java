/*
 * Routes an incoming push message either to the running app or to a fresh launch of MainActivity.
 * handleMessage stores the raw message and its type as extras. While the app runs, it sends them
 * out as a local broadcast. Otherwise only type 2 starts MainActivity, and getPushType first reads
 * the nested pushType to decide whether to set the favorite-product flag.
 */
package com.ralrelia.jewelryshopper.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.db.AppPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的处理类
 * 分为两步：
 * 1. 处理推送消息到达的逻辑
 * 2. 根据app当前状态，走相应的逻辑
 */
public class MessageReceiver{

    //准备消息
    private void handleMessage(Context context, String message, int type){
        Intent intent = new Intent();
        intent.putExtra("com.ralrelia.jewelryshop.Data",message);//将message赋值给Data
        intent.putExtra("type",type);
        //根据当前的app是否在运行来分别处理
        if(ApplicationDelegate.getInstance().isRunning()){
            //true 发送广播到activity继续处理
            intent.setAction("XGNotification");//自定义广播
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }else {
            //false 点击后启动应用，并根据通知内容，继续处理
            if(type == 2){
                intent.setClass(context,MainActivity.class);
                //判断是否需要跳转至收藏fragment
                int pushType = getPushType(message);
                if(pushType == 4) {
                    AppPref.setFavoriteProductExisted(true);
                }
                // Starting an Activity from a context that is not an Activity requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    //获取pushType
    private int getPushType(String json) {
        int pushType = Integer.MIN_VALUE;
        try {
            //判断是否为空
            if(!TextUtils.isEmpty(json)){
                JSONObject jsonObject = new JSONObject(json);
                String messageBodyString = jsonObject.getString("messageBody");
                // messageBody holds JSON as a string rather than an object, so it is parsed a
                // second time; an empty message or any missing key leaves Integer.MIN_VALUE.
                JSONObject messageBodyJSONObject = new JSONObject(messageBodyString);
                pushType = messageBodyJSONObject.getInt("pushType");
            }
        } catch (JSONException e) {

        }
        return pushType;
    }
}
