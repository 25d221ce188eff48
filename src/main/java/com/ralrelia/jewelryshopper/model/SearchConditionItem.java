/*
 * Holds one search filter option: a key, a display name and a selection flag.
 */
package com.ralrelia.jewelryshopper.model;

public class SearchConditionItem {
    public String key;
    public String name;
    public boolean isSelected;/**是否被选择*/

    public SearchConditionItem(){}

}
