package com.syvavia.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syvavia.EventBus.AuthState;
import com.syvavia.Models.Account;
import com.syvavia.TestServer;

import io.realm.Realm;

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

    // J1, J2: sign up, then sign in with the same password; a wrong one gets the server's sentence
    @Test
    public void signUpThenSignIn() {
        String email = TestServer.signUp("Ann");
        Realm realm = RealmLogger.getRealmInstance();
        assertEquals(email, Account.getAccount(realm).db.getUser().getEmail());
        assertNotNull(Account.getAccount(realm).db.getNetwork());
        assertNotNull(AccountManager.getInstance().getToken());

        TestServer.Result wrong = new TestServer.Result();
        AccountManager.getInstance().login(email, "not-it", wrong);
        assertFalse(wrong.await().success);
        assertEquals("The email or password is incorrect.", wrong.error);

        TestServer.Result right = new TestServer.Result();
        AccountManager.getInstance().login(email, "secret1", right);
        assertTrue(right.await().success);
        assertEquals(email, Account.getAccount(realm).db.getUser().getEmail());
        RealmLogger.closeRealm(realm);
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
