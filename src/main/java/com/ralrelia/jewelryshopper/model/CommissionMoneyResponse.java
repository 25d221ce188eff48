/*
 * Serializable commission total paired with an integer flag from the same response.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class CommissionMoneyResponse implements Serializable {
    public double allCommissionMoney;
    public int commissionFlag;
}
