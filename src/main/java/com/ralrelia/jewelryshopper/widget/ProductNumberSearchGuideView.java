/*
 * Shows one of two guide panels under the search box, either a price guide or a ring/bracelet size
 * guide, and turns taps on their text views into numeric operation codes for the attached
 * ProductSearchView. The constructors inflate the layout and look up every child view once in
 * init(). After that, showSearchPriceGuideView and showSearchSizeGuideView choose which panel is
 * visible and fill in its text. setSearchView must be called before any option is tapped, because
 * every option handler calls straight into mSearchView. Price taps go through the shared onClick
 * switch as codes 1 to 6, and size taps go through per-view listeners as codes 7 to 14.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;

public class ProductNumberSearchGuideView extends LinearLayout implements View.OnClickListener {

    /**
     * Each format takes the guide price as its single %s argument; the DOWN format fills
     * tvPriceGuideDown and the UP format fills tvPriceGuideUp.
     */
    private static final String FORMAT_PRICE_UP_GUIDE = "%s元以上的商品";
    private static final String FORMAT_PRICE_DOWN_GUIDE = "%s元以内的商品";
    /**
     * Caption for the size panel; %s takes the size passed to showSearchSizeGuideView.
     */
    private static final String FORMAT_GUIDE_SIZE_TEXT = "%s圈口的商品";
    /**
     * Receives all operation codes; it stays null until setSearchView is called.
     */
    private ProductSearchView mSearchView;
    private View searchSizeGuideView;
    private View searchPriceGuideView;
    private TextView mTvPriceGuideDownOption1;
    private TextView mTvPriceGuideDownOption2;
    private TextView mTvPriceGuideUpOption2;
    private TextView mTvPriceGuideUpOption1;
    private TextView mTvPriceGuideDown;
    private TextView mTvPriceGuideUp;
    private TextView mTvGuideText;
    private TextView mTvOption3;
    private TextView mTvOption2;
    private TextView mTvOption1;
    /**
     * Index i of the chosen array fills mTvOption(i+1), so both arrays need at least three
     * entries.
     */
    private String[] ringOptions = new String[]{"指环", "男戒", "女戒"};
    private String[] braceletOptions = new String[]{"贵妃镯", "福镯", "寿镯"};

    /**
     * Both constructors inflate and bind the children at once, so the view is ready as soon as it
     * is created from XML; there is no Context-only constructor for creating it from code.
     */
    public ProductNumberSearchGuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductNumberSearchGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The null checks let the call pass quietly if the layout lacks either panel.
     */
    public void showSearchPriceGuideView(String guidePrice) {
        if (searchPriceGuideView != null) {
            searchPriceGuideView.setVisibility(VISIBLE);
            initPriceGuideViewText(guidePrice);
        }
        if (searchSizeGuideView != null) {
            searchSizeGuideView.setVisibility(GONE);
        }
    }

    private void initPriceGuideViewText(String guidePrice) {
        if (mTvPriceGuideDown != null) {
            // For example, guidePrice "2000" yields "2000元以内的商品" here and "2000元以上的商品" below; a
            // null guidePrice is formatted as the text "null".
            mTvPriceGuideDown.setText(String.format(FORMAT_PRICE_DOWN_GUIDE, guidePrice));
        }
        if (mTvPriceGuideUp != null) {
            mTvPriceGuideUp.setText(String.format(FORMAT_PRICE_UP_GUIDE, guidePrice));
        }
    }

    public void setSearchView(ProductSearchView searchView) {
        mSearchView = searchView;
    }

    /**
     * Mirror of showSearchPriceGuideView: hides the price panel, then shows the size panel and
     * rebuilds its texts and listeners.
     */
    public void showSearchSizeGuideView(boolean isRingSize, String size) {
        if (searchPriceGuideView != null) {
            searchPriceGuideView.setVisibility(GONE);
        }
        if (searchSizeGuideView != null) {
            searchSizeGuideView.setVisibility(VISIBLE);
            initSizeGuideViewText(isRingSize, size);
        }
    }

    /**
     * Unlike the price path, these views are used without null checks, so the layout must contain
     * all four size views.
     */
    private void initSizeGuideViewText(boolean isRingSize, String size) {
        mTvGuideText.setText(String.format(FORMAT_GUIDE_SIZE_TEXT, size));

        mTvOption1.setText(isRingSize ? ringOptions[0] : braceletOptions[0]);
        mTvOption2.setText(isRingSize ? ringOptions[1] : braceletOptions[1]);
        mTvOption3.setText(isRingSize ? ringOptions[2] : braceletOptions[2]);

        // The listeners are reassigned on each call and replace the previous set, so the same four
        // views send 7 to 10 for rings and 11 to 14 for bracelets, in the order caption, option 1,
        // option 2, option 3.
        if (isRingSize) {
            mTvGuideText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchView.onSearchGuideViewOperation(7);
                }
            });
            mTvOption1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchView.onSearchGuideViewOperation(8);
                }
            });
            mTvOption2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchView.onSearchGuideViewOperation(9);
                }
            });
            mTvOption3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchView.onSearchGuideViewOperation(10);
                }
            });
        } else {
            mTvGuideText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchView.onSearchGuideViewOperation(11);
                }
            });
            mTvOption1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchView.onSearchGuideViewOperation(12);
                }
            });
            mTvOption2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchView.onSearchGuideViewOperation(13);
                }
            });
            mTvOption3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchView.onSearchGuideViewOperation(14);
                }
            });
        }
    }

    private void init() {
        // Clears any existing children first, so the inflated layout is attached to this view only
        // once per init call.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_number_guide, this, true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止事件透传到底层View。
            }
        });

        searchPriceGuideView = findViewById(R.id.searchPriceGuideView);
        searchSizeGuideView = findViewById(R.id.searchSizeGuideView);
        // size
        mTvGuideText = (TextView) findViewById(R.id.tvSizeGuide);
        mTvOption1 = (TextView) findViewById(R.id.tv_size_option1);
        mTvOption2 = (TextView) findViewById(R.id.tv_size_option2);
        mTvOption3 = (TextView) findViewById(R.id.tv_size_option3);
        // price
        mTvPriceGuideDown = (TextView) findViewById(R.id.tvPriceGuideDown);
        // The price views share this class's onClick and get their listeners once here, while the
        // size views are rewired on each show.
        mTvPriceGuideDown.setOnClickListener(this);
        mTvPriceGuideUp = (TextView) findViewById(R.id.tvPriceGuideUp);
        mTvPriceGuideUp.setOnClickListener(this);
        mTvPriceGuideDownOption1 = (TextView) findViewById(R.id.tv_price_down1);
        mTvPriceGuideDownOption1.setOnClickListener(this);
        mTvPriceGuideDownOption2 = (TextView) findViewById(R.id.tv_price_down2);
        mTvPriceGuideDownOption2.setOnClickListener(this);
        mTvPriceGuideUpOption1 = (TextView) findViewById(R.id.tv_price_up1);
        mTvPriceGuideUpOption1.setOnClickListener(this);
        mTvPriceGuideUpOption2 = (TextView) findViewById(R.id.tv_price_up2);
        mTvPriceGuideUpOption2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The down caption and its two options map to 1 to 3, and the up caption and its two
        // options map to 4 to 6; any other id is ignored.
        switch (v.getId()) {
            case R.id.tvPriceGuideDown:
                mSearchView.onSearchGuideViewOperation(1);
                break;
            case R.id.tv_price_down1:
                mSearchView.onSearchGuideViewOperation(2);
                break;
            case R.id.tv_price_down2:
                mSearchView.onSearchGuideViewOperation(3);
                break;
            case R.id.tvPriceGuideUp:
                mSearchView.onSearchGuideViewOperation(4);
                break;
            case R.id.tv_price_up1:
                mSearchView.onSearchGuideViewOperation(5);
                break;
            case R.id.tv_price_up2:
                mSearchView.onSearchGuideViewOperation(6);
                break;
            default:
                break;
        }
    }

}
