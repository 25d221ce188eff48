/*
 * Exposes a single SdkInit, created lazily through a holder class, and supplies the HTTP client
 * used by the SDK setup. initSdk only delegates to the parent class. Each getOkHttpClient call
 * builds a new client that retries on connection failure, waits up to 35 seconds to connect and up
 * to 55 seconds to read.
 */
package com.ralrelia.jewelryshopper;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class SdkInit extends FlavorSdkSetting {
    public static SdkInit getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void initSdk(Application context) {
        super.initSdk(context);
    }
    @Override
    public OkHttpClient getOkHttpClient(){
        // A new client, with its own default connection pool, is built on every call, so callers
        // that want to share connections must keep the one returned.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(55, TimeUnit.SECONDS)
                .connectTimeout(35, TimeUnit.SECONDS)
                .build();
        return mOkHttpClient;
    }

    /**
     * The JVM initializes this class, and so INSTANCE, on the first getInstance call, and class
     * initialization runs only once even under concurrent access.
     */
    private static final class Holder {
        static final SdkInit INSTANCE = new SdkInit();
    }
}
