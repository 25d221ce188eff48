/*
 * Income summary made of a total profit and per-order entries nested as IncomeInfo.
 */
package com.ralrelia.jewelryshopper.model;

import java.util.List;

public class Income {

    public static final int TYPE_RED_PACK = 9;

    public double totalProfits;
    public List<IncomeInfo> items;

    /**
     * This nested class is separate from the top-level IncomeInfo: its time is orderTimeStr and
     * its profit field is profits.
     */
    public static class IncomeInfo {
        public String imgUrl;
        public String orderId;
        public String orderName;

        public String orderTimeStr;
        public double orderMomey;
        public double profits;
        public int type;

    }
}
