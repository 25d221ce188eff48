/*
 * Payment request parameters: app and partner ids, prepay id, nonce, timestamp and signature, plus
 * the order id.
 */
package com.ralrelia.jewelryshopper.model;

public class PayBean {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
    public String orderId;
}
