/*
 * Serializable shipping address record with recipient, province, city, area and street, postcode,
 * ids and timestamps.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class Address implements Serializable{
    public String address;
    public String addresseeName;
    public String addresseePhone;
    public String area;
    public String city;
    public long createId;
    public long createTime;
    public long id;

    public long memberId;
    public String postcode;

    public String province;
    public int state;
    public String updateTime;

    /**
     * The selection flag lives on the record itself and is not transient, so it is serialized
     * along with the data.
     */
    public boolean isSelected;

}
