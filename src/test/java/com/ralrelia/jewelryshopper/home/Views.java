package com.ralrelia.jewelryshopper.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;

import java.util.ArrayList;
import java.util.List;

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

    /** The fragment of MainActivity's current tab. */
    static Fragment tab() {
        return ((FragmentActivity) AppHost.current()).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The current activity's window. */
    static View screen() {
        return AppHost.current().getWindow().getDecorView();
    }
}
