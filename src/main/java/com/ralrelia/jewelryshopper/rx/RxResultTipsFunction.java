/*
 * Reduces an untyped Result to its message for calls where only success and the message matter.
 * Code 200 returns the message, or an empty string when it is null. Code 600 broadcasts
 * NavigateToLoginPage, and every non-200 code throws with the server message or the default text.
 */
package com.ralrelia.jewelryshopper.rx;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.pickerview.model.Result;

import io.reactivex.functions.Function;

/**
 * 当直接不关注类型，需要拿msg或者code的时候，用此类
 */

public class RxResultTipsFunction implements Function<Result, String> {
    public static final String TIPS_ERROR_DEFAULT_MSG = "网络有问题，请检查您的网络连接";

    @Override
    public String apply(Result tResult) throws Exception {

        if (tResult.getCode() == 200) {
            return tResult.getMsg() != null ? tResult.getMsg() : "";
        }
        //如果出现了错误，则先自动发一条全局广播，然后再向外面发送异常
        //token失效，需要发广播进行处理
        if (tResult.getCode() == 600) {
            // Uses the same action and extra key as RxResultRemoveFunction, so a receiver of that
            // action gets the same extra from both.
            Intent intent = new Intent("NavigateToLoginPage");
            intent.putExtra("com.ralrelia.jewelryshop.Data", tResult.getMsg());
            LocalBroadcastManager.getInstance(ApplicationDelegate.getInstance().getApplication()).sendBroadcast(intent);
        }
        if (tResult.getMsg() != null) {
            throw new Exception(tResult.getMsg());
        } else {
            throw new Exception(TIPS_ERROR_DEFAULT_MSG);
        }
    }
}
