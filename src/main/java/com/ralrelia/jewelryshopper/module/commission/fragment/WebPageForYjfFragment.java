/*
 * Hosts a web page in a WebView. When navigation reaches a URL containing RETURN_URL, the host
 * activity finishes, handing back the "message" and "resultCode" query values as its result. Page
 * file inputs are answered with an image from the system picker. The pending upload callback is
 * stored in a field between the chooser call and onActivityResult. There the chosen image is
 * copied to a temp file, and its Uri goes to the callback that matches the API level. JavaScript
 * alert and confirm appear as native dialogs, and Back walks the web history before finishing.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.PromotionWebFragment;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.util.ImageUtil;
import com.ralrelia.jewelryshopper.widget.PromptManager;
import com.ralrelia.jewelryshopper.widget.SingleChoiceDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebPageForYjfFragment extends PromotionWebFragment {


    /**
     * Lets onActivityResult tell the picker's result apart from other requests.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 111;

    /**
     * Single-Uri callback from the openFileChooser overloads. It is kept until onActivityResult
     * answers it on pre-Lollipop devices.
     */
    protected ValueCallback<Uri> mUploadMsgForAndroid;

    /**
     * Uri-array callback from onShowFileChooser, answered on Lollipop and later.
     */
    protected ValueCallback<Uri[]> mUploadMsgForAndroid5;

    protected static final String TAG = WebPageForYjfFragment.class.getName();

    /**
     * Only matched as a substring of navigated URLs in onPageStarted. It is never loaded by this
     * class.
     */
    public static final String RETURN_URL = "http://cqyijifu.return";

    /**
     * Packs the item into the arguments and has CommonFragmentActivity create this fragment by its
     * class name.
     */
    public static void enter(Context context, PromotionItem item) {
        Bundle args = new Bundle();
        args.putSerializable("com.ralrelia.jewelryshop.Data", item);
        CommonFragmentActivity.enter(context, WebPageForYjfFragment.class.getName(), args);
    }

    @Override
    protected void initWebView() {
        mWebView.getRefreshableView().getSettings().setAllowFileAccess(true);
        getWebView().setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The check runs as soon as any page load starts. A missing query parameter
                // becomes a null extra. The activity check avoids acting when the fragment is no
                // longer attached.
                if (url.contains(RETURN_URL)) {
                    Uri uri = Uri.parse(url);
                    String message = uri.getQueryParameter("message");
                    String resultCode = uri.getQueryParameter("resultCode");
                    Intent data = new Intent();
                    data.putExtra("message", message);
                    data.putExtra("resultCode", resultCode);
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Persists cookies at the end of each page, using the pre-API-21 sync manager or
                // flush() on newer systems.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such pages are not shown.
                handler.cancel();
            }
        });
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on every progress step and hidden at 100, which also ends the
                // pull-to-refresh state.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
                if (newProgress == 100) {
                    mWebView.onRefreshComplete();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stores the callback and opens the picker. Returning true means the WebView waits
                // for this code to call the callback.
                mUploadMsgForAndroid5 = filePathCallback;
                showOptions();
                return true;
            }

            // These overloads carry no @Override. They store a single-Uri callback and open the
            // picker, like onShowFileChooser does for the array form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMsgForAndroid = uploadMsg;
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                mUploadMsgForAndroid = uploadFile;
                showOptions();
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                mUploadMsgForAndroid = uploadFile;
                showOptions();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true keeps the page waiting until the dialog's button calls
                // result.confirm().
                showSingleChoiceDialog("提示", message, "确定", new SingleChoiceDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        result.confirm();
                    }
                });
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Cancel maps to result.cancel() and confirm to result.confirm(), so the page's
                // confirm() returns the user's choice.
                PromptManager.getInstance(getActivity()).showDialog("确认", message, "取消", "确定", new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        result.confirm();
                    }

                    @Override
                    public void cancelClick() {
                        result.cancel();
                    }
                });
                return true;
            }

        });
    }

    /**
     * Asks for any image type only. The result arrives in this fragment's onActivityResult under
     * REQUEST_CODE_PICK_IMAGE.
     */
    private void showOptions() {
        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick still answers the pending callback with null, so the page's
        // file input is released.
        if (resultCode != Activity.RESULT_OK) {
            answerFileChooserWithNull();
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                // The picked content is copied into an app-owned file first. ImageUtil then builds
                // the Uri handed to the page.
                final File file = saveImage(data.getData());
                if (file != null && file.exists()) {
                    Uri uri = ImageUtil.getUriForFile(getActivity(), file);
                    // The branch must match the callback that the running API level's chooser path
                    // stored.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mUploadMsgForAndroid.onReceiveValue(uri);
                    } else {
                        mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                    }
                } else {
                    answerFileChooserWithNull();
                    showToast("获取图片失败");
                }
                break;
        }
    }

    /**
     * Each callback is null-checked because only the one for the running API level may have been
     * set.
     */
    private void answerFileChooserWithNull() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mUploadMsgForAndroid != null) {
                mUploadMsgForAndroid.onReceiveValue(null);
            }
        } else {
            if (mUploadMsgForAndroid5 != null) {
                mUploadMsgForAndroid5.onReceiveValue(null);
            }
        }
    }


    /**
     * Returns null for a null Uri or any exception during opening or copying. The
     * try-with-resources closes both streams before the file is returned.
     */
    protected File saveImage(Uri data) {
        if(data == null) {
            return null;
        }
        try {
            File temp = getTempFile();
            try (InputStream is = getActivity().getContentResolver().openInputStream(data);
                 FileOutputStream fos = new FileOutputStream(temp)) {
                copyStream(is, fos);
            }
            return temp;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only bytesRead bytes are written, so a
     * final short chunk of, say, 300 bytes is not padded. Neither stream is closed here.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The name is the current time in milliseconds plus ".jpg", placed in the configured image
     * folder. The folder is created first if it does not exist.
     */
    protected File getTempFile() {
        String pictureName = System.currentTimeMillis() + ".jpg";
        String path = String.format("%s/%s",  ShopConfiguration.getInstance().getImageFolder(), pictureName);
        File imageDir = new File(ShopConfiguration.getInstance().getImageFolder());
        if(!imageDir.exists()) {
            imageDir.mkdirs();
        }
        return new File(path);
    }

    /**
     * Always returns true, so the back press is consumed whether it went back in history or
     * finished the activity.
     */
    @Override
    public boolean onBackPressed() {
        if(getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        return true;
    }
}
