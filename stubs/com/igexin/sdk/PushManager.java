// Stand-in for Getui push (not served). There is no push server: PushManager remembers the
// registered GTIntentService subclass, gives this install a client id, keeps the bound alias, and
// deliver() hands a payload to the registered service, as a push would.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> mIntentServiceClass;
    private String mClientId;
    private String mAlias;
    private boolean mRunning;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the push. pushServiceClass is the app's own push service; with no push server the
     * stand-in has nothing to run in it and leaves it alone.
     */
    public synchronized void initialize(Context context, Class<?> pushServiceClass) {
        mRunning = true;
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
        }
        sendClientId(context);
    }

    /**
     * Messages and the client id go to this service from now on.
     */
    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        mIntentServiceClass = serviceClass;
        sendClientId(context);
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        if (!mRunning || alias == null) {
            return false;
        }
        mAlias = alias;
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias != null && alias.equals(mAlias)) {
            mAlias = null;
            return true;
        }
        return false;
    }

    /**
     * Turns the push off until the next initialize.
     */
    public synchronized void stopService(Context context) {
        mRunning = false;
    }

    /**
     * For tests and the host: pushes payload to this install. Returns false when the push is not
     * running or no intent service is registered. The registered service is started with the
     * payload, and its onReceiveMessageData runs when the service runs.
     */
    public synchronized boolean deliver(Context context, byte[] payload) {
        if (!mRunning || mIntentServiceClass == null) {
            return false;
        }
        Intent intent = new Intent(context, mIntentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        return context.startService(intent) != null;
    }

    private void sendClientId(Context context) {
        if (mRunning && mIntentServiceClass != null) {
            Intent intent = new Intent(context, mIntentServiceClass);
            intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, mClientId);
            context.startService(intent);
        }
    }
}
