/*
 * Base for app screens that wraps each subclass's content view in a vertical LinearLayout under a
 * shared header bar. The bar's back button, title, right text, right icon and divider are set up
 * from overridable hooks, and later changed through setters that act on the stored header view.
 * The content view is inflated once and cached, so initViews runs only on the first onCreateView.
 * Other helpers cover toasts, dialogs, loading spinners, screenshots and a share popup reused per
 * view. Analytics page timing is tied to onResume and onPause, and runtime permission requests end
 * in onGranted or onDenied.
 */
package com.ralrelia.jewelryshopper.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnCloseListener;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.ShareObject;
import com.ralrelia.jewelryshopper.util.ImageUtil;
import com.ralrelia.jewelryshopper.util.StringHelper;
import com.ralrelia.jewelryshopper.util.Util;
import com.ralrelia.jewelryshopper.widget.LoadingDataProgress;
import com.ralrelia.jewelryshopper.widget.PayLoadingProgress;
import com.ralrelia.jewelryshopper.widget.PopWinShare;
import com.ralrelia.jewelryshopper.widget.PromptManager;
import com.ralrelia.jewelryshopper.widget.SingleChoiceDialog;
import com.ralrelia.jewelryshopper.widget.SingleChoiceDialog.OnButtonClickListener;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
    /**
     * Sentinel for "no icon supplied"; getRightIconResource returns it by default, so the header
     * keeps the image its layout already has.
     */
    private final static int INVALID_RESOURCE_ID = -1;
    /**
     * Header inflated in onCreateView; every header setter below does nothing while this is null,
     * that is, before the first onCreateView.
     */
    private View mHeaderView;
    /**
     * The outer LinearLayout returned by onCreateView; doShare uses it as the anchor view for the
     * share popup.
     */
    protected View mBaseRootView;
    /**
     * Created lazily by doShare and set to null in onDestroyView, so a recreated view builds a new
     * popup on its new root.
     */
    protected PopWinShare mSharePopWin;
    /**
     * Content view from getLayoutId, kept across view recreation so it is inflated and set up by
     * initViews only once per fragment instance.
     */
    protected View mRootView;
    /**
     * Subscriptions tied to the view; onDestroyView calls clear rather than dispose, which
     * disposes them but leaves the container usable when the view is recreated.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public String getTransactionTag() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing keyed by the concrete class's simple name; paired with onPageEnd in onPause
        // so each visible period is recorded once.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());

    }

    /**
     * Final so subclasses customise through onShopperCreateView and the header hooks. The header
     * is added first, so initViews, run inside onShopperCreateView, can already use the header
     * setters. A hidden header is set to GONE rather than left out, so the setters can still find
     * its views.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setFitsSystemWindows(false);
        // getStatusBarColor returns a color resource id; -1 selects the app's default status-bar
        // color for the wrapper background behind the header.
        if (getStatusBarColor() != -1) {
            linearLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), getStatusBarColor(), null));
        } else {
            linearLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.c_status_bar, null));
        }
        mHeaderView = createHeaderView(inflater, container, savedInstanceState);
        linearLayout.addView(mHeaderView);
        View view = onShopperCreateView(inflater, container, savedInstanceState);
        if (!isHeaderVisible()) {
            mHeaderView.setVisibility(View.GONE);
        }
        linearLayout.addView(view);
        mBaseRootView = linearLayout;
        return linearLayout;
    }

    public int getStatusBarColor() {
        return -1;
    }

    /**
     * On the first call this inflates getLayoutId and runs initViews. After the view is destroyed
     * and rebuilt, it returns the same cached view with its existing state, and initViews is not
     * repeated.
     */
    protected View onShopperCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            initViews();
        } else {
            // Reuse the cached content view; detach it from its previous parent first
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    protected void initViews() {

    }

    /**
     * Builds the header from base_header, with each part driven by a hook. The back area is
     * clickable only when isBackVisible is true. Right text and right icon are shown only when
     * their hooks return true, and both send clicks to onRightPressed.
     */
    protected View createHeaderView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_header, container, false);
        if (isHeaderPaddingEnabled()) {
            Util.setHeaderPadding(view.findViewById(R.id.ll_header));
        }
        TextView backText = (TextView) view.findViewById(R.id.tv_back);
        backText.setText(getBackText());
        TextView titleText = (TextView) view.findViewById(R.id.title);

        titleText.setText(getTitleText());
        LinearLayout backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
        if (isBackVisible()) {
            backLayout.setEnabled(true);
            backLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();

                }
            });
        } else {
            // INVISIBLE rather than GONE, so the back area keeps its space in the header while it
            // cannot be clicked.
            backLayout.setVisibility(View.INVISIBLE);
            backLayout.setEnabled(false);
        }
        TextView actionTextView = (TextView) view.findViewById(R.id.head_action);
        if (isRightTextVisible()) {
            actionTextView.setVisibility(View.VISIBLE);
            actionTextView.setText(getRightText());
            actionTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onRightPressed();
                }
            });
        }

        ImageView rightIcon = (ImageView) view.findViewById(R.id.right);
        if (isRightIconVisible()) {
            rightIcon.setVisibility(View.VISIBLE);
            int resId = getRightIconResource();

            // The image is only replaced when a subclass supplies an id; with the default -1 the
            // layout's own image stays.
            if (resId != INVALID_RESOURCE_ID) {
                rightIcon.setImageResource(resId);
            }
            rightIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onRightPressed();
                }
            });
        }
        // Divider under the header; GONE removes its space entirely when a subclass turns it off.
        View headerLine = view.findViewById(R.id.header_line);

        if (isHeaderLineVisible()) {
            headerLine.setVisibility(View.VISIBLE);
        } else {
            headerLine.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Hiding uses GONE; has no effect before the header exists.
     */
    public void setRightIconVisible(boolean isVisible) {
        if (mHeaderView != null) {
            mHeaderView.findViewById(R.id.right).setVisibility(
                    isVisible ? View.VISIBLE
                            : View.GONE);
        }
    }

    protected boolean isHeaderLineVisible() {
        return true;
    }

    protected boolean isHeaderPaddingEnabled() {
        return false;
    }

    /**
     * iBinder is the window token of the view holding input focus; does nothing once the fragment
     * is detached from its activity.
     */
    protected void hideKeyboard(IBinder iBinder) {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(iBinder, 0);
        }
    }

    public void refreshData(JSONObject data) {

    }

    /**
     * Uses the application context, so the toast does not depend on the fragment still being
     * attached; null or empty messages are dropped.
     */
    protected void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(ApplicationDelegate.getInstance().getApplication(),
                    String.valueOf(msg),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts showToast to the UI thread so background callbacks can use it; the message is dropped
     * when no activity is attached.
     */
    protected void showToastInThread(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showToast(msg);
                }
            });
        }
    }

    protected boolean isRightTextVisible() {
        return false;
    }

    protected boolean isHeaderVisible() {
        return true;
    }

    protected String getBackText() {
        return getString(R.string.label_back);
    }

    protected String getTitleText() {
        return null;
    }

    protected int getRightIconResource() {
        return INVALID_RESOURCE_ID;
    }

    protected boolean isRightIconVisible() {
        return false;
    }

    /**
     * Called by the header back button. By default it finishes the host activity and returns true,
     * or returns false when detached; subclasses override it to handle back themselves.
     */
    public boolean onBackPressed() {

        if (getActivity() != null) {
            getActivity().finish();
            return true;
        }

        return false;
    }

    protected boolean isBackVisible() {
        return true;
    }

    /**
     * Shows a one-button dialog and returns false when StringHelper.isPhone rejects the number, so
     * callers should stop on false.
     */
    protected boolean isValidPhoneNumber(String phone) {
        if (!StringHelper.isPhone(phone)) {
            String msg = getString(R.string.label_input_valid_phone);
            showSingleChoiceDialog(msg);
            return false;
        }
        return true;
    }
    /**
     * Layout resource for the content view, inflated only once in onShopperCreateView.
     */
    protected abstract int getLayoutId();

    protected void onRightPressed() {

    }

    protected String getRightText() {
        return getString(R.string.label_save);
    }

    /**
     * The enabled state follows visibility, so a hidden back area cannot receive clicks.
     */
    protected void setBackVisibility(int visibility) {
        if (mHeaderView != null) {
            View back = mHeaderView.findViewById(R.id.ll_back);
            back.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                back.setEnabled(true);
            } else {
                back.setEnabled(false);
            }

        }
    }

    /**
     * The argument goes straight to TextView.setTextColor, so it must be a resolved color int, not
     * a resource id.
     */
    protected void setBackTextColor(int resId) {
        if (mHeaderView != null) {
            TextView back = (TextView) mHeaderView.findViewById(R.id.tv_back);
            back.setTextColor(resId);
        }
    }

    protected void setBackText(String text) {
        if (mHeaderView != null) {
            TextView back = (TextView) mHeaderView.findViewById(R.id.tv_back);
            back.setVisibility(View.VISIBLE);
            back.setText(text);
        }
    }

    protected void setBackArrowVisibility(int visibility) {
        if (mHeaderView != null) {
            View back = mHeaderView.findViewById(R.id.iv_back);
            back.setVisibility(visibility);

        }
    }

    protected void setBackArrow(int resId) {
        if (mHeaderView != null) {
            ImageView back = (ImageView) mHeaderView.findViewById(R.id.iv_back);
            back.setImageResource(resId);

        }
    }


    /**
     * Like setBackTextColor, the argument is passed to setTextColor and must be a resolved color
     * int.
     */
    protected void setTitleTextColor(int resId) {
        if (mHeaderView != null) {
            TextView back = (TextView) mHeaderView.findViewById(R.id.title);
            back.setTextColor(resId);
        }
    }

    /**
     * setBackgroundColor takes a color int, so callers pass a resolved color, not a resource id.
     */
    protected void setHeaderBackground(int resId) {
        if (mHeaderView != null) {
            mHeaderView.findViewById(R.id.ll_header).setBackgroundColor(resId);
        }
    }

    /**
     * The onRightPressed listener is attached here each time the view is shown, because
     * createHeaderView attaches it only when isRightTextVisible returned true.
     */
    protected void setRightTextVisibility(int visibility) {
        if (mHeaderView != null) {
            View right = mHeaderView.findViewById(R.id.head_action);
            right.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                right.setEnabled(true);
                right.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRightPressed();
                    }
                });
            } else {
                right.setEnabled(false);
            }

        }
    }


    /**
     * Targets the ll_right container, which is separate from the head_action text and right icon
     * that call onRightPressed.
     */
    protected void setRightButtonClickListener(OnClickListener onClickListener) {
        if (mHeaderView != null) {
            View right = mHeaderView.findViewById(R.id.ll_right);
            right.setVisibility(View.VISIBLE);
            right.setEnabled(true);
            right.setOnClickListener(onClickListener);
        }
    }

    protected void setRightText(String text) {
        if (mHeaderView != null) {
            TextView right = (TextView) mHeaderView.findViewById(R.id.head_action);
            right.setText(text);
        }
    }

    /**
     * setCompoundDrawables does not size the drawable, so it must already have its bounds set; a
     * null drawable leaves the current one in place.
     */
    protected void setRightText(String text, Drawable drawable) {
        if (mHeaderView != null) {
            TextView right = (TextView) mHeaderView.findViewById(R.id.head_action);
            right.setText(text);
            if (drawable != null) {
                right.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    protected void setTitle(String title) {
        if (mHeaderView != null) {
            TextView right = (TextView) mHeaderView.findViewById(R.id.title);
            right.setText(title);
        }
    }

    /**
     * Adds a fixed 20 by 10 pixel padding so the text sits inside the background drawable.
     */
    protected void setRightTextBackground(int resId) {
        if (mHeaderView != null) {
            TextView right = (TextView) mHeaderView.findViewById(R.id.head_action);
            right.setPadding(20, 10, 20, 10);

            right.setBackgroundResource(resId);
        }
    }

    protected void setRightTextColor(int resId) {
        if (mHeaderView != null) {
            TextView right = (TextView) mHeaderView.findViewById(R.id.head_action);
            right.setTextColor(resId);
        }
    }

    /**
     * Shows the icon and routes its clicks to onRightPressed, whatever isRightIconVisible returned
     * at creation.
     */
    protected void setRightIcon(int resId) {
        if (mHeaderView != null) {
            ImageView right = (ImageView) mHeaderView.findViewById(R.id.right);
            right.setVisibility(View.VISIBLE);
            right.setImageResource(resId);
            right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightPressed();
                }
            });
        }
    }

    /**
     * Casts to RelativeLayout.LayoutParams, so the icon's parent in base_header must be a
     * RelativeLayout; fresh params are built when none are set.
     */
    protected void setRightIconSize(int width, int height) {
        if (mHeaderView != null) {
            ImageView right = (ImageView) mHeaderView.findViewById(R.id.right);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) right.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(width, height);
            } else {
                lp.width = width;
                lp.height = height;
            }
            right.setLayoutParams(lp);
        }
    }


    /**
     * Replaces the listener set in createHeaderView, so onBackPressed is no longer called from the
     * header.
     */
    protected void setBackClickListener(OnClickListener listener) {
        if (mHeaderView != null) {
            mHeaderView.findViewById(R.id.ll_back).setOnClickListener(listener);
        }
    }

    protected void showSingleChoiceDialog(String msg, String title, String btnTitle, OnButtonClickListener onBtnClickListener) {
        SingleChoiceDialog diaog = SingleChoiceDialog.getInstance(getActivity());
        diaog.showDialog(msg, title, btnTitle, onBtnClickListener);


    }

    /**
     * Captures the whole window from the decor view's root; needs an attached activity.
     */
    protected boolean takeScreenshot() {

        return takeScreenshot(getActivity().getWindow().getDecorView().getRootView());
    }

    /**
     * The bitmap is copied from the drawing cache before caching is switched off, since disabling
     * it can release the cached bitmap. Any throwable is caught and the result stays false.
     */
    protected boolean takeScreenshot(View view) {
        boolean isSuccess = false;
        try {
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            isSuccess = ImageUtil.savePhotoToGallery(getActivity(), bitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Shortcut with no title and no click listener; the single button uses the label_i_know
     * string.
     */
    protected void showSingleChoiceDialog(String msg) {
        String title = getString(R.string.label_i_know);
        showSingleChoiceDialog(msg, null, title, null);
    }

    protected void showPayLoadingProgress(boolean isSuccess) {
        PayLoadingProgress.show(getActivity(), isSuccess);
    }

    protected void showPayLoadingProgressWithCancelable(boolean isSuccess) {
        PayLoadingProgress.show(getActivity(), isSuccess,true);
    }

    /**
     * Closes both the pay and the data loading spinners on the UI thread, so it can be called from
     * any thread; does nothing when detached.
     */
    protected void dismissPayLoadingProgress() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayLoadingProgress.dismiss();
                    LoadingDataProgress.dismiss();
                }
            });

        }
    }

    protected void showLoadingDataProgress() {
        LoadingDataProgress.show(getActivity());
    }

    /**
     * Subscriptions and the spinner are cleared before super. The popup is dropped because it is
     * anchored to the root view being destroyed.
     */
    @Override
    public void onDestroyView() {
        compositeDisposable.clear();
        LoadingDataProgress.dismiss();
        mSharePopWin = null;
        super.onDestroyView();
    }

    // 验证用户密码
    protected boolean isValidPassword(String password) {
        // The lookaheads reject strings made only of digits or only of letters, and the class
        // allows 6 to 20 ASCII letters or digits. For example, "abc123" passes, while "123456",
        // "abcdef" and "ab12" (too short) fail.
        if (!TextUtils.isEmpty(password)) {
            try {
                Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
                Matcher m = p.matcher(password);
                return m.matches();
            } catch (Exception e) {

            }
        }
        return false;

    }

    /**
     * dismissPayLoadingProgress posts its own UI-thread task, so it is called before the share is
     * posted.
     */
    protected void postShare(final ShareObject shareObject, final boolean isMultiShareEnabled, final boolean isIMShareEnabled) {
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doShare(shareObject, isMultiShareEnabled, isIMShareEnabled);
                }
            });
        }
    }

    /**
     * Same as above with both share options on, but here the dismissal is started from inside the
     * UI-thread task.
     */
    protected void postShare(final ShareObject shareObject) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissPayLoadingProgress();
                    doShare(shareObject);
                }
            });
        }
    }

    /**
     * Enables both the multi-photo and the contact share options.
     */
    protected void doShare(ShareObject shareObject) {
        doShare(shareObject, true, true);
    }

    /**
     * The share popup is created once per view, anchored on mBaseRootView, and reused. Its options and
     * close listener are reset on every call. A null shareObject shows the data-failure toast
     * instead.
     */
    protected void doShare(ShareObject shareObject, boolean isMultiShareEnabled, boolean isIMShareEnabled) {
        if (shareObject != null) {
            if (mSharePopWin == null) {
                mSharePopWin = new PopWinShare(getActivity(), mBaseRootView);
            }
            mSharePopWin.setShareObject(shareObject);
            mSharePopWin.setMultiPhotoShareVisibility(isMultiShareEnabled ? View.VISIBLE : View.GONE) ;
            mSharePopWin.setContactShareVisibility(isIMShareEnabled ? View.VISIBLE : View.GONE);
            // The listener is replaced on every call, so onShareWinClose fires once per close of
            // the current popup.
            mSharePopWin.setOnCloseListener(new OnCloseListener() {
                @Override
                public void onClose() {
                    onShareWinClose();
                }
            });
            mSharePopWin.showShareWin();
        } else {
            showToast(getString(R.string.label_getting_data_fail));

        }
    }


    /**
     * Hook run when the share popup closes; empty by default.
     */
    protected void onShareWinClose() {

    }

    /**
     * Logs a share click, plus the product's shareSource as its own event when present, and stores
     * the product in ApplicationDelegate. It then copies the product's share fields into a
     * ShareObject with shareTypeFlag 1. The first image url becomes the video placeholder when any
     * images exist.
     */
    protected void share(Product product,boolean isShopShare,boolean isRedPackEnabled) {
        MobclickAgent.onEvent(getContext(),"sharing_click");
        if(!TextUtils.isEmpty(product.shareSource)){
            MobclickAgent.onEvent(getContext(),product.shareSource);
        }
        ApplicationDelegate.getInstance().setSharedTmpProduct(product);
        ShareObject shareObject = new ShareObject();
        shareObject.shareTypeFlag = 1;
        shareObject.imgUrl = product.getSmallImageUrl();
        shareObject.imgUrls = product.imageUrls;
        shareObject.desc= product.shareMsg;
        shareObject.title=product.shareTitle;
        shareObject.webUrl=product.serviceDommainShort;
        shareObject.compositeImageUrls = product.compositeImageUrls;
        shareObject.videoUrls = product.videoUrl;
        if(product.imageUrls != null && product.imageUrls.length >0){
            shareObject.videlPlaceHolderUrl = product.imageUrls[0];
        }
        postShare(shareObject);
    }

    /**
     * Only permissions not yet granted are requested, all in one request with
     * REQUEST_CODE_PERMISSION. onGranted is called directly when none are missing, below API 23,
     * or when the array is null or empty.
     */
    protected void checkPermissions(String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionList = new ArrayList<>();
                for (String permission : permissions) {
                    int checkPermission = ContextCompat.checkSelfPermission(getActivity(), permission);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permission);
                    }
                }

                if (permissionList.size() > 0) {
                    String[] dangerousPermissions = permissionList.toArray(new String[0]);
                    requestPermissions(dangerousPermissions, REQUEST_CODE_PERMISSION);
                } else {
                    onGranted();
                }
            } else {
                onGranted();
            }
        } else {
            onGranted();
        }
    }

    /**
     * Single-permission form; the result likewise arrives in onRequestPermissionsResult.
     */
    protected void checkPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {permission};
                requestPermissions(permissions, REQUEST_CODE_PERMISSION);
            } else {
                onGranted();
            }
        } else {
            onGranted();
        }
    }

    /**
     * Matched in onRequestPermissionsResult; results for other request codes only reach super.
     */
    protected static final int REQUEST_CODE_PERMISSION = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = true;
        String permission = null;
        if (requestCode == REQUEST_CODE_PERMISSION) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    permission = permissions[i];
                    break;
                }
            }

            if (isGranted) {
                onGranted();
            } else {
                onDenied(permission);
            }
        }
    }

    /**
     * Hook run once every requested permission is granted; empty by default.
     */
    protected void onGranted() {

    }

    /**
     * Picks a display name for four known permissions, with a generic word for any other. It
     * builds a message that includes the app name and shows a two-button prompt whose confirm
     * button opens the system application settings screen.
     */
    protected void onDenied(String permission) {
        String title = "权限申请";
        String right = "去设置";
        String left = "取消";

        String permissionName;
        if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission)) {
            permissionName = "麦克风";
        } else if (Manifest.permission.CAMERA.equalsIgnoreCase(permission)) {
            permissionName = "相机";
        } else if (Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(permission)) {
            permissionName = "电话";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
            permissionName = "存储空间";
        } else {
            permissionName = "相关";
        }
        String name = getString(R.string.app_name);
        String msg = String.format("在设置-应用-%s-权限中开启%s权限,以正常使用本应用", name, permissionName);
        PromptManager.getInstance(getActivity()).showDialog(title,msg,left,right,new PromptManager.OnClickBtnCallback(){
            @Override
            public void confirmClick() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
            }

            @Override
            public void cancelClick() {

            }
        });
    }
}
