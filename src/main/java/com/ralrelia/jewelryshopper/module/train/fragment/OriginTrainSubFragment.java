/*
 * Loads training articles page by page into the base list fragment, with each article shown
 * through a TrainTabPresenter. A type of -1 fetches pages through the Rx train API with pageIndex
 * and pageSize. Any other type goes through TrainProvider, which answers via the
 * TrainArticlesCallBack methods below. Both paths end in the base class's handleSuccessAction or
 * handleFailureAction, and the type read in onCreate is also passed to every presenter.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseListFragment;
import com.ralrelia.jewelryshopper.model.TrainArticle;
import com.ralrelia.jewelryshopper.model.TrainArticleResp;
import com.ralrelia.jewelryshopper.module.train.presenter.TrainTabPresenter;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.provider.TrainArticlesCallBack;
import com.ralrelia.jewelryshopper.provider.TrainProvider;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

public class OriginTrainSubFragment extends BaseListFragment implements TrainArticlesCallBack {

    private TrainProvider mProvider = new TrainProvider();
    /**
     * Page size is shared by both loading paths.
     */
    protected static final int COUNT = 20;
    private int type;

    public static OriginTrainSubFragment newInstance(int type) {
        OriginTrainSubFragment fragment = new OriginTrainSubFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "type" key gives 2; with no arguments at all, type keeps its default of 0.
            type = bundle.getInt("type", 2);
        }
        showPayLoadingProgressWithCancelable(false);
    }

    @Override
    protected void getItems() {
        super.getItems();
        // The inherited start value is sent as the page index, so paging follows whatever the base
        // class advances.
        if(type == -1) {
            HashMap<String, String> map = new HashMap<>();
            map.put("pageIndex", String.valueOf(start));
            map.put("pageSize", String.valueOf(COUNT));

            RxApiClient.getInstance().getTrainApi().getTrainArticleList(RxApiClient.getInstance().getPostQueryMap(map))
                    .compose(SchedulersTransFormer.applyExecutorSchedulers())
                    .map(new RxResultRemoveFunction<TrainArticleResp>())
                    .subscribe(new Observer<TrainArticleResp>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription is added to the base class's composite so it can be
                            // disposed with the others.
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(TrainArticleResp trainArticleResp) {
                            handleSuccessAction(trainArticleResp.list.toArray());
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleFailureAction(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
        // The provider reports back through onLoadArticlesSuccess or onError on this fragment.
        mProvider.getMarkingTraining(type, start, COUNT, this);
        }
    }

    @Override
    protected CardPresenter getPresenter(Object object) {
        // The item must be a TrainArticle or the cast throws; the list type is passed so the
        // presenter can render per type.
        TrainTabPresenter presenter = new TrainTabPresenter((TrainArticle) object, type);
        return presenter;
    }

    @Override
    protected @ColorRes
    int getDividerColor() {
        return R.color.diliver_line;
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    public void onLoadArticlesSuccess(final List<TrainArticle> trainArticles) {
        // On pages after the first, a null list, or an empty list while attached, ends loading
        // with no items and shows a toast on the UI thread. Other results go to the base class as
        // an array.
        if (start > 1 && (trainArticles == null || (trainArticles.size() == 0 && getActivity() != null))) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleSuccessAction(null);
	                showToast(getString(R.string.tips_train_more_articles));
                }
            });
        } else {
            handleSuccessAction(trainArticles.toArray());
        }
    }

    @Override
    public void onError(String message) {
        handleFailureAction(message);
    }
}
