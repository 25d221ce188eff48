package com.ralrelia.jewelryshopper.shell;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.push.ShopIntentService;
import com.ralrelia.jewelryshopper.util.JsonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** Steps the shell's tests share. */
class Shell {
    static final String PHONE = "13800000001";
    static final String PHONE_NO_QR = "13800000002";

    /** A cold start with this member saved, as a login leaves it: the app's start, then the launcher. */
    static MainActivity startSaved(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        AppPref.saveUser((User) JsonUtils.parseJson2Obj(ShopServer.loginData(phone), User.class));
        app.onCreate();
        AppHost.launch();
        return (MainActivity) AppHost.run(3000);
    }

    static TabHost tabs(MainActivity main) {
        return (TabHost) main.findViewById(android.R.id.tabhost);
    }

    static void clickTab(MainActivity main, int index) {
        tabs(main).getTabWidget().getChildTabViewAt(index).performClick();
        AppHost.run(500);
    }

    /** The dialog of this screen last shown that is still showing and holds this view, or null. */
    static Dialog dialogWith(Activity owner, int viewId) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (owner(d) == owner && d.isShowing() && d.findViewById(viewId) != null) {
                found = d;
            }
        }
        return found;
    }

    /** How many dialogs of this screen holding this view were shown (screens of earlier tests live on). */
    static int shownDialogsWith(Activity owner, int viewId) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += owner(d) == owner && d.findViewById(viewId) != null ? 1 : 0;
        }
        return n;
    }

    private static Context owner(Dialog dialog) {
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /** Lets the app run (and its downloads finish) without starting what it asks for; returns that. */
    static Intent runUntilStarted(long ms) {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    /** Runs the push service for each start the push asked for, as the system would. */
    static void runPushService() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(ShopIntentService.class, i).create().startCommand(0, 1);
        }
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text shown under root, one per line. */
    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView && root.isShown()) {
            sb.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
