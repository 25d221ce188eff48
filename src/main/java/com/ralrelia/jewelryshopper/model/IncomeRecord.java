/*
 * Serializable money record with amounts, a time kept as both a long and a string, a type code
 * with its text label, and order and withdraw numbers.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class IncomeRecord implements Serializable{
    public double amount;
    public double amountYu;
    public long doTime;
    public String doTimeStr;
    public int doType;
    public String doTypeZh;
    public long id;
    public long memberId;
    public String memberName;
    public String orderNo;
    public String withdrawNo;
    public String wxNickName;
}
