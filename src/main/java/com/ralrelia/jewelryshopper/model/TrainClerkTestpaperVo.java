/*
 * Public-field record for a clerk's test paper: ids, result ints, paging values and submit time;
 * it is not Serializable.
 */
package com.ralrelia.jewelryshopper.model;

/**店员试卷检测*/
public class TrainClerkTestpaperVo {
    public long testpaperId;
    public int isCorrect ;
    public int isPass ;

    public int subjectNumber ; /** 大于0获取指定题的试卷的答案 */
    public int pageSize ;/** 每页多少条记录数 */
    public int start ; /**开始条数大于0时代表满分试卷（2分页）*/
    public long stageId ;/** 考核阶段id */

    public long memberId ;/** 店员用户标识 */
    public long createTime ;/** 提交时间 */

}
