/*
 * Unwraps a server Result inside an RxJava map step. Code 200 yields the data, and code 600 first
 * broadcasts NavigateToLoginPage with the server message. Every non-200 code then throws with the
 * server message, or the default text when there is none, so subscribers receive it as onError.
 */
package com.ralrelia.jewelryshopper.rx;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.pickerview.model.Result;

import io.reactivex.functions.Function;

/**
* 在这里对服务器返回的数据进行一次过滤，将Result的类型外壳去除
*/

public class RxResultRemoveFunction<T> implements Function<Result<T>, T> {
    public static final String TIPS_ERROR_DEFAULT_MSG = "网络有问题，请检查您的网络连接";

    @Override
    public T apply(Result<T> tResult) throws Exception {

        if(tResult.getCode() == 200) {
            return tResult.getData();
        }
        //token失效，需要发广播进行处理
        if (tResult.getCode() == 600) {
            Intent intent = new Intent("NavigateToLoginPage");
            intent.putExtra("com.ralrelia.jewelryshop.Data", tResult.getMsg());
            // The broadcast does not end the error path; the exception below is still thrown.
            LocalBroadcastManager.getInstance(ApplicationDelegate.getInstance().getApplication()).sendBroadcast(intent);
        }
        //抛出服务端信息，没有则抛出默认提示
        if(tResult.getMsg() != null) {
            throw new Exception(tResult.getMsg());
        } else {
            throw new Exception(TIPS_ERROR_DEFAULT_MSG);
        }
    }
}
