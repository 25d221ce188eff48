/*
 * Serializable record of one withdrawal: times as strings, type and result as int codes with
 * matching text fields ending in Zh, amounts as doubles, and account and member identifiers.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class WithdrawRecord implements Serializable {
    public long id;
    public String withdrawTime;
    public String paymentTime;
    public String memberName;
    public String withdrawTimeStr;
    public int withdrawType;
    public String withdrawTypeZh;
    public String partnerTradeNo;
    public long memberId;
    public String accountName;
    public String paymentNo;
    public int withdrawResult;
    public double withdrawMomey;
    public String withdrawResultZh;
    public double withdrawAmount;
    public String memberRealName;
    public String remark;
}
