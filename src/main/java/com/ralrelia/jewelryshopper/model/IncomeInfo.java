/*
 * Flat per-order income entry, with commission stored as empCommision and time as a formatted
 * string.
 */
package com.ralrelia.jewelryshopper.model;

public class IncomeInfo {
    public String orderId;
    public double orderMomey;
    public String orderName;
    public String createTimeStr;
    public String imgUrl;
    public double empCommision;
    public int type;
}
