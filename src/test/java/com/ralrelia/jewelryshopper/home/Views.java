package com.ralrelia.jewelryshopper.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Looks at what the user sees: the texts shown, and the view that shows a text. */
class Views {

    /** The texts of the shown TextViews under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** The first shown TextView under root with this text, or null. */
    static TextView withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the app run until the condition holds (for up to 20 s of real time, as answers from the
     * server may take a while on a busy machine).
     */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not seen: " + what);
            }
            AppHost.run(100);
        } while (!condition.getAsBoolean());
    }

    /** Starts the app signed in and waits for the home tab's feed. */
    static void startOnHome() {
        AppHost.signIn("13800000001");
        AppHost.launch();
        until("the home feed", () -> AppHost.current() instanceof MainActivity && tab() != null
                && tab().getView() != null && texts(tab().getView()).containsAll(Arrays.asList("今日上新", "每日抢购",
                "黄金吊坠")) && tab().getView().findViewById(R.id.pager) != null);
    }

    /** The fragment of MainActivity's current tab. */
    static Fragment tab() {
        return ((FragmentActivity) AppHost.current()).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The current activity's window. */
    static View screen() {
        return AppHost.current().getWindow().getDecorView();
    }
}
