/*
 * Product subtype that adds one isGuide flag.
 */
package com.ralrelia.jewelryshopper.model;

public class GuideProduct extends Product {
    public boolean isGuide;
}
