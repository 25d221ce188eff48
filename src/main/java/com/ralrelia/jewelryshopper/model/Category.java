/*
 * Serializable category record with ids, display names, a sort order and style fields.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class Category implements Serializable{
    public String cateId;
    public String cateName;
    public String fname;
    public int id;
    public String showName;
    public int sort;
    public String style;
    public String styleId;
}
