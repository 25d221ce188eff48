/*
 * Serializable points entry with amount, type, member and progress fields, plus a check for
 * whether it is complete.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class IntegralModel implements Serializable{
    public int amounts;
    public long createTime;
    public int doType;
    public String memberName;
    public long createId;
    public int pointId;
    public String remark;
    public String tastProcess;
    public String pointTypeDesc;
    public String pointNumber;
    public long memberId;
    public String completeFlag;
    public int pointType;

    private static final String VALUE_COMPELETE = "1";
    /**
     * Only an exact "1" counts as finished. The constant is the receiver, so a null completeFlag
     * gives false instead of throwing. No trimming is done here, unlike DailyTaskInfo.
     */
    public boolean hasFinished() {
        return VALUE_COMPELETE.equals(completeFlag);
    }
}
