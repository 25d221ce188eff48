package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

/**
 * Search and filter conditions for a product list, and a home-page category (getCateList.do's
 * "cateList" entries: showName, imgUrl, cateName, style, child). Text conditions left null or
 * empty are not sent. marketPriceDown 0 and marketPriceUp Integer.MAX_VALUE mean no price bound.
 */
public class FilterItem implements Serializable, Cloneable {

    /**
     * 分类id (gcId)
     */
    public int id;
    /**
     * 显示名称；关键字搜索时为搜索关键字
     */
    public String showName;
    public String imgUrl;

    /**
     * true: showName is sent as the search keyword; false: the conditions below are sent.
     */
    public boolean isSearch;
    /**
     * 0 for a search from the result page, 1 for a filter or category search.
     */
    public int searchType;

    /**
     * 一级分类
     */
    public String cateName;
    /**
     * 二级分类（款式）
     */
    public String style;
    /**
     * 三级分类（形状）
     */
    public String shape;
    public String seed;
    public String color;
    public String size;
    public String inset;
    /**
     * The chosen price option, or the price a search guide read from the keyword.
     */
    public String price;
    /**
     * 1: only goods in stock.
     */
    public int goodsAmount;
    public int marketPriceDown;
    public int marketPriceUp = Integer.MAX_VALUE;

    /**
     * Sort flags: newFlag for the latest goods, priceUpDown for the price order.
     */
    public int newFlag;
    public int priceUpDown;

    /**
     * Which search guide the keyword matched: 1 price, 2 ring size, 3 bracelet size, 4 name.
     */
    public int guideType;

    /**
     * 三级分类，one tab each on the category page.
     */
    public SubFilter[] child;

    public static class SubFilter implements Serializable {
        public String showName;
        public String shape;
    }

    /**
     * Marks this item as a filter search rather than a keyword search.
     */
    public void setType4Filter() {
        isSearch = false;
        searchType = 1;
    }

    /**
     * A copy whose fields can be changed without touching this item. The child array is shared.
     */
    public FilterItem cloneSelf() {
        try {
            return (FilterItem) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
