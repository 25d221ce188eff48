/*
 * Renders the home page's daily flash-sale block: a time range, a grid of sale products and a more
 * link. The constructor turns each product in the item's goodsList into a PanicProductPresenter
 * sharing one timer listener and one click listener; getView formats the sale window, wraps those
 * presenters in a fresh BaseListAdapter for the inner GridView and wires the more link to the full
 * flash-sale list. Taps on a product and on more are also logged as analytics events.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.adapter.BaseListAdapter;
import com.ralrelia.jewelryshopper.listener.TimerListener;
import com.ralrelia.jewelryshopper.model.PanicBuyingItem;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.home.fragment.PanicBuyingFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;
import com.ralrelia.jewelryshopper.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页每日抢购栏中的Presenter
 *
 */
public class PanicBuyingPresenter implements MultiCardPresenter {
    private Context mContext;
    private PanicBuyingItem mItem;
    private ViewHolder mHolder;
    /**
     * Built once in the constructor and reused by every adapter getView creates; empty when the
     * item has no goods.
     */
    private List<CardPresenter> presenters = new ArrayList<>();

    /**
     * One listener for all product cells: it reads the Product stored on the tapped view under the
     * data_product tag key and opens its detail page with the goods_from_panic source.
     */
    private View.OnClickListener mRootViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MobclickAgent.onEvent(view.getContext(), "Panic_buying_Click_commodity");
            Product product = (Product) view.getTag(R.id.data_product);
            ProductDetailFragment.enter(view.getContext(),
                    product,"goods_from_panic");
        }
    };

    /**
     * item must not be null, since its goodsList is read right away; a null or empty goodsList
     * leaves the grid with no presenters.
     */
    public PanicBuyingPresenter(Context context, PanicBuyingItem item, TimerListener timerListener) {
        this.mContext = context;
        this.mItem = item;
        if (mItem.goodsList != null && mItem.goodsList.length > 0) {
            for (Product product : mItem.goodsList) {
                ProductPresenter presenter = new PanicProductPresenter(product);
                presenter.setTimerListener(timerListener);
                presenter.setRootViewListener(mRootViewListener);
                presenters.add(presenter);
            }
        }
    }

    /**
     * Function: getView 获取视图
     *
     * @see com.ralrelia.jewelryshopper.presenter.CardPresenter#getView(int, android.view.View,
     * android.view.ViewGroup, android.view.LayoutInflater)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent, final LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mHolder = new ViewHolder(convertView);
        } else {
            // A recycled view without this ViewHolder tag came from another row layout and is
            // replaced by a new inflation.
            Object object = convertView.getTag();
            if (object instanceof ViewHolder) {
                mHolder = (ViewHolder) object;
            } else {
                convertView = inflater.inflate(getLayoutId(), parent, false);
                mHolder = new ViewHolder(convertView);
            }
        }

        //设置抢购的起始时间
        String start = TimeUtil.getDateString(mItem.buyStartTime);
        String end = TimeUtil.getDateString(mItem.buyEndTime);
        // Start and end are joined by the literal separator with two spaces on each side.
        mHolder.mTimeText.setText(String.format("%s  至  %s", start, end));

        //加载商品列表
        BaseListAdapter adapter = new BaseListAdapter(mContext);
        adapter.addPresenters(presenters);
        mHolder.mGridView.setAdapter(adapter);

        //绑定更多的事件
        mHolder.mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(v.getContext(), "Panic_buying_More");
                //跳转到全部抢购商品列表页面
                CommonFragmentActivity.enter(inflater.getContext(), PanicBuyingFragment.class.getName(), null);
            }
        });

        return convertView;
    }

    /**
     * Function: getLayoutId 获取布局资源
     *
     * @return
     */
    private int getLayoutId() {
        return R.layout.list_item_home_panic_buying;
    }

    /**
     * Function: getViewType 获取ViewType
     *
     * @see com.ralrelia.jewelryshopper.presenter.MultiCardPresenter#getViewType()
     */
    @Override
    public int getViewType() {
        return 2;
    }

    /**
     * Class ViewHolder
     */
    private static class ViewHolder {
        private GridView mGridView;
        private TextView mTimeText;
        private View mMoreView;

        public ViewHolder(View convertView) {
            mGridView = (GridView) convertView.findViewById(R.id.gv_panic);
            mTimeText = (TextView) convertView.findViewById(R.id.tv_panic_time);
            mMoreView = convertView.findViewById(R.id.ll_more);

            // Setting the tag here is what the instanceof check in getView relies on to reuse this
            // view.
            convertView.setTag(this);
        }
    }

}
