package com.ralrelia.jewelryshopper.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.activity.CropImageFragmentActivity;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on the personal pages, in the host's steps. */
class Steps {

    /** Starts signed in as this member and opens the "mine" tab; returns its fragment. */
    static Fragment personalTab(String phone) {
        AppHost.signIn(phone);
        AppHost.launch();
        AppHost.run(3000);
        until(() -> AppHost.current() instanceof MainActivity);
        FragmentActivity main = (FragmentActivity) AppHost.current();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        tabHost.getTabWidget().getChildTabViewAt(3).performClick();
        AppHost.run(1500);
        return main.getSupportFragmentManager().findFragmentByTag("personal");
    }

    /** The first view under root showing this text. */
    static View text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps this text under root: the click goes to the nearest clickable view holding it. */
    static void tap(View root, String label) {
        View view = text(root, label);
        assertNotNull(label, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the text in the dialog showing last (MMAlert's choices, PromptManager's buttons). */
    static void tapInDialog(String label) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    /** Turns the picker showing in the activity to this index and confirms it. */
    static void pick(Activity activity, int index) {
        View content = activity.findViewById(android.R.id.content);
        NumberPicker picker = find(content, NumberPicker.class);
        picker.setValue(index);
        text(content, "确定").performClick();
        AppHost.run(500);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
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

    /** A photo file, as a gallery would hand it over. */
    static Uri photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 40));
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * The gallery answers the pick the activity just asked for with a photo; then the crop screen
     * the app opens crops it, and its answer goes back: the host's part for results.
     */
    static void galleryThenCrop(Activity activity) throws Exception {
        // FileProvider keeps the roots it read in a static cache, and each test has storage of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // There is no gallery app in the host: the test answers in its place.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo()));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Activity cropper = AppHost.run(500);
        assertTrue(cropper instanceof CropImageFragmentActivity);
        View content = cropper.findViewById(android.R.id.content);
        CropImageView image = find(content, CropImageView.class);
        // The crop screen decodes the photo on a thread of its own.
        for (int i = 0; i < 50 && image.getCroppedImage() == null; i++) {
            AppHost.run(100);
        }
        text(content, "确定").performClick();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Lets the app run until the condition holds (its answers come over the network), at most 10 s. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppHost.run(100);
        }
    }

    /** Lets the app run until a toast beyond the first count shows; its text. */
    static String toastAfter(int count) {
        until(() -> ShadowToast.shownToastCount() > count);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The bytes at this URL. */
    static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
