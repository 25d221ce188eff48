/*
 * Hosts the app's four-tab main screen and routes incoming messages into it. onCreate first
 * records the screen size, builds the tabs and their click handlers, and then registers for
 * EventBus events and local broadcasts. It routes any push payload in the launch intent, selects a
 * requested tab, and starts three independent network requests: the version check, the user
 * refresh and the newest-lesson check. Tab indices 0 to 3 are hard-coded in several places to show
 * unread dots and a message badge. A per-user, per-day preference flag limits the daily task
 * dialog to one showing per day, and two back presses within two seconds end the process.
 */
package com.ralrelia.jewelryshopper.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.RecommonedEnterWebFragment;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.CurrentStageLessonResponse;
import com.ralrelia.jewelryshopper.model.DailyTaskInfo;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.ProductOrder;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.model.VersionInfo;
import com.ralrelia.jewelryshopper.module.commission.fragment.OrderTabFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.HomeTabFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.NewSearchConditionFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.PanicBuyingFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.module.login.fragment.LoginFragment;
import com.ralrelia.jewelryshopper.module.order.fragment.CustomerOrderDetailFragment;
import com.ralrelia.jewelryshopper.module.personal.fragment.PersonalTabFragment;
import com.ralrelia.jewelryshopper.module.train.fragment.TabTrainMainFragment;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;
import com.ralrelia.jewelryshopper.rx.WrapperObserver;
import com.ralrelia.jewelryshopper.util.UpdateAgent;
import com.ralrelia.jewelryshopper.widget.FragmentTabHost;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Every method that touches mTabHost depends on initView having run in onCreate, which is why
 * listener and EventBus registration come after it.
 */
public class MainActivity extends CommonFragmentActivity {

    private FragmentTabHost mTabHost;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast because the current time minus 0 is far above 2000.
     */
    private long mExitTime = 0;
    /**
     * Created once and reused, so the confirming second press can cancel the same toast that the
     * first press showed.
     */
    private Toast mExitToast;
    private LocalBroadcastManager mLocalBroadcastManager;
    private UserProvider mProvider = new UserProvider();
    private String tab;
    /**
     * Tab whose dot is cleared when a favorite-product message is read; 1 is the second entry of
     * mTabInfos.
     */
    private int promotionTabIndex = 1;
    //date_sign_<userId>_<yyyyMMdd>
    private static final String KEY_FORMAT_SIGN_TODAY="date_sign_%s_%s";
    /**
     * Used with KEY_FORMAT_SIGN_TODAY to build the daily flag key. The date part changes each
     * calendar day, so yesterday's flag is never found and the dialog becomes eligible again
     * without any reset.
     */
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");

    /**
     * Starts this activity as the root of a fresh task, replacing whatever was on the back stack;
     * a "tab" extra in params picks the starting tab in onCreate, and the data extra is parsed by
     * handleMessage.
     */
    public static Intent getHomePageIntent(Context context, @Nullable Bundle params) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (params != null) {
            intent.putExtras(params);
        }
        return intent;
    }

    /**
     * Registered in onCreate for four actions and unregistered in onDestroy; each action is
     * matched against a fixed string, and unknown or empty actions do nothing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("ACTION_SHOWDAILY_TASKINFO")) {
                    initDailyTaskInfo();
                } else if (action.equals("NavigateToLoginPage")) {
                    // The optional message is toasted before logout; the login screen then opens
                    // in a cleared task, and this activity finishes so the back button cannot
                    // return to it.
                    String msg = intent.getStringExtra("com.ralrelia.jewelryshop.Data");
                    if (!TextUtils.isEmpty(msg)) {
                        ApplicationDelegate.showToast(msg);
                    }
                    ApplicationDelegate.getInstance().logout();
                    CommonFragmentActivity.enter(MainActivity.this, LoginFragment.class.getName(), null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                }

                // This is a separate if chain from the one above, so every action is also tested
                // here after the first chain has run.
                if (action.equals("startNotification")) {
                    Object[] objects = (Object[]) intent.getSerializableExtra("com.ralrelia.jewelryshop.Data");
                    NotificationActivity.enter(MainActivity.this, transformObjectToProduct(objects));
                    //友盟统计-自定义事件:
                    MobclickAgent.onEvent(getApplicationContext(), "goods_pushing_page");
                } else if (action.equalsIgnoreCase("receiveMessage")) {
                    // Re-posted on EventBus with null data, so subscribers of that event type must
                    // not read event.data.
                    EventBus.getDefault().post(new MessageEvent(null, 2));
                } else if (action.equalsIgnoreCase("XGNotification")) {
                    // Uses the same JSON routing as the launch intent and onNewIntent.
                    handleMessage(intent);
                }
            }
        }
    };

    /**
     * The array order sets the tab indices used by number elsewhere: 0 home, 1 order, 2 train, 3
     * personal. updateUnreadTabLabel(…, 2), promotionTabIndex and refreshCartGoodsCountView(index
     * 3) all depend on this order.
     */
    private TabInfo[] mTabInfos = {
            new TabInfo(R.string.tab_text_home, R.drawable.selector_tab_home, HomeTabFragment.TAG, HomeTabFragment.class),
            new TabInfo(R.string.tab_text_order, R.drawable.selector_tab_order, OrderTabFragment.TAG, OrderTabFragment.class),
            new TabInfo(R.string.tab_text_train, R.drawable.selector_tab_commission, TabTrainMainFragment.TAG, TabTrainMainFragment.class),
            new TabInfo(R.string.tab_text_personal, R.drawable.selector_tab_personal, PersonalTabFragment.TAG, PersonalTabFragment.class)
    };

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared again in the delayed exit task in onBackPressed.
        ApplicationDelegate.getInstance().setRunning(true);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // init
        setDisplaySize();
        // Runs after setDisplaySize, because the dialog sizing reads the stored width and height.
        // It must also come before setCurrentTabByTag below and before any receiver or event
        // callback that reaches mTabHost.
        initView();
        EventBus.getDefault().register(this);

        // receiver for messages .
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiveMessage");
        intentFilter.addAction("XGNotification");
        intentFilter.addAction("NavigateToLoginPage");
        intentFilter.addAction("ACTION_SHOWDAILY_TASKINFO");
        // Registered only after the tabs exist, so a broadcast that updates tabs or shows the
        // dialog finds a built view.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

        Intent intent = getIntent();
        if (intent != null) {
            // The push payload is routed first. A non-empty "tab" extra then overrides the
            // personal tab that initView may have selected for an incomplete profile.
            handleMessage(intent);
            tab = intent.getStringExtra("tab");
            if (!TextUtils.isEmpty(tab)) {
                mTabHost.setCurrentTabByTag(tab);
            }
        }
        // These three requests are independent; their results arrive in any order and each touches
        // different state.
        checkUpdate();
        getUserInfo();
        loadTrainLessonTime();
    }
    /**
     * Compares the newest lesson's createTime with the value stored for this user. The train tab
     * dot shows only when a stored value exists and the new one is larger; for example, stored
     * 1000 and received 1500 shows the dot. On the first run the stored value is 0, so no dot
     * shows and 1500 is simply saved. The received value is always written back, so the next
     * launch compares against it.
     */
    private void loadTrainLessonTime() {
        Map<String, String> postBody = new HashMap<>();
        postBody.put("userId", String.valueOf(ApplicationDelegate.getInstance().getUser().userId));
        RxApiClient.getInstance().getTrainApi()
                .getMemberCurrentStageLesson(RxApiClient.getInstance().getPostQueryMap(postBody))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<CurrentStageLessonResponse>())
                .subscribe(new Consumer<CurrentStageLessonResponse>() {
                    @Override
                    public void accept(CurrentStageLessonResponse currentStageLessonResponse) throws Exception {
                        if (currentStageLessonResponse != null&&currentStageLessonResponse.trainLessonVo!=null) {
                            long createTime=currentStageLessonResponse.trainLessonVo.createTime;

                            String key= String.format("current_newestlesson_%s",  ApplicationDelegate.getInstance().getUser().userId);

                            long existNewestTime= AppPref.getLongValue(key);
                            if(existNewestTime!=0&&(createTime!=0&&createTime>existNewestTime)){
                                updateUnreadTabLabel(1, 2);
                            }
                            AppPref.addConfigInfo(key,createTime);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Failures leave both the dot and the stored time unchanged.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });


    }

    /**
     * Holds the single daily task dialog so the close button, both task buttons and
     * goRecommonedEnter can dismiss it, and so a new one replaces an open one.
     */
    private Dialog dialog;

    /**
     * Reads fixed positions in taskInfos: 0 is the score line, 1 the search task and 2 the share
     * task. A list with fewer than three entries throws, and the caller in initDailyTaskInfo
     * catches that.
     */
    private void showDialog(List<DailyTaskInfo> taskInfos) {
        // Dismissing an open dialog first keeps repeated triggers, such as the broadcast plus a
        // home tab click, from stacking two dialogs.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = null;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sign, null);
        View ivCloseSign = view.findViewById(R.id.ivCloseSign);
        ivCloseSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tvLabelSignScore = (TextView) view.findViewById(R.id.tvLabelSignScore);
        TextView tvSignScore = (TextView) view.findViewById(R.id.tvSignScore);
        DailyTaskInfo dailyTaskInfoLS = taskInfos.get(0);
        tvLabelSignScore.setText(dailyTaskInfoLS.showName);
        tvSignScore.setText(dailyTaskInfoLS.showValue);

        TextView tvSearchProduct = (TextView) view.findViewById(R.id.tvSearchProduct);
        TextView tvShareProduct = (TextView) view.findViewById(R.id.tvShareProduct);
        TextView tvSearchProductProgress = (TextView) view.findViewById(R.id.tvSearchProductProgress);
        TextView tvShareProductProgress = (TextView) view.findViewById(R.id.tvShareProductProgress);
        TextView tvGoSearchProduct = (TextView) view.findViewById(R.id.tvGoSearchProduct);
        TextView tvGoShareProduct = (TextView) view.findViewById(R.id.tvGoShareProduct);
        DailyTaskInfo dailyTaskInfoLGt = taskInfos.get(1);
        tvSearchProductProgress.setText(dailyTaskInfoLGt.showValue);
        tvSearchProduct.setText(dailyTaskInfoLGt.showName);
        // A completed task disables both its progress text and its button, and the button label
        // switches between two fixed texts.
        tvSearchProductProgress.setEnabled(!dailyTaskInfoLGt.isCompelete());
        tvGoSearchProduct.setEnabled(!dailyTaskInfoLGt.isCompelete());
        tvGoSearchProduct.setText(dailyTaskInfoLGt.isCompelete() ? "已完成" : "去完成");
        // The tag carries the task's showName; goRecommonedEnter compares it with the
        // sign_search_button string to choose between the search screen and the web page, so that
        // server name must equal the resource text.
        tvGoSearchProduct.setTag(R.id.position_id,dailyTaskInfoLGt.showName);
        tvGoSearchProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRecommonedEnter((String) v.getTag(R.id.position_id));

            }
        });

        DailyTaskInfo dailyTaskInfoST = taskInfos.get(2);
        tvShareProductProgress.setText(dailyTaskInfoST.showValue);
        tvShareProductProgress.setEnabled(!dailyTaskInfoST.isCompelete());
        tvShareProduct.setText(dailyTaskInfoST.showName);
        tvGoShareProduct.setEnabled(!dailyTaskInfoST.isCompelete());
        tvGoShareProduct.setText(dailyTaskInfoST.isCompelete() ? "已完成" : "去完成");
        tvGoShareProduct.setTag(R.id.position_id,dailyTaskInfoST.showName);

        tvGoShareProduct.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                goRecommonedEnter((String) v.getTag(R.id.position_id));

            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);


        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.color_transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Integer math multiplies before dividing. On a 1080×1920 screen, the width is 1080*6/7 =
        // 925 after truncation and the height is 960.
        lp.width = ApplicationDelegate.getInstance().getDisplayWidth() * 6 / 7;
        lp.height =ApplicationDelegate.getInstance().getDisplayHeight()/2;

        dialog.show();
    }

    /**
     * Closes the dialog first, so returning from the opened screen does not show it again.
     */
    private void goRecommonedEnter(String name) {
       if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        if(getString(R.string.sign_search_button).equals(name))
        {
            MobclickAgent.onEvent(this,"n_filter_search_sign");
            NewSearchConditionFragment.enter(this);
        }else {
            User user = ApplicationDelegate.getInstance().getUser();
            PromotionItem item = new PromotionItem();

            item.name ="";
            // The lesson recommendation URL is filled from a format resource with the base host,
            // then the current user's userId and mid, in that order.
            item.H5url = String.format(getResources().getString(R.string.format_lesson_product_recommoned),
                    "https://www.shopper.example",
                    user.userId, user.mid);
            RecommonedEnterWebFragment.enter(this, item);
        }

    }

    /**
     * Called from three places: the ACTION_SHOWDAILY_TASKINFO broadcast, getUserInfo, and a home
     * tab click. The request sends an empty parameter map, the wrapper is removed by
     * RxResultRemoveFunction, and the list goes to showDialog.
     */
    private void initDailyTaskInfo() {
        Map<String, String> map = new HashMap<>();
        RxApiClient.getInstance().getScoreApi().initDailyTaskInfo(RxApiClient.getInstance().getPostQueryMap(map))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<List<DailyTaskInfo>>())
                .subscribe(new WrapperObserver<List<DailyTaskInfo>>() {
                    @Override
                    public void onNext(List<DailyTaskInfo> taskInfos) {
                        super.onNext(taskInfos);
                        try {
                            // Any exception while building the dialog, such as a list shorter than
                            // three, is caught so the activity keeps running.
                            showDialog(taskInfos);
                        } catch (Exception ex) {
                        }
                    }
                });
    }

    /**
     * Does nothing when no user is stored. On success it updates the message badge and may show
     * the daily dialog.
     */
    protected void getUserInfo() {

        User user = ApplicationDelegate.getInstance().getUser();
        if (user != null) {
            mProvider.getUserById(user.userId, new UserProvider.UserCallBack() {
                @Override
                public void onSuccess(User user) {
                    /**
                     * 消息提示
                     */
                    MainActivity.this.refreshMessageCount(user);

                    // The key is built from the stored user's id rather than the callback's user.
                    // The flag is written before the request, so even if the request fails the
                    // dialog is not tried again today.
                    boolean isSignedToday=AppPref.getBooleanByKey(String.format(KEY_FORMAT_SIGN_TODAY, ApplicationDelegate.getInstance().getUser().userId,dateFormat.format(new Date())),false);


                    // The dialog is offered only to users whose profile is complete; otherwise the
                    // flag stays unset and a later home tab click can still trigger it.
                    if (User.isUserInfoCompleted()&&!isSignedToday) {
                        AppPref.addConfigInfo(String.format(KEY_FORMAT_SIGN_TODAY, ApplicationDelegate.getInstance().getUser().userId,dateFormat.format(new Date())),true);
                        //每日领取奖励信息
                        initDailyTaskInfo();
                    }

                }

                @Override
                public void onError(String errorMessage) {
                }
            });
        }

    }

    /**
     * Posting from the UI thread matters because EventBus's default delivery runs the subscriber
     * on the posting thread, and onEvent updates views.
     */
    protected void refreshMessageCount(final User user) {
        runOnUiThread(new Runnable() {//using runOnUiThread()
            @Override
            public void run() {//更新界面
                EventBus.getDefault().post(new MessageEvent(user.messageCounts, MessageEvent.EVENT_UPDATE_MESSAGE_COUNT));
            }
        });
    }


    private void checkUpdate() {
        mProvider.getAppVersion(new UserProvider.VersionCallBack() {
            @Override
            public void onVersionFetch(VersionInfo info) {
                handleUpdateAction(info);
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }

    /**
     * Nothing is shown unless appUrl is non-empty. A forced update first clears the ignore flag,
     * so a user who ignored an earlier optional update still sees the dialog; an optional update
     * shows only when not ignored.
     */
    protected void handleUpdateAction(final VersionInfo versionInfo) {
        runOnUiThread(new Runnable() {//using runOnUiThread()
            @Override
            public void run() {//更新界面
                if (versionInfo != null && !TextUtils.isEmpty(versionInfo.appUrl)) {
                    if (versionInfo.forceUpdate) {// 强制更新
                        UpdateAgent.ignoreUpdate(false);
                        showUpdateDialog(versionInfo);
                    } else {
                        boolean isIgnore = UpdateAgent.isIgnore();
                        if (!isIgnore) {
                            showUpdateDialog(versionInfo);
                        }
                    }
                }
            }
        });
    }

    protected void showUpdateDialog(VersionInfo versionInfo) {
        UpdateAgent.showUpdateDialog(this, versionInfo);
    }

    /**
     * Initialize
     */
    private void initView() {
        setupTabHost();
        setOnClickListener();

        if (!User.isUserInfoCompleted()) {
            ApplicationDelegate.completeUserInfoFirst(this);
            mTabHost.setCurrentTabByTag(PersonalTabFragment.TAG);
        }
    }

    /**
     * FragmentTabHost creates each tab's fragment from its class with null arguments; tabs are
     * added in mTabInfos order, which fixes their indices.
     */
    private void setupTabHost() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (TabInfo tabInfo : mTabInfos) {
            mTabHost.addTab(initTabHostTab(layoutInflater, mTabHost, tabInfo), tabInfo.getBaseTabFragment(), null);
        }

    }

    /**
     * Replaces the default tab click handling. The personal tab always switches. Other tabs switch
     * only when completeUserInfoFirst returns false; when it returns true, the current tab stays.
     */
    private void setOnClickListener() {
        for (int i = 0, length = mTabInfos.length; i < length; i++) {
            View tabView = mTabHost.getTabWidget().getChildTabViewAt(i);
            // The loop counter is copied to a final variable so the anonymous listener can capture
            // it.
            final int index = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PersonalTabFragment.TAG.equals(mTabInfos[index].getTabTag()) || !ApplicationDelegate.completeUserInfoFirst(MainActivity.this)) {
                        mTabHost.setCurrentTab(index);
                        if (HomeTabFragment.TAG.equals(mTabInfos[index].getTabTag())) {
                            // Uses the same daily key as getUserInfo, so whichever path runs first
                            // on a given day shows the dialog and the other path skips it.
                            boolean isSignedToday=AppPref.getBooleanByKey(String.format(KEY_FORMAT_SIGN_TODAY, ApplicationDelegate.getInstance().getUser().userId,dateFormat.format(new Date())),false);


                            if (!isSignedToday) {
                                AppPref.addConfigInfo(String.format(KEY_FORMAT_SIGN_TODAY, ApplicationDelegate.getInstance().getUser().userId,dateFormat.format(new Date())),true);
                                //每日领取奖励信息
                                initDailyTaskInfo();
                            }

                        } else if (TabTrainMainFragment.TAG.equals(mTabInfos[index].getTabTag())) {
                            // Opening the train tab clears the dot that loadTrainLessonTime may
                            // have set.
                            updateUnreadTabLabel(0, 2);

                        }
                    }
                }
            });
        }
    }

    private TabHost.TabSpec initTabHostTab(LayoutInflater layoutInflater, TabHost tabHost, TabInfo tabInfo) {
        // Inflated against the tab widget for its layout parameters but not attached, because
        // TabHost attaches the indicator itself.
        View tab = layoutInflater.inflate(R.layout.tab_button, tabHost.getTabWidget(), false);
        ((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(tabInfo.getTabIconResourceId());
        ((TextView) tab.findViewById(R.id.tab_text)).setText(tabInfo.getTabTextResourceId());

        return tabHost.newTabSpec(tabInfo.getTabTag()).setIndicator(tab);
    }

    /**
     * Stores the real pixel size on the application delegate for later use, such as the dialog
     * dimensions in showDialog.
     */
    private void setDisplaySize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ApplicationDelegate.getInstance().setDisplayHeight(dm.heightPixels);
        ApplicationDelegate.getInstance().setDisplayWidth(dm.widthPixels);
    }

    @Override
	@SuppressLint("WrongConstant")
	public void onBackPressed() {
        if (mExitToast == null) {
            mExitToast = Toast.makeText(this, R.string.message_press_once_more_time_to_exit, Toast.LENGTH_SHORT);
        }
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            mExitToast.show();
            mExitTime = System.currentTimeMillis();
        } else {
            mExitToast.cancel();
            super.onBackPressed();
            // After a 10 ms delay, the app clears the running flag and the image memory cache,
            // requests a GC, finishes, resets the patch flag and ends the whole process with
            // System.exit(0).
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ApplicationDelegate.getInstance().setRunning(false);
                    ImageLoader.getInstance().clearMemoryCache();
                    Runtime.getRuntime().gc();
                    finish();
                    if (ApplicationDelegate.getInstance().isPatchSuccess()) {
                        ApplicationDelegate.getInstance().setPatchSuccess(false);
                    }
                    System.exit(0);
                }
            }, 10L);
        }
    }

    /**
     * EVENT_REFRESH_TAB switches tabs by the tag in event.data. EVENT_MESSAGE_IS_READ is ignored.
     * A favorite-read event hides the dot on promotionTabIndex, because Integer.MIN_VALUE is not
     * above 0. A count update sets the badge.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event != null) {
            if (event.what == MessageEvent.EVENT_REFRESH_TAB) {
                String tabId = event.data.toString();
                if (!TextUtils.isEmpty(tabId)) {
                    mTabHost.setCurrentTabByTag(tabId);
                }
            } else if (event.what != MessageEvent.EVENT_MESSAGE_IS_READ) {
                if (event.what == MessageEvent.EVENT_FAVORITE_PRODUCT_MESSAGE_READ) {
                    updateUnreadTabLabel(Integer.MIN_VALUE, promotionTabIndex);
                } else if (event.what == MessageEvent.EVENT_UPDATE_MESSAGE_COUNT) {
                    // The data is expected to be an Integer; refreshMessageCount supplies
                    // user.messageCounts.
                    Integer countNums = (Integer) event.data;
                    refreshCartGoodsCountView(countNums.intValue());
                }
            }
        }
    }

    /**
     * Writes to the badge on tab index 3. The badge is hidden first and shown only for a positive
     * count, capped in text: 0 or negative stays hidden, 42 shows "42", and 150 shows "99+".
     */
    private void refreshCartGoodsCountView(int countNums) {
        View cartTab = mTabHost.getTabWidget().getChildTabViewAt(3);
        TextView tvGoodsCount = (TextView) cartTab.findViewById(R.id.tv_goods_count);
        if (tvGoodsCount != null) {

            tvGoodsCount.setVisibility(View.GONE);

            if (countNums > 0) {
                tvGoodsCount.setVisibility(View.VISIBLE);

                String countsResult = String.valueOf(countNums);
                int maxCount = 99;
                if (countNums > maxCount) {
                    countsResult = String.format("%d+", maxCount);
                }
                tvGoodsCount.setText(countsResult);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Both registrations are removed so no event or broadcast reaches this destroyed activity
        // or its views.
        EventBus.getDefault().unregister(this);
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one; only the push
        // payload is routed here, and the "tab" extra is not read again.
        setIntent(intent);
        if (intent != null) {
            handleMessage(intent);
        }
    }


    /**
     * Expects JSON of the form messageContent.pushMessage.{pushType, data.{pageId, pageParam}},
     * and only pushType 1 navigates. Any missing key or wrong type throws, and the catch below
     * turns that into no action. pageParam is read before the switch, so even pageId 4, which
     * ignores it, needs it present. Unknown pageIds do nothing.
     */
    private void handleMessage(Intent intent) {
        try {
            String msgData = intent.getStringExtra("com.ralrelia.jewelryshop.Data");

            if (!TextUtils.isEmpty(msgData)) {
                JSONObject messageContentObject = new JSONObject(msgData);
                JSONObject messageObj = messageContentObject.getJSONObject("messageContent");
                int pushType = messageObj.getJSONObject("pushMessage").getInt("pushType");
                JSONObject jsonObject = messageObj.getJSONObject("pushMessage").getJSONObject("data");
                if (pushType == 1 && jsonObject != null) {
                    int pageId = jsonObject.getInt("pageId");
                    JSONObject pageParamsObj = jsonObject.getJSONObject("pageParam");
                    switch (pageId) {
                        case 1:
                            // pageParam: {"urlTitle":...,"urlLink":...}
                            PromotionItem item = new PromotionItem();
                            item.name = pageParamsObj.getString("urlTitle");  //urlTitle
                            item.H5url = pageParamsObj.getString("urlLink"); //urlLink
                            item.setContext(this);
                            // Opening is delegated to PromotionItem's own click handling after it
                            // is given this activity as context.
                            item.onClick(null);
                            break;
                        case 2:
                            // pageParam: {"id":...}
                            Product product = new Product();
                            // The id arrives as a string and is parsed to a long; a non-numeric id
                            // throws and is caught below, so no screen opens.
                            product.goodsId = Long.parseLong(pageParamsObj.getString("id"));
                            ProductDetailFragment.enter(this, product, null);
                            break;
                        case 3:
                            // pageParam: {"id":...}
                            ProductOrder order = new ProductOrder();
                            order.orderId = pageParamsObj.getString("id");
                            CustomerOrderDetailFragment.enter(this, order);
                            break;
                        case 4:
                            CommonFragmentActivity.enter(this, PanicBuyingFragment.class.getName(), null);
                            break;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Any count above 0 shows the dot, and anything else hides it; callers pass 1 to show and 0 or
     * Integer.MIN_VALUE to hide. tabIndex must be 0 to 3 to match mTabInfos.
     */
    public void updateUnreadTabLabel(int unreadCount, int tabIndex) {
        View tabView = mTabHost.getTabWidget().getChildTabViewAt(tabIndex);
        View messageDot = tabView.findViewById(R.id.iv_msg_dot);
        if (messageDot != null) {
            if (unreadCount > 0) {
                messageDot.setVisibility(View.VISIBLE);
            } else {
                messageDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides or shows the whole tab strip; these methods are public so code holding this activity
     * can do so.
     */
    public void hideTab(){
        mTabHost.getTabWidget().setVisibility(View.GONE);
    }

    public void showTab(){
        mTabHost.getTabWidget().setVisibility(View.VISIBLE);
    }


    /**
     * Holds one tab's text, icon, tag and fragment class. Its constructor takes text first and
     * icon second, which is the reverse of the field order, so arguments must follow the
     * constructor.
     */
    private static class TabInfo {
        private int mTabIconResourceId;
        private String mTabTag;
        private Class<? extends Fragment> mBaseTabFragment;
        private int mTabTextId;

        public TabInfo(int tabTextId, int iconResourceId, String tabTag, Class<? extends Fragment> baseTabFragmentClass) {
            mTabIconResourceId = iconResourceId;
            mTabTag = tabTag;
            mBaseTabFragment = baseTabFragmentClass;
            mTabTextId = tabTextId;
        }

        public int getTabIconResourceId() {
            return mTabIconResourceId;
        }

        public int getTabTextResourceId() {
            return mTabTextId;
        }

        public String getTabTag() {
            return mTabTag;
        }

        public Class<? extends Fragment> getBaseTabFragment() {
            return mBaseTabFragment;
        }
    }
}
