/*
 * Serializable article record for a list reply: an id, a module, a title, cover and page URLs, and
 * the creation time both as a long and as ready-made text. toString prints every field, quoting
 * the strings, for logging.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

/**文章*/
public class TrainArticle implements Serializable {
    public long id;
    public int module;
    public String articleTitle;
    public String articleCoverUrl;
    public String articleUrl;/**文章h5地址*/
    public long createTime;
    public String createTimeStr;

    public TrainArticle() {
    }

    @Override
    public String toString() {
        return "TrainArticle{" +
                "id=" + id +
                ", module=" + module +
                ", articleTitle='" + articleTitle + '\'' +
                ", articleCoverUrl='" + articleCoverUrl + '\'' +
                ", articleUrl='" + articleUrl + '\'' +
                ", createTime=" + createTime +
                ", createTimeStr='" + createTimeStr + '\'' +
                '}';
    }
}
