/*
 * Shows the settings page with three rows: clear caches, open the password-change screen and log
 * out. initView wires each row to onClick and measures the image loader's disk cache directory. It
 * stores the byte total in cacheSize and prints it in megabytes. Clearing goes ahead only when
 * that last measured total is above zero; it then empties the video cache, today's sign-in flag
 * and the image caches, and measures again so the label shows what is left. Logout asks for
 * confirmation before it ends the session and restarts at the login screen.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.module.login.fragment.LoginFragment;
import com.ralrelia.jewelryshopper.util.AudioUtils;
import com.ralrelia.jewelryshopper.widget.AlertManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设置
 */
public class SettingFragment extends BaseNewFragment implements View.OnClickListener {

    @BindView(R.id.clCleanCache)
    View clCleanCache;
    @BindView(R.id.clModifyPwd)
    View clModifyPwd;
    @BindView(R.id.clLogout)
    View clLogout;

    @BindView(R.id.tvCacheSize)
    TextView mCacheText; //缓存大小

    private File cacheFile;
    private long cacheSize = 0;

    /**
     * Opens this fragment inside the base.material CommonFragmentActivity host with an empty
     * argument bundle.
     */
    public static void enter(Context context) {
        Bundle bundle = new Bundle();
        CommonFragmentActivity.start(context, SettingFragment.class.getName(), bundle);
    }

    @Override
    protected void initView() {
        super.initView();
        getToolbarBuilder().showLeft(true).withTitle("设置").show();
        clCleanCache.setOnClickListener(this);
        clModifyPwd.setOnClickListener(this);
        clLogout.setOnClickListener(this);

        // Runs after the bound views exist, because showCache writes into mCacheText.
        initCacheSize();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clCleanCache:
                clearCache();
                break;
            case R.id.clModifyPwd:
                // This row goes through the CommonFragmentActivity in the activity package,
                // passing no arguments.
                com.ralrelia.jewelryshopper.activity.CommonFragmentActivity.enter(getActivity(),
                        ModifyPasswordFragment.class.getName(), null);
                break;
            case R.id.clLogout:
                logout();
                break;
        }
    }

    protected void logout() {
        AlertManager.getInstance(getActivity())
                .showDialog(null,
                        "是否退出登录",
                       "取消",
                        "确认",
                        new AlertManager.OnClickBtnCallback() {
                            @Override
                            public void confirmClick() {
                                //退出登录，跳转到登录页
                                ApplicationDelegate.getInstance().logout();
                                // NEW_TASK together with CLEAR_TASK removes every activity of the
                                // current task, so the login screen starts alone and Back cannot
                                // return to signed-in pages. The session is ended first, so that
                                // screen sees no user.
                                com.ralrelia.jewelryshopper.activity.CommonFragmentActivity.enter(getActivity(),
                                        LoginFragment.class.getName(), null,
                                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getActivity().finish();
                            }

                            @Override
                            public void cancelClick() {

                            }
                        });
    }

    /**
     * Converts bytes to megabytes by dividing by 1024 twice and prints two decimals; 1,572,864
     * bytes gives 1.50M and 0 gives 0.00M.
     */
    protected void showCache(double cache) {
        double cacheSize = cache / 1024.0 / 1024.0;
        mCacheText.setText(String.format("%.2fM", cacheSize));
    }

    private void initCacheSize() {
        // Measures the image loader's disk cache directory only; the video cache emptied in
        // clearCache is not part of this figure.
        cacheFile = ImageLoader.getInstance().getDiskCache().getDirectory();
        cacheSize = getCacheSize(cacheFile);
        showCache(cacheSize);
    }

    /**
     * Adds up file lengths, recursing into subdirectories; a plain file returns its own length.
     * Any exception or error thrown in a call, including out-of-memory, is caught there, and that
     * call returns the total it had reached.
     */
    private long getCacheSize(File cacheFile) {
        long size = 0;
        try {
            if (cacheFile.isDirectory()) {
                File[] files = cacheFile.listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        size += getCacheSize(file);
                    } else {
                        size += file.length();
                    }
                }
            } else {
                size = cacheFile.length();
            }
        } catch (Exception e) {
        } catch (Throwable e) { //捕获OOM错误
        }

        return size;
    }

    private void clearCache() {
        // Relies on the value stored by the last initCacheSize. When it is zero, nothing is
        // deleted and a no-cache toast is shown instead.
        if (cacheSize > 0) {
            // 清除视频缓存
            try {
                AudioUtils.cleanVideoCacheDir(getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }

            //清除签到缓存状态
            AppPref.addConfigInfo(String.format("date_sign_%s_%s", ApplicationDelegate.getInstance().getUser().userId,
                    new SimpleDateFormat("yyyyMMdd").format(new Date())), false);

            // After the image loader's own clear, clearDiskCache walks the directory again and
            // deletes any file still left. initCacheSize then re-reads the size into cacheSize and
            // the label.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            clearDiskCache(cacheFile);
            initCacheSize();//再次查看缓存大小
        } else {
            showToast(getResources().getString(R.string.label_for_no_cache));
        }
    }

    /**
     * Deletes only files, descending into each subdirectory; the directories themselves, cacheFile
     * included, are kept.
     */
    private void clearDiskCache(File cacheFile) {
        if (cacheFile.isDirectory()) {
            File[] files = cacheFile.listFiles();
            for (File file : files) {
                clearDiskCache(file);
            }
        } else {
            cacheFile.delete();
        }
    }
}
