package com.ralrelia.jewelryshopper;

import android.app.Application;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * The app's Application: it keeps itself in INSTANCE, used as a Context across the app, runs the
 * shared start-up sequence and hands out the one video cache.
 */
public class JewelryShopperApplication extends Application {

    public static JewelryShopperApplication INSTANCE;

    private HttpProxyCacheServer mProxy;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        SdkInit.getInstance().initSdk(this);
    }

    public HttpProxyCacheServer getProxy() {
        if (mProxy == null) {
            mProxy = new HttpProxyCacheServer(this);
        }
        return mProxy;
    }
}
