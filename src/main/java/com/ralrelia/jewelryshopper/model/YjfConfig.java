/*
 * Holds partner and user identifiers, a sign key and two open flags; isOpen checks only
 * ownerOpenFlag, for exactly "1".
 */
package com.ralrelia.jewelryshopper.model;

public class YjfConfig {
    public String partnerId;
    public String partnerUserId;
    public String ownerUserId;
    public String signKey;
    public String openFlag;
    public String ownerOpenFlag;

    public boolean isOpen() {
        return "1".equals(ownerOpenFlag);
    }
    public String getOwnerUserId() {
        return ownerUserId;
    }
}
