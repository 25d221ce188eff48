package com.ralrelia.jewelryshopper.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.User;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 常用的静态工具方法
 */
public class Util {
    private static final String DEFAULT_ADDRESS_PREFIX = "[默认]";

    /**
     * Integer.MIN_VALUE when the system has no status bar dimension, so ApplicationDelegate keeps
     * its resource fallback.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Moves the header below a translucent status bar by adding the status bar height to its top
     * padding.
     */
    public static void setHeaderPadding(View view) {
        if (view == null) {
            return;
        }
        int statusBarHeight = ApplicationDelegate.getInstance().getStatusBarHeight();
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static int dip2pix(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * JPEG at quality 100, for WeChat thumbnails. needRecycle frees the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * The first IPv4 address that is not a loopback address, or 127.0.0.1 when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    /**
     * 是否是已认证的珠宝商
     */
    public static boolean isAuthJeweller() {
        User user = ApplicationDelegate.getInstance().getUser();
        return user != null && user.memberType == User.MEMBER_TYPE_JEWELLER && user.isAuth();
    }

    public static String getDefaultAddress(String address) {
        return DEFAULT_ADDRESS_PREFIX + address;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE" and so on, or "NONE" without a connection. Never null: Retrofit refuses a
     * null field, and a network may come without a type name.
     */
    public static String getNetworkType() {
        Context context = ApplicationDelegate.getInstance().getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName() == null ? "UNKNOWN" : info.getTypeName();
    }

    public static String getDeviceId() {
        Context context = ApplicationDelegate.getInstance().getApplication();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "" : id;
    }

    public static String getVersionName() {
        Context context = ApplicationDelegate.getInstance().getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 微信授权登录，用于绑定提现账号。结果由微信回调的WXEntryActivity处理。
     */
    public static void sendAuthReq(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, ShopConfiguration.getInstance().getWxAppId4Withdraw());
        api.registerApp(ShopConfiguration.getInstance().getWxAppId4Withdraw());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }
}
