/*
 * Fills a product notification card with image, name, price and a consultant recommendation line,
 * and makes its check button open the product detail page. getView inflates the card once and
 * caches its five views in a ViewHolder tag, then rebinds every field from the held Product on
 * each call.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * 新消息
 */
public class NotificationPresenter implements CardPresenter {
	
	private ViewHolder mHolder;
	
	private Product mProduct;
	
	public NotificationPresenter (Product product) {
		mProduct = product;
	}

	/**
	 * Function: getView 获取视图
	 * 
	 * @see com.ralrelia.jewelryshopper.presenter.CardPresenter#getView(int, android.view.View,
	 *      android.view.ViewGroup, android.view.LayoutInflater)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent, final LayoutInflater inflater) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.page_item_search_record, parent, false);
			mHolder.mCheckText = (TextView) convertView.findViewById(R.id.tv_check);
			mHolder.mNameText = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.mPriceText = (TextView) convertView.findViewById(R.id.tv_price);
			mHolder.mProductImage = (ImageView) convertView.findViewById(R.id.iv_product);
			mHolder.mRecommendText = (TextView) convertView.findViewById(R.id.tv_recommend);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		if (mProduct != null) {
			String imgUrl = this.mProduct.imgUrl;
			// 商品的主图为空，则取其子图片的第一张图片
			if (TextUtils.isEmpty(imgUrl)) {
				String[] imageUrls = mProduct.imageUrls;
				if (imageUrls != null && imageUrls.length > 0) {
					imgUrl = imageUrls[0];
				}
			}
			ImageLoader.getInstance().displayImage(imgUrl, mHolder.mProductImage);
			mHolder.mNameText.setText(mProduct.goodsName);

			Context context = inflater.getContext();
			String price = mProduct.getPriceText();
			// 设置商品价格
			mHolder.mPriceText.setText(String.valueOf(price));

			// The consultant name is substituted into the label_consultant_recommend format
			// string.
			String recommond = String.format(context.getString(R.string.label_consultant_recommend), mProduct.consultantName);
			mHolder.mRecommendText.setText(recommond);

			// Only the check text is clickable; its listener is reset on each bind so a recycled
			// card opens this presenter's product.
			mHolder.mCheckText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Null is passed as the third argument, whereas the flash-sale block passes a
					// source tag there.
					ProductDetailFragment.enter(inflater.getContext(), mProduct, null);
				}
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		private ImageView mProductImage;
		private TextView mNameText;
		private TextView mPriceText;
		private TextView mRecommendText;
		private TextView mCheckText;
	}
}
