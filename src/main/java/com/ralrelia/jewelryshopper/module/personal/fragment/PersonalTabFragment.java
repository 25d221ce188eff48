package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseUploadPhotoFragment;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.module.commission.fragment.IncomeMainFragment;
import com.ralrelia.jewelryshopper.module.login.fragment.QRCodeTipsFragment;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.ralrelia.jewelryshopper.qiyu.CustomerServiceHandler;
import com.ralrelia.jewelryshopper.widget.OverScrollView;
import com.ralrelia.jewelryshopper.widget.PromptManager;
import com.ralrelia.jewelryshopper.widget.PullZoomView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonalTabFragment extends BaseUploadPhotoFragment implements View.OnClickListener,
        UserProvider.UserCallBack, UserProvider.AvatarCallBack, UserProvider.UnreadMessageCountCallback, OverScrollView.OverScrollListener {

    public static String TAG="personal";
    private ImageView mAvatarImage;

    private TextView mNicknameText;
    protected TextView mCompanyNameText;

    private TextView mMsgCountText;
    private CheckBox mShowCommissionBox;

    private boolean isStartPhoneCallRequest;

    private UserProvider mProvider = new UserProvider();
    private boolean isUserLoaded = false;
    private View clCommissionRatio;
    private ProgressBar pbCommission;
    private TextView tvRatioStart;
    private TextView tvRatioEnd;
    private TextView tvCommissionProgress;
    private TextView tvCommissionDes;

    private PullZoomView osvContainer;
    @Override
    public String getTransactionTag() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(getActivity(), "Button_mine");
        // Registration lasts for the fragment's whole life, not its view's, matching the
        // unregister in onDestroy and the cached root view.
        EventBus.getDefault().register(this);
    }


    @Override
    protected View onShopperCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreations, so the views are looked up and their
        // listeners set only on the first pass.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            mNicknameText = mRootView.findViewById(R.id.tv_nickname);
            clCommissionRatio = mRootView.findViewById(R.id.clCommissionRatio);
             pbCommission =mRootView.findViewById(R.id.pbCommission);
             tvRatioStart =  mRootView.findViewById(R.id.tvRatioStart);
             tvRatioEnd =  mRootView.findViewById(R.id.tvRatioEnd);
             tvCommissionProgress =  mRootView.findViewById(R.id.tvCommissionProgress);
            tvCommissionDes = mRootView.findViewById(R.id.tvCommissionDes);
            mRootView.findViewById(R.id.ivIntegral).setOnClickListener(this);
            mRootView.findViewById(R.id.tvIntegral).setOnClickListener(this);
            mAvatarImage = mRootView.findViewById(R.id.iv_avatar);
            mMsgCountText = mRootView.findViewById(R.id.tv_msg_count);
            mShowCommissionBox = mRootView.findViewById(R.id.cb_show_commission);
            mCompanyNameText = mRootView.findViewById(R.id.tv_company_name);
            osvContainer = mRootView.findViewById(R.id.osvConstainer);
            mShowCommissionBox.setOnClickListener(this);
            mAvatarImage.setOnClickListener(this);
            mRootView.findViewById(R.id.clSign).setOnClickListener(this);
            mRootView.findViewById(R.id.tvCollection).setOnClickListener(this);
            mRootView.findViewById(R.id.ivCollection).setOnClickListener(this);
            mRootView.findViewById(R.id.ivIncome).setOnClickListener(this);
            mRootView.findViewById(R.id.tvIncome).setOnClickListener(this);
            mRootView.findViewById(R.id.tvNews).setOnClickListener(this);
            mRootView.findViewById(R.id.ivNews).setOnClickListener(this);
            mRootView.findViewById(R.id.clCustomerService).setOnClickListener(this);
            mRootView.findViewById(R.id.clMemberInfo).setOnClickListener(this);
            mRootView.findViewById(R.id.clSetting).setOnClickListener(this);
        } else {
            // A reused root still belongs to its old container. A View can have only one parent,
            // so it must be detached before it is returned, or adding it again would throw.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            parent.removeView(mRootView);
        }
        // This runs on both paths so the checkbox always matches the stored preference.
        showCommission();


        return mRootView;
    }

    protected void showCommission() {
        mShowCommissionBox.setChecked(AppPref.isCommissionShow());
     }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_personal2;
    }

    @Override
    public void onResume() {
        super.onResume();
        osvContainer.setOnPullZoomListener(new PullZoomView.OnPullZoomListener() {
            @Override
            public void onPullZoom(int originHeight, int currentHeight) {
                super.onPullZoom(originHeight, currentHeight);
            }

            @Override
            public void onZoomFinish() {
                super.onZoomFinish();
                // Clearing the flag forces the user to be fetched again after a pull-to-zoom,
                // which would otherwise skip that request.
                isUserLoaded = false;
                loadData();

            }
        });

        User user = ApplicationDelegate.getInstance().getUser();
        showUserInfo(user);
        loadData();
    }

    private void loadData() {
        User user = ApplicationDelegate.getInstance().getUser();
        if (null != user ) {
            // The user is fetched only until one reply has arrived. The unread count is fetched on
            // every call.
            if(!isUserLoaded) {
                mProvider.getUserById(user.userId, this);
            }
        }
        getUnreadMessageCount();
    }

    protected void getUnreadMessageCount() {
        mProvider.getUnreadMsgCount(this);
    }

    @Override
    public void onCountFetch(final int count) {
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUnreadMessageCount(count);
                }
            });
        }
    }

    protected void showUnreadMessageCount(int count) {
        if (count > 0) {
            String text = String.valueOf(count);
            // Counts above 99 are capped, so 150 shows "99+". Zero or a negative count hides the
            // badge.
            if (count > 99) {
                text = String.format("%d+", 99);
            }
            mMsgCountText.setText(text);
            mMsgCountText.setVisibility(View.VISIBLE);
        } else {
            mMsgCountText.setText("");
            mMsgCountText.setVisibility(View.GONE);
        }
        // The count is broadcast as event 32 on every call, including when it is cleared to 0.
        EventBus.getDefault().post(new MessageEvent(count, MessageEvent.EVENT_UPDATE_MESSAGE_COUNT));
    }

    private void showUserInfo(User user) {
        if(user!=null) {
            String nickname = user.getNickname();
            mNicknameText.setText(nickname);
            displayAvatar(user.getAvatar());
            mCompanyNameText.setText(user.shopName);

            showCommisionInfo(user.isCommissionVisible(), user);
        }
    }

    private void showCommisionInfo(boolean isShow, User user) {
        clCommissionRatio.setVisibility(isShow?View.VISIBLE:View.GONE);
        if(isShow) {
            tvRatioStart.setText(user.correntRate);
            tvRatioEnd.setText(user.nextRate);
            tvCommissionProgress.setText(String.valueOf(user.totalSales));
            // process is scaled by 100 and truncated: 0.37 gives 37 and 0.999 gives 99.
            pbCommission.setProgress((int) (user.process * 100.0));
            // An empty description leaves the previous text in place.
            if(!TextUtils.isEmpty(user.commissionDesc)){
                tvCommissionDes.setText(user.commissionDesc);
            }
        }

    }

    private void displayAvatar(String avatar) {

        ImageLoader.getInstance().displayImage(
                avatar, mAvatarImage, ApplicationDelegate.getDisplayImageOptions4Avatar());
    }


    @Override
    public void onSuccess(final User user) {
        if (null != user) {
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set on the UI thread, in the same place the data is shown.
                        isUserLoaded = true;
                        showUserInfo(user);
                    }
                });
            }
        }
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                getPhoto();
                break;
            case R.id.rl_qr_code:
                if (!User.isUserInfoCompleted()) {
                    PromotionItem item = new PromotionItem();
                    item.name = "上传微信二维码";
                    item.H5url = String.format("%s/jchH5/QRCode/index.html",
                            ShopConfiguration.getInstance().getWebServiceHost(true));
                    QRCodeTipsFragment.enter(getActivity(), item);
                } else {
                    CommonFragmentActivity.enter(getActivity(), WXQRCodeFragment.class.getName(), null);
                }
                break;
            case R.id.tvIntegral:
            case R.id.ivIntegral:
                IntegralFragment.enter(getActivity());
                break;
            case R.id.ivIncome:
            case R.id.tvIncome:
                IncomeMainFragment.enter(getActivity());
                break;
            case R.id.tvCollection:
            case R.id.ivCollection:
                CollectionFragment.enter(getActivity());
                break;
            case R.id.tvNews:
            case R.id.ivNews:
                // The badge is cleared, and the zero broadcast, before the message list opens.
                showUnreadMessageCount(0);
                CommonFragmentActivity.enter(getActivity(), MessageListFragment.class.getName(), null);
                break;
            case R.id.clMemberInfo:
                PersonInfoFragment.enter(getActivity());
                break;
            case R.id.clCustomerService:
                CustomerServiceHandler.startConsultService(getActivity(), null, "客服专区", null);
                break;
            case R.id.cb_show_commission:
                onCommissionBoxClick();
                break;
            case R.id.clSetting:
                SettingFragment.enter(getActivity());
                break;
            default:
                break;
        }
    }

    protected void onCommissionBoxClick() {
        // The checkbox has already toggled when the click arrives, so an unchecked box means the
        // user is turning commission display off. That choice needs confirming; cancelling stores
        // true and re-checks the box. Turning display on applies at once.
        if (!mShowCommissionBox.isChecked()) {
            PromptManager.getInstance(getActivity()).showDialog(
                    null,
                    "是否确定关闭佣金显示",
                    "取消",
                    "确定",
                    new PromptManager.OnClickBtnCallback() {
                        @Override
                        public void confirmClick() {
                            updateCommissionBox(false);
                        }

                        @Override
                        public void cancelClick() {
                            updateCommissionBox(true);
                        }
                    }
            );
        } else {
            updateCommissionBox(true);
        }
    }

    protected void updateCommissionBox(boolean isShown) {
        // The choice is stored first, then read back through showCommission, so the box reflects
        // the saved value. Event 37 follows.
        AppPref.addConfigInfo(AppPref.PREFERENCE_KEY_SHOW_COMMISSION, isShown);
        showCommission();

        //通知其他页面更新佣金的显示
        EventBus.getDefault().post(new MessageEvent(null, MessageEvent.EVENT_SHOW_COMMISSION));
    }

    @Override
    public void onError(String errorMessage) {
        showToastInThread(errorMessage);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        if (null == messageEvent) {
            return;
        }
        // Event 24 carries the new avatar URL. This fragment also receives the event it posts
        // itself after an upload.
        if (messageEvent.what == MessageEvent.EVENT_REFRESH_AVATAR) {
            String avatar = String.valueOf(messageEvent.data);
            if (!TextUtils.isEmpty(avatar)) {
                displayAvatar(avatar);
            }
        }
    }

    @Override
    protected void handleActionAfterPhotoUploaded(String photoUrl, int uploadType) {
        // The photo is already uploaded at this point; the URL still has to be saved to the
        // profile.
        mProvider.updateAvatar(photoUrl, this);
    }

    @Override
    protected void showImage(Bitmap bitmap) {
        super.showImage(bitmap);
        // The local bitmap is shown right away as a preview while the upload and profile update
        // run.
        mAvatarImage.setImageBitmap(bitmap);
    }

    @Override
    public void onAvatarUpdateSuccess(final String avatar, final String msg) {
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                    User user = ApplicationDelegate.getInstance().getUser();
                    if (user != null) {
                        // The cached user gets the new avatar, so pages that read
                        // ApplicationDelegate see it without another fetch.
                        user.avatar = avatar;
                        ApplicationDelegate.getInstance().setUser(user);
                    }
                    EventBus.getDefault().post(new MessageEvent(avatar, MessageEvent.EVENT_REFRESH_AVATAR));
                }
            });
        }
    }

    @Override
    public void onAvatarUpdateFailure(final String msg) {
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                    User user = ApplicationDelegate.getInstance().getUser();
                    if (user != null) {
                        // The preview bitmap is replaced by the last saved avatar, because the
                        // update did not go through.
                        displayAvatar(user.getAvatar());
                    }
                }
            });
        }
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    public void onOverScroll() {
        // Overscroll refreshes the unread count, and the user too if no user reply has arrived
        // yet.
        loadData();
    }
}
