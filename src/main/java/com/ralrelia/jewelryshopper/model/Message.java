/*
 * Serializable message whose helpers turn raw string and int codes into an unread count, a read
 * flag, a category icon and source tests.
 */
package com.ralrelia.jewelryshopper.model;

import com.ralrelia.jewelryshopper.R;

import java.io.Serializable;

public class Message implements Serializable {
    public String id;
    public String title;
    public String message;
    public long createTime;
    public int readFlag;
    public int isDelete;

    public String messageSource;
    public String appointId;

    //订单消息
    public int orderMessageType;
    public String orderNo;

    public long goodsId;
    public String memberId;
    public int goodsFlag;

    public String createTimeLong;
    public String notReadCounts;

    /**
     * Falls back to 0 on any parse exception, so null, "" or "3a" all give 0, while "12" gives 12.
     */
    public int getNotReadCount(){
        int count = 0;
        try {
            count = Integer.parseInt(notReadCounts);
        }catch (Exception e){

        }
        return count;
    }

    /**
     * Only a readFlag of 1 means read; any other value counts as unread.
     */
    public boolean isRead(){
        return readFlag == 1;
    }

    /**
     * Starts from the customer service icon, then checks favorite (source "2") before order
     * (source "1"). Source "3" or any unknown value keeps the default icon.
     */
    public int getIcon(){
        int ic = R.mipmap.ic_msg_category_customer_service;
        if(isFavoriteMessage()){
            ic = R.mipmap.ic_msg_category_favorite;
        }else if(isOrderMessage()){
            ic = R.mipmap.ic_msg_category_order;
        }
        return ic;
    }

    /**
     * Sources are compared as strings, so a null messageSource matches none of the three checks.
     */
    public boolean isOrderMessage(){
        return "1".equalsIgnoreCase(messageSource);
    }
    public boolean isFavoriteMessage(){
        return "2".equalsIgnoreCase(messageSource);
    }
    public boolean isCustomerServiceMessage(){
        return "3".equalsIgnoreCase(messageSource);
    }
}
