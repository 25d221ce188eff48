/*
 * Drives the in-app update flow: showUpdateDialog presents a VersionInfo, and confirming calls
 * updateApp. updateApp picks a local APK path from a hash of the download URL, deletes any old
 * copy there and hands the path to FileDownloader. When the download reports a file, startInstall
 * opens the system package installer on it. The forceUpdate flag is passed inverted to the dialog,
 * and both cancelling the dialog and launching the installer finish the calling activity when it
 * is set. The ignore flag is only stored and read through AppPref.
 */
package com.ralrelia.jewelryshopper.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.model.VersionInfo;
import com.ralrelia.jewelryshopper.widget.UpdateDialog;

import java.io.File;
import java.security.NoSuchAlgorithmException;

public class UpdateAgent {
    /**
     * Persists the user's choice under AppPref.IS_IGNORE_UPDATE; isIgnore reads the same key back.
     */
    public static void ignoreUpdate(boolean isIgnore) {
        AppPref.addConfigInfo(AppPref.IS_IGNORE_UPDATE, isIgnore);
    }

    public static boolean isIgnore() {
        return AppPref.getBooleanByKey(AppPref.IS_IGNORE_UPDATE);
    }

    public static void updateApp(final Activity context, final VersionInfo versionInfo) {
        final String url = versionInfo.appUrl;
        // An empty or null appUrl makes the call do nothing, with no error shown.
        if (!TextUtils.isEmpty(url)) {
            File file = getFileByUrl(url);
            // A leftover file with the same hashed name is deleted first, so an earlier copy at
            // this path is not reused by the download.
            if (file.exists()) {
                file.delete();
            }
            downloadFile(context, url, file, versionInfo);
        }
    }

    private static void downloadFile(final Activity context, String url, File file, final VersionInfo versionInfo) {
        FileDownloader downloader = new FileDownloader(context, file, url);
        downloader.setDownloaderListener(new FileDownloader.DownloaderListener() {
            @Override
            public void onComplete(File file) {
                // A null file is taken as a failed download, so no installer is started.
                if (file != null) {
                    startInstall(context, file, versionInfo);
                }
            }
        });
        downloader.execute();
    }

    public static void startInstall(final Activity context, File file, final VersionInfo versionInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 this flag gives the installer read access to the URI it is handed.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Uri uri = ImageUtil.getUriForFile(context, file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        // For a forced update the calling activity is closed once the installer has been launched.
        if (versionInfo.forceUpdate) {
            context.finish();
        }
    }

    private static File getFileByUrl(String url) {
        String fileName;
        // The file name is the MD5 of the URL plus ".apk", so the same URL maps to the same file;
        // if MD5 is unavailable, the String hash code is used instead.
        try {
            fileName = String.format("%s.apk", MD5HashUtil.hashCode(url));
        } catch (NoSuchAlgorithmException e) {
            fileName = String.format("%s.apk", String.valueOf(url.hashCode()));
        }
        String path = ShopConfiguration.getInstance().getProjectAbsolutePath() + "/apk";
        File dirFile = new File(path);
        // mkdirs creates the apk folder and any missing parents under the project path.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return new File(path, fileName);
    }

    public static void showUpdateDialog(final Activity context, final VersionInfo versionInfo) {
        if (versionInfo != null) {
            String title = versionInfo.title;
            // With no title from the server, one is built from the app name and the version
            // string.
            if (TextUtils.isEmpty(title)) {
                title = String.format("%s新版本: %s", context.getString(R.string.app_name), versionInfo.version);
            }
            String msg = versionInfo.updateContent;
            String btnLeft = "下次再说";
            String btnRight = "立即升级";
            UpdateDialog promptManager = UpdateDialog.getInstance(context, !versionInfo.forceUpdate);
            promptManager.setMsgTextGravity(Gravity.LEFT);
            promptManager.showDialog(title, msg, btnLeft, btnRight, new UpdateDialog.OnClickBtnCallback() {
                @Override
                public void confirmClick() {
                    updateApp(context, versionInfo);
                }

                @Override
                public void cancelClick() {
                    // Declining a forced update finishes the calling activity instead of leaving
                    // the user in it.
                    if (versionInfo.forceUpdate) {
                        context.finish();
                    }
                }
            });
        }
    }
}
