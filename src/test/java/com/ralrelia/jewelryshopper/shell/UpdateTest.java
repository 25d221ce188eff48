package com.ralrelia.jewelryshopper.shell;

import android.app.Dialog;
import android.content.Intent;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at the main screen's start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void confirmDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        ShopServer.setAppVersion("2.3.0", false);
        MainActivity main = Shell.startSaved(Shell.PHONE);
        Dialog update = Shell.dialogWith(main, R.id.tv_confirm);
        assertEquals("珠宝导购新版本: 2.3.0", Shell.text(update, R.id.tv_title));
        assertTrue(Shell.text(update, R.id.tv_msg).startsWith("1. 商品搜索更快"));

        update.findViewById(R.id.tv_confirm).performClick();
        Intent install = Shell.runUntilStarted(5000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ralrelia.jewelryshopper.fileprovider", install.getData().getAuthority());
        // Read as the installer would (left open: Robolectric can't close a provider's stream on this JDK).
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData());
        assertEquals("PK stand-in package of the shop app", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        assertFalse(main.isFinishing());
    }

    @Test
    public void cancelFinishesOnlyAForcedUpdate() {
        ShopServer.setAppVersion("2.3.0", true);
        MainActivity main = Shell.startSaved(Shell.PHONE);
        Dialog update = Shell.dialogWith(main, R.id.tv_confirm);
        assertFalse(shadowOf(update).isCancelable());
        update.findViewById(R.id.tv_cancel).performClick();
        assertTrue(main.isFinishing());

        ShopServer.setAppVersion("2.3.0", false);
        AppHost.launch();
        main = (MainActivity) AppHost.run(3000);
        Shell.dialogWith(main, R.id.tv_confirm).findViewById(R.id.tv_cancel).performClick();
        assertFalse(main.isFinishing());
    }

    @Test
    public void failedDownloadStartsNoInstall() {
        ShopServer.setAppVersion("2.3.0", true);
        MainActivity main = Shell.startSaved(Shell.PHONE);
        ShopServer.stop();
        Shell.dialogWith(main, R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        assertNull(Shell.runUntilStarted(3000));
        assertFalse(main.isFinishing());
    }
}
