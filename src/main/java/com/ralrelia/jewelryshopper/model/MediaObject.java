/*
 * Media entry whose type code marks it as an image or a video, with its URLs and a selection flag.
 */
package com.ralrelia.jewelryshopper.model;

import java.util.Arrays;

public class MediaObject {

    /**
     * Values for type are 0 for an image and 1 for a video; any other value matches neither
     * constant.
     */
    public static final int MEDIA_TYPE_IMAGE = 0;

    public static final int MEDIA_TYPE_VIDEO = 1;

    public String url;
    public int type;
    public String imageUrl;
    public String[] urls;
    public boolean isSelected;
    public String compositeImageUrl;//图片在多张图片合成的url

    /**
     * Arrays.toString prints urls element by element, or prints "null" when the array is null.
     */
    @Override
    public String toString() {
        return "MediaObject{" +
                "url='" + url + '\'' +
                ", type=" + type +
                ", imageUrl='" + imageUrl + '\'' +
                ", urls=" + Arrays.toString(urls) +
                ", isSelected=" + isSelected +
                ", compositeImageUrl='" + compositeImageUrl + '\'' +
                '}';
    }
}
