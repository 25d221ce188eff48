package com.ralrelia.jewelryshopper;

import com.ralrelia.jewelryshopper.module.login.fragment.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void launcherWithoutSavedUserEndsOnLogin() {
        AppHost.launch();
        AppHost.run(3000);
        assertTrue(AppHost.fragment() instanceof LoginFragment);
    }
}
