package com.syvavia.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.syvavia.EventBus.AuthState;
import com.syvavia.Login.RegisterLoginActivity;
import com.syvavia.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void connect() {
        TestServer.start();
    }

    // J2, J41: a dropped connection leaves the app Local; the stored session is resumed on reconnect,
    // and one that the server has ended is dropped for the sign-in screen
    @Test
    public void storedSessionIsResumedAfterADrop() {
        TestServer.signUp("Bob");
        AppManager.getInstance().stream.disconnect();
        TestServer.waitFor(() -> AppManager.getInstance().getAuthState() == AuthState.AuthStateLocal);
        ShadowLooper.idleMainLooper();
        assertEquals(AuthState.AuthStateLocal, AppManager.getInstance().getAuthState());

        TestServer.waitFor(() -> AppManager.getInstance().getAuthState() == AuthState.AuthStateServer);

        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Eko.sharedPreferences", 0).edit().putString("com.syvavia.eko.token", "ended").commit();
        AppManager.getInstance().stream.disconnect();
        TestServer.waitFor(() -> AccountManager.getInstance().getToken() == null);
        assertEquals(AuthState.AuthStateNone, AppManager.getInstance().getAuthState());
        assertEquals(RegisterLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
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
