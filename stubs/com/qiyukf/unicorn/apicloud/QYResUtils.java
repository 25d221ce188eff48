// Stand-in for Qiyu customer service (not served): resource lookup set up before Unicorn.init.
package com.qiyukf.unicorn.apicloud;

import android.content.Context;

public class QYResUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
