package com.syvavia.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvavia.EventBus.AuthState;
import com.syvavia.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void connect() {
        TestServer.start();
    }

    // J2, J41: a dropped connection leaves the app Local; the stored session is resumed on reconnect
    @Test
    public void storedSessionIsResumedAfterADrop() {
        TestServer.signUp("Bob");
        AppManager.getInstance().stream.disconnect();
        TestServer.waitFor(() -> AppManager.getInstance().getAuthState() == AuthState.AuthStateLocal);
        ShadowLooper.idleMainLooper();
        assertEquals(AuthState.AuthStateLocal, AppManager.getInstance().getAuthState());

        TestServer.waitFor(() -> AppManager.getInstance().getAuthState() == AuthState.AuthStateServer);
    }

    // J18: a new password is refused with the server's sentence when the old one is wrong
    @Test
    public void passwordNeedsTheOldOne() {
        TestServer.signUp("Cid");
        TestServer.Result wrongOld = new TestServer.Result();
        AccountManager.getInstance().updatePassword("newsecret", "nope", wrongOld);
        assertFalse(wrongOld.await().success);
        assertEquals("The current password is incorrect.", wrongOld.error);
    }
}
