/*
 * Position checks telling whether an item is last on its page, column or row.
 */
package com.ralrelia.jewelryshopper.widget;

public interface PageDecorationLastJudge
{

    boolean isPageLast(int position);

    // 判断是否是最后一列
    boolean isLastColumn(int position);

    // 判断是否是最后一行
    boolean isLastRow(int position);

}
