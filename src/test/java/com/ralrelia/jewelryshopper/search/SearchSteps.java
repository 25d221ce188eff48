package com.ralrelia.jewelryshopper.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The steps a clerk takes in the search screens, and what the screens show. */
final class SearchSteps {

    private SearchSteps() {
    }

    /** Starts signed in on the home tab. */
    static Activity home() {
        AppHost.signIn("13800000001");
        AppHost.launch();
        return AppHost.run(3000);
    }

    /** Home tab, then its search box: the search history page. */
    static Activity searchPage() {
        home().findViewById(R.id.ll_search).performClick();
        return AppHost.run(1000);
    }

    /** Types into the page's search box (which has the focus, as after a tap). */
    static EditText type(Activity page, String words) {
        EditText box = page.findViewById(R.id.et_search);
        shadowOf(page).setCurrentFocus(box);
        box.setText(words);
        return box;
    }

    /** Types and presses the keyboard's search key; returns the screen that shows then. */
    static Activity search(Activity page, String words) {
        type(page, words).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return AppHost.run(1500);
    }

    /** Leaves the top screen and comes back to page, as Back does. */
    static void backTo(Activity top, Activity page) {
        top.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        AppHost.run(300);
    }

    /** The search history's rows, newest first. */
    static List<String> history(Activity page) {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_history)).getRefreshableView();
        return rowTexts(list, R.id.tv_history);
    }

    static ListView productList(Activity screen) {
        return productList(screen.getWindow().getDecorView());
    }

    static ListView productList(View screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.lv_product)).getRefreshableView();
    }

    /** The product names of every row of the list, in order. */
    static List<String> names(Activity screen) {
        return names(screen.getWindow().getDecorView());
    }

    static List<String> names(View screen) {
        return rowTexts(productList(screen), R.id.tv_name);
    }

    /** The product prices of every row of the list, in order. */
    static List<Double> prices(Activity screen) {
        List<Double> prices = new ArrayList<>();
        for (String price : rowTexts(productList(screen), R.id.tv_price)) {
            prices.add(Double.valueOf(price.replaceAll("[^0-9.]", "")));
        }
        return prices;
    }

    /** Scrolls to the list's end, where it loads its next page. */
    static void scrollToEnd(Activity screen) {
        ListView list = productList(screen);
        list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
        AppHost.run(2000);
    }

    /** The texts of the views with this id in each row of the list. */
    static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), id, texts);
        }
        return texts;
    }

    /**
     * Lets the app run until the check passes, for up to 20 s of real time (the server's answers
     * may take a while on a busy machine); then the check's last failure is thrown.
     */
    static void eventually(Runnable check) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                AppHost.run(100);
            }
        }
    }

    /** Taps the view with this text under root (the nearest one that takes taps: a chip, a tab). */
    static void tap(View root, String text) {
        eventually(() -> {
            if (withText(root, text) == null) {
                throw new AssertionError("no " + text + " on screen");
            }
        });
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.run(300);
    }

    /** The first view with this text under root, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
