package com.ralrelia.jewelryshopper.model;

/**
 * Holds one category's search filter options: an id, names, an image and arrays of allowed values
 * for each attribute.
 */
public class SearchCondition {

    public int id;
    public String enName;
    public String cateName;
    public String imageUrl;
    public String style;
    public String[] colors;
    public String[] seeds;
    public String[] sizes;
    public String[] prices;
    public String[] inset;
    public String[] shapes;
}
