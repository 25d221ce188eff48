package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;
import java.util.List;

public class MonthFavorIncomeListResponse implements Serializable {
    /**
     * Every MonthFavorIncomeModel in results is Serializable as well.
     */
    public List<MonthFavorIncomeModel> results;
    public int commissionFlag;
}
