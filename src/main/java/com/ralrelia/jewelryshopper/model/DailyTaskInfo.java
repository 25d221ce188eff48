/*
 * Daily task row holding a display name, a value and a completion code.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class DailyTaskInfo implements Serializable {
    private static final String VALUE_COMPELETE = "1";
    public String completeDesc;
    public String showName;
    public String showValue;

    /**
     * Trims completeDesc and compares it to "1", so " 1 " counts as complete; a null completeDesc
     * throws NullPointerException.
     */
    public boolean isCompelete() {
        return completeDesc.trim().equals(VALUE_COMPELETE);
    }
}
