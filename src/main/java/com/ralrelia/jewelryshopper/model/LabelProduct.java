/*
 * Product subtype that adds one text label.
 */
package com.ralrelia.jewelryshopper.model;

public class LabelProduct extends Product {
    public String label;
}
