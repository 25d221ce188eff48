/*
 * Renders one training article as a list card and opens it in a web page on tap. getView inflates
 * or reuses the row, binds cover image, title and time, and installs a click listener that first
 * passes the article id to the provider's updateMarkingTrainingNumber and then opens the page;
 * mType chooses whether the link is built from the article id or taken from articleUrl.
 */
package com.ralrelia.jewelryshopper.module.train.presenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.CommonWebPageFragment;
import com.ralrelia.jewelryshopper.model.TrainArticle;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.provider.TrainProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TrainTabPresenter implements CardPresenter {
    private static final String TAG = "TrainTabPresenter";
    private TrainArticle mTrainArticle;
    private TrainProvider mProvider = new TrainProvider();
    /**
     * -1 selects the URL built from the article id; any other value uses articleUrl.
     */
    private int mType;

    public TrainTabPresenter(TrainArticle trainArticle, int type) {
        mTrainArticle = trainArticle;
        mType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_train_article, parent, false);
            holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_article);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_createTimeStr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(mTrainArticle.articleCoverUrl, holder.ivImg);
        holder.tvTitle.setText(mTrainArticle.articleTitle);
        holder.tvCreateTime.setText(mTrainArticle.createTimeStr);

        // The listener is replaced on every bind, so a recycled row opens this presenter's
        // article.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProvider.updateMarkingTrainingNumber(mTrainArticle.id);
                String articleTitle = "";
                if (!TextUtils.isEmpty(mTrainArticle.articleTitle)) {
                    articleTitle = mTrainArticle.articleTitle;
                }
                if (mType == -1) {
                    // Fills the format string with the host and the article id.
                    String url = String.format(v.getContext().getString(R.string.format_url_article_train), "https://www.shop-host.example", mTrainArticle.id);
                    CommonWebPageFragment.enter(v.getContext(), url, mTrainArticle.articleTitle);
                } else {
                    String headInfo = null;
                    if (!mTrainArticle.articleUrl.startsWith("http")) {
                        headInfo = "http://";
                    }
                    CommonWebPageFragment.enter(v.getContext(), headInfo == null ? mTrainArticle.articleUrl : headInfo + mTrainArticle.articleUrl, mTrainArticle.articleTitle);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView ivImg;
        TextView tvTitle;
        TextView tvCreateTime;
    }
}
