/*
 * Activity entry holding an id, an image, a name and a jump URL, all as public fields.
 */
package com.ralrelia.jewelryshopper.model;

public class ActivityEnter {
    public int id;
    public String imgUrl;//活动图片
    public String name;//活动名
    public String url;//跳转地址

    /**
     * Covers every field and quotes the strings, so a null string prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "ActivityEnter{" +
                "id=" + id +
                ", imgUrl='" + imgUrl + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
