/*
 * Presents a home-page card that shows filter categories in a horizontally paged grid with a page
 * indicator. The constructor copies the items, counts pages at eight items each and builds one
 * CategoryAdapter over that copy. getView then wires a RecyclerView with that adapter, a paged
 * layout manager and the presenter's PagingScrollHelper, whose page-change callback moves the
 * indicator. Tapping a category opens ProductSearchFragment for it and logs an analytics event.
 */
package com.ralrelia.jewelryshopper.module.home.presenter

import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ralrelia.jewelryshopper.R
import com.ralrelia.jewelryshopper.listener.onPageChangeListener
import com.ralrelia.jewelryshopper.model.FilterItem
import com.ralrelia.jewelryshopper.module.home.fragment.ProductSearchFragment
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter
import com.ralrelia.jewelryshopper.widget.HorizontalPageLayoutManager
import com.ralrelia.jewelryshopper.widget.PageIndicatorView
import com.ralrelia.jewelryshopper.widget.PagingScrollHelper
import com.umeng.analytics.MobclickAgent

/**
 * @brief 分类列表
 */
class CategoryContainerPresenter constructor(items: List<FilterItem>?) : MultiCardPresenter,
    View.OnClickListener {

    /**
     * Own copy of the constructor items; a null or empty list leaves it empty.
     */
    private val mFilterItems = ArrayList<FilterItem>()
    private val scrollHelper: PagingScrollHelper
    private var page = 0
    private val showIndicate: Boolean
    private val mAdapter: CategoryAdapter

    init {
        scrollHelper = PagingScrollHelper()
        if (items != null && items.size > 0) {
            mFilterItems.addAll(items)
        }

        // Ceiling division by eight: 17 items give 17 / 8 = 2 with remainder 1, so 3 pages; 16
        // items give exactly 2.
        page = mFilterItems.size / 8
        if (mFilterItems.size % 8 > 0) {
            page++
        }
        // The indicator is hidden only when everything fits on exactly one page.
        showIndicate = page != 1
        mAdapter = CategoryAdapter(mFilterItems)
    }

    private fun getLayoutId(): Int {
        return R.layout.list_item_grid_tag
    }

    /**
     * Set-up happens only on a fresh inflation, so a recycled convertView keeps the adapter,
     * layout manager and scroll wiring from its first pass. Indicator visibility and background
     * are reapplied on every call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup, inflater: LayoutInflater): View {

        val v: View
        val holder: ViewHolder
        if (convertView == null) {
            v = inflater.inflate(getLayoutId(), parent, false)
            holder = ViewHolder(v)
            holder.pivIndicator.initIndicator(page)
            // The 2 and 4 arguments multiply to the eight items per page used for the page count
            // in init.
            holder.rvCategoryPager.layoutManager = HorizontalPageLayoutManager(2, 4)
            holder.rvCategoryPager.adapter = mAdapter
            v.setTag(
                getLayoutId(),
                holder
            )
            // The callback captures this holder, so page changes move this view's indicator.
            scrollHelper.setOnPageChangeListener(object : onPageChangeListener {
                override fun onPageChange(index: Int) {
                    holder.pivIndicator.setSelectedPage(index)
                }
            })
            scrollHelper.setUpRecycleView(holder.rvCategoryPager)

            scrollHelper.updateLayoutManger()
        } else {
            v = convertView
            holder = v.getTag(getLayoutId()) as ViewHolder
        }
        holder.pivIndicator.visibility = if (showIndicate) View.VISIBLE else View.INVISIBLE
        holder.rvCategoryPager.setBackgroundColor(ResourcesCompat.getColor(parent.context.resources,R.color.white,null))

        return v
    }

    /**
     * Views from this presenter report type 1, distinct from the 2 of SlideCardPresenter.
     */
    override fun getViewType(): Int {
        return 1
    }

    override fun onClick(v: View) {

    }


    internal class CategoryAdapter(filterItems: List<FilterItem>) :
        RecyclerView.Adapter<CategoryHolder>() {
        private val filterItemList = ArrayList<FilterItem>()

        init {
            filterItemList.addAll(filterItems)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.grid_item_category, parent, false)
            return CategoryHolder(view)
        }

        /**
         * The click listener is replaced on every bind, so a recycled holder always opens the item
         * now at its position.
         */
        override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
            val mItem = filterItemList[position]
            holder.mNameText.text = mItem.showName
            Glide.with(holder.itemView.context).load(mItem.imgUrl)
                .into(holder.mCategoryImage)
            holder.itemView.setOnClickListener {
                ProductSearchFragment.enter(it.context,
                    "2", mItem)
                MobclickAgent.onEvent(it.context,"second_category_from_homepage")
            }
        }

        override fun getItemCount(): Int {
            return filterItemList.size
        }

    }

    internal class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mCategoryImage: ImageView
        val mNameText: TextView

        init {
            mCategoryImage = itemView.findViewById(R.id.iv_category)
            mNameText = itemView.findViewById(R.id.tv_name) as TextView
        }
    }

    /**
     * Caches the pager and indicator views; it is stored both as the plain tag and, by getView,
     * under the layout-id key.
     */
    internal class ViewHolder(convertView: View) {
        val rvCategoryPager: RecyclerView
        val pivIndicator: PageIndicatorView

        init {
            rvCategoryPager = convertView.findViewById(R.id.rvCategoryPager)
            pivIndicator = convertView.findViewById(R.id.pivIndictor)
            convertView.tag = this
        }
    }

}
