/*
 * Shows a dialog-style screen that pages through cards built from an array of products passed in
 * the launching intent. enter packs the products into the intent. onShopActivityCreate sizes the
 * content area, turns each product into a card presenter and hands the presenters to a
 * CommonPagerAdapter tied to a circle indicator. While the screen is alive, a receiver for the
 * "refreshNotification" action appends cards from further product arrays to the same adapter. The
 * application-wide notification-showing flag is set on create and cleared on destroy, and the
 * receiver is registered and unregistered in that same pair of callbacks.
 */
package com.ralrelia.jewelryshopper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.adapter.CommonPagerAdapter;
import com.ralrelia.jewelryshopper.model.GuideProduct;
import com.ralrelia.jewelryshopper.model.LabelProduct;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.home.presenter.GuidePresenter;
import com.ralrelia.jewelryshopper.module.home.presenter.NotificationPresenter;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.util.Util;
import com.ralrelia.jewelryshopper.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseFragmentActivity {

    private ViewPager mPager;
    private CirclePageIndicator mIndicator;
    private ImageView mCloseButton;
    private CommonPagerAdapter mAdapter;
    private RelativeLayout mContentLayout;
    private View mRootView;

    /**
     * The products go in as a serializable array under the same key that onShopActivityCreate and
     * the refresh receiver read. Any exception from starting the activity is caught and
     * logged.
     */
    public static void enter(Context context, Product[] products) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, NotificationActivity.class);
            intent.putExtra("com.ralrelia.jewelryshop.Data", products);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("NotificationActivity", "Failed to start the notification screen", e);
        }
    }

    @Override
    protected void onShopActivityCreate(Bundle savedInstanceState) {
        super.onShopActivityCreate(savedInstanceState);
        // Cleared again in onDestroy, so the flag is true only while this screen exists.
        ApplicationDelegate.getInstance().setNotificationShowing(true);
        setContentView(R.layout.layout_notification_dialog);
        mRootView = findViewById(R.id.ll_root);
        mCloseButton = (ImageView) findViewById(R.id.iv_close);
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        mContentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
        // Content width is the display width minus a 20dp margin on each side; the display width
        // is the value WelcomeActivity records at startup.
        params.width = ApplicationDelegate.getInstance().getDisplayWidth() - Util.dip2pix(this, 20) * 2;
        // Height keeps a 3:4 width-to-height ratio, with the integer division done first: a width
        // of 1000 gives 333 * 4 = 1332, not 1333.
        params.height = params.width / 3 * 4;

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<CardPresenter> presenters = new ArrayList<>();
        Intent intent = getIntent();
        // Without an intent the pager starts empty, but the refresh broadcast can still fill it.
        if (intent != null) {
            Object[] objects = (Object[]) intent.getSerializableExtra("com.ralrelia.jewelryshop.Data");
            presenters.addAll(getCardPresenters(transformObjectToProduct(objects)));
        }
        mAdapter = new CommonPagerAdapter(this);
        mAdapter.addPresenters(presenters);
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);

        // Each matching broadcast appends cards to the pager rather than replacing the existing
        // ones.
        IntentFilter intentFilter = new IntentFilter("refreshNotification");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Maps products to presenters in order: a GuideProduct gets a GuidePresenter, a LabelProduct
     * is dropped, and any other product gets a NotificationPresenter. A null or empty array yields
     * an empty list, and [guide, label, other] gives two presenters.
     */
    private List<CardPresenter> getCardPresenters(Product[] products) {
        CardPresenter presenter = null;
        List<CardPresenter> presenters = new ArrayList<>();
        if (products != null && products.length > 0) {
            for (int i = 0; i < products.length; i++) {
                Product product = products[i];
                if (product instanceof GuideProduct) {
                    presenter = new GuidePresenter(product);
                    presenters.add(presenter);
                } else if (!(product instanceof LabelProduct)) {
                    presenter = new NotificationPresenter(product);
                    presenters.add(presenter);
                }
            }
        }
        return presenters;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the refresh action is handled, and its extra is read under the same key that
            // enter uses.
            if (!TextUtils.isEmpty(action) && action.equals("refreshNotification")) {
                Object[] objects = (Object[]) intent.getSerializableExtra("com.ralrelia.jewelryshop.Data");
                mAdapter.addPresenters(getCardPresenters(transformObjectToProduct(objects)));
                // Lets the ViewPager and its indicator pick up the appended pages.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        ApplicationDelegate.getInstance().setNotificationShowing(false);
        // Pairs with the registration in onShopActivityCreate, so the receiver does not outlive
        // the screen.
        unregisterReceiver(mBroadcastReceiver);
        // Releases the drawables under the root view before the activity is torn down.
        ApplicationDelegate.unbindDrawables(mRootView);
        super.onDestroy();
    }
}
