package com.ralrelia.jewelryshopper.order;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the order tests read off the screens: list rows, their texts, the app's prompt. */
final class Screens {

    private Screens() {
    }

    /** The texts of the shown TextViews under root, in layout order, one per line. */
    static String text(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The list's shown rows (without the pull-to-refresh header and footer). */
    static List<View> rows(View listRoot) {
        ListView list = findList(listRoot);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_name) != null || row.findViewById(R.id.tv_address) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The shown row that has this text, or null. */
    static View row(View listRoot, String text) {
        for (View row : rows(listRoot)) {
            if (text(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The app's two-button prompt that is showing (PromptManager), or null. */
    static Dialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_confirm) != null ? dialog : null;
    }
}
