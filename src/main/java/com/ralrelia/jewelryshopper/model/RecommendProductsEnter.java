/*
 * Holds a single training home page URL and prints it through toString.
 */
package com.ralrelia.jewelryshopper.model;

/**
 * 训练
 */

public class RecommendProductsEnter {
    public String trainHomePageUrl;

    @Override
    public String toString() {
        return "RecommendProductsEnter{" +
                ", trainHomePageUrl='" + trainHomePageUrl + '\'' +
                '}';
    }
}
