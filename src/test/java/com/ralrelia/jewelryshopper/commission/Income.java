package com.ralrelia.jewelryshopper.commission;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.module.personal.fragment.PersonalTabFragment;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

/** Steps of the income tests. */
class Income {

    /** Starts the app signed in as that member and opens the income page. */
    static Activity openIncome(String phone) {
        AppHost.signIn(phone);
        AppHost.launch();
        FragmentActivity main = (FragmentActivity) AppHost.run(3000);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        AppHost.run(500);
        Fragment personal = main.getSupportFragmentManager().findFragmentByTag(PersonalTabFragment.TAG);
        personal.getView().findViewById(R.id.ivIncome).performClick();
        return AppHost.run(1500);
    }

    /**
     * A new default EventBus: Robolectric keeps a library's statics from test to test, so screens of earlier
     * tests, never destroyed, would still take the events (a WeChat code, say) meant for this test's screens.
     */
    static void freshEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Destroys the activity once it has finished, as Android does and Robolectric leaves undone. */
    static void destroyIfFinished(Activity activity) {
        if (activity.isFinishing()) {
            Instrumentation host = InstrumentationRegistry.getInstrumentation();
            host.callActivityOnPause(activity);
            host.callActivityOnStop(activity);
            host.callActivityOnDestroy(activity);
        }
    }

    /** Types the text into the EditText at that id. */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view; returns the activity showing after the app has run for a while. */
    static Activity tap(View view) {
        view.performClick();
        return AppHost.run(1500);
    }

    static Activity tap(Activity activity, int id) {
        return tap(activity.findViewById(id));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The last dialog's text at that id (message dialogs show their message as tv_title). */
    static String dialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the last dialog's view at that id. */
    static Activity tapDialog(int id) {
        return tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** The rows of the fragment's pull-to-refresh list, as its adapter makes them. */
    static List<View> rows(Fragment fragment) {
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.lv_item)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isEnabled(i) && adapter.getItemViewType(i) >= 0) {
                rows.add(adapter.getView(i, null, list));
            }
        }
        return rows;
    }
}
