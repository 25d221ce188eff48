/*
 * Handles callbacks from the push SDK's intent service and turns pass-through payloads into a
 * system notification. onReceiveMessageData decodes the payload bytes and sends them through
 * handleMessage to showNotification. That method reads a title and body from the JSON and posts a
 * notification that opens MainActivity with the same "type" and data extras MessageReceiver uses.
 * onReceiveClientId binds the logged-in user's id as the push alias.
 */
package com.ralrelia.jewelryshopper.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopIntentService extends GTIntentService {

    private static final String TAG = ShopIntentService.class.getName();
    private static final String CHANNEL_ID = "push";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e(TAG, "onReceiveServicePid: ===========" + pid);
    }

    /**
     * 收到透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {

        //处理消息
        if(gtTransmitMessage != null && gtTransmitMessage.getPayload() != null){
            Log.e(TAG, "onReceiveMessageData: ============" + gtTransmitMessage.getPayload().toString());
            // The bytes are decoded with the platform default charset.
            String messageData = new String(gtTransmitMessage.getPayload());
            Log.e(TAG, "onReceiveMessageData: " + messageData.toString());
            handleMessage(context,messageData,2);
        }
    }

    /**
     * 返回给三方cid --> 作为别名推送
     */
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        //根据userId绑定别名
        User user = ApplicationDelegate.getInstance().getUser();
        Log.e(TAG, "onReceiveClientId: =========clientid=========" + clientId + "----userId--" + (user != null ? String.valueOf(user.userId) : "null"));
        // With no user at this point, this callback binds no alias.
        if(user != null) {
            PushManager.getInstance().bindAlias(context, String.valueOf(user.userId));
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    private void handleMessage(Context context, String message, int type) {
        showNotification(context, message);
    }

    /**
     * Expects pushType at messageContent.pushMessage.pushType, with both levels as JSON objects;
     * an empty string or any missing or mistyped key returns Integer.MIN_VALUE.
     */
    private int getPushType(String json) {
        int pushType = Integer.MIN_VALUE;
        try {
            //判断是否为空
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject messageContentString = jsonObject.getJSONObject("messageContent");
                JSONObject pushMsgJsonObject = messageContentString.getJSONObject("pushMessage");

                pushType = pushMsgJsonObject.getInt("pushType");
            }
        } catch (JSONException e) {
        }
        return pushType;
    }

    //将消息作为通知显示
    private void showNotification(Context context, String msg) {
        try {
            JSONObject pushMsgJsonObject =  new JSONObject(msg);
            // optString gives an empty string for a missing field, so a payload without titleText
            // or bodyText still posts a notification with blank text.
            String title = pushMsgJsonObject.optString("titleText");
            String contentText = pushMsgJsonObject.optString("bodyText");
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8 a notification shows only in a channel of the app's.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists adds no second channel, so running
                // this for every message keeps a single one.
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context, CHANNEL_ID);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("com.ralrelia.jewelryshop.Data", msg);
            // If MainActivity already exists in the task, the activities above it are cleared and
            // it receives this intent through onNewIntent instead of being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // From Android 12 a PendingIntent must say whether it is mutable.
            int flags = PendingIntent.FLAG_CANCEL_CURRENT;
            // FLAG_IMMUTABLE exists from API 23, hence this lower gate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent contentIntent = PendingIntent.getActivity(context,  0, intent, flags);
            builder.setContentTitle(title)
                    .setContentText(contentText)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.mipmap.ic_launcher);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Notification id 0 is reused, so each new push replaces the one still showing.
            notificationManager.notify(0, notification);
        } catch (Exception e) {
            // Any failure, including a payload that is not JSON, is logged and shows no
            // notification.
            Log.e(TAG, "showNotification: failed to show push message: " + msg, e);
        }
    }

}
