/*
 * Flash sale window with start and end times, its products, and server and elapsed-realtime
 * timestamps.
 */
package com.ralrelia.jewelryshopper.model;

public class PanicBuyingItem {

    public long buyEndTime;
    public long buyStartTime;
    public Product[] goodsList;
    public long serverTime;
    public long lastElapsedRealtime;
}
