/*
 * Builds the home tab as one scrolling list that the shared adapter fills section by section: an
 * ad carousel, categories, a panic-buying countdown card, a recommended-products entry, an
 * activity entry, and then a "latest update" header followed by paged product pairs. reloadData
 * fires every request at once. Each reply is routed to the UI thread, where it ends the loading
 * state and inserts its presenter at a slot. The slot comes from the chain of get...Index methods,
 * which steps past whichever earlier sections are already in the adapter, so sections land in a
 * fixed order however their replies arrive. Rx subscriptions are collected so they can be disposed
 * with the view, and the top bar's buttons open search, filtering, the lottery page or the
 * daily-task panel.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.TwinsProductFragment;
import com.ralrelia.jewelryshopper.listener.OnPromoteListener;
import com.ralrelia.jewelryshopper.listener.TimerListener;
import com.ralrelia.jewelryshopper.model.ActivityEnter;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.model.LotteryResp;
import com.ralrelia.jewelryshopper.model.PanicBuyingItem;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.model.RecommendProductsEnter;
import com.ralrelia.jewelryshopper.module.home.presenter.ActivityEnterPresenter;
import com.ralrelia.jewelryshopper.module.home.presenter.CategoryContainerPresenter;
import com.ralrelia.jewelryshopper.module.home.presenter.DailyUpdateItemPresenter;
import com.ralrelia.jewelryshopper.module.home.presenter.LatestUpdatePresenter;
import com.ralrelia.jewelryshopper.module.home.presenter.RecommendProductsEnterPresenter;
import com.ralrelia.jewelryshopper.module.home.presenter.RecommendationPresenter;
import com.ralrelia.jewelryshopper.module.home.presenter.SlideCardPresenter;
import com.ralrelia.jewelryshopper.presenter.TwinsProductPresenter;
import com.ralrelia.jewelryshopper.provider.MarketProvider;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeTabFragment
		extends TwinsProductFragment
		implements View.OnClickListener,
		           MarketProvider.ActivityEnterCallback,
                   MarketProvider.CategoriesCallBack,
                   MarketProvider.PanicBuyingProductCallBack,
                   MarketProvider.AdCallBack {
	/**
	 * Public, mutable and static, so any class can read or overwrite this tag.
	 */
	public static String TAG = "home";
	/**
	 * Created with the fragment and reused on every reload. Its callbacks come back to this
	 * fragment through the four callback interfaces it implements.
	 */
	protected MarketProvider mMarketProvider = new MarketProvider();
    /**
     * Collects each subscription from the Rx requests so that onDestroyView can dispose the ones
     * still running.
     */
    private List<Disposable> disposables = new ArrayList<Disposable>();
    /**
     * Bound in initViews and only shown when the lottery request reports that the event should be
     * shown.
     */
    private View mIvLottery;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog is shown at creation and cannot be cancelled. It is dismissed by
        // whichever section callback runs first.
        showPayLoadingProgressWithCancelable(false);
    }

    @Override
    protected void reloadData() {
        // Requests are fired together and nothing here orders their replies. The index getters
        // keep the sections in order whatever the arrival sequence.
        getProducts();

        mMarketProvider.getHomeBanner(this);
        mMarketProvider.getCategories(this);
        mMarketProvider.getActivityEnter(this);
		mMarketProvider.getDailyPanicBuyingProduct(this);
        // 设置活动是否显示
        loadShowLottery();
        loadRecommendProductList();
    }

    /**
     * Sets the lottery icon's visibility from the score API. It is shown only for a non-null
     * response whose isShow is true, and is hidden on a false flag, a null value or any error.
     */
    private void loadShowLottery() {
        Map<String, String> map = new HashMap<>();
        RxApiClient.getInstance().getScoreApi().getPointActiveTimeEntity(RxApiClient.getInstance().getPostQueryMap(map))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<LotteryResp>())
                .subscribe(new Observer<LotteryResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LotteryResp value) {
                        if (value != null && value.isShow()) {
                            mIvLottery.setVisibility(View.VISIBLE);
                        } else {
                            mIvLottery.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIvLottery.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Protected so that subclasses can register their own subscriptions for disposal in
     * onDestroyView.
     */
    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Sends the current user's mid and inserts a recommended-products entry card. A null response,
     * or one with an empty trainHomePageUrl, ends the loading state without adding a card.
     */
    private void loadRecommendProductList() {
        Map<String, String> map = new HashMap<>();
        map.put("mid", String.valueOf(ApplicationDelegate.getInstance().getUser().mid));
        RxApiClient.getInstance().getTrainApi().getRecommendProductList(RxApiClient.getInstance().getPostQueryMap(map))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<RecommendProductsEnter>())
                .subscribe(new Observer<RecommendProductsEnter>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(RecommendProductsEnter recommendProductsEnter) {
                        dismissPayLoadingProgress();
                        mPullToRefreshListView.onRefreshPartlyComplete();
                        if (recommendProductsEnter == null || TextUtils.isEmpty(recommendProductsEnter.trainHomePageUrl)) {
                            return;
                        }
                        RecommendProductsEnterPresenter presenter = new RecommendProductsEnterPresenter(getActivity(), recommendProductsEnter);
                        mAdapter.addPresenter(getRecommendProductEnterIndex(), presenter);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissPayLoadingProgress();
                        mPullToRefreshListView.onRefreshPartlyComplete();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only subscriptions that are non-null and still live are disposed, so callbacks from
        // unfinished requests do not touch views that have been torn down.
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    @Override
	protected void refreshListViewState() {
		mPullToRefreshListView.onRefreshPartlyComplete();
	}

	@Override
	protected void initViews() {
		super.initViews();
		mRootView.findViewById(R.id.ll_search).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_filter).setOnClickListener(this);
        mIvLottery = mRootView.findViewById(R.id.ivLottery);
        mIvLottery.setOnClickListener(this);
        mRootView.findViewById(R.id.ivMission).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_cloudproduct;
	}

	@Override
	protected void getProducts() {
		// Loads the page of daily-news products given by start. The results come back through
		// update, which runs on each page load.
		mMarketProvider.getDailyNews(start, this);
	}

	@Override
	protected int getDividerHeight() {
		return 0;
	}

	@Override
	public void onAdFetch(final List<PromotionItem> items) {
		// A null activity means the fragment is detached, so the reply is dropped rather than
		// posted to the UI thread.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissPayLoadingProgress();
					mPullToRefreshListView.onRefreshPartlyComplete();

					// The carousel is added only when there is at least one item, and it always
					// goes at slot 0.
					if (items != null && items.size() > 0) {
						RecommendationPresenter presenter = new RecommendationPresenter(items, onAdClickListener);
						mAdapter.addPresenter(getADIndex(), presenter);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

    /**
     * Ignores null items. For the rest it records a banner-click event before handing the item to
     * handlePromotionAction.
     */
    private OnPromoteListener onAdClickListener = new OnPromoteListener() {
        @Override
        public void onPromote(PromotionItem item) {
            if (item != null) {
				MobclickAgent.onEvent(getActivity(), "home_banner");
                handlePromotionAction(item);
            }
        }
    };

    protected void handlePromotionAction(PromotionItem item) {
        // The item is tagged with its source before onClick so that the page it opens can
        // attribute the visit to the home ad.
        item.source = "goods_from_homead";
        item.setContext(getActivity());
        item.onClick(null);
        HashMap<String, String> param = new HashMap<>(1);
        param.put("name", item.name);
        MobclickAgent.onEvent(getActivity(), "home_ad", param);
    }

    @Override
    public void onCategoriesFetch(final List<FilterItem> items) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissPayLoadingProgress();
                    mPullToRefreshListView.onRefreshPartlyComplete();

                    // An empty or null category list adds nothing, and the later index getters
                    // then skip no slot for categories.
                    if (items != null && items.size() > 0) {
                        CategoryContainerPresenter presenter = new CategoryContainerPresenter(items);
                        mAdapter.addPresenter(getCategoryIndex(), presenter);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onError(String msg) {
        // This one shared failure callback only ends the loading and refresh state, so the section
        // whose request failed is simply left out.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissPayLoadingProgress();
                    mPullToRefreshListView.onRefreshPartlyComplete();
                }
            });
        }
    }

	@Override
	public void onPanicBuyingProductFailure(String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissPayLoadingProgress();
                    mPullToRefreshListView.onRefreshPartlyComplete();
                }
            });
        }
	}

	@Override
	public void onPanicBuyingProductFetch(final PanicBuyingItem item) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    dismissPayLoadingProgress();
                    mPullToRefreshListView.onRefreshPartlyComplete();
					// The card is skipped when there are no goods to show, but the loading state
					// is still cleared first.
					if (item == null ||
							item.goodsList == null ||
							item.goodsList.length <= 0) {
						return;
					}

					// The card gets a countdown listener whose onFinish resets start to 1, empties
					// the adapter and calls reloadData, rebuilding every section.
					SlideCardPresenter presenter = new SlideCardPresenter(item, 0);
					presenter.setTimerListener(new TimerListener() {
						@Override
						public void onTick(long millisUntilFinished) {

						}

						// When the countdown ends, the whole page reloads from its first page onto
						// an empty list, so every section is requested again.
						@Override
						public void onFinish() {
							start = 1;
							mAdapter.clear();
							mAdapter.notifyDataSetChanged();
							// to reloadData
							reloadData();
						}
					});
					mAdapter.addPresenter(getPanicBuyingCardIndex(), presenter);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Slot order is ad, category, panic-buying card, recommended entry, activity entry, then daily
	 * news. Each getter starts from the slot before it and moves one place when that slot already
	 * holds the expected presenter.
	 */
	protected int getADIndex() {
		return 0;
	}

	/**
	 * Worked example: with a carousel at 0, item 0 is a RecommendationPresenter, so categories go
	 * to 1. With no carousel they go to 0.
	 */
	protected int getCategoryIndex() {
		int index = getADIndex();
		Object o = mAdapter.getItem(index);
		if (o instanceof RecommendationPresenter) {
			index++;
		}
		return index;
	}

	/**
	 * This slot follows the recommended entry. If the ad, categories, panic card and recommended
	 * entry are all present at slots 0 to 3, the activity entry goes to 4.
	 */
	protected int getActivityEnterIndex() {
		int index = getRecommendProductEnterIndex();
		Object o = mAdapter.getItem(index);
		if (o instanceof RecommendProductsEnterPresenter) {
			index++;
		}
		return index;
	}

	protected int getRecommendProductEnterIndex() {
		int index = getPanicBuyingCardIndex();
		Object o = mAdapter.getItem(index);
		if (o instanceof SlideCardPresenter) {
			index++;
		}
		return index;
	}


	/**
	 * Each getter checks just one slot, so it relies on each section type appearing at most once.
	 */
	protected int getPanicBuyingCardIndex() {
		int index = getCategoryIndex();
		Object o = mAdapter.getItem(index);
		if (o instanceof CategoryContainerPresenter) {
			index++;
		}
		return index;
	}

	/**
	 * Gives the slot for the "latest update" header, directly after the activity entry when that
	 * is present.
	 */
	protected int getDailyNewsIndex() {
        int index = getActivityEnterIndex();
		Object o = mAdapter.getItem(index);
		if (o instanceof ActivityEnterPresenter) {
			index++;
		}
		return index;
    }

	@Override
	protected void update(List<Product> list) {
		// On the first page with a non-empty list, the adapter is scanned for an existing
		// LatestUpdatePresenter. This stops a refresh from inserting a second header.
		if (start == 1 && list != null && list.size() > 0) {
			boolean isExisted = false;
			if (mAdapter.getCount() > 0) {
				for (int i = 0; i < mAdapter.getCount(); i++) {
					Object o = mAdapter.getItem(i);
					if (o instanceof LatestUpdatePresenter) {
						isExisted = true;
						break;
					}
				}
			}
			if (!isExisted) {
				mAdapter.addPresenter(getDailyNewsIndex(), new LatestUpdatePresenter(null));
			}
		}
		// The header goes in before super.update appends the product rows, so it sits above them.
		super.update(list);
	}

	@Override
	protected TwinsProductPresenter getTwinsProductPresenter(List<Product> twinsItem) {
		// Product pairs are drawn with the daily-update layout rather than the base presenter's.
		return new DailyUpdateItemPresenter(twinsItem);
	}

	@Override
	public void onTwinsProductClick(Product product, int cateType) {
		MobclickAgent.onEvent(getActivity(), "new_goods_Click_commodity");
		ProductDetailFragment.enter(getActivity(), product, "goods_from_mall_page", true);
	}

	@Override
	protected boolean isHeaderVisible() {
		// Returns false to hide the base class's header.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.ll_search:
                CommonFragmentActivity.enter(getActivity(), SearchHistoryFragment.class.getName(), null);
                MobclickAgent.onEvent(getContext(), "search_page");
                break;
        case R.id.iv_filter:
            MobclickAgent.onEvent(getActivity(), "n_filter_main_filter");
            NewSearchConditionFragment.enter(getActivity());
            break;
        case R.id.ivLottery:
            // The lottery URL is built by filling a fixed base address into a string resource. It
            // is opened as a bare PromotionItem, and LotteryEnterWebFragment later appends the
            // user parameters.
            String url = String.format(getString(R.string.format_url_lottery), "https://www.shop.example");
            PromotionItem item = new PromotionItem();
            item.H5url = url;
            LotteryEnterWebFragment.enter(getActivity(), item);
            break;
        case R.id.ivMission:
            Intent intent = new Intent();
            // The daily-task panel is not opened here. A local broadcast is sent, and it reaches
            // only receivers registered in this app process for this action.
            intent.setAction("ACTION_SHOWDAILY_TASKINFO");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            break;
		}
	}

	@Override
	public void onActivtyEnterFetched(final ActivityEnter activityEnter) {
		// Unlike the other callbacks, this one checks for detachment up front. A null
		// activityEnter still ends the loading state.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                dismissPayLoadingProgress();
                mPullToRefreshListView.onRefreshPartlyComplete();
                if (activityEnter == null) {
                    return;
                }
                ActivityEnterPresenter presenter = new ActivityEnterPresenter(getActivity(), activityEnter);
				mAdapter.addPresenter(getActivityEnterIndex(), presenter);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

}
