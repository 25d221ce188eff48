/*
 * Shows one product's detail page: a swipeable strip of videos and images, price and sale-type
 * badge, commission, properties, after-sale tips, a detail web page or image list, and a bottom
 * bar for ordering, collecting and sharing. The product passed in through the arguments is drawn
 * at once, then refetched through ProductProvider; onProductFetch replaces mProduct and redraws
 * everything through showProductInfo. While the fetch runs, either a progress dialog or a loading
 * overlay is shown, and whichever callback returns hides it. Collect, order and share actions call
 * providers whose callbacks can arrive off the UI thread, so they switch back to it before
 * touching views and announce changes on the EventBus.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.activity.GalleryActivity;
import com.ralrelia.jewelryshopper.adapter.ImagePagerAdapter;
import com.ralrelia.jewelryshopper.adapter.ProductPropertyAdapter;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.listener.OnPageClickListener;
import com.ralrelia.jewelryshopper.model.MediaObject;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.ShareObject;
import com.ralrelia.jewelryshopper.provider.ProductProvider;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.ralrelia.jewelryshopper.widget.CarouselViewPager;
import com.ralrelia.jewelryshopper.widget.CustomScrollView;
import com.ralrelia.jewelryshopper.widget.LightLuxuryProductCountSheet;
import com.ralrelia.jewelryshopper.widget.LinearLayoutForListView;
import com.ralrelia.jewelryshopper.widget.PopWinWithNoImgShare;
import com.ralrelia.jewelryshopper.widget.PromptManager;
import com.ralrelia.jewelryshopper.widget.ReturnAndExchangeTipsDialog;
import com.ralrelia.jewelryshopper.widget.YsReturnAndExchangeTipsDialog;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment for the product detail screen, acting as its own listener for clicks and for the fetch,
 * order, collect and cancel-collection callbacks of ProductProvider and UserProvider.
 */
public class ProductDetailFragment extends BaseFragment implements ProductProvider.FetchProductCallBack, View.OnClickListener, UserProvider.FavoriteCallback, ProductProvider.CancelCollectionCallback, ProductProvider.CollectCallback {
    /**
     * Argument key for the boolean that says the screen was opened from the light luxury area.
     */
    private static final String KEY_LIGHT_LUXURY_TODGETHER = "KEY_LIGHT_LUXURY_TODGETHER";
    private ProductProvider mProvider = new ProductProvider();
    private ImageView mTopImage;
    private TextView mNameText;
    private TextView mTvShareIntroduce;
    private LinearLayoutForListView mPropertyListView;
    protected TextView mCountDownText;
    protected TextView mSoldOutText;
    protected View mFavoriteLayout;
    protected TextView mPromotionButton;
    protected CountDownTimer mTimer;
    protected View mCollectionLayout;
    private View mCommissionLayout;
    /**
     * Value of type that makes share() log an extra search-page share event.
     */
    protected static final String TYPE_FROM_SEARCH_PAGE = "goods_from_search";
    /**
     * Value of type that swaps the commission label for its panic-price wording.
     */
    private static final String TYPE_PANICE_FLAG = "goods_from_panic";
    private CarouselViewPager mPager;
    private LinearLayout mImageContainerLayout;
    private CustomScrollView mScrollView;
    private ImagePagerAdapter mAdapter;
    private TextView mProductSeedText;
    private TextView mProductWeightText;
    private TextView mIndicatorText;
    private TextView mPriceText;
    private TextView mOriginalPriceText;
    /**
     * 预售等标记
     */
    private TextView mPriceFlagText;
    private ImageView mNormalProductReturnImage;
    private ImageView mProductReturnImage;
    private TextView mProductBuyLayoutTagText;
    private TextView mSourceText;
    private TextView mCommissionText;
    private TextView mCommissionLabelText;
    /**
     * Product being shown; starts as the argument copy and is replaced by each fetched product in
     * onProductFetch.
     */
    private Product mProduct;
    private View mLoadingOverLayLayout;
    /**
     * Optional entry tag from the arguments; used as an analytics event id, to choose the loading
     * indicator, and to derive the share source.
     */
    private String type;
    private View mPriceCommissionLayout;
    private View llDetailPropsLayout;
    protected ImageView mCollectImage;
    private WebView mWebView;
    private TextView mTvProductIntroduceLabel;
    private TextView mTvProductPropsLabel;
    private View mShareMaskView;
    private PopWinWithNoImgShare mShareSaledPopWin;
    private View mBottomView;
    private View mCustomerServiceView;

    /**
     * The page draws its own back and share icons (iv_product_detail_back and
     * iv_product_detail_promotion, wired in onClick), so the shared header is turned off.
     */
    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    // 是否是从轻奢专区进入
    private boolean isFromLightLuxuryArrea;
    // 提交订货单时使用的source
    private int source;
    /**
     * Row shown only for pre-sale cloud products that have at least one pre-sale refund message.
     */
    private View mYsSendInfoView;
    private TextView mYsSendText;

    /**
     * Shortcut that opens the page with the light luxury flag off.
     */
    public static void enter(Context context, Product product, String type) {
        enter(context, product, type, false);
    }

    /**
     * Packs the product, the light luxury flag and the optional type into arguments and opens this
     * fragment inside CommonFragmentActivity; a null type is not stored, so getString("type")
     * later returns null.
     */
    public static void enter(Context context, Product product, String type, boolean isFromLightLuxuryArrea) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_LIGHT_LUXURY_TODGETHER, isFromLightLuxuryArrea);
        args.putSerializable("com.ralrelia.jewelryshop.Data", product);
        args.putBoolean("translucent", false);
        if (type != null) {
            args.putString("type", type);
        }
        CommonFragmentActivity.enter(context, ProductDetailFragment.class.getName(), args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mProduct = (Product) args.getSerializable("com.ralrelia.jewelryshop.Data");
            type = args.getString("type");
            isFromLightLuxuryArrea = args.getBoolean(KEY_LIGHT_LUXURY_TODGETHER, false);
            if (mProduct != null) {
                //从轻奢专区进入时source传0
                mProduct.source = isFromLightLuxuryArrea ? 0 : mProduct.source;
                source = mProduct.source;
            }
        }
        // With no product the page shows a toast and backs out; views still get built, but each
        // drawing method checks for a null product first.
        if (mProduct == null) {
            showToast("商品不存在");
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a page view each time the page resumes, plus a second event named by the entry type
        // when one was given.
        MobclickAgent.onEvent(getContext(), "goods_page");
        if (!TextUtils.isEmpty(type)) {
            MobclickAgent.onEvent(getContext(), type);
        }
        // Refreshes the commission text on every resume, since the product may have been replaced
        // by a fetch since the last time.
        if (mProduct != null)
            setCommissionVisibility();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mNameText = (TextView) mRootView.findViewById(R.id.tv_name);
        // Tapping the name only records an analytics event.
        mNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //add 友盟统计 商品介绍点击
                MobclickAgent.onEvent(getActivity(), "click_product_intro");

            }
        });
        // Long-press copies the product name to the clipboard; returning false leaves the event
        // unconsumed.
        mNameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(" ", mNameText.getText()));
                showToast(getString(R.string.copyed));
                return false;
            }
        });
        mShareMaskView = mRootView.findViewById(R.id.share_mask);
        mScrollView = (CustomScrollView) mRootView.findViewById(R.id.scrollView);
        mTopImage = (ImageView) mRootView.findViewById(R.id.iv_back_to_top);
        mTopImage.setOnClickListener(this);
        mScrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void onScroll(View v, int l, int t, int oldl, int oldt) {
                // Fades in the share mask as the page scrolls: at t = 250 the alpha is 0.5 and it
                // reaches 1 at t = 500.
                mShareMaskView.setAlpha(t / 500f);
                //滑动超过1.5倍屏高时显示回到顶部按钮
                int topVisibility = ApplicationDelegate.getInstance().getDisplayHeight() / 2 * 3;
                if (t >= topVisibility) {
                    mTopImage.setVisibility(View.VISIBLE);
                } else {
                    mTopImage.setVisibility(View.GONE);
                }
            }
        });
        mRootView.findViewById(R.id.iv_product_detail_back).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_product_detail_promotion).setOnClickListener(this);
        mPager = (CarouselViewPager) mRootView.findViewById(R.id.pager);
        mIndicatorText = (TextView) mRootView.findViewById(R.id.tv_indicator);
        // One adapter serves the whole media strip; showGridImage fills it with video and image
        // entries and installs it on mPager.
        mAdapter = new ImagePagerAdapter(getActivity());
        mAdapter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAdapter.showProgress(true);
        mPriceText = (TextView) mRootView.findViewById(R.id.tv_price);
        mOriginalPriceText = (TextView) mRootView.findViewById(R.id.tv_original_price);
        llOriginPrice = mRootView.findViewById(R.id.llOriginPrice);
        mPriceFlagText = (TextView) mRootView.findViewById(R.id.tv_panic_flag);
        mSourceText = (TextView) mRootView.findViewById(R.id.tv_source);
        mCommissionText = (TextView) mRootView.findViewById(R.id.tv_commission);
        mCommissionLabelText = (TextView) mRootView.findViewById(R.id.tv_commission_label);
        mPromotionButton = (TextView) mRootView.findViewById(R.id.btn_promotion);//分享
        mPromotionButton.setOnClickListener(this);

        mProductSeedText = (TextView) mRootView.findViewById(R.id.tv_product_seed);
        mProductWeightText = (TextView) mRootView.findViewById(R.id.tv_product_weight);

        mCommissionLayout = mRootView.findViewById(R.id.ll_commission);
        llDetailPropsLayout = mRootView.findViewById(R.id.ll_detail);
        mPropertyListView = (LinearLayoutForListView) mRootView.findViewById(R.id.ll_property);
        mFavoriteLayout = mRootView.findViewById(R.id.rl_favorite);//订货单点击区域
        mFavoriteLayout.setOnClickListener(this);
        mCountDownText = (TextView) mRootView.findViewById(R.id.tv_count_down);
        mSoldOutText = (TextView) mRootView.findViewById(R.id.tv_sold_out);//下方售罄等文字
        mCustomerServiceView = mRootView.findViewById(R.id.rl_customer_service);
        mCustomerServiceView.setOnClickListener(this);
        mYsSendText = (TextView) mRootView.findViewById(R.id.tv_ys_send);
        mProductReturnImage = (ImageView) mRootView.findViewById(R.id.iv_return);
        mNormalProductReturnImage = (ImageView) mRootView.findViewById(R.id.iv_normal_return);
        mProductBuyLayoutTagText = (TextView) mRootView.findViewById(R.id.tv_buglayouttag);
        mPriceCommissionLayout = mRootView.findViewById(R.id.rl_price_commission);
        mTvProductIntroduceLabel = (TextView) mRootView.findViewById(R.id.tvProductIntroduce);
        mTvProductIntroduceLabel.setOnClickListener(this);
        mTvProductPropsLabel = (TextView) mRootView.findViewById(R.id.tvProductProps);
        mTvProductPropsLabel.setOnClickListener(this);
        mTvShareIntroduce = (TextView) mRootView.findViewById(R.id.tvShareIntroduce);
        mLoadingOverLayLayout = mRootView.findViewById(R.id.loading_overlay);
        mYsSendInfoView = mRootView.findViewById(R.id.rl_ys_send);
        mCollectImage = (ImageView) mRootView.findViewById(R.id.iv_collect);
        mCollectionLayout = mRootView.findViewById(R.id.ll_collect);
        mCollectionLayout.setOnClickListener(this);
        mImageContainerLayout = (LinearLayout) mRootView.findViewById(R.id.ll_image_container);
        mWebView = (WebView) mRootView.findViewById(R.id.webview);
        mBottomView = mRootView.findViewById(R.id.rl_bottom);
        // The argument product is drawn at once, so the page has content while the fresh copy is
        // fetched.
        showProductInfo(mProduct);
        getProduct();

        // The indicator is chosen after the request is started; onProductFetch hides whichever one
        // is visible.
        showPreLoadingOverLay();
    }

    /**
     * Entries tagged goods_from_order, or products with no goodsCode, get the in-page overlay; all
     * others get a progress dialog that cannot be cancelled.
     */
    private void showPreLoadingOverLay() {
        if (mProduct != null) {
            if (!"goods_from_order".equals(type) && mProduct.goodsCode != null) {
                showPayLoadingProgressWithCancelable(false);
            } else {
                mLoadingOverLayLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests the full product by id, goods type and the source fixed in onCreate; the reply
     * arrives in onProductFetch or onError.
     */
    private void getProduct() {
        if (mProduct != null) {
            mProvider.getProductById(mProduct.goodsId, mProduct.getGoodsType(), mProduct.source, this);
        }
    }

    /**
     * Writes the employee commission text and applies the visibility the product reports,
     * relabeling it first for panic entries.
     */
    private void setCommissionVisibility() {
        if (TYPE_PANICE_FLAG.equals(type)) {
            mCommissionLabelText.setText(R.string.commission_panic_price_label);
        }
        mCommissionText.setText(mProduct.getEmpCommissionText());
        mCommissionLayout.setVisibility(mProduct.getCommissionVisibility());
    }

    /**
     * Fills the property list with every property except the one titled 备注 (remarks); any
     * exception leaves the list as it was.
     */
    private void showDetailJsonProperties(Product.Property[] properties) {
        try {
            //增加备注过滤
            String deleteKey = "备注";
            // Filtering by title keeps the original order: properties A, 备注, B become A, B.
            List<Product.Property> propertiesShow = new ArrayList<>();
            for (Product.Property property :
                    properties) {
                if (!deleteKey.equals(property.title)) {
                    propertiesShow.add(property);
                }
            }
            ProductPropertyAdapter adapter = new ProductPropertyAdapter(getActivity(), propertiesShow);
            mPropertyListView.setAdapter(adapter);
        } catch (Exception e) {

        }
    }

    /**
     * Draws every part of the page from one product and can run repeatedly, once for the argument
     * copy and again after each fetch; nothing happens for null.
     */
    private void showProductInfo(Product product) {
        if (product != null) {
            setPriceCommissionLayoutVisible(true);
            String money = product.getMarketPrice();
            mPriceText.setText(money);

            // Badge priority is panic, then pre-sale, then activity, then brand; a product
            // matching several gets only the first badge.
            if (product.isPanicProduct()) {//抢购
                mPriceFlagText.setVisibility(View.VISIBLE);
                mPriceFlagText.setBackgroundResource(R.drawable.shape_red_bg_button);
                mPriceFlagText.setText(R.string.label_panic);
                if (product.originalPrice != null) {
                    llOriginPrice.setVisibility(View.VISIBLE);
                    // Strike-through shows the original price as crossed out, with anti-aliasing
                    // kept on so the text stays smooth.
                    mOriginalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    mOriginalPriceText.setText(String.format("￥%s", product.originalPrice));
                }

            } else if (product.isPreSale()) {//预售
                mPriceFlagText.setVisibility(View.VISIBLE);
                mPriceFlagText.setBackgroundResource(R.drawable.shape_yellow_bg_button);
                mPriceFlagText.setText(R.string.label_presale);
            } else if (product.isActivity()) {//活动
                mPriceFlagText.setVisibility(View.VISIBLE);
                mPriceFlagText.setBackgroundResource(R.drawable.shape_red_bg_button);
                mPriceFlagText.setText(R.string.label_activity);
                // Activity products show the struck-out original price only when one exists and
                // the product has an activity price.
                if (product.originalPrice != null && !product.isNoActivityPrice()) {
                    llOriginPrice.setVisibility(View.VISIBLE);
                    mOriginalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    mOriginalPriceText.setText(String.format("￥%s", product.originalPrice));
                }
            }else if (product.isBrandProduct()) {//品牌直销
                mPriceFlagText.setVisibility(View.VISIBLE);
                mPriceFlagText.setBackgroundResource(R.drawable.shape_red_bg_button);
                mPriceFlagText.setTextColor(getResources().getColor(R.color.white));
                mPriceFlagText.setText(R.string.label_brand);
            }  else {//正常
                mPriceFlagText.setVisibility(View.GONE);
            }
            // Introduction text and properties are filled before the rest so both tabs have
            // content whichever one the user opens.
            showIntroduceAndProperties(product);
            mNameText.setText(product.goodsName);
            mProductSeedText.setText(String.format("【种分】%s", String.valueOf(product.seed)));
            mProductWeightText.setText(String.format("【重量】%s", String.valueOf(product.weight)));
            // The order and collect buttons are hidden for products where isSelfProduct is true.
            mFavoriteLayout.setVisibility(product.isSelfProduct() ? View.GONE : View.VISIBLE);
            mCollectionLayout.setVisibility(product.isSelfProduct() ? View.GONE : View.VISIBLE);
            setCommissionVisibility();
            showGridImage(product);

            // Off shelf wins over sold out; only products that are on shelf and available go on to
            // the countdown check.
            if (!product.isOnSelf()) {
                setBottombarStyle(true, getString(R.string.label_product_off_shelf));
            } else if (!product.isAvailable()) {
                setBottombarStyle(true, getString(R.string.label_product_sold_out));
                // Sold-out products hide the price area and get a share icon at the right, but
                // only when they are on sale and not pre-sale.
                setPriceCommissionLayoutVisible(false);
                //在售且非预售的商品显示分享按钮
                if (product.isOnSale() && !product.isPreSale()) {
                    setRightIcon(R.mipmap.ic_web_share);
                }
            } else {
                showCountDownView(product);
            }
            // Products not on sale get the price area back, and showSaleView resets the bottom bar
            // to its normal state, replacing any off-shelf or sold-out label set above.
            if (!product.isOnSale()) {
                setPriceCommissionLayoutVisible(true);
                showSaleView();
            }
            mSourceText.setText(product.storeName);
            setCustomerService();

            showCollectionState(product);

            //商品详情
            if (!TextUtils.isEmpty(product.infoWebUrl)) {
                mWebView.loadUrl(product.infoWebUrl);
            } else {
                String[] infoUrls = product.infoUrls;
                if (infoUrls == null || infoUrls.length <= 0) {
                    infoUrls = product.imageUrls;
                }
                showImage(infoUrls);
            }
            // Brand user tagged products hide the whole bottom bar, so the order, collect and
            // share controls are not shown.
            if (mProduct.isBrandUserTag()) {
                mBottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The introduction tab shows shareMsg; the properties tab is filled only when detailJson2 is
     * present, so otherwise it keeps whatever it held before.
     */
    private void showIntroduceAndProperties(Product product) {
        //商品介绍
        mTvShareIntroduce.setText(product.shareMsg);
        //商品属性
        if (product.detailJson2 != null) {
            showDetailJsonProperties(product.detailJson2);
        }
    }

    /**
     * 收藏状态
     */
    private void showCollectionState(Product product) {
        // Picks the filled or outline collect icon from the product's collected state.
        mCollectImage.setImageResource(product.isCollected() ? R.mipmap.ic_detail_collected : R.mipmap.ic_detail_collect);
    }

    /**
     * Original-price row, made visible in the panic and activity branches of showProductInfo and
     * never hidden there.
     */
    private View llOriginPrice;

    /**
     * Cloud products show the after-sale row; pre-sale ones show the first refund message as the
     * shipping note and the second, if present, as the tag text, while the rest show a return or
     * no-return icon and tip.
     */
    private void setCustomerService() {
        if (mProduct.isCloudProduct()) {
            mCustomerServiceView.setVisibility(View.VISIBLE);
            if (mProduct.isPreSale()) {
                mNormalProductReturnImage.setVisibility(View.GONE);
                // With one refund message only the shipping note is set; the tag text keeps its
                // previous value.
                Product.RefundMsg refundMsgs[] = mProduct.getPreSaleRefundMsgs();
                if (refundMsgs != null && refundMsgs.length > 0) {
                    mYsSendInfoView.setVisibility(View.VISIBLE);
                    mProductReturnImage.setVisibility(View.VISIBLE);
                    mYsSendText.setText(refundMsgs[0].title);
                    mProductReturnImage.setImageResource(R.mipmap.ic_ys);
                    if (refundMsgs.length > 1) {
                        mProductBuyLayoutTagText.setText(refundMsgs[1].title);
                    }
                }
            } else {
                mYsSendInfoView.setVisibility(View.GONE);
                mProductReturnImage.setVisibility(View.GONE);
                mNormalProductReturnImage.setVisibility(View.VISIBLE);
                // The same isReturn flag picks both the icon and the tip so the two always agree.
                mNormalProductReturnImage.setImageResource(mProduct.isReturn() ? R.mipmap.ic_return : R.mipmap.ic_nreturn);
                mProductBuyLayoutTagText.setText(mProduct.isReturn() ? R.string.label_cloud_product_return_tips : R.string.label_cloud_product_nreturn_tips);
            }
        } else {
            mCustomerServiceView.setVisibility(View.GONE);
        }
    }


    //设置价格佣金区域是否显示
    private void setPriceCommissionLayoutVisible(boolean isVisible) {
        mPriceCommissionLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 添加详情图
     */
    protected void showImage(final String[] urls) {
        mImageContainerLayout.removeAllViews();
        if (urls != null && urls.length > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Each image is 6/5 of the screen width tall: at 1080 px wide that is 1080 / 5 * 6 =
            // 1296 px, with a 10 px bottom margin.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ApplicationDelegate.getInstance().getDisplayWidth() / 5 * 6);
            layoutParams.bottomMargin = 10;
            // The same list and a captured index let a tap open the gallery at the image that was
            // touched.
            final List<String> imageUrls = Arrays.asList(urls);
            for (int i = 0; i < urls.length; i++) {
                View view = inflater.inflate(R.layout.layout_product_info_image, null, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.pager_imageview);
                imageView.setLayoutParams(layoutParams);
                ImageView loadingView = (ImageView) view.findViewById(R.id.iv_play);
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryActivity.entryGallery(getActivity(), imageUrls, position);
                    }
                });
                ApplicationDelegate.displayBigImage(urls[i], imageView, loadingView, false);
                mImageContainerLayout.addView(view);
            }
        }
    }

    /**
     * Builds a share payload from the current product, reusing one share popup, and shows it with
     * multi-photo sharing hidden and timeline sharing enabled.
     */
    @Override
    protected void onRightPressed() {
        super.onRightPressed();

        ShareObject object = new ShareObject();
        object.imgUrl = mProduct.getSmallImageUrl();
        object.desc = mProduct.shareMsg;
        object.title = mProduct.shareTitle;
        object.webUrl = mProduct.serviceDommainShort;
        object.desc = ApplicationDelegate.getInstance().getUser().companyName;
        // The popup is created once and reused on later shares.
        if (mShareSaledPopWin == null)
            mShareSaledPopWin = new PopWinWithNoImgShare(getActivity(), mRootView);
        mShareSaledPopWin.setShareObject(object);

        mShareSaledPopWin.setMultiPhotoShareVisibility(View.GONE);
        mShareSaledPopWin.setShareToTimelineVisible();
        mShareSaledPopWin.showShareWin();
    }

    /**
     * Number of video pages at the front of the media strip; the page click handler uses it to
     * tell videos from images.
     */
    private int mVideoSize = 0;

    /**
     * Builds the media list with all videos first, then all images, so pager position i is a video
     * exactly when i < mVideoSize.
     */
    protected void showGridImage(Product product) {
        String[] videoUrls = product.videoUrl;

        List<MediaObject> mediaObjects = new ArrayList<MediaObject>();
        mVideoSize = 0;
        if (videoUrls != null && videoUrls.length > 0) {
            String[] urls = getImageUrl(product);
            mVideoSize = videoUrls.length;
            for (int i = 0; i < videoUrls.length; i++) {
                MediaObject mediaObject = new MediaObject();
                mediaObject.type = 1;
                mediaObject.url = videoUrls[i];
                // Video covers cycle through the images: 3 videos over 2 images use covers 0, 1,
                // 0.
                mediaObject.imageUrl = urls[i % urls.length];
                mediaObjects.add(mediaObject);
            }
        }

        String[] imageUrls = getImageUrl(product);
        if (imageUrls != null && imageUrls.length > 0) {
            for (String imageUrl : imageUrls) {
                MediaObject mediaObject = new MediaObject();
                mediaObject.type = 0;
                mediaObject.url = imageUrl;
                mediaObjects.add(mediaObject);
            }
        }

        mAdapter.setMediaObjects(mediaObjects);
        mPager.setAdapter(mAdapter);
        handleIndicator();
        // Video taps play the URL at that position, or toast when it is empty; image taps open the
        // gallery with the video entries dropped.
        mAdapter.setOnPageClickListener(new OnPageClickListener() {
            @Override
            public void onPageClick(List<String> urls, int position) {
                if (position < mVideoSize) {
                    if (TextUtils.isEmpty(urls.get(position))) {
                        showToast(getString(R.string.label_video_not_existed));
                    } else {
                        VideoPlayerFragment.enter(getActivity(), urls.get(position), false);
                    }
                } else {
                    List<String> imageGalleryList = new ArrayList<>();
                    int urlSize = urls.size();
                    for (int i = 0; i < urlSize; i++) {
                        if (i >= mVideoSize) {
                            imageGalleryList.add(urls.get(i));
                        }
                    }
                    // The gallery index is shifted past the videos: with 2 videos, pager position
                    // 3 opens image 1.
                    GalleryActivity.entryGallery(getActivity(), imageGalleryList, position - mVideoSize);
                }
            }
        });
    }

    /**
     * Converts the zero-based position to the one-based "current/total" text, so position 0 of 5
     * reads 1/5.
     */
    protected void showIndicator(int position, int size) {
        mIndicatorText.setText(String.format("%s/%s", position + 1, size));
    }

    /**
     * Starts the indicator at the first page, keeps it in step with page changes, and then starts
     * the carousel.
     */
    protected void handleIndicator() {
        showIndicator(0, mAdapter.getCount());
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showIndicator(position, mAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPager.start();
    }

    /**
     * Falls back to a one-element array of imgUrl when there are no gallery images, so callers
     * always get at least one entry, although that entry can be null.
     */
    protected String[] getImageUrl(Product product) {
        String[] imageUrls = product.imageUrls;
        if (imageUrls == null || imageUrls.length == 0) {
            imageUrls = new String[]{product.imgUrl};
        }
        return imageUrls;
    }

    /**
     * Decides between the pre-sale countdown and the sale view using the server clock, carried
     * forward by the device time elapsed since the product was fetched.
     */
    private void showCountDownView(Product product) {
        long serverTime = product.getServerTime();
        long startTime = product.getSellStartTime();
        long endTime = product.sellEndTime;
        // Example: serverTime 1,000,000 and 5,000 ms elapsed since lastElapsedRealtime give
        // realTime 1,005,000.
        long realTime = serverTime + (SystemClock.elapsedRealtime() - product.lastElapsedRealtime);

        // Any earlier timer is stopped first, so a redraw after a fetch cannot leave an old
        // countdown running.
        cancelTimer();

        // Both start and end times must be positive; otherwise, and in every case except "before
        // start", the normal sale view is shown.
        if (startTime > 0 && endTime > 0) {
            if (realTime < startTime) {//预售中
                showPreSalingView(startTime);
                // Runs until the sale starts, say 1,065,000 - 1,005,000 = 60,000 ms; ticks do
                // nothing, and only the finish switches to the sale view.
                mTimer = new CountDownTimer(startTime - realTime, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        showSaleView();
                    }
                };
                mTimer.start();
            } else if (realTime >= startTime && realTime < endTime) {

                showSaleView();
            } else {

                showSaleView();

            }
        } else {

            showSaleView();
        }
    }

    /**
     * Stops and clears the countdown; it is safe to call with no timer and is also called from
     * onDestroy.
     */
    protected void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Shows the sale start in local time as month, day and hour:minute, and resets the bottom bar
     * to its normal state.
     */
    private void showPreSalingView(long startTime) {
        Date date = new Date(startTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so March reads 2 and the + 1 makes it 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int daysInMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Pads minutes to two digits, so 9:05 shows as 9:05 and not 9:5.
        String minuteText = String.format("%02d", minute);
        String text = String.format("此商品%s月%s号%s:%s开售", month,daysInMonth,hour,minuteText);
        mCountDownText.setText(text);
        mCountDownText.setVisibility(View.VISIBLE);
        setBottombarStyle(false, "");
    }

    /**
     * Hides the countdown text and returns the bottom bar to its normal, not-sold-out state.
     */
    protected void showSaleView() {
        mCountDownText.setVisibility(View.GONE);
        setBottombarStyle(false, "");
    }

    /**
     * Shows or hides the sold-out label, hides the order button when sold out or when
     * isSelfProduct is true, and disables the share button while sold out.
     */
    private void setBottombarStyle(boolean isSoldOut, String soldoutTips) {
        mSoldOutText.setText(soldoutTips);
        mSoldOutText.setVisibility(isSoldOut ? View.VISIBLE : View.GONE);
        mFavoriteLayout.setVisibility(isSoldOut || mProduct.isSelfProduct() ? View.GONE : View.VISIBLE);
        mPromotionButton.setEnabled(!isSoldOut);
    }

    @Override
    protected String getTitleText() {
        return "商品详情";
    }

    /**
     * Tags the product with a share source derived from the entry type, logs search-page shares,
     * then shares through the base class.
     */
    protected void share() {
        //add 添秀图带来的产品id 分享来源
        if (!TextUtils.isEmpty(type)) {
            // Example: "goods_from_search" becomes "share_from_search".
            mProduct.shareSource = type.replace("goods", "share");
        }
        //add 统计搜索页的二级商品详情页爱带来的分享数量
        if (type != null && TYPE_FROM_SEARCH_PAGE.equals(type)) {
            MobclickAgent.onEvent(getActivity(), "n_cate_pro_share");
        }
        share(mProduct, false, false);
    }

    /**
     * Fetch result from ProductProvider; applied on the UI thread and skipped if the fragment is
     * no longer attached.
     */
    @Override
    public void onProductFetch(final Product product) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fetched object does not carry the source chosen in onCreate, so it is
                    // copied over before the fetched product replaces mProduct.
                    product.source = mProduct.source;
                    mProduct = product;
                    // Hides whichever loading indicator showPreLoadingOverLay chose.
                    if (mLoadingOverLayLayout.getVisibility() == View.VISIBLE) {
                        mLoadingOverLayLayout.setVisibility(View.GONE);
                    } else {
                        dismissPayLoadingProgress();
                    }
                    // Checks attachment again because the runnable may run after the fragment has
                    // been detached.
                    if (getActivity() != null)
                        showProductInfo(product);
                }
            });
        }
    }

    /**
     * Fetch failure hides both kinds of loading indicator and shows the message; the argument copy
     * of the product stays on screen.
     */
    @Override
    public void onError(String errorMessage) {
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingOverLayLayout.setVisibility(View.GONE);
                }
            });
        }
        showToastInThread(errorMessage);
    }

    /**
     * 打开退换说明弹窗
     */
    protected void showReturnAndExchangeTips() {
        if (mProduct.isCloudProduct()) {
            if (mProduct.isPreSale()) {
                YsReturnAndExchangeTipsDialog.getInstance(getActivity()).showDialog(mProduct);
            } else {
                if (!TextUtils.isEmpty(mProduct.buyoutTagMsg)) {
                    ReturnAndExchangeTipsDialog.getInstance(getActivity()).showDialog(mProduct);
                }
            }
        }
    }

    /**
     * One handler serves every clickable view registered in initViews, switching on its view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_product_detail_back://头部返回
                onBackPressed();
                break;
            case R.id.iv_product_detail_promotion:
                onRightPressed();
                break;
            case R.id.ll_collect:
                collect();
                break;
            case R.id.rl_favorite://订货单
                MobclickAgent.onEvent(getActivity(), "click_pro_favorite");
                // Light luxury products opened from the light luxury area pick a quantity in a
                // sheet first; all other products go straight to the order flow.
                if (mProduct.isLightLuxury() && isFromLightLuxuryArrea) {
                    showSelectCountSheet();
                } else {
                    favorite(mProduct);
                }
                break;
            case R.id.btn_promotion://分享
                MobclickAgent.onEvent(getActivity(), "Commodity_details_T2");
                //添加友盟统计 分享点击
                MobclickAgent.onEvent(getActivity(), "click_pro_share");
                share();
                break;
            case R.id.rl_customer_service://售后服务
                showReturnAndExchangeTips();
                break;
            // The two labels act as tabs: the selected one is disabled and only its content is
            // visible.
            case R.id.tvProductIntroduce://商品介绍
                mTvProductIntroduceLabel.setEnabled(false);
                mTvProductPropsLabel.setEnabled(true);
                mTvShareIntroduce.setVisibility(View.VISIBLE);
                llDetailPropsLayout.setVisibility(View.GONE);
                break;
            case R.id.tvProductProps://属性
                mTvProductIntroduceLabel.setEnabled(true);
                mTvProductPropsLabel.setEnabled(false);
                mTvShareIntroduce.setVisibility(View.GONE);
                llDetailPropsLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 收藏
     */
    protected void collect() {
        if (mProduct.isCollected()) {
            mProvider.cancelCollection(mProduct.goodsId, this);
        } else {
            mProvider.collect(mProduct.goodsId, this);
        }
    }

    @Override
    public void onCollectSuccess() {
        showToastInThread(getString(R.string.tips_for_collect_success));
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Gives the local copy a non-null favoritesId, mirroring the null set on
                    // cancel, then redraws the icon and tells other screens.
                    mProduct.favoritesId = "xxx";
                    showCollectionState(mProduct);
                    EventBus.getDefault().post(new MessageEvent(null, MessageEvent.EVENT_COLLECT_SUCCESS));
                }
            });
        }
    }


    @Override
    public void onCancelCollectionSuccess() {
        showToastInThread(getString(R.string.tips_for_cancel_collect));
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProduct.favoritesId = null;
                    showCollectionState(mProduct);
                    EventBus.getDefault().post(new MessageEvent(mProduct, MessageEvent.EVENT_CANCEL_COLLECTION_SUCCESS));
                }
            });
        }
    }

    /**
     * Fetches how many times the user has already ordered this product, then asks for confirmation
     * in submitToBoss; the progress dialog is dismissed on both the success and the failure path.
     */
    protected void favorite(final Product product) {
        //统计 点击下单次数
        MobclickAgent.onEvent(getActivity(), "Commodity_details_Order");
        if (mProduct != null) {
            showPayLoadingProgress(true);
            mProvider.getUserGidAppointmentCount(mProduct.goodsId, new ProductProvider.UserGidAppointmentCountCallback() {
                @Override
                public void onAppointmentCountFetch(final int count) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissPayLoadingProgress();
                                submitToBoss(count, product);
                            }
                        });
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    showToastInThread(errorMessage);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissPayLoadingProgress();
                            }
                        });
                    }
                }
            });
        } else {
            showToast("商品不存在");
        }
    }

    /**
     * Uses the default prompt unless the product allows more than one unit and the user has
     * ordered it before; confirming submits the order with the source saved in onCreate.
     */
    private void submitToBoss(int appointmentCount, final Product product) {
        String tips = getString(R.string.tips_default_submittoboss);
        if (product.availableNum > 1 && appointmentCount > 0) {
            // Example: with availableNum 3 and 2 earlier orders, the prompt counts this as order
            // number 3.
            tips = String.format("您已第%d次提单该商品，是否确定提单？", appointmentCount + 1);
        }
        PromptManager.getInstance(getActivity()).showDialog(null, tips, "取消", "确定", new PromptManager.OnClickBtnCallback() {
            @Override
            public void confirmClick() {
                // The order result comes back through onSuccess on this fragment.
                UserProvider mProvider = new UserProvider();
                mProvider.favorite(product, String.valueOf(source), ProductDetailFragment.this);
            }

            @Override
            public void cancelClick() {

            }
        });
    }

    /**
     * 打开轻奢选择收藏数量的面板
     */
    private void showSelectCountSheet() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_light_luxury_count_select, null);
        LightLuxuryProductCountSheet sheet = new LightLuxuryProductCountSheet(getActivity(), mProduct, new LightLuxuryProductCountSheet.LightLuxurySelectCallback() {

            @Override
            public void onFinished(int quantity, final Product product) {
                UserProvider mProvider = new UserProvider();
                mProvider.favorite(product, String.valueOf(source), ProductDetailFragment.this);
            }
        });
        sheet.setContentView(view);
        sheet.show();

        // A peek height equal to the display height makes the bottom sheet open fully instead of
        // half-collapsed.
        View bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setPeekHeight(ApplicationDelegate.getInstance().getDisplayHeight());
    }

    /**
     * A successful order posts EVENT_FAVORITE_PRODUCT_CHANGED on the UI thread so other screens
     * can refresh, then shows the server's message.
     */
    @Override
    public void onSuccess(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MessageEvent(null, MessageEvent.EVENT_FAVORITE_PRODUCT_CHANGED));
                }
            });
        }
        showToastInThread(msg);
    }

    /**
     * Stops the countdown, unbinds the view drawables, and removes this product's gallery bitmaps
     * from the image loader memory cache, recycling them; any exception is ignored so
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            cancelTimer();
            ApplicationDelegate.unbindDrawables(mBaseRootView);
            String[] urls = mProduct.imageUrls;
            if (urls != null && urls.length > 0) {
                MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
                for (String url : urls) {
                    // The bitmaps are looked up before the cache entry is removed; after removal
                    // they could no longer be found in order to recycle them.
                    List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, memoryCache);
                    MemoryCacheUtils.removeFromCache(url, memoryCache);
                    if (bitmaps != null && bitmaps.size() > 0) {
                        Bitmap bitmap;
                        int size = bitmaps.size();
                        for (int k = 0; k < size; k++) {
                            bitmap = bitmaps.get(k);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        super.onDestroy();
        // Asks the runtime for a garbage collection after the bitmaps are released.
        Runtime.getRuntime().gc();
    }
}
