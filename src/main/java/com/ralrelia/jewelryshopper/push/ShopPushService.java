package com.ralrelia.jewelryshopper.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the app hands to the push SDK (PushManager.initialize) to host its connection.
 */
public class ShopPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
