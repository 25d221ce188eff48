/*
 * Runs the app's one-time SDK setup and supplies shared HTTP settings, as an abstract base for
 * subclasses. initSdk depends on its order: the Application is handed to ApplicationDelegate first
 * because later steps read it, preferences are opened before the saved user is restored, and the
 * user is restored before push registration, which only runs for a signed-in user. A failure in
 * ShopConfiguration.init is printed and setup continues. The image loader is set up here, and this
 * must happen before ApplicationDelegate's display helpers are used.
 */
package com.ralrelia.jewelryshopper;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.StrictMode;

import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.qiyu.UILImageLoader;
import com.ralrelia.jewelryshopper.util.MultiMediaDownloader;
import com.ralrelia.jewelryshopper.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.apicloud.QYResUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class FlavorSdkSetting {
    /**
     * Connect and read timeouts in seconds, used by getOkHttpClient.
     */
    protected static final int TIMEOUT_CONNECTION = 35;
    protected static final int TIMEOUT_READ = 55;

    public void initSdk(Application application) {
        ApplicationDelegate.getInstance().setApplication(application);
        try {
            ShopConfiguration.init(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty builder installs a VM policy with no checks enabled, replacing any earlier one.
        StrictMode.VmPolicy.Builder vpBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vpBuilder.build());

        AppPref.init(application);
        ApplicationDelegate.getInstance().setUser(AppPref.getUser());
        initUniversalImageLoader(application);
        ApplicationDelegate.getInstance().handleActionAfterLogin();

        registerWX(application);

        // Overwrites ApplicationDelegate's stored status bar height with the value Util reports
        // for this application.
        ApplicationDelegate.getInstance().setStatusBarHeight(Util.getStatusBarHeight(application));
        MobclickAgent.setCheckDevice(false);
        MobclickAgent.openActivityDurationTrack(false);
        initQiYuIM(application);
    }

	/**
	 * Protected so that a subclass can change it; it passes the options built once by
	 * ApplicationDelegate.ysfOptions and an image loader adapter for the chat UI.
	 */
	protected void initQiYuIM(Context context) {
		QYResUtils.init(context);
		String appKey = ShopConfiguration.getInstance().getQiYuAppKey();
		Unicorn.init(context, appKey, ApplicationDelegate.getInstance().ysfOptions(), new UILImageLoader());
	}
	
    /**
     * Builds a new client on each call, with retry on connection failure, a 55-second read timeout
     * and a 35-second connect timeout.
     */
    public OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().retryOnConnectionFailure(true).readTimeout(TIMEOUT_READ, TimeUnit.SECONDS).connectTimeout(TIMEOUT_CONNECTION, TimeUnit.SECONDS);
        return builder.build();
    }

    private void registerWX(Application application) {
        IWXAPI api = WXAPIFactory.createWXAPI(application, null);
        api.registerApp(ShopConfiguration.getInstance().getWXAppId4Share());
    }

    private void initUniversalImageLoader(Application application) {
        int defaultImageResId = R.mipmap.ic_default_image_for_list;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageOnFail(defaultImageResId).showImageOnLoading(defaultImageResId).showImageForEmptyUri(defaultImageResId);
        builder.displayer(new SimpleBitmapDisplayer());
        DisplayImageOptions defaultOptions = builder.build();
        ImageLoaderConfiguration.Builder builder2 = new ImageLoaderConfiguration.Builder(application);
        // By default, images use a list placeholder for loading, failure and empty URIs. The
        // memory cache gets 5 percent of the app's available memory and keeps only one decoded
        // size per image URI.
        builder2.defaultDisplayImageOptions(defaultOptions).imageDownloader(getImageDownloader(application)).memoryCacheSizePercentage(5).denyCacheImageMultipleSizesInMemory();
        ImageLoaderConfiguration configuration = builder2.build();
        ImageLoader.getInstance().init(configuration);
    }

    private ImageDownloader getImageDownloader(Application application) {
        return new MultiMediaDownloader(application);
    }
}
