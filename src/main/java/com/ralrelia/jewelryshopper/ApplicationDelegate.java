/*
 * Holds process-wide app state behind one eagerly created singleton and offers static helpers used
 * across screens. The Application reference must be set first, because toasts, resource lookups,
 * push calls and the status bar height all go through getApplication(). The signed-in User lives
 * in memory and is passed to AppPref.saveUser on every setUser call. Push registration happens
 * only while a user is set, and logout tears it down before clearing the user. Other members cover
 * image loader option presets, big-image display with a loading overlay, a FIFO queue of share
 * objects, file saving, numeric input checks and URL query building.
 */
package com.ralrelia.jewelryshopper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.model.SearchCondition;
import com.ralrelia.jewelryshopper.model.ShareObject;
import com.ralrelia.jewelryshopper.model.TrainStage;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.module.login.fragment.QRCodeTipsFragment;
import com.ralrelia.jewelryshopper.push.ShopIntentService;
import com.ralrelia.jewelryshopper.push.ShopPushService;
import com.ralrelia.jewelryshopper.util.MultiMediaDecoder;
import com.ralrelia.jewelryshopper.widget.PromptManager;
import com.ralrelia.jewelryshopper.widget.SingleChoiceDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationDelegate {

	/**
	 * Current signed-in user, or null when logged out; null makes registerPush, setUserAuthState
	 * and the push teardown in logout do nothing.
	 */
	private User mUser;

	/**
	 * Screen size in pixels, only stored and returned here; zero until a caller sets it.
	 */
	private int mDisplayWidth;
	private int mDisplayHeight;
    /**
     * Flags that are only stored and returned here; both start false.
     */
    private boolean isShowing = false;
    private boolean isRunning = false;
    /**
     * Pending share objects, created on the first addShareObject; it stays null until then, which
     * getShareObject treats as empty.
     */
    private Queue<ShareObject> queue;
	/**
	 * Integer.MIN_VALUE marks the height as not yet known, so getStatusBarHeight falls back to a
	 * dimension resource.
	 */
	private int statusBarHeight = Integer.MIN_VALUE;
	private static final String QUERY_MARK = "?";
	/**
	 * Appended when the URL has no query yet, e.g. flag 1 gives "?commissionFlag=1"; the format
	 * below joins an existing query with "&" instead.
	 */
	private static final String FORMAT_QUERY_MARK_CONNECT_COMMISSION = QUERY_MARK + "commissionFlag=%d";
	private static final String FORMAT_QUERY_MARK_COMMISSION = "&commissionFlag=%d";

	public TrainStage getCurrentTrainStage() {
		return mCurrentTrainStage;
	}

	public void setCurrentTrainStage(TrainStage currentTrainStage) {
		this.mCurrentTrainStage = currentTrainStage;
	}

	/**
	 * Plain holders that other screens set and read; nothing here checks or clears them.
	 */
	private TrainStage mCurrentTrainStage;

	public Product getSharedTmpProduct() {
		return mSharedTmpProduct;
	}

	public void setSharedTmpProduct(Product sharedTmpProduct) {
		this.mSharedTmpProduct = sharedTmpProduct;
	}

	private Product mSharedTmpProduct;

	private Application mApplication;

	public Application getApplication() {
		return this.mApplication;
	}

	public void setApplication(Application applicaton) {
		this.mApplication = applicaton;
	}


    /**
     * Starts the push SDK with the app's service classes only when a user is signed in; with no
     * user it does nothing, so calling it before setUser has no effect.
     */
    public void registerPush() {
        if (mUser != null) {
            PushManager.getInstance().initialize(this.getApplication(), ShopPushService.class);
            PushManager.getInstance().registerPushIntentService(this.getApplication(), ShopIntentService.class);
        }
    }

	private YSFOptions mOptions;

	/**
	 * Built on the first call and the same instance returned afterwards, so later edits to the
	 * returned options are seen by every caller. It sets chat bubble backgrounds, the right-hand
	 * text colour, voice animation icons and button colours.
	 */
	public YSFOptions ysfOptions() {
		if (mOptions == null) {
			mOptions = new YSFOptions();
			mOptions.savePowerConfig = new SavePowerConfig();
			final UICustomization uiCustomization = new UICustomization();
			uiCustomization.msgItemBackgroundLeft = R.drawable.msg_item_bg_left;
			uiCustomization.msgItemBackgroundRight = R.drawable.msg_item_bg_right;
			uiCustomization.textMsgColorRight = R.color.black;
			uiCustomization.audioMsgAnimationLeft = R.drawable.voice_from_icon;
			uiCustomization.audioMsgAnimationRight = R.drawable.voice_to_icon;
			uiCustomization.buttonBackgroundColorList = R.color.ysf_button_color_state_list;
			mOptions.uiCustomization = uiCustomization;

		}
		return mOptions;
	}


    /**
     * Each call creates a new UploadManager, uploading to the host that shop.properties names.
     */
    public UploadManager getQiNiuUploadManager() {
        // The fixed zone lists a single upload host, read from ShopConfiguration on each call, so
        // a changed host takes effect on the next manager.
        Configuration configuration = new Configuration.Builder()
                .zone(new FixedZone(new String[]{ShopConfiguration.getInstance().getQiniuUpHost()}))
                .build();
        return new UploadManager(configuration);
    }

    private ImageDecoder getImageDecoder() {
        return new MultiMediaDecoder(new BaseImageDecoder(false));
    }

    /**
     * Every preset returns a new options object with disk and memory caching on; they differ in
     * bitmap config, scale type and placeholders. Here one detail-page image serves as the
     * loading, failure and empty-URI placeholder, and RGB_565 uses 2 bytes per pixel with no
     * alpha.
     */
    public static DisplayImageOptions getDisplayImageOptions4DetailPage() {
        int defaultImgResId = R.mipmap.ic_default_image_for_detail;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageOnFail(defaultImgResId).showImageOnLoading(defaultImgResId).showImageForEmptyUri(defaultImgResId);
        return builder.build();
    }

    /**
     * No placeholders are set, which is why displayBigImage pairs it with its own loading view.
     */
    public static DisplayImageOptions getDisplayImageOptionsWithoutLoading() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

	/**
	 * ARGB_8888 uses 4 bytes per pixel and keeps alpha; the image is stretched to the exact target
	 * size, and no placeholders are set.
	 */
	public static DisplayImageOptions getDisplayImageOptions4CategoryPage() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		return builder.build();
	}

	public static DisplayImageOptions getDisplayImageOptions4Avatar() {
		int defaultImageResId = R.mipmap.ic_default_avatar;
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		builder.showImageOnFail(defaultImageResId)
				.showImageOnLoading(defaultImageResId)
				.showImageForEmptyUri(defaultImageResId);
		return builder.build();
	}

	public static DisplayImageOptions getDisplayImageOptions4ShopLogo() {
		int defaultImageResId = R.mipmap.ic_default_shop_logo;
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		builder.showImageOnFail(defaultImageResId).showImageOnLoading(defaultImageResId).showImageForEmptyUri
				(defaultImageResId);
		return builder.build();
	}

	public static DisplayImageOptions getDisplayImageOptions4CompanyLogo() {
		int defaultImageResId = R.mipmap.ic_company_logo;
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY);
		// A white button shape shows while loading, while a failed load or an empty URI shows the
		// company logo.
		builder.showImageOnFail(defaultImageResId).showImageOnLoading(R.drawable.shape_white_button).showImageForEmptyUri
				(defaultImageResId);
		return builder.build();
	}

    public static DisplayImageOptions getDisplayImageOptions4GridItem() {
        int defaultImageResId = R.mipmap.ic_default_grid_item;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageOnFail(defaultImageResId).showImageOnLoading(defaultImageResId).showImageForEmptyUri
                (defaultImageResId);
        return builder.build();
    }

	/**
	 * mInstance is created when the class loads, so this never returns null; getApplication still
	 * stays null until setApplication runs.
	 */
	public static ApplicationDelegate getInstance() {
		return mInstance;
	}

	public int getDisplayWidth() {
		return mDisplayWidth;
	}

	public void setDisplayWidth(int displayWidth) {
		this.mDisplayWidth = displayWidth;
	}

	public int getDisplayHeight() {
		return mDisplayHeight;
	}

	public void setDisplayHeight(int displayHeight) {
		this.mDisplayHeight = displayHeight;
	}

	/**
	 * Needs setApplication to have run first; the resource value is converted to whole pixels.
	 */
	public int getDimensionPixelSize(int resId) {
		return getApplication().getResources().getDimensionPixelSize(resId);
	}

	private static ApplicationDelegate mInstance = new ApplicationDelegate();
	private ArrayList<SearchCondition> conditions;

	/**
	 * Short toast against the application context; Android toasts need a thread with a Looper,
	 * normally the main thread.
	 */
	public static void showToast(String msg) {
		Toast.makeText(ApplicationDelegate.getInstance().getApplication(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every value, including null, goes to AppPref.saveUser, so the user in memory and the stored
	 * user change together.
	 */
	public void setUser(User user) {
		mUser = user;
		AppPref.saveUser(user);
	}

	public User getUser() {
		return mUser;
	}

	/**
	 * Changes the auth state on the current user and stores it again through setUser; with no user
	 * signed in the call is ignored.
	 */
	public void setUserAuthState(int state) {
		if (mUser != null) {
			mUser.authState = state;
			setUser(mUser);
		}
	}

	private boolean isPatchSuccess;

	public boolean isPatchSuccess() {
		return isPatchSuccess;
	}

	public void setPatchSuccess(boolean patchSuccess) {
		isPatchSuccess = patchSuccess;
	}

	/**
	 * Walks the view tree depth first, detaching the callbacks of each background and each
	 * ImageView drawable. Children are handled before their parent is emptied. AdapterView is not
	 * emptied, because its removeAllViews throws UnsupportedOperationException. Each recursive
	 * call catches its own exceptions, so a failure ends the work for that view and its subtree
	 * only.
	 */
	public static void unbindDrawables(View _view) {
		try {
			if (_view != null && _view.getBackground() != null) {
				_view.getBackground().setCallback(null);
			}

			if (_view instanceof ImageView) {
				Drawable _drawable = ((ImageView) _view).getDrawable();
				if (_drawable != null) {
					_drawable.setCallback(null);
				}
			}

			if (_view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) _view).getChildAt(i));
				}

				if (!(_view instanceof AdapterView)) {
					((ViewGroup) _view).removeAllViews();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns true when the user's info is incomplete and a prompt was shown, telling the caller
	 * to stop; false means the caller may go on. Confirming opens QRCodeTipsFragment on a page
	 * under the web service host, and cancelling only closes the prompt.
	 */
	public static boolean completeUserInfoFirst(final Context context) {
		String hintStr = "";
		if (!User.isUserInfoCompleted()) {
            hintStr = "您好，为了更方便您销售，请您上传个人二维码。";
			PromptManager.getInstance(context).showDialog(hintStr, null, "取消", "去设置", new PromptManager.OnClickBtnCallback() {
				@Override
				public void confirmClick() {
					PromotionItem promotionItem = new PromotionItem();
					promotionItem.name = "上传微信二维码";
					promotionItem.H5url = String.format("%s/jchH5/QRCode/index.html", ShopConfiguration.getInstance().getWebServiceHost(true));
                    QRCodeTipsFragment.enter(context, promotionItem);
				}

				@Override
				public void cancelClick() {
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Writes either the bitmap, compressed as JPEG at the given quality (0 to 100), or the raw
	 * bytes when bitmap is null, creating missing directories first. The result is path + fileName
	 * joined as plain strings, so path should end with a separator, e.g. "dir/" and "a.jpg". If
	 * the file already exists, nothing is written but the path is still returned. An IOException
	 * gives null.
	 */
	public static String saveImage(String path, String fileName, Bitmap bitmap, byte[] bytes, int quality) {
		OutputStream out = null;
        String byteImgPath = path + fileName;
		try {
			try {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(path, fileName);
                if (file.createNewFile()) {
                    out = new FileOutputStream(file);
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

                    } else {
                        out.write(bytes);
                    }
                }

                return byteImgPath;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			// Close errors are swallowed so they cannot replace the value already being returned.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Throwable ignore) {

			}
		}
        return null;

	}

    /**
     * matches() must cover the whole string. It accepts integers without a leading zero ("12",
     * "+5"), zero-point decimals ending in a nonzero digit ("0.05") and decimals with a nonzero
     * integer part ("3.", "1.0"). "0", "0.0", "012" and "-1" fail, as does a null or blank string.
     */
    public static boolean isPositiveNumeric(String str) {
        boolean flag;
        if (str == null || str.trim().equals("")) {
            flag = false;
        } else {
            Pattern pattern = Pattern.compile("(^\\+{0,1}[1-9]\\d*)|(\\+{0,1}[0]\\.[0-9]*[1-9])|(\\+{0,1}[1-9]\\d*\\.\\d*)");//判断正数
            Matcher isNum = pattern.matcher(str);//匹配
            flag = isNum.matches();
        }
        return flag;
    }

    /**
     * Same as isPositiveNumeric except that the zero-point form takes any digits, so zero amounts
     * such as "0." and "0.00" pass; a bare "0" still fails.
     */
    public static boolean isValidMoney(String str) {
        boolean flag;
        if (str == null || str.trim().equals("")) {
            flag = false;
        } else {
            Pattern pattern = Pattern.compile("(^\\+{0,1}[1-9]\\d*)|(\\+{0,1}[0]\\.[0-9]*)|(\\+{0,1}[1-9]\\d*\\.\\d*)");
            Matcher isNum = pattern.matcher(str);//匹配
            flag = isNum.matches();
        }
        return flag;
    }

    /**
     * ACTION_CALL dials at once and needs the CALL_PHONE permission. Only a SecurityException is
     * caught and turned into a toast; other failures reach the caller.
     */
    public static void startPhoneCall(Context context, String phoneNum) {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", phoneNum)));
			context.startActivity(intent);
		} catch (SecurityException e) {
			showToast(getInstance().getApplication().getString(R.string.error_in_dialing_number));
		}
	}


	/**
	 * Shows msg with a confirm label read from resources; the other two dialog arguments are
	 * passed as null.
	 */
	public static void showSingleChoiceDialog(Context context, String msg) {
		String okTitle = getInstance().getApplication().getString(R.string.label_i_know);
		SingleChoiceDialog.getInstance(context).showDialog(msg, null, okTitle, null);
	}

	/**
	 * context is not used; with no signed-in user, a toast asks the user to log in and false is
	 * returned.
	 */
	public static boolean isLogin(Context context) {
		User user = ApplicationDelegate.getInstance().getUser();
		if (user == null) {
			ApplicationDelegate.showToast(ApplicationDelegate.getInstance().getApplication().getString(R.string.tips_for_login_first));
			return false;
		}
		return true;
	}

	/**
	 * Push and analytics are torn down only when a user was signed in, since the alias to unbind
	 * is that user's id. In every case the user is then cleared in memory and in storage, and the
	 * customer service SDK's user info is reset.
	 */
	public void logout() {
		if (mUser != null) {
			MobclickAgent.onProfileSignOff();
			PushManager.getInstance().unBindAlias(getApplication(), String.valueOf(mUser.userId), true);
			PushManager.getInstance().stopService(getApplication());
		}
		setUser(null);
		AppPref.saveUser(null);
		Unicorn.setUserInfo(null);
    }

    public boolean isNotificationShowing() {
        return isShowing;
    }

    public void setNotificationShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    /**
     * After login only push registration runs, and it depends on the user already being set.
     */
    public void handleActionAfterLogin() {
        registerPush();
	}

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean isRunning() {
        return isRunning;
    }

	/**
	 * Falls back to a dimension resource when no height has been set yet; any value set later
	 * replaces it.
	 */
	public int getStatusBarHeight() {
		if (statusBarHeight == Integer.MIN_VALUE) {
			statusBarHeight = getApplication().getResources().getDimensionPixelSize(R.dimen.default_status_bar_height);
		}
		return statusBarHeight;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

    /**
     * Returns the stored list itself, so callers share it and any change they make; it is null
     * until set.
     */
    public ArrayList<SearchCondition> getSearchConditions() {
        return conditions;
    }


    public void setSearchCondition(ArrayList<SearchCondition> searchCondition) {
        this.conditions = searchCondition;
    }

	public static void displayBigImage(String url, final ImageView imageView, final ImageView loading, final boolean isVideo) {
		int resId = isVideo ? R.mipmap.ic_video_loading : R.mipmap.ic_image_loading;
		String loadingUrl = String.format("drawable://%s", resId);
		setLoadingImage(loading, loadingUrl);
		ImageLoader.getInstance().displayImage(url, imageView, getDisplayImageOptionsWithoutLoading(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loading != null) {
					if (isVideo) {
						loading.setVisibility(View.VISIBLE);
						String url = String.format("drawable://%s", R.mipmap.ic_video_play);
						ImageLoader.getInstance().displayImage(url, loading, ApplicationDelegate.getDisplayImageOptionsWithoutLoading());
					} else {
						loading.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
    }


    /**
     * Same flow with a separate play view: on success the loading view is always hidden, and play
     * is shown only for a video.
     */
    public static void displayBigImage(String url, ImageView imageView, ImageView loading, View play, boolean isVideo) {
        int resId = isVideo ? R.mipmap.ic_video_loading : R.mipmap.ic_image_loading;
        String loadingUrl = String.format("drawable://%s", resId);
        setLoadingImage(loading, loadingUrl);
        ImageLoader.getInstance().displayImage(url, imageView, getDisplayImageOptionsWithoutLoading(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                if (play != null) {
                    play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Shared by both displayBigImage overloads; it uses the no-placeholder options so that the
     * loading drawable itself appears.
     */
    private static void setLoadingImage(ImageView loading, String loadingUrl) {
        ImageLoader.getInstance().displayImage(loadingUrl, loading, getDisplayImageOptionsWithoutLoading());
    }


    /**
     * FIFO order: getShareObject returns objects in the order they were added. This
     * LinkedBlockingQueue is unbounded, so offer succeeds, but a null shareObject throws
     * NullPointerException.
     */
    public void addShareObject(ShareObject shareObject) {
        if (queue == null) {
            queue = new LinkedBlockingQueue<>();
        }
        queue.offer(shareObject);
    }

    /**
     * Removes and returns the oldest object, or null when none was ever added or all have been
     * taken.
     */
    public ShareObject getShareObject() {
        return queue == null ? null : queue.poll();
    }


	/**
	 * 某些URL需要再后面带上commissionFlag
	 */
	public String connectCommissionFlag(String baseUrl) {
		// Reads the stored flag (default false) and appends it as 1 or 0, using "&" if the URL
		// already has a query and "?" if not. E.g. "/page" becomes "/page?commissionFlag=1" and
		// "/page?id=3" becomes "/page?id=3&commissionFlag=1". baseUrl must not be null.
		boolean isShowCommission = AppPref.getBooleanByKey(AppPref.PREFERENCE_KEY_SHOW_COMMISSION, false);
		if (baseUrl.contains(QUERY_MARK)) {
			baseUrl += String.format(FORMAT_QUERY_MARK_COMMISSION, isShowCommission ? 1 : 0);
		} else {
			baseUrl += String.format(FORMAT_QUERY_MARK_CONNECT_COMMISSION, isShowCommission ? 1 : 0);
		}
		return baseUrl;
	}
}
