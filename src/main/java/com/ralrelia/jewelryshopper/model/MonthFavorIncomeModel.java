package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class MonthFavorIncomeModel implements Serializable {
    public long commissionMoney;
    public double rate;
    /**
     * createTime is a String here, unlike the long createTime in other models.
     */
    public String createTime;
    public long memberId;
}
