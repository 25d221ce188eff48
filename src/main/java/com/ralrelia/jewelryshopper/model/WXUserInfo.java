/*
 * Serializable holder of the openid, nickname and head image URL strings, with no behavior.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class WXUserInfo implements Serializable {
    public String openid;
    public String nickname;
    public String headimgurl;
}
