/*
 * Holds a clerk's stage-exam status as two int codes and derives from them the tip text and
 * whether the start button is enabled, which needs both codes to be set.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

/**店员阶段考试题数*/
public class StageSubjectNumber implements Serializable {
    public int isTestDate; /**1是0否，是否在当前阶段可考核的时段*/
    public int stageSubjectNumber;/**阶段的题数*/
    /**
     * Defaults to 1, so an object whose code was never set reads as grading and cannot start an
     * exam.
     */
    public int isTakeExam = 1; /** 0未参考 1:阅卷中，2:（通过）已提交，3从未通过且当前业务日是在规定的通则班阶段考核的时段可以点击参考 */

    public boolean isTestDate() {
        return isTestDate==1;
    }

    /**获取考试状态*/
    public String getTips(){
        String tips="";
        // Codes outside 0 to 3 return an empty tip, and code 0 gives text only when isTestDate is
        // 0; for example, 0 with isTestDate 1 gives an empty string.
        switch (isTakeExam){
            case 0:
                if (isTestDate==0){
                    tips="不在考核时间段";
                }
                break;
            case 1:
                tips="阅卷中";
                break;
            case 2:
                tips="已通过";
                break;
            case 3:
                tips="未通过";
                break;
        }
        return tips;
    }
    /**可以参加阶段考试: 0未参考 ，1:阅卷中，2:（通过）已提交,,3从未通过切目前在规定的时间内考试*/
    public boolean canTakeExam(){
        return isTakeExam==0||isTakeExam==3;
    }

    /**开始考试按钮可以点击*/
    public boolean isStartExamEnable(){
        return this.canTakeExam()&&isTestDate();
    }
}
