/*
 * Serializable bag of share data: title, description, page link, image, composite-image and video
 * URLs, a Product that may be null, and a shop name. All fields are public and are set directly;
 * nothing in this class checks them or derives one from another.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;
import java.util.Arrays;

public class ShareObject implements Serializable {
    public static final int SHARE_WX_FRIEND = 1;//分享到微信好友
    public static final int SHARE_WX_TIMELINE = 2;//分享到微信朋友圈
    public String imgUrl;/**分享的图片地址*/
    public String webUrl;/**小程序页面地址*/
    public String title;/**微信分享的标题或者小程序分享标题*/
    public String videlPlaceHolderUrl;//视频占位图
    public String desc;/**微信分享描述或者小程序分享描述*/
    public String cpType;
    /**
     * shareType and shareTypeFlag are separate ints, and nothing in this class keeps them in step.
     */
    public int shareType;  /**小程序分享类型，0：微信分享，1：小程序分享*/
    public int shareTypeFlag;
    public long id;/**臻品分享id, 旺铺分享id,首页商品分享id,客户经理分享id...*/
    public String[] imgUrls;
    public Product product;
    public String shopName;
    public boolean isRedPackEnabled;/**true-生成商品支持分享得百分百红包功能的商品图片，false-商品分享不支持百分百红包功能*/
    public String[] compositeImageUrls;/**合成后的图片，将第一张排在第二张图片顶部*/
    public String[] videoUrls;/**视频url数组*/

    public ShareObject(){}

    @Override
    public String toString() {
        // Arrays.toString prints the items of each URL array, and a null array prints as null;
        // videlPlaceHolderUrl and shareTypeFlag are left out of this text.
        return "ShareObject{" +
                "imgUrl='" + imgUrl + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", cpType='" + cpType + '\'' +
                ", shareType=" + shareType +
                ", id=" + id +
                ", imgUrls=" + Arrays.toString(imgUrls) +
                ", product=" + product +
                ", shopName='" + shopName + '\'' +
                ", isRedPackEnabled=" + isRedPackEnabled +
                ", compositeImageUrls=" + Arrays.toString(compositeImageUrls)+
                ", videoUrls=" + Arrays.toString(videoUrls)+
                '}';
    }
}
