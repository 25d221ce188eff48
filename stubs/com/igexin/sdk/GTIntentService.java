// Stand-in for Getui push (not served): the app's push callbacks. PushManager starts the
// registered subclass with an intent that carries either a client id (after registering) or a
// payload (PushManager.deliver); onStartCommand hands it to the matching callback on the main
// thread, then the service stops itself. Declare the subclass as a <service> in the manifest.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    static final String EXTRA_CLIENT_ID = "getui_client_id";
    static final String EXTRA_PAYLOAD = "getui_payload";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_CLIENT_ID)) {
                onReceiveServicePid(this, android.os.Process.myPid());
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
                onReceiveOnlineState(this, true);
            }
            if (intent.hasExtra(EXTRA_PAYLOAD)) {
                onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
