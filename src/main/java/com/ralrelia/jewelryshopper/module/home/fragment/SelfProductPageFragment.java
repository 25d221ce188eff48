/*
 * One page of the category pager. getInstance stores the category FilterItem in the arguments and
 * onCreate reads it back. getProducts then asks the inherited provider for that category's
 * products by id from the inherited start offset, and does nothing when no filter is present.
 * Product clicks log an analytics event before the inherited click handling.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralrelia.jewelryshopper.base.TwinsProductFragment;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.model.Product;
import com.umeng.analytics.MobclickAgent;

public class SelfProductPageFragment extends  TwinsProductFragment{

    protected FilterItem mFilterItem;

    /**
     * Arguments survive fragment recreation, so the category is restored from them in onCreate,
     * not kept only in a field.
     */
    public static SelfProductPageFragment getInstance(FilterItem filterItem){
        SelfProductPageFragment fragment = new SelfProductPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.ralrelia.jewelryshop.FilterItem",filterItem);
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null ){
            mFilterItem = (FilterItem)args.getSerializable("com.ralrelia.jewelryshop.FilterItem");
        }
    }

    @Override
    protected void getProducts() {
        if(mFilterItem!=null){
            mProvider.getSelfProducts(mFilterItem.id,start,this);
        }
    }

    @Override
    public void onTwinsProductClick(Product product , int cateType) {
        MobclickAgent.onEvent(getActivity(),"click_commodity");
        super.onTwinsProductClick(product,cateType);

    }
}
